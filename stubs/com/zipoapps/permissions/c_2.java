// Stand-in for the permissions SDK's "rationale" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

import android.app.Activity;

public class c_2 {
    private final helpers.PermissionRationaleCallback callback;

    public c_2(helpers.PermissionRationaleCallback callback) {
        this.callback = callback;
    }

    void a(Activity activity) {
        callback.a(activity);
    }
}
