// Stand-in for a Play Billing internal: the acknowledge request run on the billing service.
package c.a.a.a;

import java.util.concurrent.Callable;

public class m implements Callable<Object> {
    public m(d_2 client, a params, b_2 listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
