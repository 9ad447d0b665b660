// Stand-in for Play Billing 3's acknowledge-purchase call (obfuscated b.a.a.a.r): no service to call.
package b.a.a.a;

import java.util.concurrent.Callable;

public class r implements Callable<Void> {
    private final g listener;

    public r(b_2 client, f params, g listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(n.j);
        return null;
    }
}
