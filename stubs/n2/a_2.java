// Stand-in for Play Billing's internal log-entry factory: W0(reason, operation, result).
package n2;

import b1.e_2;

import com.google.android.gms.internal.play_billing.z1_2;

public class a_2 {
    public static z1_2 W0(int reason, int operation, e_2 billingResult) {
        return new z1_2();
    }
}
