package common;

import java.util.Locale;

import hearingaid.app.MainActivity;

/**
 * The main screen's recording timer: every second it counts on and shows the elapsed time on the
 * record button.
 */
public class RecordTimer implements Runnable {
    public final MainActivity activity;

    public RecordTimer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        // Seconds roll into minutes at 60, and minutes into hours at 60. Hours have no cap, so the
        // text widens past 99.
        if (++a.recordSeconds == 60) {
            a.recordSeconds = 0;
            if (++a.recordMinutes == 60) {
                a.recordMinutes = 0;
                a.recordHours++;
            }
        }
        a.recordButton.setText(String.format(Locale.US, "%02d:%02d:%02d", a.recordHours, a.recordMinutes, a.recordSeconds));
        a.handler.postDelayed(this, 1000);
    }
}
