/*
 * Turns microphone sound into louder playback for the free tier of the app, with a volume bar, a
 * locked equalizer and a purchase screen that leads to PremiumActivity. onCreate builds the UI,
 * opens a 44100 Hz mono 16-bit AudioRecord/AudioTrack pair and hands a shared buffer to
 * AudioLoopThread, then attaches a Visualizer and an Equalizer to the track's session. onListen
 * starts and stops that pipeline through the listening flag, and onDestroy releases every audio
 * object. Purchases go through querySkuDetails, then launchBillingFlow, then w(...), which records
 * the pro flag in shared preferences, acknowledges the purchase and switches activity.
 */
package com.melnevio.soundmagnifier;

import androidx.appcompat.app.AppCompatActivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.Equalizer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.magnifier.ui.AcknowledgeListener;
import app.magnifier.ui.ActivateButtonListener;
import app.magnifier.ui.AudioLoopThread;
import app.magnifier.ui.BassBoostSwitchListener;
import soundmagnifier.ui.EqualizerSeekBar;
import app.magnifier.ui.EqualizerSwitchListener;
import app.magnifier.ui.FeatureListAdapter;
import app.magnifier.ui.LaterButtonListener;
import app.magnifier.ui.NavigationItemListener;
import app.magnifier.ui.PresetSelectedListener;
import soundmagnifier.ui.PresetAdapter;
import app.magnifier.ui.ReviewInfoListener;
import app.magnifier.ui.SkuDetailsListener;
import soundmagnifier.ui.VisualizerCaptureListener;
import app.magnifier.ui.VolumeSeekBarListener;

import b.a.a.a.h;
import b.a.a.a.r;
import b.a.a.a.s;
import b.a.a.a.t;
import b.a.a.a.v;
import b.a.a.a.w;
import b.a.a.a.y;
import b.b.a.c.a.e.f;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import hearingaid.app.VisualizerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed as its own listener to the billing client it creates, so w(...) is the
 * entry point for purchase results coming back from that client.
 */
public class FreemiumActivity extends AppCompatActivity implements h {
    public AudioManager audioManager;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    public VisualizerView visualizerView;
    public Visualizer visualizer;
    public Equalizer equalizer;
    // the microphone's effects, kept so that they work as long as the screen and are released with it
    public NoiseSuppressor noiseSuppressor;
    public AcousticEchoCanceler acousticEchoCanceler;
    public AutomaticGainControl automaticGainControl;
    /**
     * Created in onCreate as a b.a.a.a.b_2 and cast back to that type wherever its members are
     * used, so it must stay that concrete type.
     */
    public b.a.a.a.a_2 billingClient;
    public f reviewManager;
    /**
     * Never set to true in this class; while it is false, launchBillingFlow only calls
     * querySkuDetails again, and a failed connection resets it to false.
     */
    public boolean billingReady = false;
    /**
     * Set by launchBillingFlow before it checks billingReady, so a purchase attempted before
     * billing is ready still leaves a record of the request.
     */
    public boolean purchaseRequested = false;
    /**
     * The single source of truth for whether audio is streaming; onListen flips it, and onDestroy
     * and w(...) use it to decide whether anything must be stopped.
     */
    public boolean listening = false;
    /**
     * Looked up by launchBillingFlow under the key "premium_version"; if that entry is missing,
     * the null check there throws.
     */
    public HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        // Remove notification bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before any content is added, so both window calls
        // come ahead of super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        //We want this to be android.media.AudioManager.STREAM_MUSIC  => hardware Music Volume of the device
        this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        // The hardware volume keys now change the music stream, which is the same stream the
        // AudioTrack below plays on and the one the volume bar reads.
        setContentView(R.layout.magnifier_activity_freemium);

        //Get a handle to the AudioManager service
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Normal mode keeps the device out of call audio routing, so playback follows the music
        // stream's route and level.
        audioManager.setMode(android.media.AudioManager.MODE_NORMAL);

        // Every failure in this UI block is swallowed; a single bad lookup skips the rest of the
        // block, while the code after it still runs.
        try{
            /*** Content tabs ***/
            ListView listView = findViewById(R.id.list_settings);
            listView.setEmptyView(findViewById(R.id.emptyview_settings));

            // Volume Bar
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_volume));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setThumb(getResources().getDrawable(R.drawable.selector_volume));
            findViewById(R.id.seekbar_volume).setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
            // This colour call comes after setBackgroundDrawable, so the drawable set on the line
            // above is replaced by a plain colour background.
            findViewById(R.id.seekbar_volume).setBackgroundColor(getResources().getColor((R.color.deepAshColor)));

            ((Switch) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this));
            ((Switch) findViewById(R.id.switch_bass_boost)).setOnCheckedChangeListener(new BassBoostSwitchListener(this));

            //Let the volume SeekBar adjust the music stream volume
            ((SeekBar) findViewById(R.id.seekbar_volume)).setMax(audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        }
        catch (Exception e) {
        }

        // The navigation listener is attached before setSelectedItemId so that selecting the
        // initial options item also reaches the listener.
        BottomNavigationView navigation = findViewById(R.id.navBar);
        navigation.setOnNavigationItemSelectedListener(new NavigationItemListener(this));
        // set initial selected item
        navigation.setSelectedItemId(R.id.options);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf");
        ((TextView) findViewById(R.id.text_preset)).setTypeface(typeface);
        ((TextView) findViewById(R.id.text_prompt)).setTypeface(typeface);

        /*** Content header ***/
        Typeface typefaceTitle = Typeface.createFromAsset(getAssets(), "orbitron_black.ttf");
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(typefaceTitle);
        ((TextView) findViewById(R.id.text_settings)).setTypeface(typefaceTitle);
        ((Switch) findViewById(R.id.switch_bass_boost)).setTypeface(typefaceTitle);
        ((Switch) findViewById(R.id.switch_equalizer)).setTypeface(typefaceTitle);

        /*** Content application ***/
        // Microphone input with effects, and music stream output
        try{
            // Sample rate, channel mask and encoding match the AudioTrack below, so samples read
            // from the recorder can be written to the track without conversion; the buffer is the
            // smallest size the platform reports for that format.
            audioRecord = new AudioRecord(AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            // Each effect is created only when the device reports it available and is bound to the
            // recorder's session, so it filters the captured input. On devices without it, the
            // field stays null, which onDestroy checks for.
            if (NoiseSuppressor.isAvailable()){
                noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                noiseSuppressor.setEnabled(true);
            }
            if (AcousticEchoCanceler.isAvailable()){
                acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                acousticEchoCanceler.setEnabled(true);
            }
            if (AutomaticGainControl.isAvailable()){
                automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                automaticGainControl.setEnabled(true);
            }
            // Plays on STREAM_MUSIC in streaming mode, so the loop thread can keep pushing blocks
            // while the hardware volume keys control the level.
            audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        }
        catch (Exception e) {
        }

        // 1024 16-bit samples, about 23 ms at 44100 Hz. The buffer is handed to the loop thread,
        // which starts even when the audio objects above failed to build and are still null.
        final short[] buffer = new short[1024];
        AudioLoopThread audioLoop = new AudioLoopThread(this, buffer);
        audioLoop.start();

        /* Visualize */
        visualizerView = findViewById(R.id.visualizerView);
        try{
            // The visualizer watches the track's session, so it shows what is being played back.
            // If audioTrack is null, the exception is caught and visualizer stays null.
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Index 1 of getCaptureSizeRange is the largest capture size the device allows.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            Visualizer.OnDataCaptureListener captureListener = new VisualizerCaptureListener(this);

            // Half of the maximum capture rate; the two flags request waveform data and no FFT
            // data from the capture listener.
            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
            // Kept off until onListen starts streaming, and switched off again whenever streaming
            // stops.
            visualizer.setEnabled(false);
        }
        catch (Exception e) {
        }

        try{
            // Priority 0 on the track's session, so the equalizer shapes the output; the preset
            // spinner and the band bars both depend on this object existing.
            equalizer = new Equalizer(0, audioTrack.getAudioSessionId());
            equalizer.setEnabled(true);
            final ArrayList<String> equalizerPresetNames = new ArrayList<>();
            // Preset indices are shorts running from 0 to getNumberOfPresets() - 1, and the
            // spinner position matches the preset index.
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                equalizerPresetNames.add(equalizer.getPresetName(i));
            }

            final ArrayAdapter<String> spinnerAdapter = new PresetAdapter(this, this, android.R.layout.simple_spinner_item, equalizerPresetNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final Spinner presetSpinner = findViewById(R.id.spinner_preset);
            presetSpinner.setAdapter(spinnerAdapter);
            presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(this));
            // Built last in this block, so a failure while filling the spinner means no band bars
            // are created either.
            buildEqualizerBands();
        }
        catch (Exception e) {
        }

        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");
        ((TextView) findViewById(R.id.titleView)).setTypeface(typeface2);
        ((Button) findViewById(R.id.activateButton)).setTypeface(typeface2);
        ((Button) findViewById(R.id.laterButton)).setTypeface(typeface2);
        ((ListView) findViewById(R.id.list_features)).setAdapter(new FeatureListAdapter(this, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.feature_list)))));
        ((ListView) findViewById(R.id.list_features)).setDividerHeight(0);
        // Both purchase-screen buttons get listeners that are handed the activity.
        findViewById(R.id.activateButton).setOnClickListener(new ActivateButtonListener(this));
        findViewById(R.id.laterButton).setOnClickListener(new LaterButtonListener(this));

        // The activity is passed as both the context and the purchase-result listener; the details
        // query that follows needs this client to exist first.
        billingClient = new b.a.a.a.b_2(null, true, this, this);
        querySkuDetails();

        // Ask for an in-app review
        Context applicationContext = getApplicationContext();
        // Falls back to the activity itself when getApplicationContext returns null.
        Context context = applicationContext == null ? this : applicationContext;
        reviewManager = new f(new b.b.a.c.a.e.j(context));
        // The listener receives the result of the review request that reviewManager.b() starts.
        reviewManager.b().a(new ReviewInfoListener(this));
    }

    /**
     * Left empty, so the back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
    /**
     * Bound to the play/pause button. Stopping turns the visualizer off and unchecks the equalizer
     * switch before pausing the track and stopping the recorder. Starting begins recording before
     * playing, then turns on the visualizer. Any exception (for example a null recorder) is
     * swallowed before listening and the button image change.
     */
    public void onListen(View view){
        try{
            if(listening == true){
                visualizer.setEnabled(false);
                ((Switch) findViewById(R.id.switch_equalizer)).setChecked(false);
                // The track is paused rather than stopped, so a later play() resumes the same
                // stream.
                audioTrack.pause();
                audioRecord.stop();
                listening = false;
                ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
                ((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
                ((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_not_streaming));
            }
            else{
                // Recording starts before playback so that the track has input to play as soon as
                // it begins.
                audioRecord.startRecording();
                audioTrack.play();
                visualizer.setEnabled(true);
                listening = true;
                ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_pause);
                ((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
                ((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_streaming));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Adds one column per equalizer band to layout_equalizer: a vertical bar holding the band
     * level and a label with the centre frequency. Each bar's id is its band index. Bars that are
     * touched open the purchase layout instead of moving. Any failure, such as a null equalizer,
     * stops the loop where it is, and the columns added so far stay in place.
     */
    public final void buildEqualizerBands() {

        try{
            final LinearLayout equalizerLayout = findViewById(R.id.layout_equalizer);
            // Android reports these bounds in millibels. For example, a range of -1500 to 1500
            // gives min -1500 and max 1500.
            final short minGainLevel = equalizer.getBandLevelRange()[0];
            final short maxGainLevel = equalizer.getBandLevelRange()[1];
            for (short bandIdx = 0; bandIdx < equalizer.getNumberOfBands(); bandIdx++) {
                final LinearLayout verticalLayout = new LinearLayout(this);
                // Width 0 with weight 1 shares the row equally between all bands, whatever their
                // count.
                verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                verticalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                verticalLayout.setOrientation(LinearLayout.VERTICAL);
                // A weight sum of 10 with the bar's weight of 10 lets the bar take the height that
                // is left after the label.
                verticalLayout.setWeightSum(10);

                final EqualizerSeekBar seekBar = new EqualizerSeekBar(this);
                seekBar.setId(bandIdx);
                seekBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
                seekBar.setBackgroundColor(getResources().getColor((R.color.deepAshColor)));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                layoutParams.weight = 10f;
                seekBar.setLayoutParams(layoutParams);

                // Seek bars start at 0, so the gain range is shifted. With -1500..1500 the bar
                // runs from 0 to 3000, and a current level of 0 mB shows as progress 1500.
                seekBar.setMax(maxGainLevel - minGainLevel);
                seekBar.setProgress(equalizer.getBandLevel(bandIdx) - minGainLevel);
                final short band = bandIdx;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Reverses the shift: progress 3000 becomes 3000 + (-1500) = 1500 mB for
                        // this band. band is copied to a final local so the listener keeps its own
                        // index.
                        equalizer.setBandLevel(band, (short) (progress + minGainLevel));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                seekBar.setThumb(getResources().getDrawable(R.drawable.selector_volume));
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_yellow));

                final TextView freqTextView = new TextView(this);
                freqTextView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                freqTextView.setGravity(Gravity.CENTER);
                freqTextView.setPadding(0,0,0,5);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hertz; for
                // example 60000 becomes 60 and is shown as "60".
                int centerFreq = equalizer.getCenterFreq(bandIdx) / 1000;
                String centerFreqString = centerFreq + "";
                if(centerFreq >= 1000) {
                    // From 1000 to 9999 Hz, the label is the first digit, a dot and the second
                    // digit. For example, 3600 becomes "3.6k", and 910 stays "910".
                    centerFreqString = String.valueOf(centerFreq).substring(0, 1) + "." + String.valueOf(centerFreq).substring(1, 2) + "k";
                }
                // Applied after the rule above, so five-digit values are replaced with whole
                // kilohertz: 14000 first becomes "1.4k" and then "14k".
                if(centerFreq >= 10000) centerFreqString = centerFreq / 1000 + "k";
                freqTextView.setText(centerFreqString);
                freqTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                freqTextView.setTextColor(getResources().getColor(android.R.color.white));
                // Loaded again from assets for each band inside the loop.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");
                freqTextView.setTypeface(typeface);
                freqTextView.setAllCaps(false);
                freqTextView.setTextSize(21);
                seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching a band opens the purchase layout instead of moving it
                        showPurchaseLayout();
                        // Returning true consumes every touch event, so the bar's own drag
                        // handling never runs.
                        return true;
                    }
                });

                verticalLayout.addView(seekBar);
                verticalLayout.addView(freqTextView);

                equalizerLayout.addView(verticalLayout);
            }
            ((Switch) findViewById(R.id.switch_equalizer)).setChecked(false);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stops streaming only when listening is set, then releases the three effects, the recorder,
     * the track, the visualizer and the equalizer, and nulls the four audio fields. One try block
     * covers all of it, so an exception skips the remaining releases, while super.onDestroy still
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            if(listening == true) {
                visualizer.setEnabled(false);
                equalizer.setEnabled(false);
                audioTrack.stop();
                audioRecord.stop();
            }
            // The effects are bound to the recorder's session and are released before the recorder
            // itself.
            if (noiseSuppressor != null) noiseSuppressor.release();
            if (acousticEchoCanceler != null) acousticEchoCanceler.release();
            if (automaticGainControl != null) automaticGainControl.release();
            audioRecord.release(); audioTrack.release(); if (visualizer != null) visualizer.release(); equalizer.release();
            audioRecord = null; audioTrack = null; visualizer = null; equalizer = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    /**
     * Reads the stream volume again on key down and key up so that the volume bar follows changes
     * made with the hardware keys. The event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Takes a View so it can serve as a click handler; in the free tier it only reveals the
     * purchase layout.
     */
    public void startRecorder(View view) {
        showPurchaseLayout();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Like startRecorder, saving settings is locked behind the purchase layout.
     */
    public void onSaveSettings(View view){
        showPurchaseLayout();
    }
    public void showPurchaseLayout() {
        findViewById(R.id.layout_purchase).setVisibility(View.VISIBLE);
    }
    /**
     * Builds a purchase flow for the single "premium_version" SKU and asks the billing client to
     * start it. On success, it opens ProxyBillingActivity with the returned PendingIntent. On
     * failure, it hands a result to client.d. When billingReady is false, it only queries SKU
     * details again.
     */
    public void launchBillingFlow() {
        this.purchaseRequested = true;
        if (this.billingReady == true) {
            b.a.a.a.a_2 billingClient = this.billingClient;
            // Returns null when the details query has not stored this SKU; the null check below
            // then throws IllegalArgumentException.
            SkuDetails skuDetails = skuDetailsMap.get("premium_version");
            ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
            skuDetailsList.add(skuDetails);
            if (skuDetailsList.isEmpty()) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            int skuCount = skuDetailsList.size();
            for (int index = 0; index < skuCount; index++) {
                if (skuDetailsList.get(index) == null) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
            }
            // The same-type and same-package checks run only for more than one SKU, so they are
            // skipped with the single entry built here; "play_pass_subs" entries are exempt from
            // both.
            if (skuDetailsList.size() > 1) {
                SkuDetails firstDetails = skuDetailsList.get(0);
                String firstType = firstDetails.b();
                int typeCount = skuDetailsList.size();
                for (int index = 0; index < typeCount; index++) {
                    SkuDetails otherDetails = skuDetailsList.get(index);
                    if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs")
                            && !firstType.equals(otherDetails.b())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                }
                String firstPackage = firstDetails.c();
                int packageCount = skuDetailsList.size();
                for (int index = 0; index < packageCount; index++) {
                    SkuDetails otherDetails = skuDetailsList.get(index);
                    if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs")
                            && !firstPackage.equals(otherDetails.c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
            b.a.a.a.d billingFlowParams = new b.a.a.a.d();
            // Set when the first SKU's c() string is non-empty; the other optional parameters are
            // cleared so only this flag can count as an extra parameter.
            billingFlowParams.a = !skuDetailsList.get(0).c().isEmpty();
            billingFlowParams.b = null;
            billingFlowParams.d = null;
            billingFlowParams.c = null;
            billingFlowParams.e = 0;
            billingFlowParams.f = skuDetailsList;
            billingFlowParams.g = false;
            b.a.a.a.b_2 client = (b.a.a.a.b_2) billingClient;
            b.a.a.a.e failure;
            // Labelled blocks route errors. break failed jumps straight to client.d(failure) with
            // the chosen result. break serviceFailed, or client.b() returning false, falls through
            // to n.j first. The success and non-zero response paths return before either.
            failed: {
                serviceFailed: {
                    if (client.b()) {
                        ArrayList flowSkus = new ArrayList<>();
                        flowSkus.addAll(billingFlowParams.f);
                        SkuDetails firstDetails = (SkuDetails) flowSkus.get(0);
                        String skuType = firstDetails.b();
                        // A "subs" item is refused with n.l when client.h is false; the
                        // "premium_version" item here is queried as "inapp".
                        if (skuType.equals("subs") && !client.h) {
                            b.b.a.a.a.a.a_2.f("BillingClient", "Current client doesn't support subscriptions.");
                            failure = b.a.a.a.n.l;
                            break failed;
                        }
                        // The expression is 1 when any extra parameter is set (g, b, d, a non-zero
                        // e, or a). With the values above, only a can be set, so a non-empty
                        // package on the first SKU needs client.j, or the flow fails with n.f.
                        if ((!billingFlowParams.g && billingFlowParams.b == null && billingFlowParams.d == null
                                && billingFlowParams.e == 0 && !billingFlowParams.a ? 0 : 1) != 0 && !client.j) {
                            b.b.a.a.a.a.a_2.f("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            failure = b.a.a.a.n.f;
                            break failed;
                        }
                        if (flowSkus.size() > 1 && !client.o) {
                            b.b.a.a.a.a.a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                            failure = b.a.a.a.n.m;
                            break failed;
                        }
                        // Comma separated list of the SKUs for logging
                        String skuNames = "";
                        // Joins the String form of each SKU with ", " between items and none after
                        // the last, for logging only; a single SKU gives just its own text.
                        for (int index = 0; index < flowSkus.size(); index++) {
                            String prefix = String.valueOf(skuNames);
                            String skuText = String.valueOf(flowSkus.get(index));
                            int prefixLength = prefix.length();
                            int skuLength = skuText.length();
                            skuNames = new StringBuilder(prefixLength + skuLength).append(prefix).append(skuText).toString();
                            if (index < flowSkus.size() - 1) {
                                skuNames = String.valueOf(skuNames).concat(", ");
                            }
                        }
                        int namesLength = String.valueOf(skuNames).length();
                        int typeLength = skuType.length();
                        // 41 is the length of the two fixed strings "Constructing buy intent for "
                        // (28) and ", item type: " (13), so the builder is sized to the final
                        // message.
                        b.b.a.a.a.a.a_2.e("BillingClient",
                                new StringBuilder(namesLength + 41 + typeLength).append("Constructing buy intent for ")
                                .append(skuNames).append(", item type: ").append(skuType).toString());
                        Handler handler;
                        Callable callable;
                        // When client.j is set, the call is built with an extras Bundle and a
                        // chosen apiVersion; otherwise the simpler s call with no extras is used.
                        if (client.j) {
                            boolean pendingPurchasesEnabled = client.k;
                            boolean pendingPurchasesSupported = client.p;
                            String libraryVersion = client.b_4;
                            Bundle extraParams = new Bundle();
                            extraParams.putString("playBillingLibraryVersion", libraryVersion);
                            int prorationMode = billingFlowParams.e;
                            // Optional values are added only when set, so a proration mode of 0
                            // and empty ids leave their keys out of the bundle.
                            if (prorationMode != 0) {
                                extraParams.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                extraParams.putString("accountId", billingFlowParams.b);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.d)) {
                                extraParams.putString("obfuscatedProfileId", billingFlowParams.d);
                            }
                            if (billingFlowParams.g) {
                                extraParams.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                extraParams.putString("oldSkuPurchaseToken", billingFlowParams.c);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("paymentsPurchaseParams", null);
                            }
                            // Requires both client flags; either one alone does not add the key.
                            if (pendingPurchasesEnabled && pendingPurchasesSupported) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocids = new ArrayList<>();
                            int flowSkuCount = flowSkus.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            int hasOfferType = 0;
                            boolean hasSerializedDocid = false;
                            // Builds index-aligned lists, one entry per SKU, even when that entry
                            // is empty or 0. The has flags record whether any SKU had a value, so
                            // a list is sent only when it carries at least one real value.
                            for (int index = 0; index < flowSkuCount; index++) {
                                SkuDetails details = (SkuDetails) flowSkus.get(index);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String originalJson = details.a;
                                String offerIdToken = "";
                                try {
                                    // The token is read from a fresh parse of details.a rather
                                    // than from details.b; a parse failure leaves it as the empty
                                    // string.
                                    offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                                } catch (JSONException ex) {}
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                String serializedDocid = details.b.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                // An int used as a flag: it becomes 1 as soon as any SKU has a
                                // non-zero offer type and stays 1.
                                hasOfferType |= offerType != 0 ? 1 : 0;
                                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                serializedDocids.add(serializedDocid);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (hasOfferIdToken) {
                                // Offer id tokens need client.m; without it the flow fails with
                                // n.g before any call is made.
                                if (!client.m) {
                                    failure = b.a.a.a.n.g;
                                    break failed;
                                }
                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType != 0) {
                                extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocid) {
                                extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            int hasSkuPackageName;
                            // The package name comes from the first SKU only, and the checks above
                            // required the others to match it.
                            if (!TextUtils.isEmpty(firstDetails.c())) {
                                extraParams.putString("skuPackageName", firstDetails.c());
                                hasSkuPackageName = 1;
                            } else {
                                hasSkuPackageName = 0;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("accountName", null);
                            }
                            // The first SKU travels as firstDetails, and only the SKUs from index
                            // 1 on are listed here along with their types.
                            if (flowSkus.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(flowSkus.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(flowSkus.size() - 1);
                                for (int index = 1; index < flowSkus.size(); index++) {
                                    additionalSkus.add(((SkuDetails) flowSkus.get(index)).a());
                                    additionalSkuTypes.add(((SkuDetails) flowSkus.get(index)).b());
                                }
                                extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // Taken from the intent that launched this activity. If that package
                            // is not installed, the version is sent as "package not found" instead
                            // of failing the flow.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                                extraParams.putString("proxyPackage", proxyPackage);
                                try {
                                    extraParams.putString("proxyPackageVersion",
                                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException ex) {
                                    extraParams.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            int apiVersion;
                            // First match wins: 15 when client.n_2 is set and a package name was
                            // sent, 9 when client.k is set, otherwise 7 or 6 depending on flag g.
                            if (client.n_2 && hasSkuPackageName != 0) {
                                apiVersion = 15;
                            } else if (client.k) {
                                apiVersion = 9;
                            } else {
                                apiVersion = billingFlowParams.g ? 7 : 6;
                            }
                            y buyIntentCall = new y(client, apiVersion, firstDetails, skuType, billingFlowParams, extraParams);
                            handler = client.c;
                            callable = buyIntentCall;
                        } else {
                            s legacyBuyIntentCall = new s(client, firstDetails, skuType);
                            handler = client.c;
                            callable = legacyBuyIntentCall;
                        }
                        // The call is handed to client.f, and the returned Future is awaited for
                        // at most 5000 ms below; a timeout or cancellation is turned into failure
                        // n.k.
                        Future future = client.f(callable, 5000L, null, handler);
                        try {
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = b.b.a.a.a.a.a_2.a(buyIntentBundle, "BillingClient");
                            b.b.a.a.a.a.a_2.d(buyIntentBundle, "BillingClient");
                            // A non-zero code is reported through client.d with a fresh result
                            // that carries that code, and the method returns without opening the
                            // billing screen.
                            if (responseCode != 0) {
                                b.b.a.a.a.a.a_2.f("BillingClient",
                                        new StringBuilder(52).append("Unable to buy item, Error response code: ")
                                        .append(responseCode).toString());
                                b.a.a.a.e result = new b.a.a.a.e();
                                result.a = responseCode;
                                client.d(result);
                                return;
                            }
                            // The PendingIntent under "BUY_INTENT" is passed on to
                            // ProxyBillingActivity, which is started from this activity.
                            Intent intent = new Intent(this, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            startActivity(intent);
                        } catch (TimeoutException | CancellationException ex) {
                            int skuNamesLength = String.valueOf(skuNames).length();
                            b.b.a.a.a.a.a_2.f("BillingClient",
                                    new StringBuilder(skuNamesLength + 68)
                                    .append("Time out while launching billing flow: ; for sku: ").append(skuNames)
                                    .append("; try to reconnect").toString());
                            failure = b.a.a.a.n.k;
                            break failed;
                        } catch (Exception ex) {
                            int skuNamesLength = String.valueOf(skuNames).length();
                            b.b.a.a.a.a.a_2.f("BillingClient",
                                    new StringBuilder(skuNamesLength + 69)
                                    .append("Exception while launching billing flow: ; for sku: ").append(skuNames)
                                    .append("; try to reconnect").toString());
                            break serviceFailed;
                        }
                        b.a.a.a.e success = b.a.a.a.n.i;
                        return;
                    }
                }
                failure = b.a.a.a.n.j;
            }
            client.d(failure);
        } else {
            querySkuDetails();
        }
    }
    /**
     * Purchase-result callback. Only a response code of 0 with a non-null list is handled. Each
     * purchase whose raw state is not 4 sets the pro flag. Acknowledgement, the success toast,
     * stopping audio and opening PremiumActivity happen only for purchases that are not yet
     * acknowledged.
     */
    public void w(b.a.a.a.e billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.a;
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // A raw purchase state of 4 is not a completed purchase
                boolean purchased = purchase.c.optInt("purchaseState", 1) != 4 ? true : false;
                if (purchased) {
                    // Set shared preference variable
                    SharedPreferences SP = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                    SharedPreferences.Editor editor = SP.edit();
                    // Stores 1 under the pro_key string in the default shared preferences; apply()
                    // writes in the background.
                    editor.putInt(getString(R.string.pro_key), 1).apply();

                    // acknowledge the purchase if not done already
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject conf = purchase.c;
                        // Prefers "token" and falls back to "purchaseToken"; optString yields an
                        // empty string, not null, when both are missing.
                        String purchaseToken = conf.optString("token", conf.optString("purchaseToken"));
                        b.a.a.a.a_2 billingClient = this.billingClient;
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        b.a.a.a.f acknowledgeParams = new b.a.a.a.f();
                        acknowledgeParams.a = purchaseToken;
                        AcknowledgeListener acknowledgeListener = new AcknowledgeListener(this);
                        b.a.a.a.b_2 client = (b.a.a.a.b_2) billingClient;
                        // When client.b() returns false, no acknowledgement is sent. Otherwise it
                        // goes through client.f with a 30000 ms timeout and v as the fallback, and
                        // client.e() runs when client.f returns null.
                        if (!client.b()) {
                            b.a.a.a.e result = b.a.a.a.n.j;
                        } else if (client.f(new r(client, acknowledgeParams, acknowledgeListener), 30000L, new v(acknowledgeListener, acknowledgeParams), client.c()) == null) {
                            client.e();
                        }

                        Toast.makeText(getApplicationContext(),
                                "Full Version activated successfully.",
                                Toast.LENGTH_LONG).show();

                        // Stop audio
                        if(listening == true){
                            // Stops the recorder first here, unlike onListen, and also disables
                            // the equalizer before resetting the play button and prompt.
                            try {
                                audioRecord.stop();
                                audioTrack.pause();
                                visualizer.setEnabled(false);
                                equalizer.setEnabled(false);
                                listening = false;
                                ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
                                ((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
                                ((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_not_streaming));
                            } catch (Exception e) {
                            }
                        }
                        // Starts PremiumActivity; this activity is not finished here.
                        startActivity(new Intent(this, PremiumActivity.class));
                    }
                }
            }
        }
    }
    /**
     * Hands billingClient.a a connection listener. Once the connection result arrives with code 0,
     * the listener asks for details of the "premium_version" in-app SKU and passes them to
     * SkuDetailsListener. launchBillingFlow calls this again while billingReady is false.
     */
    public void querySkuDetails() {
        // Once connected, query the details of the premium SKU
        b.a.a.a.c connectionListener = new b.a.a.a.c() {
            public void a(b.a.a.a.e billingResult) {
                // Only code 0 leads to a query; any other code clears billingReady.
                if (billingResult.a == 0) {
                    FreemiumActivity activity = FreemiumActivity.this;
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add("premium_version");
                    final ArrayList<String> obj = new ArrayList<>(skuList);
                    b.a.a.a.a_2 billingClient = activity.billingClient;
                    final SkuDetailsListener queryProductDetailsResponseListener = new SkuDetailsListener(activity);
                    b.a.a.a.b_2 client = (b.a.a.a.b_2) billingClient;
                    b.a.a.a.e result;
                    // When client.b() returns false, the listener is called at once with n.j and a
                    // null list instead of a query.
                    if (!client.b()) {
                        result = b.a.a.a.n.j;
                    } else if (TextUtils.isEmpty("inapp")) {
                        b.b.a.a.a.a.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        result = b.a.a.a.n.e;
                    } else {
                        final ArrayList<b.a.a.a.o> arrayList = new ArrayList<>();
                        // An empty SKU id throws IllegalArgumentException before any request is
                        // sent.
                        for (final String sku : obj) {
                            if (!TextUtils.isEmpty(sku)) {
                                arrayList.add(new b.a.a.a.o(sku));
                                continue;
                            }
                            throw new IllegalArgumentException("SKU must be set.");
                        }

                        // The query runs through client.f with a 30000 ms timeout and w as the
                        // fallback. A non-null return means the listener will be called later, so
                        // the method returns. A null return sends client.e()'s result to the
                        // listener directly.
                        if (client.f(new t(client, "inapp", arrayList, queryProductDetailsResponseListener), 30000L, new w(queryProductDetailsResponseListener), client.c()) != null) {
                            return;
                        }
                        result = client.e();
                    }
                    // Reached only on the paths that did not start a query; the listener gets the
                    // failure result with no details.
                    queryProductDetailsResponseListener.a(result, null);
                } else {
                    billingReady = false;
                }
            }
        };
        // The listener runs only when billingClient.a delivers a connection result, so the SKU
        // query is never made here directly.
        billingClient.a(connectionListener);
    }
}
