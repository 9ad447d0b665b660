package helpers;

import android.view.MotionEvent;
import android.view.View;

/** Keeps a scrolling parent from taking a band bar's vertical drag; the bar itself handles the touch. */
public class BandTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Asked on every touch event, so the parent never takes the drag over.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // False leaves the event to the bar itself.
        return false;
    }
}
