// Stand-in for the permissions SDK's "denied" callback wrapper: runs the app's callback.
package com.zipoapps.permissions;

public class a_2 {
    private final C6.a_2 callback;

    public a_2(C6.a_2 callback) {
        this.callback = callback;
    }

    void a() {
        callback.run();
    }
}
