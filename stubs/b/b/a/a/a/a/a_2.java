// Stand-in for Play Billing 3's internal BillingHelper (obfuscated b.b.a.a.a.a.a): reads response bundles, logs.
package b.b.a.a.a.a;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    /** The response code a billing service bundle carries (6, an error, when there is no bundle). */
    public static int a(Bundle bundle, String tag) {
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE");
    }

    /** The debug message a billing service bundle carries. */
    public static String d(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
