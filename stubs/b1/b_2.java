// Stand-in for Play Billing's BillingClient implementation. There is no Play Store billing service
// here: the client is never ready (a()), connecting reports the service unavailable, nothing is
// scheduled (f() returns null), a product details query finds none and no purchase ever reaches the
// purchases-updated listener.
package b1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.z_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class b_2 {
    /** Hears how a connection attempt ended. */
    public interface Listener {
        void onSetupFinished(e_2 billingResult);

        void onDisconnected();
    }

    /** Hears the answer of a product details query. */
    public interface ProductDetailsListener {
        void onProductDetailsResponse(e_2 billingResult, List<h_2> productDetails);
    }

    static final e_2 UNAVAILABLE = n_2.make(3, "Billing service unavailable on device.");

    public final String b = "stand-in";
    public final Handler c = new Handler(Looper.getMainLooper());
    public final Context e;
    public final z_2 f = new z_2();
    public boolean i, k, l, m, n, o, p, s;

    public b_2(Context context, i_2 purchasesUpdatedListener) {
        e = context.getApplicationContext();
    }

    public boolean a() {
        return false;
    }

    public void b(Listener listener) {
        listener.onSetupFinished(UNAVAILABLE);
    }

    public void queryProductDetails(String productId, String productType, ProductDetailsListener listener) {
        listener.onProductDetailsResponse(UNAVAILABLE, new ArrayList<>());
    }

    public Handler c() {
        return c;
    }

    public e_2 d() {
        return n_2.j;
    }

    public Future f(Callable callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
