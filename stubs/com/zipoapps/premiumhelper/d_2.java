// Stand-in for the PremiumHelper SDK's main object (d_2, reached through d_2.a_2.a()): no premium SDK here,
// so the user is never premium, the rate UI is off and back simply finishes. Written from the callers only.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.AlertDialog;

import com.zipoapps.premiumhelper.ui.rate.h_2;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    /** The rate helper (its configuration and stored values). */
    public final h_2 o = new h_2();
    /** Decides what back does. */
    public final BackHandler z = new BackHandler();
    /** The premium state. */
    public final Premium h = new Premium();

    /** The accessor the code calls: d_2.a_2.a(). */
    public static class a_2 {
        public static d_2 a() {
            return INSTANCE;
        }
    }

    public static class BackHandler {
        /** Whether back should finish the activity: no interstitial here, so always. */
        public boolean i(Activity activity) {
            return true;
        }
    }

    public static class Premium {
        /** Whether the user has premium: never, no billing SDK here. */
        public boolean j() {
            return false;
        }
    }

    /** The premium offer: no offer screen or billing here, so a plain dialog says so. */
    public void showOffer(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Premium")
                .setMessage("The premium offer is not available in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
