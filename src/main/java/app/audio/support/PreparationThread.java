/*
 * Creates the screen's recordings folder and any missing parents off the main thread; mkdirs
 * returns false when the folder already exists, and that result is not checked.
 */
package app.audio.support;

import com.melnevio.soundmagnifier.PremiumActivity;

/** Makes sure the recordings folder exists. */
public class PreparationThread extends Thread {
    public final PremiumActivity activity;

    public PreparationThread(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getRecordingsDir().mkdirs();
    }
}
