// Stand-in for the permissions SDK's "permanently denied" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

import android.app.Activity;

public class d_2 {
    private final helpers.OpenAppSettingsCallback callback;

    public d_2(helpers.OpenAppSettingsCallback callback) {
        this.callback = callback;
    }

    void a(Activity activity) {
        callback.a(activity);
    }
}
