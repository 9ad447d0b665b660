// Stand-in for two Play internals under one name: Play Billing's AcknowledgePurchaseParams (its
// purchase token b) and Play review's logger (d, b), which writes to the Android log.
package b1;

import android.util.Log;

public class a_2 {
    public String b;

    public a_2(int kind) {
    }

    public void d(String format, Object... args) {
        Log.d("PlayCore", String.format(format, args));
    }

    public void b(String message) {
        Log.e("PlayCore", message);
    }
}
