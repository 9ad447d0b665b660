package app.magnifier.ui;

import android.util.Log;

import com.melnevio.soundmagnifier.FreemiumActivity;

import b.a.a.a.e;
import b.a.a.a.g;

/**
 * Hears whether the billing service acknowledged a purchase; the full version is already stored by then, so a
 * failed acknowledgement is only logged (the store acknowledges it again on the next purchase check).
 */
public class AcknowledgeListener implements g {
    public final FreemiumActivity activity;

    public AcknowledgeListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e billingResult) {
        // Any code other than 0 is only logged; nothing is retried here.
        if (billingResult.a != 0) {
            Log.w("FreemiumActivity", "Purchase not acknowledged, response code " + billingResult.a);
        }
    }
}
