/*
 * Static helpers for the main screen: an info log line per named event, a one-shot vibration that
 * uses the API the running Android version offers, and a Bundle snapshot of the screen's audio
 * settings keyed by the settings table's column names.
 */
package helpers;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;
import com.melnevio.soundmagnifier.R;

import timber.log.Timber;

/** Small helpers of the main screen: event log, vibration, the current settings as extras. */
public class AppUtils {

    public static void logEvent(String name) {
        Timber.i("event %s", name);
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service or no vibrator hardware the call returns without doing
        // anything.
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // VibrationEffect exists from Android 8.0 (API 26); older releases only have the
        // deprecated vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millis);
        }
    }

    /** The screen's current audio settings, keyed by their audio_settings columns, for SettingsActivity. */
    public static Bundle settingsExtras(MainActivity activity) {
        Bundle extras = new Bundle();
        extras.putInt("microphone_position", activity.getMicrophonePosition());
        extras.putInt("loudness_gain", activity.getLoudnessGain());
        // Balance is stored as the raw bar position, not as the left and right volumes derived
        // from it.
        extras.putInt("balance", ((SeekBar) activity.findViewById(R.id.balanceBar)).getProgress());
        // Cast to int so it fits the Bundle's int entry.
        extras.putInt("noise_reduction_strength", (int) activity.getNoiseReductionStrength());
        extras.putInt("preset_position", activity.getPresetPosition());
        Equalizer equalizer = activity.getEqualizer();
        // One key per band column. If there is no equalizer, or the equalizer has fewer bands than
        // columns, those keys are left out, so a reader has to allow absent band keys; a
        // three-band equalizer gives only the first three.
        for (int band = 0; band < SettingsDatabaseHelper.BAND_COLUMNS.length; band++) {
            // A failing getBandLevel only skips that band; the loop goes on with the next one.
            try {
                if (equalizer != null && band < equalizer.getNumberOfBands()) {
                    extras.putInt(SettingsDatabaseHelper.BAND_COLUMNS[band], equalizer.getBandLevel((short) band));
                }
            } catch (RuntimeException e) {
                Timber.e(e);
            }
        }
        return extras;
    }
}
