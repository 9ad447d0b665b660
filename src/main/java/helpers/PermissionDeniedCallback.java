package helpers;

/** The permission requester's "denied" callback: runs the activity's callback, which asks again. */
public class PermissionDeniedCallback implements Runnable {
    private final Runnable callback;

    public PermissionDeniedCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null callback throws here.
        callback.run();
    }
}
