// Stand-in for a Play in-app review internal: a review task's complete listener.
package c.b.a.c.a.e;

public interface n {
    void a(o task);
}
