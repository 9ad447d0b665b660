package C6;

/** The permission requester's "denied" callback: runs the activity's callback, which asks again. */
public class a_2 implements Runnable {
    private final Runnable callback;

    public a_2(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run();
    }
}
