// Stand-in for the permissions SDK's "denied" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

public class a_2 {
    private final helpers.PermissionDeniedCallback callback;

    public a_2(helpers.PermissionDeniedCallback callback) {
        this.callback = callback;
    }

    void a() {
        callback.run();
    }
}
