/*
 * Drives FreemiumActivity with the equalizer and visualizer shadows. setUp grants the microphone
 * permission and runs the activity to its resumed state. Each test then clicks or touches views
 * and reads back the service intents, started screens, toasts and effect objects the activity
 * exposes. listenAndGetSession plays the service's part by broadcasting session id 7, after which
 * the activity's effects exist. Hand-made Purchase objects are passed straight to activity.A.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Collections;

import c.a.a.a.g_2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectShadows.EqualizerShadow.class, AudioEffectShadows.VisualizerShadow.class})
public class FreemiumActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FreemiumActivity activity;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(FreemiumActivity.class).setup().get();
    }

    // Generic, so callers get the view type they assign to without a cast.
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void listenAndGetSession() {
        view(R.id.button_listen).performClick();
        // Idling the main looper delivers the broadcast before the helper returns.
        app.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", 7));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app started, past the permission requests (which have no component). */
    private String nextScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission request intents carry no component, so they are skipped; the method returns
        // null when no screen was started.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void touch(View view, int action, float y) {
        // Sends a single-pointer event at x 1 and the given y, then idles the looper so whatever
        // the touch posted runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Purchase purchase(int purchaseState) throws Exception {
        // The second argument is an empty signature; between tests only purchaseState varies.
        return new Purchase("{\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
    }

    @Test
    public void listenAndStopDriveTheServiceAndTheRipple() {
        ((Spinner) view(R.id.spinner_microphone)).setSelection(1);
        // Idling delivers the spinner's selection callback. Clearing then drops the service
        // intents sent during setup, so the next intent read is the one from the click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        ImageButton listen = view(R.id.button_listen);
        RippleBackground ripple = view(R.id.content);

        listen.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START_LISTENING", start.getAction());
        assertEquals(1, start.getIntExtra("microphonePosition", -1));
        assertFalse(start.getBooleanExtra("isRecording", true));
        assertTrue(ripple.isRippleAnimationRunning());
        // While listening the button shows the stop image, and after the stop it shows the play
        // image again.
        assertEquals(R.drawable.stop_mark, shadowOf(listen.getDrawable()).getCreatedFromResId());

        listen.performClick();
        assertEquals("ACTION_STOP_LISTENING", shadowOf(app).getNextStartedService().getAction());
        assertFalse(ripple.isRippleAnimationRunning());
        assertEquals(R.mipmap.ic_play, shadowOf(listen.getDrawable()).getCreatedFromResId());
        // the review request after stop fails quietly: nothing opens, nothing is said
        assertNotNull(activity.reviewManager);
        assertNull(nextScreen());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSessionBringsWaveformBandsPresetsVolumeAndBoost() {
        listenAndGetSession();
        ((ShadowVisualizer) Shadow.extract(activity.visualizer)).triggerDataCapture();
        assertEquals(1024, activity.visualizerView.audioData.length);

        LinearLayout bands = view(R.id.layout_equalizer);
        assertEquals(View.VISIBLE, bands.getVisibility());
        assertEquals(View.GONE, view(R.id.layout_below_spinner_preset).getVisibility());
        // Labels come from the shadow's millihertz frequencies: 60000 shows as 60 and 3600000 as
        // 3.6k.
        String[] labels = {"60", "230", "910", "3.6k", "14k"};
        for (int b = 0; b < labels.length; b++) {
            assertEquals(labels[b], ((TextView) ((LinearLayout) bands.getChildAt(b)).getChildAt(1)).getText().toString());
            // Band bars have ids 0 to 4. The expected 1500 is the shadow's 0 mB level counted up
            // from its -1500 mB floor.
            assertEquals(1500, ((SeekBar) activity.findViewById(b)).getProgress());
        }

        Spinner presets = view(R.id.spinner_preset);
        // Here spinner item 1 is preset 1, which the shadow names "Rock".
        assertEquals("Rock", presets.getAdapter().getItem(1));
        presets.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.equalizer.getCurrentPreset());
        ((CompoundButton) view(R.id.switch_equalizer)).setChecked(false);
        assertFalse(activity.equalizer.getEnabled());

        ((SeekBar) view(R.id.seekbar_volume)).setProgress(3);
        assertEquals(3, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        ((SeekBar) view(R.id.seekbar_boost)).setProgress(1200);
        // A boost progress of 1200 passes unchanged as a target gain of 1200.
        assertEquals(1200f, activity.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(activity.loudnessEnhancer.getEnabled());
        ((CompoundButton) view(R.id.switch_boost)).setChecked(false);
        assertFalse(activity.loudnessEnhancer.getEnabled());
    }

    @Test
    public void folderOpensTheFreeRecordingsScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.button_folder).performClick();
        assertEquals(FreemiumRecordingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void aPurchaseHandedToThePurchaseHandlerOpensPremium() throws Exception {
        // the billing setup and the purchase queries of the start made nobody premium
        assertNull(nextScreen());
        // With a g_2 built from 0 and a purchase in JSON state 0, the premium screen opens.
        activity.A(new g_2(0), Collections.singletonList(purchase(0)));
        assertEquals(PremiumActivity.class.getName(), nextScreen());
    }

    @Test
    public void premiumFeaturesOnlyOpenTheUpgradePanel() throws Exception {
        View panel = view(R.id.layout_upgrade);
        assertEquals(View.GONE, panel.getVisibility());
        view(R.id.button_record).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        view(R.id.button_exit).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        CompoundButton autoRecord = view(R.id.switch_auto_record);
        // The touch pair does not check the switch; it opens the upgrade panel instead.
        touch(autoRecord, MotionEvent.ACTION_DOWN, 1);
        touch(autoRecord, MotionEvent.ACTION_UP, 1);
        assertFalse(autoRecord.isChecked());
        assertEquals(View.VISIBLE, panel.getVisibility());
        view(R.id.button_exit).performClick();

        listenAndGetSession();
        SeekBar band = activity.findViewById(0);
        // Touching a band bar leaves it at 1500 and shows the panel.
        touch(band, MotionEvent.ACTION_DOWN, 0);
        touch(band, MotionEvent.ACTION_UP, 0);
        assertEquals(1500, band.getProgress());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // upgrading without a Play Store says so and leaves the user free
        view(R.id.button_upgrade).performClick();
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        // neither a pending purchase nor a failed purchase makes the user premium
        activity.A(new g_2(0), Collections.singletonList(purchase(4)));
        // With a g_2 built from 1, even a state-0 purchase opens nothing, unlike in
        // aPurchaseHandedToThePurchaseHandlerOpensPremium.
        activity.A(new g_2(1), Collections.singletonList(purchase(0)));
        assertNull(nextScreen());
    }
}
