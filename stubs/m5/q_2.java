// Stand-in for the PremiumHelper SDK's rate-dialog completion callback (m5.q_2): it only holds what it is
// given, since the rate UI never shows here.
package m5;

import android.app.Activity;

import com.zipoapps.premiumhelper.d_2;

public class q_2 {
    public q_2(Activity activity, d_2 premiumHelper) {
    }
}
