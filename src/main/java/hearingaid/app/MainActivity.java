/*
 * Runs the main screen of a microphone listening app. It wires the boost, balance, microphone and
 * preset controls, starts and stops AudioService through intent actions, and drives the purchase
 * and in-app review flows. onCreate builds the UI, tells any AudioService that is already running
 * to stop, and builds the upgrade sheet while isPremium is false. onResume registers the
 * audio-session receiver and queries purchases, and onPause unregisters it. Purchase results reach
 * r, which hands each purchase to handlePurchase to set isPremium and acknowledge it.
 * startListening and stopListening send the current field values to the service and switch the
 * listen button, ripple animation and audio effects, and stopListening calls stopRecording before
 * it stops the service.
 */
package hearingaid.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.j_2;
import androidx.appcompat.widget.z_2;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.emoji2.text.t_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b1.b_2;
import b1.c_2;
import b1.h_2;
import b1.i_2;
import b1.q_2;
import b1.r_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.gms.internal.play_billing.u2_2;
import com.google.android.gms.internal.play_billing.w2_2;
import com.google.android.gms.internal.play_billing.z1_2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import common.ActivityCallback;
import common.AudioSessionReceiver;
import common.BalanceSeekBarListener;
import common.BoostSeekBarListener;
import common.ButtonClickListener;
import common.EqualizerSwitchListener;
import common.FeatureItem;
import common.FeatureListAdapter;
import common.MicrophoneSelectedListener;
import common.PlayStoreListener;
import common.PresetSelectedListener;
import common.RecordTimer;
import common.RecordingLoaderTask;
import common.SeekBarStyler;
import common.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import n2.a_2;

import org.json.JSONObject;

import q.f_2;

import s2.m;


/**
 * Implements i_2 through r, plus ActivityCallback. onCreate passes the activity itself to the
 * billingClient constructor twice and to several listener and adapter constructors, so those
 * objects all work on this instance's public fields.
 */
public class MainActivity extends AppCompatActivity implements i_2, ActivityCallback  {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Elapsed recording time, split into units. stopRecording resets all three to zero together.
     */
    public int recordSeconds = 0, recordMinutes = 0, recordHours = 0;
    /**
     * Sent to AudioService as the microphonePosition extra by startListening. It starts at 0.
     */
    public int microphonePosition = 0;
    /**
     * loudnessGain is sent to AudioService by startListening as the loudnessGain extra and starts
     * at zero.
     */
    public int defaultGain = 5, loudnessGain = 0;
    public int presetIndex = 0;
    public boolean isEnabled = true;
    public int bufferCount = 0;
    /**
     * onCreate overwrites this with the device's maximum STREAM_MUSIC volume index before any
     * control reads it. The boost bar's range and the starting boost level set in startListening
     * are both derived from it.
     */
    public int maxVolume = 15;
    /**
     * Per-channel levels that startListening sends to the service as the leftVolume and
     * rightVolume extras. Both start at 1.
     */
    public float leftVolume = 1, rightVolume = 1;
    /**
     * Set by startListening once the service has been started. It guards stopListening, so
     * repeated calls, including the one from onDestroy, do nothing while no session is active.
     */
    public boolean isListening = false;
    /**
     * Sent to AudioService when listening starts. stopRecording returns at once while it is false.
     */
    public boolean isRecording = false;
    /**
     * launchBillingFlow clears this at the start of every attempt and sets it again whenever it
     * has to reconnect instead of launching. It therefore reflects only the outcome of the most
     * recent attempt.
     */
    public boolean purchaseRetryPending = false;
    /**
     * Becomes true in handlePurchase. While it is false, onCreate builds the upgrade sheet and
     * each onResume queries purchases again.
     */
    public boolean isPremium = false;
    /**
     * True when the equalizer label's layout text equals "Equalizer", ignoring case. It chooses
     * the upgrade title font and whether the upgrade prompt text is cleared.
     */
    public boolean isEqualizerMode;

    /**
     * Not assigned in this class. stopRecording removes recordRunnable from it, so it must be
     * non-null whenever isRecording is true.
     */
    public Handler handler;
    public RecordTimer recordRunnable;
    public AudioManager audioManager;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives intentFilter's
     * actions while the activity is in the foreground.
     */
    public AudioSessionReceiver receiver;

    /**
     * Released and set back to null by stopListening. Null means there is nothing left to release.
     */
    public Visualizer visualizer = null;
    /**
     * Handled the same way as visualizer: stopListening disables it, releases it and sets it back
     * to null.
     */
    public Equalizer equalizer = null;
    public SpinnerItemAdapter presetAdapter = null;
    public VisualizerView visualizerView;
    public IntentFilter intentFilter = null;
    public RecyclerView recyclerView = null;
    /**
     * Created in onCreate. Reconnects, purchase queries, purchase launches and acknowledgements
     * all go through this one instance.
     */
    public b_2 billingClient = null;
    /**
     * launchBillingFlow treats null as details not yet loaded. In that case it reconnects instead
     * of launching.
     */
    public h_2 productDetails = null;
    /**
     * Created lazily by requestReview on first use and reused by every later review request.
     */
    public z_2 reviewManager = null;
    /**
     * Built only when onCreate runs with isPremium false, so it may stay null. handlePurchase
     * checks for null before dismissing it.
     */
    public BottomSheetDialog upgradeDialog = null;
    public ImageButton listenButton;
    public Button recordButton;
    /**
     * setupRecyclerView replaces this with a new empty list each time it runs.
     */
    public List items;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On Lollipop and later both system bars are painted deepAshColor. That requires the flag
        // for drawing system bar backgrounds and clearing the translucent navigation flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        }

        // The translucent status flag is cleared on KitKat and later so that the status bar colour
        // set above is not overlaid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        // Scans the running services for AudioService by its fully qualified class name and stops
        // at the first match.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        // A service still running from an earlier session is sent ACTION_STOP_LISTENING, so the
        // screen opens matching isListening's initial false.
        if (isServiceRunning) {
            Intent intent = new Intent(this, AudioService.class);
            intent.setAction("ACTION_STOP_LISTENING");
            startService(intent);
        }

        // On releases below each version threshold the conditional slot holds WAKE_LOCK instead.
        // The array therefore always has twelve entries whatever the release.
        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BROADCAST_STICKY,
                Manifest.permission.BLUETOOTH,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WAKE_LOCK,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Manifest.permission.FOREGROUND_SERVICE : Manifest.permission.WAKE_LOCK,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? Manifest.permission.FOREGROUND_SERVICE_MICROPHONE : Manifest.permission.WAKE_LOCK,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS : Manifest.permission.WAKE_LOCK,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WAKE_LOCK,
        };

        // Issued with request code 3. onRequestPermissionsResult only delegates to super, so
        // nothing in this class waits on the user's answer before carrying on.
        ActivityCompat.requestPermissions(this, permissions, 3);

        // The mode is read from the layout's label text, so it follows whatever text the layout
        // supplies for that view.
        String equalizerLabel = ((TextView)findViewById(R.id.textview_equalizer)).getText().toString();
        isEqualizerMode = equalizerLabel.equalsIgnoreCase("Equalizer");

        // The activity, which implements i_2, is given to the constructor twice. The b call then
        // starts a connection with a new PlayStoreListener; launchBillingFlow repeats that same
        // call when it needs to reconnect.
        billingClient = new b_2(this, this);
        billingClient.b(new PlayStoreListener(this));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // The filter is only built here. The receiver is registered with it in onResume.
        intentFilter = new IntentFilter();

        intentFilter.addAction("RECEIVER_NOT_EXPORTED");
        intentFilter.addAction("ACTION_AUDIO_SESSION");

        receiver = new AudioSessionReceiver(3, this);

        visualizerView = findViewById(R.id.visualizerView);

        ((SwitchCompat)findViewById(R.id.switch_equalizer)).setChecked(true);

        // The preset list starts with a single OFF entry at position 0, which is what
        // presetIndex's initial 0 selects.
        List<String> presets = new ArrayList<>();

        presets.add("OFF");

        presetAdapter = new SpinnerItemAdapter(this, this, presets, 0);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner preset_spinner = findViewById(R.id.spinner_preset);
        preset_spinner.setAdapter(presetAdapter);
        preset_spinner.setOnItemSelectedListener(new PresetSelectedListener(3, this));
        preset_spinner.setSelection(presetIndex);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "bahnschrift.ttf");

        ((TextView)findViewById(R.id.textview_microphone)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textview_boost)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textview_boost_percentage)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textview_equalizer)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textview_noise_reduction)).setTypeface(typeface);
        ((Button)findViewById(R.id.button_record)).setTypeface(typeface);
        ((Button)findViewById(R.id.button_folder)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textview_balance)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textview_settings)).setTypeface(typeface);

        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "circular_std_medium.ttf");
        Button saveCurrentSettingsButton = findViewById(R.id.button_save_current_settings);
        saveCurrentSettingsButton.setTypeface(robotoMedium);

        Typeface manateeBold = Typeface.createFromAsset(getAssets(), "lab_grotesque_medium.ttf");
        ((TextView)findViewById(R.id.textview_boost_percentage)).setTypeface(manateeBold);

        Typeface googleSansMedium = Typeface.createFromAsset(getAssets(), "google_sans_medium.ttf");
        ((TextView)findViewById(R.id.textview_left)).setTypeface(googleSansMedium);
        ((TextView)findViewById(R.id.textview_right)).setTypeface(googleSansMedium);

        // Read before the boost bar is set up, so its range is built from this device's real
        // volume steps and not from the initial 15.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        SeekBar boost_seekbar = findViewById(R.id.seekbar_boost);
        boost_seekbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
        boost_seekbar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
        // The boost bar covers the stream's volume steps plus 50 extra. With maxVolume 15 its
        // range is 0 to 65. It starts at the current music volume index.
        boost_seekbar.setMax(maxVolume + 50);
        boost_seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        boost_seekbar.setOnSeekBarChangeListener(new BoostSeekBarListener(this, boost_seekbar));

        SeekBar balance_seekbar = findViewById(R.id.seekbar_balance);
        balance_seekbar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
        // Balance runs from 0 to 10 and starts at 5, the midpoint, so both sides begin even.
        balance_seekbar.setMax(10);
        balance_seekbar.setProgress(5);
        balance_seekbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress_balance));
        balance_seekbar.setOnSeekBarChangeListener(new BalanceSeekBarListener(this));

        // The extra SeekBarStyler pass is applied only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SeekBarStyler.apply(boost_seekbar);
            SeekBarStyler.apply(balance_seekbar);
        }

        ((SwitchCompat)findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(4, this));

        // Four entries in fixed order: two phone microphones, the headset and Bluetooth. The two
        // phone entries share one label string and differ only by their suffix.
        List<String> microphones = new ArrayList<>();
        microphones.add(getString(R.string.phone_mic) + "  1");
        microphones.add(getString(R.string.phone_mic) + "  2");
        microphones.add(getString(R.string.headset_mic));
        microphones.add(getString(R.string.bluetooth_mic));

        SpinnerItemAdapter microphoneAdapter = new SpinnerItemAdapter(this, this, microphones, 1);
        microphoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner microphone_spinner = findViewById(R.id.spinner_microphone);
        microphone_spinner.setAdapter(microphoneAdapter);
        microphone_spinner.setOnItemSelectedListener(new MicrophoneSelectedListener(this, microphone_spinner));
        // Selects the first phone microphone at start-up, with animation enabled.
        microphone_spinner.setSelection(0, true);

        // Listen button
        listenButton = findViewById(R.id.button_listen);
        // The listen, record, folder, upgrade, exit and save-settings buttons all use
        // ButtonClickListener. Each gets its own integer: 2, 4, 5, 0, 1 and 3.
        listenButton.setOnClickListener(new ButtonClickListener(this, 2));

        // Record button
        recordButton = findViewById(R.id.button_record);
        recordButton.setOnClickListener(new ButtonClickListener(this, 4));

        findViewById(R.id.button_folder).setOnClickListener(new ButtonClickListener(this, 5));

        // The upgrade sheet and its six feature rows are built only in this branch. Otherwise
        // upgradeDialog stays null.
        if (!isPremium) {
            List<FeatureItem> features = new ArrayList<>();

            String fullBoostTitle = getString(R.string.full_boost_title);
            String fullBoostSubtitle = getString(R.string.full_boost_subtitle);
            features.add(new FeatureItem(fullBoostTitle, fullBoostSubtitle));

            String fullEqualizerTitle = getString(R.string.full_equalizer_title);
            String fullEqualizerSubtitle = getString(R.string.full_equalizer_subtitle);
            features.add(new FeatureItem(fullEqualizerTitle, fullEqualizerSubtitle));

            String useSoundRecorderTitle = getString(R.string.use_sound_recorder_title);
            String useSoundRecorderSubtitle = getString(R.string.use_sound_recorder_subtitle);
            features.add(new FeatureItem(useSoundRecorderTitle, useSoundRecorderSubtitle));

            String usePhoneMicrophoneTitle = getString(R.string.use_phone_microphone_title);
            String usePhoneMicrophoneSubtitle = getString(R.string.use_phone_microphone_subtitle);
            features.add(new FeatureItem(usePhoneMicrophoneTitle, usePhoneMicrophoneSubtitle));

            String useHeadsetMicrophoneTitle = getString(R.string.use_headset_microphone_title);
            String useHeadsetMicrophoneSubtitle = getString(R.string.use_headset_microphone_subtitle);
            features.add(new FeatureItem(useHeadsetMicrophoneTitle, useHeadsetMicrophoneSubtitle));

            String useBluetoothMicrophoneTitle = getString(R.string.use_bluetooth_microphone_title);
            String useBluetoothMicrophoneSubtitle = getString(R.string.use_bluetooth_microphone_subtitle);
            features.add(new FeatureItem(useBluetoothMicrophoneTitle, useBluetoothMicrophoneSubtitle));

            // The sheet is built and configured here but is not shown by this method.
            upgradeDialog = new BottomSheetDialog(this);
            upgradeDialog.setContentView(R.layout.layout_upgrade);
            // Make sure the sheet behavior exists before sizing it to the screen height
            upgradeDialog.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            ((FeaturesListView) upgradeDialog.findViewById(R.id.listview_features)).setAdapter(new FeatureListAdapter(this, features));
            ((FeaturesListView) upgradeDialog.findViewById(R.id.listview_features)).setDividerHeight(1);

            // Equalizer mode uses the circular_std_medium font for the upgrade title; any other
            // label text gets sharp_grotesk.
            Typeface twitterChirp = Typeface.createFromAsset(getAssets(), isEqualizerMode ? "circular_std_medium.ttf" : "sharp_grotesk.ttf");
            ((TextView)upgradeDialog.findViewById(R.id.textview_upgrade)).setTypeface(twitterChirp);

            Typeface twitterChirpMedium = Typeface.createFromAsset(getAssets(), "twitter_chirp_medium.ttf");
            ((Button)upgradeDialog.findViewById(R.id.button_upgrade)).setTypeface(twitterChirpMedium);
            upgradeDialog.findViewById(R.id.button_upgrade).setOnClickListener(new ButtonClickListener(this, 0));

            // Outside equalizer mode the upgrade prompt text is replaced with an empty string.
            if (!isEqualizerMode) ((TextView)upgradeDialog.findViewById(R.id.textview_prompt)).setText("");

            upgradeDialog.findViewById(R.id.button_exit).setOnClickListener(new ButtonClickListener(this, 1));
            // Being cancellable lets a tap outside the sheet or the Back key close it, in addition
            // to the exit button.
            upgradeDialog.setCancelable(true);
        }

        // On Marshmallow and later, if the app is still subject to battery optimisation, the
        // system exemption screen is opened with request code 2. If no activity handles that
        // intent, if the app is already exempt, or if the release is older, the in-app review flow
        // is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoringBatteryOptimizations = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ((PowerManager)getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName()) : Boolean.TRUE;

            if (!isIgnoringBatteryOptimizations) {

                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    requestReview();
                }
            }
            else requestReview();
        }
        else requestReview();

        // Runs last, after the permission, billing and battery or review requests have been
        // issued.
        setupRecyclerView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered as not exported, so only broadcasts from inside this app reach the receiver.
        // onPause removes the registration.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Purchase queries for both the subscription and the one-time product types run on every
        // resume until handlePurchase sets isPremium.
        if (!isPremium) {

            queryPurchases("subs");
            queryPurchases("inapp");

            // monthly product
            String product = "sound_magnifier_premium_monthly";
            String basePlanIdYearly = product.replace("monthly", "yearly");

            queryPurchases("subs");
        }
    }

    /**
     * launchBillingFlow
     *
     * Launches the purchase flow for the first offer of the loaded product details,
     * or reconnects the billing client when no product details are available yet.
     */
    public static void launchBillingFlow(MainActivity activity) {

        // Cleared first, so a successful launch leaves the flag false.
        activity.purchaseRetryPending = false;

        // Without product details nothing can be launched. A retry is marked, a fresh connection
        // is started through a new PlayStoreListener, and the method returns.
        if (activity.productDetails == null) {
            activity.purchaseRetryPending = true;
            activity.billingClient.b(new PlayStoreListener(activity));
            return;
        }

        // The product's offer list h must be present. Otherwise the final else branch marks a
        // retry and reconnects, just like the missing-details case.
        if (activity.productDetails.h != null) {

            z_2 paramsBuilder = new z_2();

            paramsBuilder.a = activity.productDetails;

            if (activity.productDetails.a() != null) {
                activity.productDetails.a().getClass();
                paramsBuilder.b = activity.productDetails.a().a;
            }
            // The first offer's token becomes the offer token for this purchase. get(0) throws if
            // the offer list is empty.
            String offerToken = ((b1.g_2) activity.productDetails.h.get(0)).a;
            paramsBuilder.b = offerToken;
            if ((h_2) paramsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (offerToken == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            // The details and offer token are combined into one entry. That entry is the only
            // argument given to m, whose elements are copied into productList.
            c_2 productDetailsParams = new c_2(paramsBuilder);
            int listMarker = s2.h_2.b;

            /** Set the parameters for the billing flow. */
            m singleParams = new m(productDetailsParams);
            ArrayList productList = new ArrayList<>(singleParams);
            // Three rules are checked in turn. The list must not be empty and must contain no null
            // entry. Every entry after the first must share the first entry's product type unless
            // its own type is play_pass_subs. Then every entry must share the first entry's
            // packageName unless either product is play_pass_subs.
            boolean hasProducts = !productList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            c_2 firstParams = (c_2) productList.get(0);
            for (int index = 0; index < productList.size(); index++) {
                c_2 params = (c_2) productList.get(index);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (index != 0) {
                    h_2 details = params.a;
                    if (!details.d.equals(firstParams.a.d) && !details.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            String packageName = firstParams.a.b.optString("packageName");
            for (c_2 params : (ArrayList<c_2>) productList) {
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                        && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            // flowParams.a is true only when the first product has a non-empty packageName. b and
            // c stay null and the update parameters are zeroed, so a is the only field set here
            // that can mark the request as having extra parameters.
            b1.d_2 flowParams = new b1.d_2();
            flowParams.a = hasProducts && !((c_2) productList.get(0)).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean hasExternalTransaction = !TextUtils.isEmpty(null);
            if (hasOldPurchase != 0 && hasExternalTransaction) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            f_2 updateParams = new f_2(0);
            updateParams.c = null;
            updateParams.a = 0;
            updateParams.b = 0;
            updateParams.d = null;
            flowParams.d = updateParams;
            flowParams.f = new ArrayList<>();
            flowParams.g = false;
            // e keeps the validated product entries. Everything below reads the products from it,
            // not from productList.
            flowParams.e = w2_2.k(productList);

            /** Launches the billing flow on the Play Store app so users can complete the transaction. */
            b_2 client = activity.billingClient;
            // Gates are checked in this order: the client must be ready, subscriptions need
            // support flag i, extra parameters need k, more than one sku detail needs o, and a
            // non-empty product list needs p. Each failed gate picks a billing result and a log
            // code and then falls through to the shared logging and main-thread post at the end.
            boolean isReady = client.a();
            Handler mainHandler = client.c;
            z_2 logger;
            b1.e_2 billingResult;
            z1_2 logEntry;
            if (!isReady) {
                logger = client.f;
                billingResult = b1.n_2.j;
                logEntry = a_2.W0(2, 2, billingResult);
            } else {
                // flowParams.f was set to a new empty list above, so skuDetailsList starts empty.
                // The extras are therefore built from the product entries in paramsList.
                ArrayList skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(flowParams.f);
                w2_2 paramsList = flowParams.e;
                Iterator skuIterator = skuDetailsList.iterator();
                androidx.activity.f_2.j(skuIterator.hasNext() ? skuIterator.next() : null);
                Iterator paramsIterator = paramsList.iterator();
                c_2 firstProduct = (c_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                h_2 firstDetails = firstProduct.a;
                String productId = firstDetails.c;
                String productType = firstDetails.d;
                if (productType.equals("subs") && !client.i) {
                    s_2.e("BillingClient", "Current client doesn't support subscriptions.");
                    logger = client.f;
                    billingResult = b1.n_2.l;
                    logEntry = a_2.W0(9, 2, billingResult);
                } else {
                    f_2 subscriptionUpdate;
                    int hasExtraParams;
                    // Example: when the product has a packageName, flowParams.a is true, so
                    // hasExtraParams becomes 1 and the launch goes on only if client.k is set.
                    if (flowParams.b == null && flowParams.c == null
                            && (String) (subscriptionUpdate = flowParams.d).d == null
                            && subscriptionUpdate.a == 0 && subscriptionUpdate.b == 0
                            && !flowParams.a && !flowParams.g) {
                        hasExtraParams = 0;
                    } else {
                        hasExtraParams = 1;
                    }
                    int errorCode;
                    if (hasExtraParams != 0 && !client.k) {
                        s_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                        logger = client.f;
                        billingResult = b1.n_2.f;
                        errorCode = 18;
                        logEntry = a_2.W0(errorCode, 2, billingResult);
                    } else if (skuDetailsList.size() > 1 && !client.o) {
                        s_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                        logger = client.f;
                        billingResult = b1.n_2.m;
                        errorCode = 19;
                        logEntry = a_2.W0(errorCode, 2, billingResult);
                    } else if (paramsList.isEmpty() || client.p) {
                        int launchErrorCode;
                        launch: {
                            Callable callable;
                            // With k set, a full extras Bundle is built and sent through r_2.
                            // Without it, q_2 is used with only the product id and type.
                            if (client.k) {
                                boolean enablePendingPurchases = client.l;
                                boolean enableAlternativeBilling = client.s;
                                Bundle extras = new Bundle();
                                extras.putString("playBillingLibraryVersion", client.b);
                                f_2 subscriptionParams = flowParams.d;
                                // subscriptionParams.b takes priority over subscriptionParams.a,
                                // and at most one prorationMode entry is written. With both zeroed
                                // as above, neither is written.
                                int replacementMode = subscriptionParams.b;
                                if (replacementMode != 0) {
                                    extras.putInt("prorationMode", replacementMode);
                                } else {
                                    int prorationMode = subscriptionParams.a;
                                    if (prorationMode != 0) {
                                        extras.putInt("prorationMode", prorationMode);
                                    }
                                }
                                if (!TextUtils.isEmpty(flowParams.b)) {
                                    extras.putString("accountId", flowParams.b);
                                }
                                if (!TextUtils.isEmpty(flowParams.c)) {
                                    extras.putString("obfuscatedProfileId", flowParams.c);
                                }
                                if (flowParams.g) {
                                    extras.putBoolean("isOfferPersonalizedByDeveloper", true);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(new String[]{null})));
                                }
                                if (!TextUtils.isEmpty((String) flowParams.d.c)) {
                                    extras.putString("oldSkuPurchaseToken", (String) flowParams.d.c);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty((String) flowParams.d.d)) {
                                    extras.putString("originalExternalTransactionId", (String) flowParams.d.d);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("paymentsPurchaseParams", null);
                                }
                                // The pending-purchase and alternative-billing markers are copied
                                // from client flags l and s, not from flowParams.
                                if (enablePendingPurchases) {
                                    extras.putBoolean("enablePendingPurchases", true);
                                }
                                if (enableAlternativeBilling) {
                                    extras.putBoolean("enableAlternativeBilling", true);
                                }
                                if (!skuDetailsList.isEmpty()) {
                                    ArrayList<String> skuTokens = new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    Iterator skuDetailsIterator = skuDetailsList.iterator();
                                    if (skuDetailsIterator.hasNext()) {
                                        androidx.activity.f_2.j(skuDetailsIterator.next());
                                        throw null;
                                    }
                                    if (!skuTokens.isEmpty()) {
                                        extras.putStringArrayList("skuDetailsTokens", skuTokens);
                                    }
                                    if (skuDetailsList.size() > 1) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                        if (1 < skuDetailsList.size()) {
                                            androidx.activity.f_2.j(skuDetailsList.get(1));
                                            throw null;
                                        }
                                        extras.putStringArrayList("additionalSkus", additionalSkus);
                                        extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                } else {
                                    // Each entry adds its offer token. Its detail token f and
                                    // document id g are added only when non-empty. Entries after
                                    // the first also add their product id and type to the
                                    // additional lists. With a single entry, offerTokens holds one
                                    // token and the additional lists stay empty and are not
                                    // written.
                                    ArrayList<String> additionalSkus = new ArrayList<>(paramsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(paramsList.size() - 1);
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerTokens = new ArrayList<>();
                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                    for (int index = 0; index < paramsList.size(); index++) {
                                        c_2 params = (c_2) paramsList.get(index);
                                        h_2 details = params.a;
                                        if (!details.f.isEmpty()) {
                                            skuDetailsTokens.add(details.f);
                                        }
                                        offerTokens.add(params.b);
                                        String serializedDocId = details.g;
                                        if (!TextUtils.isEmpty(serializedDocId)) {
                                            serializedDocIds.add(serializedDocId);
                                        }
                                        if (index > 0) {
                                            additionalSkus.add(((c_2) paramsList.get(index)).a.c);
                                            additionalSkuTypes.add(((c_2) paramsList.get(index)).a.d);
                                        }
                                    }
                                    extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                    if (!skuDetailsTokens.isEmpty()) {
                                        extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (!serializedDocIds.isEmpty()) {
                                        extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                    }
                                    if (!additionalSkus.isEmpty()) {
                                        extras.putStringArrayList("additionalSkus", additionalSkus);
                                        extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                }
                                // An offer token list is accepted only when support flag m is set.
                                // Otherwise the launch ends with code 21 and result n.
                                if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                    logger = client.f;
                                    billingResult = b1.n_2.n;
                                    launchErrorCode = 21;
                                    break launch;
                                }
                                h_2 productInfo = firstProduct.a;
                                int hasSkuPackageName;
                                // Records whether a skuPackageName extra was written, because the
                                // version choice below depends on it.
                                if (!TextUtils.isEmpty(productInfo.b.optString("packageName"))) {
                                    extras.putString("skuPackageName", productInfo.b.optString("packageName"));
                                    hasSkuPackageName = 1;
                                } else {
                                    hasSkuPackageName = 0;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("accountName", null);
                                }
                                // A PROXY_PACKAGE extra on the activity's launch intent is passed
                                // on together with that package's versionName. When the package is
                                // not installed, the text "package not found" is sent instead.
                                Intent intent = activity.getIntent();
                                if (intent == null) {
                                    s_2.e("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                    extras.putString("proxyPackage", proxyPackage);
                                    try {
                                        extras.putString("proxyPackageVersion",
                                                client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException notFound) {
                                        extras.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // The first matching rule wins: p with products gives 17,
                                // otherwise n with a package name gives 15, otherwise l gives 9,
                                // otherwise 6. Example: p false, n true and a packageName present
                                // gives 15.
                                int apiVersion = client.p && !paramsList.isEmpty() ? 17 : client.n && hasSkuPackageName != 0 ? 15 : client.l ? 9 : 6;
                                callable = new r_2(client, apiVersion, productId, productType, flowParams, extras);
                            } else {
                                callable = new q_2(client, productId, productType, 2);
                            }
                            // The request is submitted with a 5000 ms limit, and its result is
                            // then awaited for another 5000 ms.
                            Future future = client.f(callable, 5000L, null, mainHandler);
                            Exception timeoutException;
                            timeout: {
                                try {
                                    try {
                                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = s_2.a("BillingClient", buyIntentBundle);
                                        String debugMessage = s_2.c("BillingClient", buyIntentBundle);
                                        // A non-zero response code is turned into an error result
                                        // and logged with code 3. Unless the thread was
                                        // interrupted, that result is posted through j_2. The
                                        // method then returns without reaching the shared logging.
                                        if (responseCode != 0) {
                                            s_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                            b1.e_2 resultBuilder = b1.e_2.b();
                                            resultBuilder.b = responseCode;
                                            resultBuilder.c = debugMessage;
                                            b1.e_2 errorResult = resultBuilder.a();
                                            client.f.k(a_2.W0(3, 2, errorResult));
                                            if (Thread.interrupted()) {
                                                return;
                                            }
                                            mainHandler.post(new j_2(client, errorResult, 8));
                                            return;
                                        }
                                        // Show the purchase screen through the billing proxy activity
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        // The PendingIntent taken from the bundle is handed to
                                        // ProxyBillingActivity, which this activity starts
                                        // directly.
                                        intent.putExtra("BUY_INTENT",
                                                (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                    } catch (TimeoutException e) {
                                        timeoutException = e;
                                        break timeout;
                                    } catch (CancellationException e) {
                                        timeoutException = e;
                                        break timeout;
                                    }
                                } catch (Exception e) {
                                    s_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect",
                                            e);
                                    logger = client.f;
                                    billingResult = b1.n_2.j;
                                    launchErrorCode = 5;
                                    break launch;
                                }
                                // On the success path the method returns without logging or
                                // posting anything.
                                b1.e_2 okResult = b1.n_2.a;
                                return;
                            }
                            s_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", timeoutException);
                            logger = client.f;
                            billingResult = b1.n_2.k;
                            launchErrorCode = 4;
                        }
                        logEntry = a_2.W0(launchErrorCode, 2, billingResult);
                    } else {
                        s_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        logger = client.f;
                        billingResult = b1.n_2.o;
                        errorCode = 20;
                        logEntry = a_2.W0(errorCode, 2, billingResult);
                    }
                }
            }
            // Every failure path above ends here. The chosen entry is logged once and, unless the
            // thread was interrupted, the result is posted to the main handler through j_2.
            logger.k(logEntry);
            if (!Thread.interrupted()) {
                mainHandler.post(new j_2(client, billingResult, 8));
            }

        } else {
            // With no offer list the method behaves as it does for missing product details: it
            // marks a retry and reconnects.
            activity.purchaseRetryPending = true;
            activity.billingClient.b(new PlayStoreListener(activity));
        }
    }

    /**
     * Queries the existing purchases of the given product type.
     *
     * @param productType product type
     */
    public final void queryPurchases(String productType) {

        // Returns silently if it is called before onCreate has created the client.
        if (billingClient == null) return;

        final b_2 final_billingClient = billingClient;

        // A single listener receives the outcome. In each failure case below it gets the error
        // result and an empty list straight away.
        final PlayStoreListener query = new PlayStoreListener(this);

        b1.e_2 billingResult;
        // If the client is not ready, the query is logged with code 2 under category 9 and
        // reported to the listener as failed.
        if (!final_billingClient.a()) {
            billingResult = b1.n_2.j;
            final_billingClient.f.k(a_2.W0(2, 9, billingResult));
            u2_2 emptyList = w2_2.b;
            query.d(billingResult, com.google.android.gms.internal.play_billing.b_2.e);
            return;
        }

        // A null or empty product type is rejected with log code 50 before anything is scheduled.
        if (TextUtils.isEmpty(productType)) {
            s_2.e("BillingClient", "Please provide a valid product type.");
            billingResult = b1.n_2.e;
            final_billingClient.f.k(a_2.W0(50, 9, billingResult));
            u2_2 emptyList = w2_2.b;
            query.d(billingResult, com.google.android.gms.internal.play_billing.b_2.e);
            return;
        }
        // The query runs through q_2 with a 30000 ms limit and j_2 as the timeout action. A null
        // return means it could not be scheduled, and the listener then gets the client's current
        // d() result, logged with code 25.
        if (final_billingClient.f(new q_2(final_billingClient, productType, query, 3), 30000L, new j_2(final_billingClient, query, 6), final_billingClient.c()) == null) {
            billingResult = final_billingClient.d();
            final_billingClient.f.k(a_2.W0(25, 9, billingResult));
            u2_2 emptyList = w2_2.b;
            query.d(billingResult, com.google.android.gms.internal.play_billing.b_2.e);
        }
    }


    /**
     * Handling a purchase
     *
     * @param purchase purchase
     */
    public final void handlePurchase(Purchase purchase) {

        // This default code is used only by the not-ready branch. The other failure branches
        // replace it.
        int logCode = 2;

        // A purchaseState of 4 returns before anything changes. A missing field reads as 1 and is
        // processed.
        if (purchase.c.optInt("purchaseState", 1) == 4)
            return;

        // Premium is granted as soon as a purchase passes the state check, before acknowledgement
        // is tried, so a failed acknowledgement does not undo it.
        isPremium = true;

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }

        /** Acknowledge the purchase if it hasn't been acknowledged yet */
        JSONObject purchaseJson = purchase.c;
        // A missing acknowledged field counts as true, so only purchases that explicitly report
        // false are acknowledged.
        if (!purchaseJson.optBoolean("acknowledged", true)) {
            b_2 client = billingClient;
            // The token key is tried first, and purchaseToken is used when it is absent.
            String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            b1.a_2 acknowledgeParams = new b1.a_2(1);
            acknowledgeParams.b = purchaseToken;

            PlayStoreListener billingClientStateListener = new PlayStoreListener(this);

            z_2 logger;
            b1.e_2 billingResult;
            if (!client.a()) {
                logger = client.f;
                billingResult = b1.n_2.j;
            } else if (TextUtils.isEmpty(acknowledgeParams.b)) {
                s_2.e("BillingClient", "Please provide a valid purchase token.");
                logger = client.f;
                billingResult = b1.n_2.g;
                logCode = 26;
            } else {
                // When flag l is set, the acknowledgement is scheduled with a 30000 ms limit and
                // the method returns here; only a failure to schedule is logged, with code 25.
                // Without l, code 27 is logged and nothing is sent.
                if (client.l) {
                    if (client.f(new q_2(client, acknowledgeParams, billingClientStateListener, 1), 30000L, new j_2(client, billingClientStateListener, 5), client.c()) == null) {
                        b1.e_2 failedResult = client.d();
                        client.f.k(a_2.W0(25, 3, failedResult));
                    }
                    return;
                }
                logger = client.f;
                billingResult = b1.n_2.b;
                logCode = 27;
            }
            // Every branch that did not return logs exactly once here, with category 3.
            logger.k(a_2.W0(logCode, 3, billingResult));
        }
    }

    /**
     * Sets up the recordings list and the save settings button.
     */
    public final void setupRecyclerView() {
        // items is replaced with a new empty list before the loader task starts.
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        // Recordings are laid out in a horizontal list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // RecordingLoaderTask is started only after the layout manager is set, so the list can lay
        // out as soon as it has data.
        new RecordingLoaderTask(this, 0).execute();
        // Registers the list so that long-presses on it open the activity's context menu.
        registerForContextMenu(recyclerView);

        findViewById(R.id.button_save_current_settings).setOnClickListener(new ButtonClickListener(this, 3));
    }

    @Override
    public final void r(b1.e_2 billingResult, List purchases) {

        // Only a response code of 0 with a non-null list is processed, and every other result is
        // ignored. Each purchase goes through handlePurchase in list order.
        int responseCode = billingResult.b;
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * requestPermissions for storage
     *
     * */
    public final void requestStoragePermission() {

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Uses request code 1, the same code that startListening uses for RECORD_AUDIO.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Start listening
     *
     */
    public final void startListening() {

        // Without RECORD_AUDIO, the permission is requested with code 1 and the method returns.
        // Nothing in this class starts listening after the grant, so the caller has to invoke this
        // method again.
        boolean isDevicePermitted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (!isDevicePermitted) {

            String[] permissions = {
                    Manifest.permission.RECORD_AUDIO,
            };

            ActivityCompat.requestPermissions(this, permissions, 1);

            return;
        }

        // The service receives a copy of these fields as intent extras. Later changes to the
        // fields are not sent by this method.
        Intent serviceIntent = new Intent(this, AudioService.class);
        serviceIntent.setAction("ACTION_START_LISTENING");
        serviceIntent.putExtra("microphonePosition", microphonePosition);
        serviceIntent.putExtra("isRecording", isRecording);
        serviceIntent.putExtra("loudnessGain", loudnessGain);
        serviceIntent.putExtra("leftVolume", leftVolume);
        serviceIntent.putExtra("rightVolume", rightVolume);

        // On Oreo and later the service is started as a foreground service; on older releases a
        // plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // isListening is set only after the service start call. After a denied permission it stays
        // false, so stopListening does nothing.
        isListening = true;
        listenButton.setImageResource(R.mipmap.round_stop_white);

        RippleBackground rippleBackground = findViewById(R.id.content);
        if (!rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.startRippleAnimation();
        }

        SeekBar boost_seekbar = findViewById(R.id.seekbar_boost);
        // Boost is set to a third of the stream maximum using integer division, so 15 gives 5 and
        // 16 also gives 5. If the value changes, setProgress calls BoostSeekBarListener with
        // fromUser false.
        boost_seekbar.setProgress(maxVolume / 3);
    }

    /**
     * stopListening
     *
     * */
    public final void stopListening() {

        // Returns at once when not listening, so onDestroy and repeated presses do nothing.
        if (!isListening) return;

        isListening = false;

        // Recording is stopped first, so ACTION_STOP_RECORDING is sent before
        // ACTION_STOP_LISTENING.
        stopRecording();

        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("ACTION_STOP_LISTENING");
        startService(intent);

        visualizerView.setVisibility(View.GONE);
        listenButton.setImageResource(R.mipmap.ic_play);

        RippleBackground rippleBackground = findViewById(R.id.content);
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

        // Each effect is disabled and released with any exception ignored. It is then set to null
        // so that a later call skips it.
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception e) {
            }
            visualizer = null;
        }

        if (equalizer != null) {
            try {
                equalizer.setEnabled(false);
                equalizer.release();
            } catch (Exception e) {
            }
            equalizer = null;
        }

        // Every stop that gets past the guard ends by requesting an in-app review.
        requestReview();
    }

    /**
     * stopRecording
     *
     * */
    public final void stopRecording() {
        // Returns at once when no recording is active, which lets stopListening call this
        // unconditionally.
        if (!isRecording) return;

        isRecording = false;

        // Removing recordRunnable stops the timer updates. handler must be non-null at this point.
        handler.removeCallbacks(recordRunnable);
        recordButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.ic_record), null, null);
        recordButton.setText(getString(R.string.record));

        // The timer fields are all zeroed, so the next recording starts counting from zero.
        recordSeconds = recordMinutes = recordHours = 0;

        // The service gets its own stop action for recording, separate from the one for listening.
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("ACTION_STOP_RECORDING");
        startService(intent);
    }

    /**
     * different user event listeners
     *
     * */

    @Override
    public final void onPause() {
        // Matches the registration in onResume. Every pause unregisters, and every resume
        // registers again.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to super. The results of requests with codes 1 and 3 are not handled
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onBackPressed() {

        // Back opens the home screen instead of finishing the activity, so the activity stays
        // alive and Back never leads to onDestroy stopping the session.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public final void onDestroy() {
        // Stops listening before the activity is torn down. The guard in stopListening makes this
        // do nothing when idle.
        stopListening();

        super.onDestroy();
    }

    /**
     * Requests the in-app review flow.
     */
    public final void requestReview() {

        // The application context is preferred, and the activity itself is the fallback when it is
        // null.
        Context context = getApplicationContext();

        if (context == null) {
            context = this;
        }

        // Created on the first call only and reused by every later review request.
        if (reviewManager == null)
            reviewManager = new z_2(new o2.d_2(context));

        /** for InAppReviewFlow: getReviewInfo */
        o2.d_2 manager = (o2.d_2) reviewManager.a;
        Object[] logArgs = {manager.b};
        b1.a_2 logger = o2.d_2.c;
        logger.d("requestInAppReview (%s)", logArgs);
        m2.j_2 reviewService = manager.a;
        t_2 request;
        // When manager.a is null, request is completed at once with an error, so the listener
        // still gets a result. Otherwise the service runs the request, and taskSource's task is
        // used.
        if (reviewService == null) {
            logger.b("Play Store app is either not installed or not the official version");
            j2.a_2 error = new j2.a_2(-1, 1);
            request = new t_2();
            request.g(error);
        } else {
            r2.g_2 taskSource = new r2.g_2();
            reviewService.b(new j2.f_2(manager, taskSource, taskSource, 3), taskSource);
            request = taskSource.a;
        }
        // Both paths end with a PlayStoreListener attached to the same request object.
        request.a(new PlayStoreListener(this));
    }

}
