// Stand-in for a Play Billing internal: the purchases query request run on the billing service.
package c.a.a.a;

import java.util.concurrent.Callable;

public class t implements Callable<Object> {
    public t(d_2 client, String productType, j listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
