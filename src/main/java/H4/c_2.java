package H4;

import callbacks.PermissionCallback;

/**
 * The permission requester's callbacks on MainActivity: 7 asks the activity (a PermissionCallback) to request
 * what is still missing, 6 runs another of these callbacks.
 */
public class c_2 implements Runnable {
    private final Object target;
    private final int body;

    public c_2(Object target, int body) {
        this.target = target;
        this.body = body;
    }

    @Override
    public void run() {
        switch (body) {
            case 6:
                ((Runnable) target).run();
                break;
            case 7:
                ((PermissionCallback) target).requestPermissionsIfNeeded();
                break;
        }
    }
}
