/*
 * Drives MainActivity with the same effect shadows, checking which intents reach AudioService and
 * what the screen shows. start() grants the microphone permission, runs the activity to resumed
 * and drains the activities and services it started, so each test reads only the intents its own
 * clicks send. session() plays the service's part by broadcasting an audio session. Billing is
 * tested by replacing activity.billingClient with a subclass that answers at once, and purchases
 * are passed straight to activity.r.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectShadows.EqualizerShadow.class, AudioEffectShadows.VisualizerShadow.class})
public class MainActivityTest {

    private MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        while (shadowOf(activity).getNextStartedService() != null) ;
        return activity;
    }

    private Intent nextServiceIntent(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        // Every intent read here must target AudioService; if no intent was sent, the call fails
        // with a NullPointerException.
        assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void session(MainActivity activity) {
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", 7));
        // Idling the main looper delivers the broadcast before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int imageOf(ImageButton button) {
        // Returns the drawable's source resource id, which tells the play and stop images apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    // The tests pass this wherever a result is handed over.
    // pendingOrFailedPurchasesLeaveTheScreenFree sets field b to 1 between the same two calls,
    // which gives a result that keeps a state-1 purchase from counting.
    private static b1.e_2 ok() {
        return b1.e_2.b().a();
    }

    @Test
    public void listenStartsTheServiceAndStopReachesIt() {
        MainActivity activity = start();
        ImageButton listen = activity.findViewById(R.id.button_listen);
        RippleBackground ripple = activity.findViewById(R.id.content);

        listen.performClick();

        Intent started = nextServiceIntent(activity);
        assertEquals("ACTION_START_LISTENING", started.getAction());
        assertFalse(started.getBooleanExtra("isRecording", true));
        assertTrue(ripple.isRippleAnimationRunning());
        assertEquals(R.mipmap.round_stop_white, imageOf(listen));

        listen.performClick();

        assertEquals("ACTION_STOP_LISTENING", nextServiceIntent(activity).getAction());
        assertFalse(ripple.isRippleAnimationRunning());
        assertEquals(R.mipmap.ic_play, imageOf(listen));
        // the review request after a stop fails quietly: nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServiceLeftRunningIsStoppedWhenTheScreenOpens() {
        // Robolectric's ActivityManager lists AudioService as already running before the activity
        // is built, so opening the screen must send a stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("ACTION_STOP_LISTENING", nextServiceIntent(activity).getAction());
    }

    @Test
    public void boostBarSetsTheStreamVolumeThenTheExtraGain() {
        MainActivity activity = start();
        SeekBar boost = activity.findViewById(R.id.seekbar_boost);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = activity.maxVolume;
        // The bar runs 50 steps of extra gain past the stream's maximum.
        assertEquals(max + 50, boost.getMax());

        // At or below max the progress is the stream volume, and the extra gain stays 0.
        boost.setProgress(max - 2);
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, activity.loudnessGain);

        // Past max the stream stays at max and the excess, 20, becomes the extra gain.
        boost.setProgress(max + 20);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The label is progress over the bar's length as an integer percent. For example, with a
        // max of 15 it is 35 × 100 / 65 = 53%.
        assertEquals((max + 20) * 100 / (max + 50) + "%",
                ((TextView) activity.findViewById(R.id.textview_boost_percentage)).getText().toString());

        activity.findViewById(R.id.button_listen).performClick();
        // The extra gain goes to the service with the listen intent.
        assertEquals(20, nextServiceIntent(activity).getIntExtra("loudnessGain", -1));
    }

    @Test
    public void balanceBarAndMicrophoneGoToTheServiceOnListen() {
        MainActivity activity = start();

        ((SeekBar) activity.findViewById(R.id.seekbar_balance)).setProgress(8);
        Spinner microphones = activity.findViewById(R.id.spinner_microphone);
        microphones.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_listen).performClick();

        Intent started = nextServiceIntent(activity);
        assertEquals(0.4f, started.getFloatExtra("leftVolume", -1), 0.001f);
        assertEquals(1f, started.getFloatExtra("rightVolume", -1), 0.001f);
        // phone mic 1, phone mic 2, headset, Bluetooth: Bluetooth is the service's position 2
        assertEquals(2, started.getIntExtra("microphonePosition", -1));
    }

    @Test
    public void secondPhoneMicrophoneUsesTheServicesVoiceInput() {
        MainActivity activity = start();
        Spinner microphones = activity.findViewById(R.id.spinner_microphone);

        microphones.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Spinner position 1 stays position 1.
        assertEquals(1, activity.microphonePosition);
    }

    @Test
    public void sessionBringsPresetsAndTheSwitchAndSpinnerDriveTheEqualizer() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_listen).performClick();

        session(activity);

        Spinner presets = activity.findViewById(R.id.spinner_preset);
        assertNotNull(activity.equalizer);
        assertNotNull(activity.visualizer);
        assertEquals(View.VISIBLE, activity.visualizerView.getVisibility());
        ShadowVisualizer waveform = Shadow.extract(activity.visualizer);
        // The source writes 42 into the first byte, so the capture can be traced into the view's
        // data.
        waveform.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] data) {
                data[0] = 42;
                return 0;
            }
        });
        waveform.triggerDataCapture();
        assertEquals(42, activity.visualizerView.audioData[0]);
        // The spinner holds one entry ahead of the shadow's two presets, so position 2 is "Rock",
        // that is preset 1. The equalizer stays off until a preset is chosen.
        assertEquals(3, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(2));
        assertFalse(activity.equalizer.getEnabled());

        presets.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.equalizer.getCurrentPreset());
        assertTrue(activity.equalizer.getEnabled());

        ((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).setChecked(false);
        assertFalse(activity.equalizer.getEnabled());
        // Turning the switch off disables both the equalizer and the preset spinner.
        assertFalse(presets.isEnabled());
    }

    @Test
    public void freeRecordOpensTheUpgradeSheetWhoseUpgradeFindsNoBillingAndExitCloses() {
        MainActivity activity = start();

        activity.findViewById(R.id.button_record).performClick();

        // For a free user, record only opens the sheet and starts no service.
        assertTrue(activity.upgradeDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedService());

        activity.upgradeDialog.findViewById(R.id.button_upgrade).performClick();
        // With the default client, the click leaves a retry pending and no product details, and it
        // opens nothing.
        assertFalse(activity.isPremium);
        assertTrue(activity.purchaseRetryPending);
        assertNull(activity.productDetails);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.upgradeDialog.findViewById(R.id.button_exit).performClick();
        assertFalse(activity.upgradeDialog.isShowing());
    }

    @Test
    public void upgradeWaitsForTheProductDetailsOfAConnectedClientAndGoesOnToThePurchaseFlow() throws Exception {
        MainActivity activity = start();
        // Details built field by field: a JSON body with the package name, a type of "subs" and
        // one offer with a token; c takes the queried id.
        b1.h_2 monthly = new b1.h_2();
        monthly.b = new JSONObject("{\"packageName\":\"com.melnevio.soundmagnifier\"}");
        monthly.d = "subs";
        b1.g_2 offer = new b1.g_2();
        offer.a = "offer-token";
        monthly.h = Collections.singletonList(offer);
        List<String> queried = new ArrayList<>();
        // a client this test makes ready: it connects, and it answers the query with one product's details
        activity.billingClient = new b1.b_2(activity, activity) {
            @Override
            public boolean a() {
                return true;
            }

            @Override
            public void b(Listener listener) {
                // Setup finishes synchronously with ok(), so the whole flow runs inside the click.
                listener.onSetupFinished(ok());
            }

            @Override
            public void queryProductDetails(String productId, String productType, ProductDetailsListener listener) {
                // Records each id the activity asks for.
                queried.add(productId);
                monthly.c = productId;
                listener.onProductDetailsResponse(ok(), Collections.singletonList(monthly));
            }
        };
        activity.findViewById(R.id.button_record).performClick();

        activity.upgradeDialog.findViewById(R.id.button_upgrade).performClick();

        // There must be exactly one query, for the monthly premium id.
        assertEquals(Collections.singletonList("sound_magnifier_premium_monthly"), queried);
        assertEquals(monthly, activity.productDetails);
        // launchBillingFlow ran again with the details and went past its reconnect branch
        assertFalse(activity.purchaseRetryPending);
        assertFalse(activity.isPremium);
    }

    @Test
    public void aPurchaseMakesTheScreenPremiumSoRecordRecords() throws Exception {
        MainActivity activity = start();
        activity.upgradeDialog.show();

        // A purchase in JSON state 1 with ok() must make the screen premium and close the sheet.
        activity.r(ok(), Collections.singletonList(
                new Purchase("{\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));

        assertTrue(activity.isPremium);
        assertFalse(activity.upgradeDialog.isShowing());
        Button record = activity.findViewById(R.id.button_record);
        record.performClick();
        Intent started = nextServiceIntent(activity);
        assertEquals("ACTION_START_LISTENING", started.getAction());
        // Record while not listening starts listening with isRecording set.
        assertTrue(started.getBooleanExtra("isRecording", false));

        session(activity);
        // The timer count is read after the session. Two idle seconds later the label must show it
        // plus 2; for example, 0 becomes 00:00:02.
        int counted = activity.recordSeconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.format("00:00:%02d", counted + 2), record.getText().toString());

        record.performClick();
        // A second press stops only the recording: the label returns to the record text and
        // listening goes on.
        assertEquals("ACTION_STOP_RECORDING", nextServiceIntent(activity).getAction());
        assertEquals(activity.getString(R.string.record), record.getText().toString());
        assertTrue(activity.isListening);
    }

    @Test
    public void recordWhileListeningTellsTheServiceAndStartsTheTimer() {
        MainActivity activity = start();
        // Premium is set directly, so billing is skipped.
        activity.isPremium = true;
        activity.findViewById(R.id.button_listen).performClick();
        nextServiceIntent(activity);

        activity.findViewById(R.id.button_record).performClick();
        // While listening, record sends a start-recording action rather than a new listen.
        assertEquals("ACTION_START_RECORDING", nextServiceIntent(activity).getAction());
        // One idle second lets the timer start counting before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int counted = activity.recordSeconds;
        // For example, a count of 1 becomes 61 seconds, shown as 00:01:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // sixty more seconds make a minute
        assertEquals(String.format("00:01:%02d", counted), ((Button) activity.findViewById(R.id.button_record)).getText().toString());
    }

    @Test
    public void recordWithoutMicrophonePermissionStartsNothing() {
        // Unlike start(), no permission is granted here; the loop drains the services the setup
        // sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(activity).getNextStartedService() != null) ;
        activity.isPremium = true;

        activity.findViewById(R.id.button_record).performClick();

        // Without the microphone permission, record sends nothing and sets neither flag.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isRecording);
        assertFalse(activity.isListening);
    }

    @Test
    public void pendingOrFailedPurchasesLeaveTheScreenFree() throws Exception {
        MainActivity activity = start();
        // Neither a state-4 purchase with ok() nor a state-1 purchase with the b = 1 result may
        // make the screen premium.
        Purchase pending = new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"t\"}", "");

        activity.r(ok(), Collections.singletonList(pending));
        b1.e_2 failed = b1.e_2.b();
        failed.b = 1;
        activity.r(failed.a(), Collections.singletonList(
                new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"t\"}", "")));

        assertFalse(activity.isPremium);
    }

    @Test
    public void savedSettingsShowInTheListAndATapPutsThemBack() {
        MainActivity activity = start();
        SeekBar boost = activity.findViewById(R.id.seekbar_boost);
        // The settings are saved with boost 9 and then changed to 3, so the tap's restore can be
        // seen.
        boost.setProgress(9);

        activity.findViewById(R.id.button_save_current_settings).performClick();
        boost.setProgress(3);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes RecyclerView bind its first row; without this
        // step findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        // The first row is named with the number 1.
        assertEquals(activity.getString(R.string.saved_setting_name, 1), row.getText().toString());
        row.performClick();
        assertEquals(9, boost.getProgress());

        // the rows are kept: a new screen lists them again
        MainActivity again = start();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void folderOpensTheRecordingsScreen() {
        MainActivity activity = start();

        activity.findViewById(R.id.button_folder).performClick();

        assertEquals(RecordingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesHome() {
        MainActivity activity = start();

        // Back must start a home-category intent and leave the activity running rather than
        // finishing it.
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
