package helpers;

import callbacks.PermissionCallback;

/**
 * The permission requester's callbacks on MainActivity: 7 asks the activity (a PermissionCallback) to request
 * what is still missing, 6 runs another of these callbacks.
 */
public class PermissionCallbackRunnable implements Runnable {
    private final Object target;
    private final int body;

    public PermissionCallbackRunnable(Object target, int body) {
        this.target = target;
        this.body = body;
    }

    @Override
    public void run() {
        // target must match body: a Runnable for 6, a PermissionCallback for 7, else the cast
        // throws. Other bodies do nothing.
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
