package app.magnifier.ui;

import android.view.View;

import com.melnevio.soundmagnifier.FreemiumActivity;

/** The purchase panel's activate button: starts buying the full version. */
public class ActivateButtonListener implements View.OnClickListener {
    public final FreemiumActivity activity;

    public ActivateButtonListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The purchase itself is handled by the activity's billing flow.
        activity.launchBillingFlow();
    }
}
