package common;

import androidx.emoji2.text.t_2;

import b1.b_2;
import b1.e_2;

import hearingaid.app.MainActivity;

import java.util.List;

/**
 * Hears the Play Store for the main screen: the billing connection (once connected, the owned
 * purchases are queried), the answers of purchase queries (each purchase goes to the screen's
 * purchase handling) and the end of the in-app review request. A failed connection or review
 * request changes nothing.
 */
public class PlayStoreListener implements b_2.Listener, t_2.Listener {
    public final MainActivity activity;

    public PlayStoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(e_2 billingResult) {
        if (billingResult.b == 0) {
            activity.queryPurchases("subs");
            activity.queryPurchases("inapp");
        }
    }

    @Override
    public void onDisconnected() {
    }

    /** The answer of a purchases query or an acknowledgement. */
    public void d(e_2 billingResult, List purchases) {
        activity.r(billingResult, purchases);
    }

    @Override
    public void onComplete(t_2 task) {
    }
}
