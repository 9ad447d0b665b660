// Stand-in for a Play Billing internal: the product details request run on the billing service.
package c.a.a.a;

import java.util.concurrent.Callable;

public class e0 implements Callable<Object> {
    public e0(d_2 client, l params, i listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
