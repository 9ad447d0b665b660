// Stand-in for Play Billing's background buy-intent call with extra params. Nothing runs it here.
package b1;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class r_2 implements Callable<Object> {
    public r_2(b_2 client, int apiVersion, String productId, String productType, d_2 params, Bundle extras) {
    }

    @Override
    public Object call() {
        return null;
    }
}
