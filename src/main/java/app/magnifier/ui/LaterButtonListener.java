/*
 * Closes the purchase panel by setting layout_purchase to GONE, so it takes no space in the
 * layout; nothing else on the screen changes.
 */
package app.magnifier.ui;

import android.view.View;

import com.melnevio.soundmagnifier.FreemiumActivity;
import com.melnevio.soundmagnifier.R;

/** The purchase panel's later button: hides the panel. */
public class LaterButtonListener implements View.OnClickListener {
    public final FreemiumActivity activity;

    public LaterButtonListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.layout_purchase).setVisibility(View.GONE);
    }
}
