// Stand-in for a Play Billing internal: the timeout of the acknowledge request. Requests never run here
// (no billing service), so it never fires.
package c.a.a.a;

public class n implements Runnable {
    public n(b_2 listener) {
    }

    @Override
    public void run() {
    }
}
