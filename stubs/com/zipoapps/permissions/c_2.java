// Stand-in for the permissions SDK's "rationale" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

import android.app.Activity;

public class c_2 {
    private final V4.q3_2 callback;

    public c_2(V4.q3_2 callback) {
        this.callback = callback;
    }

    void a(Activity activity) {
        callback.a(activity);
    }
}
