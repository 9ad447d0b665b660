/*
 * Drives the hh:mm:ss clock in text_time from counters kept on the screen: each onTick adds one
 * second, whatever the tick interval, and carries into minutes and hours. onFinish does nothing.
 */
package app.audio.support;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.melnevio.soundmagnifier.PremiumActivity;
import com.melnevio.soundmagnifier.R;

import java.util.Locale;

/** Counts the recording's time on each tick and shows it as hh:mm:ss. */
public class RecordingTimer extends CountDownTimer {
    public final PremiumActivity activity;

    public RecordingTimer(PremiumActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.recordSeconds++;
        // Example: from 00:00:59 a tick makes seconds 60, which rolls over to 00:01:00; from
        // 00:59:59 both carries happen in one tick, giving 01:00:00. Hours have no cap.
        if (activity.recordSeconds == 60) {
            activity.recordSeconds = 0;
            activity.recordMinutes++;
        }
        if (activity.recordMinutes == 60) {
            activity.recordMinutes = 0;
            activity.recordHours++;
        }
        ((TextView) activity.findViewById(R.id.text_time)).setText(String.format(Locale.US, "%02d:%02d:%02d",
                activity.recordHours, activity.recordMinutes, activity.recordSeconds));
    }

    @Override
    public void onFinish() {
    }
}
