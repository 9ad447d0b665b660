// Stand-in for Play Billing 3's SKU details query call (obfuscated b.a.a.a.t): no service to ask.
package b.a.a.a;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class t implements Callable<Void> {
    private final q listener;

    public t(b_2 client, String skuType, ArrayList<o> skus, q listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(n.j, null);
        return null;
    }
}
