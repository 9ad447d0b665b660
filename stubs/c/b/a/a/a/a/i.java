// Stand-in for a Play Billing internal: its logger.
package c.b.a.a.a.a;

import android.util.Log;

public class i {
    public static void e(String tag, String message) {
        Log.i(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
