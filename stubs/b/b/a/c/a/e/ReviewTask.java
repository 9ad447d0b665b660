// Stand-in for the Play Core task that Play in-app review requests return: already completed, unsuccessfully.
package b.b.a.c.a.e;

public class ReviewTask {
    public interface Listener {
        void a(ReviewTask task);
    }

    /** Adds a completion listener; the task is already complete, so it is told at once. */
    public ReviewTask a(Listener listener) {
        listener.a(this);
        return this;
    }

    /** Whether the request succeeded: never. */
    public boolean b() {
        return false;
    }

    /** The request's result: none. */
    public Object c() {
        return null;
    }
}
