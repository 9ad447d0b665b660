// Stand-in for a Play Billing internal: the billing client. There is no Play Store billing service
// here: it never gets connected (state a stays 0), so every request reports it disconnected.
package c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class d_2 extends c_2 {
    public int a; // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public String b = "5.0.0"; // library version, sent when binding
    public d0 d;
    public Context e;
    public x g;
    public boolean k; // acknowledging supported
    public boolean o; // product details supported

    public d_2(boolean pendingPurchases, Context context, k listener) {
        e = context.getApplicationContext();
        d = new d0(e);
    }

    /** Ready: connected to the billing service. */
    public boolean a() {
        return a == 2;
    }

    public Handler b() {
        return null;
    }

    /** Launches the purchase flow of a product: without a service it reports disconnected. */
    public g_2 c(Activity activity, h productDetails) {
        return y.j;
    }

    /** The result of a request that could not start. */
    public g_2 d() {
        return y.j;
    }

    /** Runs a request on the service: there is none, so nothing runs. */
    public Future<?> f(Callable<?> request, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
