/*
 * Switches a loudness boost on the screen's output track on and off with the switch. The shared
 * LoudnessEnhancer is created on the track's session the first time and reused on later toggles,
 * so its 1000 millibel (10 dB) gain is set only once.
 */
package app.audio.support;

import android.media.audiofx.LoudnessEnhancer;
import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.PremiumActivity;

/** Boosts the output track's loudness while the switch is on. */
public class BassBoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public static final int BOOST_MILLIBELS = 1000;
    public final PremiumActivity activity;

    public BassBoostSwitchListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (activity.loudnessEnhancer == null) {
                activity.loudnessEnhancer = new LoudnessEnhancer(activity.audioTrack.getAudioSessionId());
                activity.loudnessEnhancer.setTargetGain(BOOST_MILLIBELS);
            }
            activity.loudnessEnhancer.setEnabled(isChecked);
        } catch (RuntimeException e) {
            // Any failure, such as audioTrack still being null, turns the switch back off, which
            // calls this listener again with false if the switch was on.
            buttonView.setChecked(false);
        }
    }
}
