// Stand-in for the permissions SDK's "granted" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

public class b_2 {
    private final H4.c_2 callback;

    public b_2(H4.c_2 callback) {
        this.callback = callback;
    }

    void a() {
        callback.run();
    }
}
