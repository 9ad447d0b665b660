// Stand-in for a Play Billing internal: the receiver of the Play Store's purchase broadcasts.
// There is no Play Store here, so no purchase arrives by itself: what it receives is ignored.
package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class c0 extends BroadcastReceiver {
    public boolean c_4;
    public d0 d;

    public c0(d0 d) {
        this.d = d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
