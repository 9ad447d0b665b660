/*
 * Drives the premium listening screen under Robolectric and checks the commands it sends to the
 * started service, the state of its audio effects, and the text and icon of its controls. Each
 * test starts from an activity built with recording and storage permissions granted. The services
 * started during creation are cleared, so nextCommand reads only commands the test itself causes.
 * Tests begin listening with listen, and the tests that touch effects then call session, which
 * broadcasts an audio session id. Timer text is checked by advancing the main looper's clock.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ui.components.RecordingTimer;

/**
 * Runs with the Equalizer and Visualizer shadows from AudioEffectShadows, and the effect
 * assertions below read their state through these shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectShadows.EqualizerShadow.class, AudioEffectShadows.VisualizerShadow.class})
public class PremiumActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PremiumActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so its creation already sees both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Clears the services started while the activity was set up, so the first nextCommand in a
        // test returns a command that test caused.
        shadowOf(app).clearStartedServices();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    // Advances the main looper's clock by the given seconds and runs every task due by then;
    // idle(0) runs only what is already due.
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks listen and lets the ripple animation start (its first frames move Robolectric's clock). */
    private void listen() {
        view(R.id.button_listen).performClick();
        idle(0);
    }

    // Broadcasts session id 7, then runs due main-looper work so the activity has handled the
    // broadcast before the next step.
    private void session() {
        app.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", 7));
        idle(0);
    }

    // Pops the oldest started-service intent not yet read; it throws a NullPointerException when
    // none is left.
    private String nextCommand() {
        return shadowOf(app).getNextStartedService().getAction();
    }

    @Test
    public void listensAndRecordsWithTheRunningTimer() {
        ((Spinner) view(R.id.spinner_microphone)).setSelection(2);
        // Lets the spinner's selection callback run before listening, so the start intent carries
        // position 2 as microphonePosition.
        idle(0);
        listen();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START_LISTENING", start.getAction());
        assertEquals(2, start.getIntExtra("microphonePosition", -1));
        assertTrue(((RippleBackground) view(R.id.content)).isRippleAnimationRunning());
        session();

        Button record = view(R.id.button_record);
        record.performClick();
        assertEquals("ACTION_START_RECORDING", nextCommand());
        // While recording, the record button's left drawable is the stop icon.
        assertEquals(R.mipmap.ic_stop, shadowOf(record.getCompoundDrawables()[0]).getCreatedFromResId());
        // Three seconds of clock time advance the timer label to 00:00:03.
        idle(3);
        assertEquals("00:00:03", record.getText().toString());

        record.performClick();
        assertEquals("ACTION_STOP_RECORDING", nextCommand());
        assertEquals("Record", record.getText().toString());
        // Two more seconds leave the label at Record, so stopping also ends the timer's updates.
        idle(2);
        assertEquals("Record", record.getText().toString());

        view(R.id.button_listen).performClick();
        assertEquals("ACTION_STOP_LISTENING", nextCommand());
    }

    @Test
    public void controlsShapeTheSession() {
        listen();
        session();
        LinearLayout bands = view(R.id.layout_equalizer);
        // Once a session exists, the equalizer layout holds five band rows.
        assertEquals(5, bands.getChildCount());

        Spinner presets = view(R.id.spinner_preset);
        presets.setSelection(1);
        idle(0);
        assertEquals(1, activity.equalizer.getCurrentPreset());
        // The band seek bar is looked up by id 2, the same number used below as the band index.
        SeekBar band = activity.findViewById(2);
        band.setProgress(2000);
        // Progress 2000 on band 2 is expected to give a band level of 500.
        assertEquals(500, activity.equalizer.getBandLevel((short) 2));
        ((CompoundButton) view(R.id.switch_equalizer)).setChecked(false);
        // Unchecking the switch disables the equalizer.
        assertEquals(false, activity.equalizer.getEnabled());

        ((SeekBar) view(R.id.seekbar_volume)).setProgress(4);
        // Volume progress maps one to one onto the music stream volume.
        assertEquals(4, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) view(R.id.seekbar_boost)).setProgress(4000);
        // Boost progress 4000 becomes a target gain of 4000, and the enhancer is switched on.
        assertEquals(4000f, activity.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(activity.loudnessEnhancer.getEnabled());
    }

    @Test
    public void autoRecordIsStoredAsAnIntAndRecordsEachListen() {
        ((CompoundButton) view(R.id.switch_auto_record)).setChecked(true);
        // The switch is saved as the int 1, not as a boolean, under the auto-record key.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(activity.getString(R.string.auto_record_key), 0));
        listen();
        // With auto-record on, the start-listening intent itself asks for recording through
        // isRecording set to true.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("isRecording", false));
        session();
        // After the session arrives the timer runs, so one second shows 00:00:01.
        idle(1);
        assertEquals("00:00:01", ((Button) view(R.id.button_record)).getText().toString());
    }

    @Test
    public void recordingStoppedBeforeTheSessionArrivesEndsCleanly() {
        ((CompoundButton) view(R.id.switch_auto_record)).setChecked(true);
        listen();
        // No session is broadcast in this test, so the record click below comes while recording
        // was requested but no session has arrived.
        assertEquals("ACTION_START_LISTENING", nextCommand());
        view(R.id.button_record).performClick();
        // The click still sends a stop and resets the label to Record.
        assertEquals("ACTION_STOP_RECORDING", nextCommand());
        assertEquals("Record", ((Button) view(R.id.button_record)).getText().toString());
    }

    @Test
    public void aNewSessionReleasesTheOldWaveformAndBandsOutliveAFailedEqualizer() {
        listen();
        session();
        // The first session's visualizer is kept so the release caused by the second session can
        // be checked; calling a released Visualizer throws IllegalStateException.
        Visualizer first = activity.visualizer;
        session();
        assertThrows(IllegalStateException.class, first::getEnabled); // released

        // With the equalizer released, the preset and band changes below must not crash the
        // activity, and the switch ends up unchecked.
        activity.equalizer.release(); // its next call fails
        ((Spinner) view(R.id.spinner_preset)).setSelection(1);
        idle(0);
        ((SeekBar) activity.findViewById(2)).setProgress(2000);
        assertFalse(((CompoundButton) view(R.id.switch_equalizer)).isChecked());
    }

    @Test
    public void folderOpensThePremiumRecordingsScreen() {
        view(R.id.button_folder).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until the explicit launch of the recordings
        // screen is reached.
        while (intent.getComponent() == null) { // past the permission requests
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PremiumRecordingsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void timerCarriesSecondsAndMinutesAt60() {
        // The timer is run by hand here, so the activity first gets a main-looper handler.
        activity.handler = new Handler(Looper.getMainLooper());
        RecordingTimer timer = new RecordingTimer(activity);
        // With seconds at 59, one run rolls over to 00:01:00.
        activity.recordedSeconds = 59;
        timer.run();
        assertEquals("00:01:00", activity.recordButton.getText().toString());
        activity.recordedSeconds = 59;
        // With minutes and seconds both at 59, one run rolls over to 01:00:00, and the next run
        // adds a second.
        activity.recordedMinutes = 59;
        timer.run();
        assertEquals("01:00:00", activity.recordButton.getText().toString());
        timer.run();
        assertEquals("01:00:01", activity.recordButton.getText().toString());
    }
}
