// Stand-in for Play Billing 3's acknowledge timeout task (obfuscated b.a.a.a.v).
package b.a.a.a;

public class v implements Runnable {
    private final g listener;

    public v(g listener, f params) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n.k);
    }
}
