// Stand-in for Play Billing 3's SKU details query timeout task (obfuscated b.a.a.a.w).
package b.a.a.a;

public class w implements Runnable {
    private final q listener;

    public w(q listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n.k, null);
    }
}
