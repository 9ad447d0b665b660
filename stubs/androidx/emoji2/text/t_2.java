// Stand-in for Play's Task: g() fails it, a() hands it to a completion listener.
package androidx.emoji2.text;

public class t_2 {
    /** Hears that a task has finished. */
    public interface Listener {
        void onComplete(t_2 task);
    }

    public Exception error;

    public void g(Exception error) {
        this.error = error;
    }

    public void a(Listener listener) {
        listener.onComplete(this);
    }
}
