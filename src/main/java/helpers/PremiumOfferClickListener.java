/*
 * Each click on the view this listener is set on logs a "premium_offer" event, then calls
 * showOffer with the held MainActivity.
 */
package helpers;

import android.view.View;

import com.melnevio.soundmagnifier.MainActivity;
import com.zipoapps.premiumhelper.d_2;


/** 2: the versionView click: the premium offer. */
public class PremiumOfferClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int body;

    public PremiumOfferClickListener(MainActivity activity, int body) {
        this.activity = activity;
        this.body = body;
    }

    @Override
    public void onClick(View view) {
        // Only code 2 acts; with any other body value a click does nothing.
        if (body == 2) {
            AppUtils.logEvent("premium_offer");
            d_2.a_2.a().showOffer(activity);
        }
    }
}
