// Stand-in for a Play Billing internal: holds the context and the purchase broadcast receiver.
package c.a.a.a;

import android.content.Context;

public class d0 {
    public Context a;
    public c0 b;

    public d0(Context context) {
        a = context;
        b = new c0(this);
    }
}
