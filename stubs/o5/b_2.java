// Stand-in for the PremiumHelper SDK's configuration (o5.b_2) and its two keys C (rating enabled) and w (rate
// mode): rating is off and the mode is NONE. Written from the callers only.
package o5;

import com.zipoapps.premiumhelper.ui.rate.h_2;

public class b_2 {
    public static final String C = "rate_ui_enabled";
    public static final String w = "rate_mode";

    /** A boolean setting: every feature is off here. */
    public boolean i(String key) {
        return false;
    }

    /** The rate mode setting. */
    public h_2.b_2 h(String key) {
        return h_2.b_2.NONE;
    }
}
