// Stand-in for a Play in-app review internal: a review task, already failed (no Play Store).
package c.b.a.c.a.e;

public class o {
    /** Adds a complete listener: the task is complete, so it is told at once. */
    public o a(n listener) {
        listener.a(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return false;
    }

    /** The task's result (the review info): none. */
    public Object c() {
        return null;
    }
}
