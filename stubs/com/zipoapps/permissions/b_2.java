// Stand-in for the permissions SDK's "granted" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

public class b_2 {
    private final helpers.PermissionCallbackRunnable callback;

    public b_2(helpers.PermissionCallbackRunnable callback) {
        this.callback = callback;
    }

    void a() {
        callback.run();
    }
}
