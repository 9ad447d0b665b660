/*
 * Runs the main screen of a microphone amplifier: it builds the volume, balance, bass and mode
 * controls, requests permissions, and drives `AudioService` only through intent actions (start and
 * stop listening, start and stop recording). Once listening starts, the service answers with an
 * `ACTION_AUDIO_SESSION` broadcast carrying an audio session id. `AudioSessionReceiver` uses that
 * id to attach a `Visualizer` and an `Equalizer`, and on the first session it builds one seek bar
 * per band. Saved settings are read from SQLite on a worker thread and handed to the main thread
 * for the list. `isListening`, `isRecording`, `serviceIntent` and the two effects are state shared
 * by the click handlers, the receiver and the companion functions. The receiver is registered only
 * between `onResume` and `onPause`, so session ids sent outside that window never reach the
 * screen.
 */
package com.melnevio.soundmagnifier

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.media.audiofx.Visualizer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import callbacks.PermissionCallback

import com.google.android.material.switchmaterial.SwitchMaterial
import com.skyfishjy.library.RippleBackground
import com.zipoapps.permissions.MultiplePermissionsRequester
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.rate.h_2

import helpers.AppUtils
import helpers.AudioSettings
import helpers.BassBoostChangeListener
import helpers.AutoGainSwitchListener
import helpers.RecordingSwitchListener
import helpers.EqualizerSwitchListener
import helpers.WaveformCaptureListener
import helpers.PresetAdapter
import helpers.PresetSpinnerListener
import helpers.BandChangeListener
import helpers.BandTouchListener
import helpers.RecordingTimer
import helpers.ModeSpinnerAdapter
import helpers.ModeSpinnerListener
import helpers.GainChangeListener
import helpers.BalanceChangeListener
import helpers.SettingsDatabaseHelper
import helpers.MicrophoneClickListener
import helpers.OpenAppSettingsCallback
import helpers.PermissionCallbackRunnable
import helpers.PermissionDeniedCallback
import helpers.PermissionRationaleCallback
import helpers.PremiumOfferClickListener
import soundmagnifier.ui.EqualizerSeekBar as BandSeekBar
import hearingaid.app.AudioService
import hearingaid.app.RecordingsActivity
import hearingaid.app.VisualizerView

import java.util.concurrent.Executors

import m5.q_2
import timber.log.Timber

/**
 * The activity is also the listener for saved-settings rows and the target of permission
 * callbacks; `requestPermissionsIfNeeded` is its `PermissionCallback` entry point.
 */
class MainActivity : AppCompatActivity(), SavedSettingsAdapter.SavedSettingsListener, PermissionCallback {
    /**
     * `true` from `startListening` until `stopAudio`, and it decides whether the record button
     * starts a recording or first starts listening.
     */
    var isListening = false
    /**
     * Can be set before listening begins; the session broadcast then starts the recording timer
     * once the service reports its session.
     */
    var isRecording = false
    var isEqualizerMode = false

    lateinit var audioManager: AudioManager
    lateinit var visualizerView: VisualizerView
    lateinit var recordButton: Button
    /**
     * Replaced in `onCreate` by 100 times the music stream's maximum index; 1500 is only the value
     * used before that.
     */
    var volumeMax = 1500

    /**
     * Rebuilt for every session id received and released by `stopAudio` or `onDestroy`; `null`
     * whenever no session effect is attached.
     */
    var visualizer: Visualizer? = null

    var presetSpinner: Spinner? = null
    var bandContainer: LinearLayout? = null
    var equalizer: Equalizer? = null
    /**
     * Overwritten with the equalizer's real band count on the first session setup.
     */
    var bandCount = 5
    /**
     * Band seek bars are built only while this is `true`; it is cleared after the first build and
     * is not set back by `stopAudio`, so later sessions reuse the existing bars.
     */
    var isFirstEqualizerSetup = true
    var listenButton: ImageButton? = null

    lateinit var permissionHelper: PermissionHolder
    var microphonePosition = 0
    var loudnessGain = 7
    /**
     * Sent to the service as a `Double` extra, while the settings loader reads the stored column
     * as an int.
     */
    var noiseReductionStrength = 0.0
    var leftVolume = 1f
    var rightVolume = 1f
    /**
     * Used both as the preset spinner selection and as the preset index given to
     * `Equalizer.usePreset` on later sessions.
     */
    var presetPosition = 0
    var recyclerView: RecyclerView? = null
    /**
     * Set to an empty list in `loadSettings` before the worker thread replaces it, so reading it
     * before loading finishes does not throw.
     */
    lateinit var savedSettings: List<AudioSettings>
    var savedSettingsAdapter: SavedSettingsAdapter? = null
    var presetAdapter: PresetAdapter? = null
    /**
     * Reused for every command sent to the service; each send replaces it with a new intent and
     * action.
     */
    var serviceIntent: Intent? = null
    var isSessionReady = false
    var sampleCount = 0
    var peakCount = 0
    var clipCount = 0

    var recordingTimer: RecordingTimer? = null
    var mainHandler: Handler? = null

    val audioSessionReceiver = AudioSessionReceiver()
    /**
     * Starts at 0 and is replaced by the id carried in each session broadcast.
     */
    var audioSessionId = ZERO_INDEX
    /**
     * Built in `onCreate` and registered in each `onResume`; `onResume` force-unwraps it, so it
     * must be set before the first resume.
     */
    var receiverFilter: IntentFilter? = null

    @Suppress("DEPRECATION")
    @Override
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before `setContentView`, which is why the window setup
        // comes before `super.onCreate` and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }

        super.onCreate(savedInstanceState)
        // Makes the hardware volume keys adjust the music stream, the same stream the volume bar
        // reads and scales.
        volumeControlStream = AudioManager.STREAM_MUSIC
        setContentView(R.layout.magnifier_activity_main)

        AppUtils.logEvent("main_screen")

        //permissions:
        val permissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.BLUETOOTH,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Manifest.permission.FOREGROUND_SERVICE else Manifest.permission.INTERNET,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) Manifest.permission.FOREGROUND_SERVICE_MICROPHONE else Manifest.permission.INTERNET,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS else Manifest.permission.INTERNET,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.INTERNET,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.POST_NOTIFICATIONS else Manifest.permission.INTERNET
        )

        // Wires four callbacks into the requester's fields before it is stored; the click handlers
        // and `requestPermissionsIfNeeded` all go through `permissionHelper.requester`.
        val activityCallback = PermissionCallbackRunnable(this, 7)
        permissionHelper = PermissionHolder()
        val requester = MultiplePermissionsRequester(this, permissions)
        requester.f = com.zipoapps.permissions.b_2(PermissionCallbackRunnable(activityCallback, 6))
        requester.g = com.zipoapps.permissions.a_2(PermissionDeniedCallback(activityCallback))
        requester.h = com.zipoapps.permissions.d_2(OpenAppSettingsCallback(22))
        requester.i = com.zipoapps.permissions.c_2(PermissionRationaleCallback(26))
        permissionHelper.requester = requester

        // On back press either the rate dialog is shown or the premium helper decides whether to finish
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The rate UI is considered only when the configuration check on `o5.b_2.C` passes;
            // the mode read from `o5.b_2.w` then picks the case, with `VALIDATE_INTENT` requiring
            // that the value read for `rate_intent` equals "positive".
            override fun handleOnBackPressed() {
                val activity: Activity = this@MainActivity
                val premiumHelper = d_2.a_2.a()
                val rateHelper = premiumHelper.o
                val configuration = rateHelper.a
                var shouldFinish = false
                val showRateUi = if (configuration.i(o5.b_2.C)) {
                    when (configuration.h(o5.b_2.w)) {
                        h_2.b_2.VALIDATE_INTENT ->
                            o5.a_2.a_3.a(rateHelper.b, "rate_intent", "") == "positive"
                        h_2.b_2.ALL -> true
                        h_2.b_2.NONE -> false
                    }
                } else {
                    false
                }
                if (showRateUi) {
                    h_2.d(activity, q_2(activity, premiumHelper))
                } else {
                    // Only this branch can end the activity; when the rate UI is shown,
                    // `shouldFinish` stays `false` and the activity remains.
                    shouldFinish = premiumHelper.z.i(activity)
                }
                if (shouldFinish)
                    activity.finish()
            }
        })

        // Case-insensitive comparison with the label text the layout supplies; it runs once here
        // and is not re-read later.
        isEqualizerMode =
            findViewById<TextView>(R.id.modeTextView).text.toString().equals("Equalizer", true)

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Puts the audio manager in normal mode rather than a call or communication mode before
        // any listening starts.
        audioManager.mode = AudioManager.MODE_NORMAL

        receiverFilter = IntentFilter().apply {
            addAction("ACTION_AUDIO_SESSION")
        }

        visualizerView = findViewById(R.id.waveformView)

        val buttonSettings = findViewById<Button>(R.id.buttonSettings)
        buttonSettings.setOnClickListener {

            // Passes the extras built by `AppUtils.settingsExtras` so the settings screen opens
            // with the current values.
            startActivity(Intent(this, SettingsActivity::class.java).putExtras(AppUtils.settingsExtras(this)))
        }

        val typeface = Typeface.createFromAsset(assets, "bahnschrift.ttf")
        findViewById<TextView>(R.id.balanceTextView).typeface = typeface
        findViewById<TextView>(R.id.volumeTextView).typeface = typeface
        findViewById<TextView>(R.id.modeTextView).typeface = typeface
        findViewById<TextView>(R.id.presetsTextView).typeface = typeface
        findViewById<TextView>(R.id.gainTextView).typeface = typeface
        findViewById<TextView>(R.id.microSettingsTextView).typeface = typeface
        findViewById<Button>(R.id.buttonRecord).typeface = typeface
        findViewById<Button>(R.id.buttonRecordings).typeface = typeface
        findViewById<Button>(R.id.buttonSettings).typeface = typeface

        // Scales the stream's volume steps by 100 for finer control; for example, a maximum index
        // of 15 gives `volumeMax` 1500, a bar maximum of 6500 and, at index 5, a starting progress
        // of 500.
        volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100
        val volumeBar = findViewById<SeekBar>(R.id.volumeBar)
        volumeBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_layer)
        volumeBar.thumb = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_thumb)
        // The extra 5000 lets the bar go past the stream's own maximum; values above `volumeMax`
        // are left to `GainChangeListener` to handle.
        volumeBar.max = (volumeMax + 5000)
        volumeBar.progress = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100)
        volumeBar.setOnSeekBarChangeListener(GainChangeListener(this))

        val balanceBar = findViewById<SeekBar>(R.id.balanceBar)
        balanceBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_layer)
        balanceBar.thumb = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_thumb)
        // Balance runs from 0 to 20 and starts at 0; `startListening` also resets it to 0.
        balanceBar.max = 20
        balanceBar.progress = 0
        balanceBar.setOnSeekBarChangeListener(BalanceChangeListener(this))

        val bassBar = findViewById<SeekBar>(R.id.bassBar)
        bassBar.thumb = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_thumb)
        // Bass runs from 0 to 10 and starts in the middle at 5.
        bassBar.max = 10
        bassBar.progress = 5
        bassBar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.my_seek_progress_layer_blue)
        bassBar.setOnSeekBarChangeListener(BassBoostChangeListener(this))

        // Turning off the split track draws the progress layer continuously under the thumb.
        volumeBar.splitTrack = false
        balanceBar.splitTrack = false
        bassBar.splitTrack = false

        val autoGainSwitch = findViewById<SwitchMaterial>(R.id.autoGainSwitch)
        // Each switch is checked before its listener is attached, so the initial state does not
        // fire the listener.
        autoGainSwitch.isChecked = true
        autoGainSwitch.setOnCheckedChangeListener(AutoGainSwitchListener(this))
        val checkboxRecord = findViewById<SwitchMaterial>(R.id.checkboxRecord)
        checkboxRecord.isChecked = true
        checkboxRecord.setOnCheckedChangeListener(RecordingSwitchListener(this))
        val checkboxEQ = findViewById<SwitchMaterial>(R.id.checkboxEQ)
        checkboxEQ.isChecked = true
        checkboxEQ.setOnCheckedChangeListener(EqualizerSwitchListener(this))

        val listModes = ArrayList<String>()
        listModes.add(getString(R.string.eq))
        listModes.add(getString(R.string.hear_aide))
        listModes.add(getString(R.string.aide_eq))
        val modeAdapter = ModeSpinnerAdapter(this, this, listModes)
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val modeSpinner = findViewById<Spinner>(R.id.spinnerMode)
        modeSpinner.adapter = modeAdapter
        modeSpinner.onItemSelectedListener = ModeSpinnerListener(this)
        // Selecting position 0 explicitly makes the spinner start on the first mode string.
        modeSpinner.setSelection(0)

        val listPresets = ArrayList<String>()
        listPresets.add(getString(R.string.custom))
        presetAdapter = PresetAdapter(this, this, listPresets)
        presetAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        presetSpinner = findViewById(R.id.spinnerPresets)
        // The preset spinner stays hidden, holding only "custom", until a session gives the
        // equalizer's real presets or listening starts.
        presetSpinner!!.visibility = View.GONE
        presetSpinner!!.adapter = presetAdapter
        presetSpinner!!.onItemSelectedListener = PresetSpinnerListener(this)
        presetSpinner!!.setSelection(presetPosition)

        listenButton = findViewById(R.id.listenButton)
        listenButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When `requester.j()` returns `false`, `requester.i()` runs and the click does
                // nothing else.
                if (!permissionHelper.requester.j()) {
                    permissionHelper.requester.i()
                    return
                }
                if (isListening) {
                    stopAudio(this@MainActivity)
                } else {
                    startListening()
                }
            }
        })

        recordButton = findViewById(R.id.buttonRecord)
        recordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Goes through the same requester check as the listen button before any recording
                // logic.
                if (!permissionHelper.requester.j()) {
                    permissionHelper.requester.i()
                    return
                }
                // While listening, a second press during recording stops it; otherwise it falls
                // through to `startRecording`.
                if (isListening) {
                    if (isRecording) {
                        stopRecording()
                        return
                    }
                } else {
                    // When not listening, the flag is set first so that `startRecording` sends it
                    // to the service through `startListening`.
                    isRecording = true
                }

                startRecording(this@MainActivity)
            }
        })

        findViewById<View>(R.id.buttonRecordings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@MainActivity, RecordingsActivity::class.java))
            }
        })

        findViewById<View>(R.id.versionView).setOnClickListener(
            PremiumOfferClickListener(this, 2)
        )

        findViewById<View>(R.id.micView).setOnClickListener(MicrophoneClickListener(this, 2))

        // Loading starts on a worker thread, so the list is filled only after `onCreate` returns.
        loadSettings()
        // A service that is still running when the screen is created is told to stop listening,
        // which matches `isListening` starting out as `false`.
        if (isServiceRunning()) {
            serviceIntent = Intent(this, AudioService::class.java)
            serviceIntent!!.action = "ACTION_STOP_LISTENING"
            startService(serviceIntent)
        }
        // Check if the app has permission to ignore battery optimizations
        val isBatteryOptimizationIgnored =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 the check is skipped and treated as already ignored, so the request
                // below is never made there.
                val pm = getSystemService(POWER_SERVICE) as PowerManager
                pm.isIgnoringBatteryOptimizations(packageName)
            } else {
                true
            }
        if (!isBatteryOptimizationIgnored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:$packageName")
                )
                // Request code 2; any result is ignored here, and a device without this settings
                // screen only logs the exception.
                startActivityForResult(intent, 2)
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        }
    }

    override fun requestPermissionsIfNeeded() {
        // Avoids starting a permission request while the activity is finishing or before it
        // reaches CREATED.
        if (isFinishing || !lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        if (!permissionHelper.requester.j()) {
            permissionHelper.requester.i()
        }
    }

    public override fun onPause() {
        // Pairs with the registration in `onResume`; while paused, session broadcasts are not
        // received, and effects are not rebuilt.
        unregisterReceiver(audioSessionReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        // The effects built on the service's session go with the screen that made them
        visualizer?.release()
        equalizer?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // `RECEIVER_NOT_EXPORTED` limits delivery to broadcasts sent from within this app, which
        // is where the service's session id comes from.
        ContextCompat.registerReceiver(this, audioSessionReceiver, receiverFilter!!, ContextCompat.RECEIVER_NOT_EXPORTED)

        findViewById<View>(R.id.versionView).run {
            // Hides the version view when `d_2.a_2.a().h.j()` returns `true`; this is re-checked
            // on every resume.
            visibility = if (d_2.a_2.a().h.j()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Sends the current screen settings as extras with `ACTION_START_LISTENING`, then switches the
     * UI to the listening state before any session id arrives.
     */
    fun startListening() {
        AppUtils.logEvent("record_audio")

        val checkboxRecord = findViewById<SwitchMaterial>(R.id.checkboxRecord)
        isListening = true
        serviceIntent = Intent(this, AudioService::class.java)
        serviceIntent!!.action = "ACTION_START_LISTENING"
        serviceIntent!!.putExtra("microphonePosition", microphonePosition)
        // Carries a recording request made while the screen was not yet listening, so the service
        // can start both at once.
        serviceIntent!!.putExtra("isRecording", isRecording)
        serviceIntent!!.putExtra("loudnessGain", loudnessGain)
        serviceIntent!!.putExtra("leftVolume", leftVolume)
        serviceIntent!!.putExtra("rightVolume", rightVolume)
        serviceIntent!!.putExtra("noiseReductionStrength", noiseReductionStrength)
        serviceIntent!!.putExtra("isChecked", checkboxRecord.isChecked)
        // Started as a foreground service so that capture can continue while the screen is not
        // visible.
        ContextCompat.startForegroundService(this, serviceIntent!!)
        listenButton!!.setImageResource(R.drawable.listen_microphone_enabled)
        val rippleBackground = findViewById<RippleBackground>(R.id.rippleBackground)
        if (!rippleBackground.isRippleAnimationRunning) {
            rippleBackground.startRippleAnimation()
        }

        // Setting progress from code still calls the bar's change listener (with `fromUser`
        // false); for example, with `volumeMax` 1500 this moves the bar to 500.
        findViewById<SeekBar>(R.id.volumeBar).progress = ((volumeMax / 3.0).toInt())
        findViewById<SeekBar>(R.id.balanceBar).progress = (0)
        bandContainer?.visibility = View.VISIBLE
        presetSpinner?.visibility = View.VISIBLE
    }

    /**
     * Scans the running services for `AudioService` by class name and returns `false` when none
     * matches.
     */
    fun isServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (AudioService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Sets up the horizontal list at once and leaves the rows to `SettingsLoader`, which attaches
     * the adapter later on the main thread.
     */
    fun loadSettings() {
        savedSettings = ArrayList<AudioSettings>()
        recyclerView = findViewById(R.id.recordingsRecyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val executor = Executors.newSingleThreadExecutor()
        executor.submit(SettingsLoader())
        // `shutdown` lets the submitted task finish and then ends the single worker thread without
        // blocking here.
        executor.shutdown()
        registerForContextMenu(recyclerView)
    }

    /**
     * Does nothing unless a recording is in progress, so `stopAudio` can call it without checking.
     */
    fun stopRecording() {
        if (isRecording) {
            isRecording = false
            AppUtils.vibrate(this, 500)
            if (mainHandler != null && recordingTimer != null) {
                // Cancels the pending `RecordingTimer` post so that it cannot run after the
                // recording has stopped.
                mainHandler!!.removeCallbacks(recordingTimer!!)
            }
            recordButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(this, R.drawable.ic_baseline_voice_chat_24),
                null,
                null
            )
            recordButton.setText(getString(R.string.record))
            // Resets the three counters to 0 before telling the service to stop recording.
            sampleCount = ZERO_INDEX
            peakCount = ZERO_INDEX
            clipCount = ZERO_INDEX
            serviceIntent = Intent(this, AudioService::class.java)
            serviceIntent!!.action = "ACTION_STOP_RECORDING"
            startService(serviceIntent)
        }
    }

    /**
     * Reads every saved settings row on a worker thread and posts the result to the main thread,
     * where the adapter and visibility are set.
     */
    inner class SettingsLoader : Runnable {
        val handler: Handler

        init {
            // The handler is bound to the main looper when the loader is built, so posts made from
            // the worker thread run on the UI thread.
            this.handler = Handler(Looper.getMainLooper())
        }

        override fun run() {
            val dbHelper = SettingsDatabaseHelper(this@MainActivity)
            val settingsList = ArrayList<AudioSettings>()
            try {
                val db = dbHelper.readableDatabase
                val cursor = db.rawQuery("SELECT * FROM audio_settings", null)
                // An empty table skips the loop and produces an empty list, which hides the list
                // below.
                if (cursor != null && cursor.moveToFirst()) {
                    val titleIndex = cursor.getColumnIndex("title")
                    val microphonePositionIndex = cursor.getColumnIndex("microphone_position")
                    val loudnessGainIndex = cursor.getColumnIndex("loudness_gain")
                    val balanceIndex = cursor.getColumnIndex("balance")
                    val noiseReductionStrengthIndex =
                        cursor.getColumnIndex("noise_reduction_strength")
                    val presetPositionIndex = cursor.getColumnIndex("preset_position")
                    val firstBandLevelIndex = cursor.getColumnIndex("first_band_level")
                    val secondBandLevelIndex = cursor.getColumnIndex("second_band_level")
                    val thirdBandLevelIndex = cursor.getColumnIndex("third_band_level")
                    val fourthBandLevelIndex = cursor.getColumnIndex("fourth_band_level")
                    val fifthBandLevelIndex = cursor.getColumnIndex("fifth_band_level")
                    do {
                        // `getColumnIndex` returns -1 for a missing column, so each field falls
                        // back to `null` (title) or 0 instead of throwing.
                        val title = if (titleIndex != -1) cursor.getString(titleIndex) else null
                        val microphonePosition =
                            if (microphonePositionIndex != -1) cursor.getInt(microphonePositionIndex) else 0
                        val loudnessGain =
                            if (loudnessGainIndex != -1) cursor.getInt(loudnessGainIndex) else 0
                        val balance = if (balanceIndex != -1) cursor.getInt(balanceIndex) else 0
                        val noiseReductionStrength =
                            if (noiseReductionStrengthIndex != -1) cursor.getInt(
                                noiseReductionStrengthIndex
                            ) else 0
                        val presetPosition =
                            if (presetPositionIndex != -1) cursor.getInt(presetPositionIndex) else 0
                        val firstBandLevel =
                            if (firstBandLevelIndex != -1) cursor.getInt(firstBandLevelIndex) else 0
                        val secondBandLevel =
                            if (secondBandLevelIndex != -1) cursor.getInt(secondBandLevelIndex) else 0
                        val thirdBandLevel =
                            if (thirdBandLevelIndex != -1) cursor.getInt(thirdBandLevelIndex) else 0
                        val fourthBandLevel =
                            if (fourthBandLevelIndex != -1) cursor.getInt(fourthBandLevelIndex) else 0
                        val fifthBandLevel =
                            if (fifthBandLevelIndex != -1) cursor.getInt(fifthBandLevelIndex) else 0
                        settingsList.add(
                            AudioSettings(
                                title,
                                microphonePosition,
                                loudnessGain,
                                balance,
                                noiseReductionStrength,
                                presetPosition,
                                firstBandLevel,
                                secondBandLevel,
                                thirdBandLevel,
                                fourthBandLevel,
                                fifthBandLevel
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor?.close()
                db.close()
            } catch (e: Exception) {
                // After a failure the rows read so far are still published; the list is not
                // cleared.
                e.printStackTrace()
            }
            // Assigned from the worker thread; the posted runnable reads this same list to build
            // the adapter.
            savedSettings = settingsList
            handler.post(object : Runnable {
                override fun run() {
                    val adapter: SavedSettingsAdapter =
                        SavedSettingsAdapter(this@MainActivity, savedSettings as ArrayList<AudioSettings>, this@MainActivity)
                    savedSettingsAdapter = adapter
                    recyclerView!!.setAdapter(adapter)
                    // The list is shown only when at least one row was loaded.
                    recyclerView!!.setVisibility(if (savedSettings.isEmpty()) View.GONE else View.VISIBLE)
                }
            })
        }
    }

    /**
     * Runs each time the service reports a session id: it replaces the visualizer and equalizer on
     * that session, then sets up or restores the bands and, when needed, the recording timer.
     */
    inner class AudioSessionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != null && intent.action == "ACTION_AUDIO_SESSION") {
                audioSessionId = intent.getIntExtra("audioSessionId", 0)
                if (visualizer != null) {
                    try {
                        // The old visualizer is disabled and released before a new one is created,
                        // since effects on a session hold native resources.
                        visualizer?.enabled = false
                        visualizer?.release()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
                try {
                    visualizer = Visualizer(audioSessionId)
                } catch (e: Exception) {
                    Timber.e(e)
                    visualizer = null
                    // When the visualizer cannot be created, the waveform view is hidden and the
                    // screen carries on without it.
                    visualizerView.visibility = View.GONE
                }
                if (visualizer != null) {
                    visualizerView.visibility = View.VISIBLE
                    // Capture size can only be changed while the visualizer is disabled, so it is
                    // switched off first and enabled again after setup.
                    visualizer?.enabled = false
                    // Uses the upper end of the allowed capture-size range, the largest waveform
                    // buffer.
                    visualizer?.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
                    visualizer?.setDataCaptureListener(
                        WaveformCaptureListener(this@MainActivity),
                        Visualizer.getMaxCaptureRate(),
                        true,
                        false
                    )
                    visualizer?.enabled = true
                }
                if (equalizer != null) {
                    try {
                        equalizer!!.enabled = false
                        equalizer!!.release()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
                try {
                    // Priority 0 on the new session; a failure leaves `equalizer` `null` and skips
                    // all band setup.
                    equalizer = Equalizer(0, audioSessionId)
                } catch (e: Exception) {
                    Timber.e(e)
                    equalizer = null
                }
                if (equalizer != null) {
                    // The equalizer follows the EQ switch at creation time; when the switch is
                    // off, the effect is created but not enabled.
                    equalizer!!.enabled = findViewById<SwitchMaterial>(R.id.checkboxEQ).isChecked
                    if (isFirstEqualizerSetup) {
                        bandContainer = findViewById(R.id.equalizerContainer)
                        bandContainer!!.visibility = View.VISIBLE
                        bandContainer!!.removeAllViews()
                        val presetNames = ArrayList<String>()
                        // A `Short` counter matches the `Short` type that the `Equalizer` preset
                        // API uses.
                        var i: Short = 0
                        while (i < equalizer!!.numberOfPresets) {
                            presetNames.add(equalizer!!.getPresetName(i))
                            i = (i + 1).toShort()
                        }
                        presetSpinner!!.visibility = View.VISIBLE
                        presetAdapter!!.clear()
                        presetAdapter!!.addAll(presetNames)
                        presetAdapter!!.notifyDataSetChanged()
                        // `bandLevelRange` gives the minimum and maximum band levels in millibels;
                        // the bars measure progress from the minimum.
                        val minEQ = equalizer!!.bandLevelRange?.get(0)!!
                        val maxEQ = equalizer!!.bandLevelRange?.get(1)!!
                        bandCount = equalizer!!.numberOfBands.toInt()
                        for (j in 0 until equalizer!!.numberOfBands) {
                            val column = LinearLayout(this@MainActivity)
                            column.layoutParams =
                                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                            column.orientation = LinearLayout.VERTICAL
                            column.weightSum = 10f
                            column.gravity = Gravity.CENTER_HORIZONTAL

                            val bar = BandSeekBar(this@MainActivity, null)
                            // The band index is used as the view id, which is how later sessions
                            // find each bar again with `findViewById(i)`.
                            bar.id = j
                            bar.progressDrawable = ContextCompat.getDrawable(
                                this@MainActivity,
                                R.drawable.my_seek_progress_layer
                            )
                            bar.thumb =
                                ContextCompat.getDrawable(
                                    this@MainActivity,
                                    R.drawable.my_seek_progress_thumb
                                )
                            val barParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                10,
                                10f
                            )
                            bar.layoutParams = barParams
                            // Progress is offset by the minimum level; for example, a range of
                            // -1500 to 1500 gives `max` 3000, and a band level of 0 gives progress
                            // 1500.
                            bar.max = maxEQ - minEQ
                            val currentLevel = equalizer!!.getBandLevel(j.toShort())
                            bar.progress = currentLevel - minEQ
                            bar.setOnSeekBarChangeListener(
                                BandChangeListener(
                                    this@MainActivity,
                                    j.toShort(),
                                    minEQ
                                )
                            )
                            bar.setOnTouchListener(BandTouchListener())
                            bar.splitTrack = false
                            val frequencyLabel = TextView(this@MainActivity)
                            frequencyLabel.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                70
                            )
                            frequencyLabel.setPadding(0, 0, 0, 5)
                            frequencyLabel.gravity = Gravity.CENTER_HORIZONTAL
                            frequencyLabel.text =
                                (equalizer!!.getCenterFreq(j.toShort()) / 1000).toString()
                                    .replace("230", "260")
                                    .replace("910", "920")
                                    .replace("3600", "6k")
                                    .replace("14000", "20k")
                            frequencyLabel.setTextAppearance(
                                this@MainActivity,
                                android.R.style.TextAppearance_Medium
                            )
                            frequencyLabel.setTextColor(resources.getColor(android.R.color.white))
                            frequencyLabel.typeface = Typeface.createFromAsset(assets, "lab_grotesque_medium.ttf")
                            frequencyLabel.isAllCaps = false
                            column.addView(bar)
                            column.addView(frequencyLabel)
                            bandContainer!!.addView(column)
                        }
                        // Restores the preset selection now that the adapter holds the equalizer's
                        // preset names.
                        findViewById<Spinner>(R.id.spinnerPresets).setSelection(presetPosition)
                        isFirstEqualizerSetup = false
                    } else if (equalizer != null) {
                        try {
                            // On later sessions the saved preset is applied first, and then each
                            // bar's current progress overrides the band levels, so any user
                            // changes win.
                            equalizer!!.usePreset(presetPosition.toShort())
                            val minEQ = equalizer!!.bandLevelRange!![0]
                            for (i in 0 until equalizer!!.numberOfBands) {
                                val bar = findViewById<BandSeekBar>(i)
                                // Turns progress back into a level; for example, with a minimum of
                                // -1500 and progress 1800, the band is set to 300.
                                equalizer!!.setBandLevel(i.toShort(), (minEQ + bar.progress).toShort())
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
                // Set on every session broadcast whether or not effect creation succeeded.
                isSessionReady = true
                // Handles recording requested before listening began: the timer and record icon
                // start only once the service has reported its session.
                if (isRecording) {
                    mainHandler = Handler()
                    recordingTimer = RecordingTimer(this@MainActivity)
                    mainHandler!!.postDelayed(recordingTimer!!, 1000L)
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(this@MainActivity, R.drawable.listen_microphone_enabled), null, null
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Used to reset `audioSessionId` and the recording counters to zero.
         */
        const val ZERO_INDEX = 0

        @JvmStatic
        fun startRecording(activity: MainActivity) {
            with(activity) {
                if (isListening) {
                    serviceIntent = Intent(this, AudioService::class.java)
                    serviceIntent!!.action = "ACTION_START_RECORDING"
                    startService(serviceIntent)
                    // Set after the command is sent, so the record button's next press while
                    // listening goes to `stopRecording`.
                    isRecording = true
                    mainHandler = Handler()
                    recordingTimer = RecordingTimer(this)
                    // The first timer tick is posted one second after recording starts.
                    mainHandler!!.postDelayed(recordingTimer!!, 1000L)
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(
                        null, ContextCompat.getDrawable(
                            this,
                            R.drawable.listen_microphone_enabled
                        ), null, null
                    )
                } else {
                    isRecording = true
                    startListening()
                }
            }
        }

        @JvmStatic
        fun stopAudio(activity: MainActivity) {
            activity.run {
                isListening = false
                bandContainer?.visibility = View.GONE
                presetSpinner?.visibility = View.GONE
                if (isServiceRunning()) {
                    // Stopping the recording comes before stopping listening, so the service gets
                    // `ACTION_STOP_RECORDING` first.
                    stopRecording()
                    serviceIntent = Intent(this, AudioService::class.java)
                    serviceIntent!!.action = "ACTION_STOP_LISTENING"
                    startService(serviceIntent)
                }
                visualizerView.visibility = View.GONE
                listenButton!!.setImageResource(R.drawable.listen_microphone)
                val rippleBackground = findViewById<RippleBackground>(R.id.rippleBackground)
                if (rippleBackground.isRippleAnimationRunning) {
                    rippleBackground.stopRippleAnimation()
                }
                if (visualizer != null) {
                    try {
                        visualizer!!.enabled = false
                        visualizer!!.release()
                    } catch (e: Exception) {
                        Timber.e(e)
                    } finally {
                        // The reference is cleared in `finally`, even when release throws, so the
                        // next session broadcast never touches a released visualizer.
                        visualizer = null
                    }
                }
                if (equalizer != null) {
                    try {
                        equalizer!!.enabled = false
                        equalizer!!.release()
                    } catch (e: Exception) {
                        Timber.e(e)
                    } finally {
                        // With the equalizer cleared and `isFirstEqualizerSetup` already `false`,
                        // the next session reuses the existing bars and reapplies their levels.
                        equalizer = null
                    }
                }
            }
        }
    }
}
