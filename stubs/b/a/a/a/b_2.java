// Stand-in for Play Billing 3's BillingClientImpl (obfuscated b.a.a.a.b): there is no Play Store billing
// service, so it is never ready, connecting reports the service disconnected and nothing is ever submitted.
package b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class b_2 extends a_2 {
    public final Handler c = new Handler(Looper.getMainLooper());
    public final Context e;
    public final String b_4 = "3.0.0";
    public boolean h, j, k, m, n_2, o, p;
    private final h listener;

    public b_2(String version, boolean enablePendingPurchases, Context context, h listener) {
        this.e = context;
        this.k = enablePendingPurchases;
        this.listener = listener;
    }

    @Override
    public void a(c connectionListener) {
        connectionListener.a(n.j);
    }

    /** Whether the client is connected to the billing service: never. */
    public boolean b() {
        return false;
    }

    public Handler c() {
        return c;
    }

    /** Reports a failed purchase flow to the purchases listener. */
    public void d(e result) {
        listener.w(result, null);
    }

    /** The result of a call that could not reach the service. */
    public e e() {
        return n.j;
    }

    /** Runs a call on the billing service: there is none, so nothing runs. */
    public Future<?> f(Callable<?> callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
