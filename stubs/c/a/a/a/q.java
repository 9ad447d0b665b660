// Stand-in for a Play Billing internal: the timeout of the purchases query. Requests never run here
// (no billing service), so it never fires.
package c.a.a.a;

public class q implements Runnable {
    public q(j listener) {
    }

    @Override
    public void run() {
    }
}
