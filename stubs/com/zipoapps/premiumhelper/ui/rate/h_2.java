// Stand-in for the PremiumHelper SDK's rate helper (ui.rate.h_2): its configuration keeps the rate UI off and
// showing it does nothing. Written from the callers only.
package com.zipoapps.premiumhelper.ui.rate;

import android.app.Activity;

public class h_2 {
    /** The configuration the rate mode is read from. */
    public final o5.b_2 a = new o5.b_2();
    /** The stored values ("rate_intent"). */
    public final o5.a_2 b = new o5.a_2();

    /** The rate modes the configuration can name. */
    public enum b_2 { VALIDATE_INTENT, ALL, NONE }

    /** Shows the rate UI: none here. */
    public static void d(Activity activity, m5.q_2 onComplete) {
    }
}
