// Stand-in for a Play Billing internal: the timeout of the product details request. Requests never run here
// (no billing service), so it never fires.
package c.a.a.a;

public class f0 implements Runnable {
    public f0(i listener) {
    }

    @Override
    public void run() {
    }
}
