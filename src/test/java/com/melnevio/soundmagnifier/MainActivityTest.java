/*
 * Robolectric tests for the main screen, which drives an AudioService through intents and builds
 * audio effects on the session id the service broadcasts. start grants every permission and
 * startWithout waits for the saved settings to bind; both drain the battery request so later
 * checks see only activities the test starts. Helpers pop started services in order, fake the
 * service as running, send the session broadcast and click with a looper idle. Custom shadows keep
 * the last BassBoost and AutomaticGainControl the screen builds, since the screen exposes no
 * getter for them.
 */
package com.melnevio.soundmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.Collections;

import hearingaid.app.AudioEffectShadows;
import hearingaid.app.AudioService;
import hearingaid.app.RecordingsActivity;

/**
 * The shadows apply to every test; the equalizer and visualizer ones come from the app's test
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectShadows.EqualizerShadow.class, AudioEffectShadows.VisualizerShadow.class,
        MainActivityTest.DeviceBassBoost.class,
        MainActivityTest.DeviceGainControl.class})
public class MainActivityTest {
    // Granted together by start; startWithout leaves them ungranted so the permission request path
    // can be tested.
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BROADCAST_STICKY, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS};

    /** Robolectric's BassBoost has no defaults: a device's, which supports setting the strength. */
    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        /**
         * Static and overwritten on each default-parameter query, so it holds the most recent
         * BassBoost across tests.
         */
        static BassBoost last;
        @RealObject BassBoost bassBoost;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            last = bassBoost;
            // Each default-parameter query gets the same 4-byte native-order int; saving the
            // instance is how the test reaches the screen's BassBoost.
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
        }
    }

    /** Keeps the automatic gain control the screen makes. */
    @Implements(AutomaticGainControl.class)
    public static class DeviceGainControl extends ShadowAudioEffect {
        /**
         * Set on each enable call, so it holds the gain control last switched.
         */
        static AutomaticGainControl last;
        @RealObject AutomaticGainControl gainControl;

        @Override
        @Implementation
        protected int native_setEnabled(boolean enabled) {
            // Delegates to the stock shadow so getEnabled still reports the new state.
            last = gainControl;
            return super.native_setEnabled(enabled);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();

    static MainActivity start() {
        // Grants on the application, so activities built afterwards see the permissions.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return startWithout();
    }

    static MainActivity startWithout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the saved settings load on a worker thread, then bind on the main thread
        for (int i = 0; i < 500 && activity.getSavedSettingsAdapter() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling runs the main-thread post that binds the adapter; up to 500 rounds of 10 ms,
            // about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here rather than in a later assertion if binding never happened.
        assertNotNull(activity.getSavedSettingsAdapter());
        // Drains it so a later getNextStartedActivity returns only activities the test caused.
        shadowOf(activity).getNextStartedActivity(); // the battery optimisation request
        return activity;
    }

    // Each call removes the oldest started service, so consecutive calls read services in start
    // order.
    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /** The service is running for isServiceRunning() (a started service is not listed by itself). */
    void serviceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AudioService.class);
        // Stands in for the running service list; without it a started service would not appear
        // there.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    void session(int id) {
        // Idling delivers the broadcast on the main looper, so effects built on the id exist when
        // this returns.
        app.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Maps the button's drawable back to its resource id for comparison with R.drawable ids.
    static int iconOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listenAndRecordOnlyRequestWhileAPermissionIsMissing() {
        MainActivity activity = startWithout();
        // Without permissions both buttons only request them: no service starts and recording
        // stays off.
        click(activity, R.id.listenButton);
        click(activity, R.id.buttonRecord);
        assertNull(nextService());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        assertFalse(activity.isRecording());

        // After granting, the same click starts listening.
        shadowOf(app).grantPermissions(PERMISSIONS);
        click(activity, R.id.listenButton);
        assertEquals("ACTION_START_LISTENING", nextService().getAction());
    }

    @Test
    public void listenStartsTheServiceAndStopEndsRecordingBeforeListening() {
        MainActivity activity = start();
        ((SeekBar) activity.findViewById(R.id.balanceBar)).setProgress(15);
        click(activity, R.id.listenButton);
        Intent listen = nextService();
        assertEquals("ACTION_START_LISTENING", listen.getAction());
        assertEquals(new ComponentName(app, AudioService.class), listen.getComponent());
        assertEquals(0, listen.getIntExtra("microphonePosition", -1));
        assertFalse(listen.getBooleanExtra("isRecording", true));
        // With balance at 15 the screen is expected to send left 0.5 and right 1, alongside the
        // default gain, microphone and noise settings.
        assertEquals(7, listen.getIntExtra("loudnessGain", -1));
        assertEquals(0.5f, listen.getFloatExtra("leftVolume", -1), 0f);
        assertEquals(1f, listen.getFloatExtra("rightVolume", -1), 0f);
        assertEquals(0.0, listen.getDoubleExtra("noiseReductionStrength", -1), 0);
        assertTrue(listen.getBooleanExtra("isChecked", false));
        RippleBackground ripple = activity.findViewById(R.id.rippleBackground);
        assertTrue(ripple.isRippleAnimationRunning());
        assertEquals(R.drawable.listen_microphone_enabled, iconOf(activity.findViewById(R.id.listenButton)));

        click(activity, R.id.buttonRecord);
        assertEquals("ACTION_START_RECORDING", nextService().getAction());
        // Needed before the stop click; the screen then sends stop-recording before
        // stop-listening, read in that order below.
        serviceRuns();
        click(activity, R.id.listenButton);
        assertEquals("ACTION_STOP_RECORDING", nextService().getAction());
        assertEquals("ACTION_STOP_LISTENING", nextService().getAction());
        assertFalse(ripple.isRippleAnimationRunning());
        assertEquals(R.drawable.listen_microphone, iconOf(activity.findViewById(R.id.listenButton)));
    }

    @Test
    public void recordTimesItselfEachSecondAndRecordAgainStops() {
        MainActivity activity = start();
        Button record = activity.findViewById(R.id.buttonRecord);
        // from idle: listening starts with recording on, the timer once the session arrives
        click(activity, R.id.buttonRecord);
        Intent listen = nextService();
        assertEquals("ACTION_START_LISTENING", listen.getAction());
        assertTrue(listen.getBooleanExtra("isRecording", false));
        // The timer starts only once the session arrives, not on the record click.
        session(5);
        // Two seconds of fake looper time tick twice; this screen shows mm:ss, so 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", record.getText().toString());

        click(activity, R.id.buttonRecord);
        assertEquals("ACTION_STOP_RECORDING", nextService().getAction());
        assertEquals(activity.getString(R.string.record), record.getText().toString());
        // More idling leaves the label as Record, so stopping removed the pending timer tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.record), record.getText().toString());

        // while listening: recording starts on the service at once, and so does the timer
        click(activity, R.id.buttonRecord);
        assertEquals("ACTION_START_RECORDING", nextService().getAction());
        // While already listening no session is awaited: one second gives 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", record.getText().toString());
    }

    @Test
    public void sessionBroadcastBuildsWaveformAndEqualizerThatBarsPresetsAndSwitchSet() {
        MainActivity activity = start();
        click(activity, R.id.listenButton);
        session(7);
        Visualizer visualizer = activity.getVisualizer();
        assertTrue(visualizer.getEnabled());
        assertEquals(View.VISIBLE, activity.visualizerView.getVisibility());
        // These bytes are copied into the capture buffer; triggerDataCapture delivers them, so the
        // view's first sample is 1.
        byte[] wave = {1, 2, 3};
        ShadowVisualizer shadowVisualizer = shadowOf(visualizer);
        shadowVisualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, wave.length);
                return Visualizer.SUCCESS;
            }
        });
        shadowVisualizer.triggerDataCapture();
        assertEquals(1, activity.visualizerView.audioData[0]);

        Equalizer equalizer = activity.getEqualizer();
        assertTrue(equalizer.getEnabled());
        ViewGroup bands = activity.findViewById(R.id.equalizerContainer);
        // One band bar per equalizer band is added to the container, and the preset spinner lists
        // each preset by name.
        assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());
        Spinner presets = activity.findViewById(R.id.spinnerPresets);
        assertEquals(equalizer.getNumberOfPresets(), presets.getAdapter().getCount());
        assertEquals(equalizer.getPresetName((short) 1), presets.getAdapter().getItem(1));

        short min = equalizer.getBandLevelRange()[0];
        SeekBar band1 = activity.findViewById(1);
        // Max progress maps to the top of the range, since progress is level minus the range
        // minimum.
        band1.setProgress(band1.getMax());
        assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 1));

        presets.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, equalizer.getCurrentPreset());
        assertEquals(1, activity.getPresetPosition());
        // After a preset, the bar shows the preset's level minus the minimum.
        assertEquals(equalizer.getBandLevel((short) 1) - min, band1.getProgress());

        ((CompoundButton) activity.findViewById(R.id.checkboxEQ)).setChecked(false);
        assertFalse(equalizer.getEnabled());

        // leaving the screen while listening lets both effects go
        activity.onDestroy();
        // onDestroy releases both effects; a released AudioEffect throws IllegalStateException on
        // getEnabled.
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void barsSwitchesAndModeSetTheirSettings() {
        MainActivity activity = start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int maxIndex = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar volume = activity.findViewById(R.id.volumeBar);
        // The bar is in hundredths of a volume step: 300 gives index 3 and no loudness gain.
        volume.setProgress(300);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, activity.getLoudnessGain());
        // Progress past the top becomes loudness gain: with 15 steps, 2700 gives index 15 and 1200
        // over the top gives gain 12.
        volume.setProgress(maxIndex * 100 + 1200);
        assertEquals(maxIndex, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(12, activity.getLoudnessGain());

        click(activity, R.id.listenButton);
        session(9);
        ((SeekBar) activity.findViewById(R.id.bassBar)).setProgress(8);
        // The bar is in hundreds of strength units: 8 gives 800, and moving it enables the effect.
        BassBoost bass = DeviceBassBoost.last;
        assertEquals(800, bass.getRoundedStrength());
        assertTrue(bass.getEnabled());

        // Registers an AGC descriptor with the shadow so an AutomaticGainControl is available
        // before the switch changes.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AGC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "agc", "device"));
        ((CompoundButton) activity.findViewById(R.id.autoGainSwitch)).setChecked(false);
        assertFalse(DeviceGainControl.last.getEnabled());

        ((Spinner) activity.findViewById(R.id.spinnerMode)).setSelection(1);
        // Mode 1 is not equalizer mode, and choosing it turns the equalizer off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isEqualizerMode());
        assertFalse(activity.getEqualizer().getEnabled());

        ((CompoundButton) activity.findViewById(R.id.checkboxRecord)).setChecked(false);
        // Unchecking the record checkbox disables the record button.
        assertFalse(activity.findViewById(R.id.buttonRecord).isEnabled());
    }

    @Test
    public void settingsActivitySavesTheScreensSettingsThatTheListShowsAndDeletes() {
        MainActivity activity = start();
        click(activity, R.id.listenButton);
        session(3);
        ((SeekBar) activity.findViewById(R.id.balanceBar)).setProgress(12);
        click(activity, R.id.buttonSettings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, SettingsActivity.class), intent.getComponent());
        // The screen passes its current balance to SettingsActivity as an extra.
        assertEquals(12, intent.getIntExtra("balance", -1));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((TextView) settings.findViewById(R.id.editSettingsTitle)).setText("Kitchen");
        // Saving puts the new title at position 0 of the list.
        settings.findViewById(R.id.buttonSave).performClick();
        ListView list = settings.findViewById(R.id.listSettings);
        assertEquals("Kitchen", list.getAdapter().getItem(0));

        // A new screen reads the saved settings back: one entry with the title and balance 12.
        MainActivity again = startWithout();
        RecyclerView saved = again.findViewById(R.id.recordingsRecyclerView);
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals("Kitchen", again.getSavedSettings().get(0).title);
        assertEquals(12, again.getSavedSettings().get(0).balance);

        // The item click asks for confirmation; the positive button deletes, after which the list
        // is empty and a fresh screen hides its saved-settings view.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, startWithout().findViewById(R.id.recordingsRecyclerView).getVisibility());
    }

    @Test
    public void recordingsSettingsMicrophoneVersionAndBack() {
        MainActivity activity = start();
        click(activity, R.id.buttonRecordings);
        assertEquals(new ComponentName(app, RecordingsActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());

        click(activity, R.id.micView);
        // Choosing item 1 in the microphone dialog makes the next listen intent carry
        // microphonePosition 1.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        click(activity, R.id.listenButton);
        assertEquals(1, nextService().getIntExtra("microphonePosition", -1));

        View version = activity.findViewById(R.id.versionView);
        assertEquals(View.VISIBLE, version.getVisibility());
        click(activity, R.id.versionView);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // Back finishes the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
