package helpers;

import com.melnevio.soundmagnifier.MainActivity;

import java.util.Locale;

/** While recording, shows the elapsed time (mm:ss) on the Record button once a second. */
public class RecordingTimer implements Runnable {
    private final MainActivity activity;
    private int seconds;

    public RecordingTimer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returning without reposting ends the loop once recording stops.
        if (!activity.isRecording()) return;
        // seconds is never reset here, so a reused timer continues its count; 75 shows 01:15.
        seconds++;
        // Locale.US keeps the digits ASCII whatever the device language.
        activity.getRecordButton().setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        activity.getMainHandler().postDelayed(this, 1000L);
    }
}
