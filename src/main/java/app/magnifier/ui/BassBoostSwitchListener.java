package app.magnifier.ui;

import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.FreemiumActivity;

/** Bass boost is a full-version feature: turning it on opens the purchase panel instead. */
public class BassBoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final FreemiumActivity activity;

    public BassBoostSwitchListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Unchecking at once keeps the switch off; the callback this triggers does nothing,
            // since isChecked is then false.
            buttonView.setChecked(false);
            activity.showPurchaseLayout();
        }
    }
}
