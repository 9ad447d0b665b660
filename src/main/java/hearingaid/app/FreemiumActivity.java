/*
 * Runs the free tier of a microphone amplifier screen: a listen tap starts AudioService with the
 * chosen microphone, and the service's broadcast session id is used to attach a Visualizer, an
 * Equalizer and a LoudnessEnhancer to that session. The fields audioSessionId, the three effect
 * fields, boostGain, presetPosition, equalizerInitPending and listening are shared by the UI
 * listeners, the session receiver and stopAudio. Band sliders and the record button only open the
 * upgrade panel. Billing connects in onCreate, and products are queried on connection and on every
 * resume. Purchase updates arrive through A, which passes each purchase to handlePurchase; that
 * method acknowledges it and opens PremiumActivity.
 */
package hearingaid.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import c.a.a.a.b_2;
import c.a.a.a.c0;
import c.a.a.a.c_2;
import c.a.a.a.d0;
import c.a.a.a.d_2;
import c.a.a.a.e0;
import c.a.a.a.e_2;
import c.a.a.a.f0;
import c.a.a.a.g_2;
import c.a.a.a.h;
import c.a.a.a.k;
import c.a.a.a.m;
import c.a.a.a.q;
import c.a.a.a.t;
import c.a.a.a.x;
import c.a.a.a.y;
import c.b.a.a.a.a.i;
import c.b.a.a.a.a.s;
import c.b.a.c.a.e.f_2;

import com.android.billingclient.api.Purchase;
import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import soundmagnifier.ui.AutoRecordTouchListener;
import soundmagnifier.ui.BillingProduct;
import soundmagnifier.ui.BoostSeekListener;
import soundmagnifier.ui.BoostSwitchListener;
import soundmagnifier.ui.EqualizerPresetListener;
import soundmagnifier.ui.EqualizerSeekBar;
import soundmagnifier.ui.EqualizerSwitchListener;
import soundmagnifier.ui.ExitClickListener;
import soundmagnifier.ui.FeatureAdapter;
import soundmagnifier.ui.FeatureItem;
import soundmagnifier.ui.MicrophoneAdapter;
import soundmagnifier.ui.MicrophoneSelectListener;
import soundmagnifier.ui.PresetAdapter;
import soundmagnifier.ui.PresetSelectListener;
import soundmagnifier.ui.ProductDetailsListener;
import soundmagnifier.ui.ProductQueryCallback;
import soundmagnifier.ui.ReviewFlowListener;
import soundmagnifier.ui.UpgradeClickListener;
import soundmagnifier.ui.VisualizerCaptureListener;
import app.magnifier.ui.VolumeSeekBarListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Passes itself twice to the billing client constructor in onCreate, and receives purchase updates
 * in A.
 */
public class FreemiumActivity extends AppCompatActivity implements k
{
	/**
	 * Stays 0 until the first ACTION_AUDIO_SESSION broadcast. Every effect constructor below reads
	 * it, so effects built before that broadcast target session 0.
	 */
	public int audioSessionId = 0;
	public AudioSessionReceiver audioSessionReceiver;
	/**
	 * Starts at 9, just under the cutoff of 10 in applyBoostGain, so the first enhancer is created
	 * with boost switched off.
	 */
	public int boostGain = 9;
	public static final int DEFAULT_INDEX = 0;
	public AudioManager audioManager;
	public int microphonePosition = 0;
	/**
	 * Index of the chosen equalizer preset. The preset spinner listener writes it, and later
	 * sessions read it in setupEqualizer to re-apply that preset.
	 */
	public int presetPosition = 0;

	/**
	 * Set to true as soon as the listen button starts the service, before any session id arrives,
	 * and cleared only by stopAudio.
	 */
	public boolean listening = false;
	public ImageButton listenButton;
	/**
	 * True until setupEqualizer has built the band sliders once. After that, later sessions only
	 * re-apply levels to the existing sliders.
	 */
	public boolean equalizerInitPending = true;
	/**
	 * Set by handlePurchase and never cleared in this class. showUpgradePanel reads it.
	 */
	public boolean purchased = false;

	public VisualizerView visualizerView;
	public Visualizer visualizer = null;
	public Equalizer equalizer = null;
	public LoudnessEnhancer loudnessEnhancer = null;

	//in-app billing
	public c_2 billingClient = null;
	public h billingListener = null;

	/**
	 * Created on the first stopAudio call only, so the review flow is requested once per activity
	 * instance.
	 */
	public f_2 reviewManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The title feature must be requested before setContentView adds content, and the window
		// flags keep the screen on and paint both system bars in one colour.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_freemium);
		// A service left over from an earlier run is told to stop, so that it matches the starting
		// state listening == false. Stop actions also go through startForegroundService, as starts
		// do.
		final boolean audioServiceRunning = isServiceRunning(AudioService.class);
		if (audioServiceRunning)
		{
			Intent stopIntent = new Intent(this, AudioService.class);
			stopIntent.setAction("ACTION_STOP_LISTENING");
			ContextCompat.startForegroundService(this, stopIntent);
		}
		// Uses request code 3. onRequestPermissionsResult only forwards to super, so nothing here
		// waits on the answer. FOREGROUND_SERVICE is requested from API 28 on, and WAKE_LOCK
		// before that.
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.BROADCAST_STICKY, android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.MODIFY_AUDIO_SETTINGS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? android.Manifest.permission.FOREGROUND_SERVICE : android.Manifest.permission.WAKE_LOCK}, 3);
		// Must be built before connectBilling, which casts this field and reads its state
		// directly.
		billingClient = new d_2(true, this, this);
		connectBilling();
		audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioSessionReceiver = new AudioSessionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_AUDIO_SESSION");
		// Registered before any listen tap can start the service, so the session broadcast cannot
		// arrive unheard. It is not exported, which keeps out broadcasts from other apps.
		// onDestroy unregisters it.
		ContextCompat.registerReceiver(this, audioSessionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		visualizerView = findViewById(R.id.visualizerView);
		List<String> spinnerData = new ArrayList<>();
		spinnerData.add("OFF");
		ArrayAdapter<String> spinnerPresetAdapter = new PresetAdapter(this, FreemiumActivity.this, android.R.layout.simple_spinner_item, spinnerData);
		spinnerPresetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner_preset = findViewById(R.id.spinner_preset);
		spinner_preset.setAdapter(spinnerPresetAdapter);
		spinner_preset.setOnItemSelectedListener(new PresetSelectListener(this));
		// The placeholder adapter holds only "OFF". setupEqualizer replaces it with the
		// equalizer's preset names once an equalizer exists.
		spinner_preset.setSelection(presetPosition);
		//set font for textviews
		Typeface bahnschrift = Typeface.createFromAsset(getAssets(), "bahnschrift.ttf");
		((TextView) findViewById(R.id.textview_microphone)).setTypeface(bahnschrift);
		((Button) findViewById(R.id.button_record)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_volume)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_boost)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_equalizer)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_auto_record)).setTypeface(bahnschrift);
		SeekBar seekBarVolume = findViewById(R.id.seekbar_volume);
		seekBarVolume.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		seekBarVolume.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// The maximum matches the music stream's volume steps, so progress maps one to one onto
		// volume. For example, a maximum of 15 gives a starting progress of 15 / 2 = 7.
		seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBarVolume.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
		seekBarVolume.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
		SeekBar seekBarBoost = findViewById(R.id.seekbar_boost);
		seekBarBoost.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		seekBarBoost.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// Boost progress runs from 0 to 3900. The initial progress of 9 is below the cutoff of 10
		// that applyBoostGain uses to keep the enhancer disabled.
		seekBarBoost.setMax(3900);
		seekBarBoost.setOnSeekBarChangeListener(new BoostSeekListener(this, seekBarBoost));
		seekBarBoost.setProgress(boostGain);
		SwitchCompat switchBoost = findViewById(R.id.switch_boost);
		switchBoost.setOnCheckedChangeListener(new BoostSwitchListener(this));
		SwitchCompat switchEqualizer = findViewById(R.id.switch_equalizer);
		switchEqualizer.setOnCheckedChangeListener(new EqualizerSwitchListener(this));
		SwitchCompat switchAutoRecord = findViewById(R.id.switch_auto_record);
		switchAutoRecord.setOnTouchListener(new AutoRecordTouchListener(this));
		// The preference is stored as an int. Only the value 1 checks the switch, and a missing
		// key defaults to 0, which leaves it unchecked.
		switchAutoRecord.setChecked((PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.auto_record_key), 0) == 1));
		List<String> microphoneNames = new ArrayList<>();
		microphoneNames.add("Device mic");
		microphoneNames.add("Headset mic");
		microphoneNames.add("Bluetooth mic");
		ArrayAdapter<String> microphoneAdapter = new MicrophoneAdapter(this, FreemiumActivity.this, android.R.layout.simple_spinner_item, microphoneNames);
		microphoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerMicrophone = findViewById(R.id.spinner_microphone);
		spinnerMicrophone.setAdapter(microphoneAdapter);
		spinnerMicrophone.setOnItemSelectedListener(new MicrophoneSelectListener(this));
		listenButton = findViewById(R.id.button_listen);
		listenButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The same button toggles between starting and stopping, and the listening field
				// decides which one happens.
				if (listening)
					stopAudio();
				else
				{
					boolean recordPermissionGranted = (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
					// Returns without starting. The permission answer triggers nothing here, so
					// the user has to tap again once permission is granted.
					if (!recordPermissionGranted)
					{
						ActivityCompat.requestPermissions(FreemiumActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
						return;
					}
					// The flag and the UI change before the service confirms anything. Effects
					// attach only when AudioSessionReceiver later gets the session id.
					listening = true;
					listenButton.setImageResource(R.drawable.stop_mark);
					RippleBackground rippleBackground = findViewById(R.id.content);
					rippleBackground.startRippleAnimation();
					Intent playIntent = new Intent(FreemiumActivity.this, AudioService.class);
					playIntent.setAction("ACTION_START_LISTENING");
					// microphonePosition indexes the three-name list built below: 0 is the device
					// mic, 1 the headset mic and 2 the Bluetooth mic. isRecording is always false
					// on this free screen.
					playIntent.putExtra("microphonePosition", microphonePosition);
					playIntent.putExtra("isRecording", false);
					ContextCompat.startForegroundService(FreemiumActivity.this, playIntent);
				}
			}
		});
		ImageButton buttonFolder = findViewById(R.id.button_folder);
		buttonFolder.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opening recordings needs storage permission. Like the listen button, it returns
				// after asking and needs a second tap.
				boolean permissionGranted = (ContextCompat.checkSelfPermission(FreemiumActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
				if (!permissionGranted)
				{
					ActivityCompat.requestPermissions(FreemiumActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					return;
				}
				Intent intent = new Intent(FreemiumActivity.this, FreemiumRecordingsActivity.class);
				FreemiumActivity.this.startActivity(intent);
			}
		});
		Button buttonRecord = findViewById(R.id.button_record);
		buttonRecord.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// In the free tier, the record button never records. It only shows the upgrade
				// panel.
				showUpgradePanel();
			}
		});
		// Both switches are checked after their listeners are attached. equalizerSetup and
		// applyBoostGain read these states later, when the effects are built.
		switchBoost.setChecked(true);
		switchEqualizer.setChecked(true);
		final Typeface twitterChirpMedium = Typeface.createFromAsset(getAssets(), "twitter_chirp_medium.ttf");
		((TextView) findViewById(R.id.textview_upgrade)).setTypeface(twitterChirpMedium);
		List<FeatureItem> features = new ArrayList<>();
		features.add(new FeatureItem(R.mipmap.ic_hear, "Full Boost (100%)", "Boost volume for louder hearing."));
		features.add(new FeatureItem(R.mipmap.equalizer, "Full Equalizer", "Adjust bars to reduce noise for clear sound."));
		features.add(new FeatureItem(R.mipmap.ic_audiotrack, "Use Sound Recorder", "Record and save sound while listening."));
		features.add(new FeatureItem(R.mipmap.ic_amplifier, "No Echo or Delay", "Hear fast and clear."));
		features.add(new FeatureItem(R.mipmap.ic_headset_mic, "Use Headset Microphone", "Select the microphone on your earphones \nor wired headset."));
		features.add(new FeatureItem(R.mipmap.ic_bluetooth, "Use Bluetooth Microphone", "Select the microphone on your earbuds \nor Bluetooth headset."));
		features.add(new FeatureItem(R.mipmap.ic_phone_mic, "Use Phone Microphone", "Select the microphone on your Android smartphone or tablet."));
		final Typeface chirp = Typeface.createFromAsset(getAssets(), "twitter_chirp_medium.ttf");
		((Button) findViewById(R.id.button_upgrade)).setTypeface(chirp);
		((ListView) findViewById(R.id.listview_features)).setAdapter(new FeatureAdapter(this, features));
		((ListView) findViewById(R.id.listview_features)).setDividerHeight(1);
		findViewById(R.id.button_upgrade).setOnClickListener(new UpgradeClickListener(this));
		findViewById(R.id.button_exit).setOnClickListener(new ExitClickListener(this));
	}

	/**
	 * Receives the session id that AudioService broadcasts after it starts, then rebuilds all
	 * three effects on that session.
	 */
	public class AudioSessionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The intent filter admits only this action, so getAction is not null here.
			if (action.equals("ACTION_AUDIO_SESSION"))
			{
				// The session id defaults to 0 when the extra is missing.
				audioSessionId = intent.getIntExtra("audioSessionId", 0);
				// Each setup releases or replaces its previous effect object, so repeated
				// broadcasts rebind the effects to the newest session.
				visualizerSetup();
				equalizerSetup();
				boostSetup();
			}
		}
	}

	private void visualizerSetup()
	{
		try
		{
			if (visualizer != null)
				visualizer.release();
			visualizer = new Visualizer(audioSessionId);
			// Index 1 of the range is the largest capture size the platform allows.
			int captureSize = Visualizer.getCaptureSizeRange()[1];
			// Visualizer refuses setCaptureSize while it is enabled, so it is disabled first and
			// enabled again at the end.
			visualizer.setEnabled(false);
			visualizer.setCaptureSize(captureSize);
			VisualizerCaptureListener captureListener = new VisualizerCaptureListener(FreemiumActivity.this);
			// Asks for waveform data only, not FFT, at the maximum capture rate.
			// VisualizerCaptureListener receives each capture.
			visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate(), true, false);
			visualizer.setEnabled(true);
		} catch (Exception ignored)
		{
			// Any failure, such as the constructor throwing, hides the visualizer view. Nothing in
			// this class shows it again.
			visualizer = null;
			visualizerView.setVisibility(View.GONE);
			visualizerView.setEnabled(false);
		}
	}

	private void equalizerSetup()
	{
		try
		{
			if (equalizer != null)
				equalizer.release();
			// Uses priority 0 on the current session. The switch's checked state decides whether
			// the new equalizer starts enabled.
			equalizer = new Equalizer(0, audioSessionId);
			final SwitchCompat switchEqualizer = findViewById(R.id.switch_equalizer);
			boolean checked = switchEqualizer.isChecked();
			equalizer.setEnabled(checked);
			Spinner spinnerPreset = findViewById(R.id.spinner_preset);
			// On the first build, setupEqualizer overrides this listener with its own. On later
			// sessions this listener stays in place.
			spinnerPreset.setOnItemSelectedListener(new EqualizerPresetListener(this));
			setupEqualizer();
		} catch (Exception ignored)
		{
			disableEqualizer();
		}
	}

	/**
	 * Unchecks the switch and disables it. No code here enables the switch again, so the equalizer
	 * stays off until the activity is recreated. Callers check the field for null before use.
	 */
	public final void disableEqualizer()
	{
		equalizer = null;
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);
		findViewById(R.id.switch_equalizer).setEnabled(false);
	}

	/**
	 * Below API 19, no enhancer is created, so applyBoostGain always returns early there.
	 */
	void boostSetup()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{
				if (loudnessEnhancer != null)
					loudnessEnhancer.setEnabled(false);
				loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
				// Created disabled. applyBoostGain then decides whether it gets enabled, based on
				// the gain and the switch.
				loudnessEnhancer.setEnabled(false);
				applyBoostGain(boostGain);
			} catch (Exception ignored)
			{
				disableBoost();
			}
		}
	}

	public final void disableBoost()
	{
		((SwitchCompat) findViewById(R.id.switch_boost)).setChecked(false);
		findViewById(R.id.switch_boost).setEnabled(false);
		loudnessEnhancer = null;
		// With boostGain at 0, the next boostSetup applies a gain under the cutoff, so boost stays
		// disabled.
		boostGain = 0;
	}

	/**
	 * The parameter shadows the field. It is stored only when an enhancer exists, so calls made
	 * before boostSetup or after stopAudio are dropped. For example, 9 sets a target of 9 and
	 * disables the enhancer. A value of 1500 sets a target gain of 1500 millibels and enables the
	 * enhancer only if the boost switch is checked.
	 */
	public void applyBoostGain(int boostGain)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (loudnessEnhancer == null)
				return;
			try
			{
				this.boostGain = boostGain;
				if (boostGain < 10)
				{
					loudnessEnhancer.setEnabled(false);
					loudnessEnhancer.setTargetGain(this.boostGain);
				} else
				{
					loudnessEnhancer.setTargetGain(boostGain);
					final SwitchCompat switchBoost = findViewById(R.id.switch_boost);
					boolean checked = switchBoost.isChecked();
					loudnessEnhancer.setEnabled(checked);
				}
			} catch (Exception ignored)
			{
				disableBoost();
			}
		}
	}

	/**
	 * Runs in two modes. The first call builds one vertical slider per band plus the real preset
	 * spinner. Later calls re-apply the saved preset and slider levels to a newly created
	 * equalizer. Any exception disables the equalizer.
	 */
	public final void setupEqualizer()
	{
		try
		{
			if (equalizerInitPending)
			{
				LinearLayout equalizerLayout = findViewById(R.id.layout_equalizer);
				equalizerLayout.removeAllViews();
				findViewById(R.id.layout_equalizer).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_below_spinner_preset).setVisibility(View.GONE);
				List<String> spinnerData = new ArrayList<>();
				// The placeholder "OFF" entry is replaced by the presets this equalizer reports,
				// so spinner positions equal preset indexes.
				for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
					spinnerData.add(equalizer.getPresetName(i));
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerData)
				{
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent)
					{
						TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
						tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
						tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf"));
						tv.setTextColor(getResources().getColor(android.R.color.white));
						tv.setAllCaps(true);
						return tv;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
						tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
						tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf"));
						tv.setTextColor(getResources().getColor(android.R.color.white));
						tv.setAllCaps(true);
						return tv;
					}
				};
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = findViewById(R.id.spinner_preset);
				spinner.setAdapter(spinnerAdapter);
				// Choosing a preset applies it, then moves every band slider to that preset's
				// levels. This keeps the sliders and the equalizer matched.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							if (equalizer != null)
							{
								equalizer.usePreset((short) position);
								short minRange = equalizer.getBandLevelRange()[0];
								for (short b = 0; b < equalizer.getNumberOfBands(); b++)
								{
									SeekBar seekBar = findViewById(b);
									seekBar.setProgress(equalizer.getBandLevel(b) - minRange);
								}
							}
							presetPosition = position;
						} catch (Exception ignored)
						{
							disableEqualizer();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
				// Band levels are in millibels. Sliders hold level minus minimum. For example, a
				// range of [-1500, 1500] gives a maximum of 3000, and level 0 shows as progress
				// 1500.
				final short minRange = equalizer.getBandLevelRange()[0];
				short maxRange = equalizer.getBandLevelRange()[1];
				for (short b = 0; b < equalizer.getNumberOfBands(); b++)
				{
					// VERTICAL SEEKBAR
					LinearLayout layoutEqualizer = new LinearLayout(this);
					// Zero width with weight 1 gives each band an equal share of the row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					layoutEqualizer.setLayoutParams(params);
					layoutEqualizer.setOrientation(LinearLayout.VERTICAL);
					layoutEqualizer.setWeightSum(10);
					final EqualizerSeekBar seekBar = new EqualizerSeekBar(this);
					LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 10);
					seekBar.setId(b);
					seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
					seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
					seekBar.setLayoutParams(seekBarParams);
					seekBar.setMax(maxRange - minRange);
					final short band = b;
					seekBar.setProgress(equalizer.getBandLevel(b) - minRange);
					// Consumes every touch and opens the upgrade panel. Returning true blocks
					// SeekBar's own dragging, so sliders move only when a preset is chosen.
					seekBar.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							showUpgradePanel();
							return true;
						}
					});
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					{
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
						{
							if (equalizer != null)
								equalizer.setBandLevel(band, (short) (progress + minRange));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
						{
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
						{
						}
					});
					TextView textView = new TextView(this);
					LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 110);
					textView.setLayoutParams(textViewParams);
					textView.setPadding(0, 0, 0, 5);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					// getCenterFreq reports milliHertz, so dividing by 1000 gives Hertz. For
					// example, 60000 gives "60", 3600000 gives 3600 and then "3.6k", and 14000000
					// gives 14000 and then "14k".
					int centerFreq = equalizer.getCenterFreq(b) / 1000;
					String bandString = centerFreq + "";
					// For values from 1000 to 9999, the label uses the first two digits, so 1500
					// gives "1.5k". The check at 512 replaces this label for values of 10000 and
					// above.
					if (centerFreq >= 1000)
						bandString = bandString.charAt(0) + "." + bandString.charAt(1) + "k";
					if (centerFreq >= 10000)
						bandString = centerFreq / 1000 + "k";
					textView.setText(bandString);
					textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					textView.setTextColor(getResources().getColor(android.R.color.white));
					textView.setTypeface(Typeface.createFromAsset(getAssets(), "lab_grotesque_medium.ttf"));
					textView.setAllCaps(false);
					textView.setTextSize(22);
					layoutEqualizer.addView(seekBar);
					layoutEqualizer.addView(textView);
					equalizerLayout.addView(layoutEqualizer);
				}
				// Selecting the saved preset runs the listener above, which applies it and moves
				// the sliders.
				spinner.setSelection(presetPosition);
				// Cleared only after every band is built. A failure earlier leaves it true, and
				// the equalizer is disabled.
				equalizerInitPending = false;
			} else
			{
				// The preset is applied first, then each band is overwritten from its slider, so
				// slider positions carry over from the previous session.
				equalizer.usePreset((short) presetPosition);
				short minRange = equalizer.getBandLevelRange()[0];
				for (short b = 0; b < equalizer.getNumberOfBands(); b++)
				{
					EqualizerSeekBar seekBar = findViewById(b);
					equalizer.setBandLevel(b, (short) (seekBar.getProgress() + minRange));
				}
			}
		} catch (Exception ignored)
		{
			disableEqualizer();
		}
	}

	/**
	 * Compares fully qualified class names against the running services and returns on the first
	 * match.
	 */
	private boolean isServiceRunning(Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;
		return false;
	}

	/**
	 * The panel is always shown. Products are queried from here only when a purchase has already
	 * been seen; otherwise onResume and the connection callback run the query.
	 */
	public void showUpgradePanel()
	{
		findViewById(R.id.layout_upgrade).setVisibility(View.VISIBLE);
		if (purchased)
			queryProducts();
	}

	/**
	 * Sends the user to the home screen instead of finishing. The activity, the service and the
	 * effects keep running.
	 */
	@Override
	public void onBackPressed()
	{
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}

	@Override
	public void onDestroy()
	{
		// Audio is stopped before the receiver is unregistered, so the service gets its stop
		// intent while the activity still exists.
		if (listening)
			stopAudio();
		if (audioSessionReceiver != null)
			unregisterReceiver(audioSessionReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SeekBar seekBarVolume = findViewById(R.id.seekbar_volume);
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBarVolume.setProgress(progress);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		SeekBar seekBarVolume = findViewById(R.id.seekbar_volume);
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBarVolume.setProgress(progress);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Runs on every resume, including the first one, which can come before billing has connected.
	 * In that case each query gets the not-connected result.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		queryProducts();
	}

	/**
	 * A result whose field a_3 is 0 sends each purchase to handlePurchase in list order. Any other
	 * code, or a null list, is ignored.
	 */
	public void A(g_2 billingResult, List<Purchase> purchases)
	{
		int responseCode = billingResult.a_3;
		if (responseCode == 0)
		{
			if (purchases != null)
			{
				for (Purchase purchase : purchases)
					handlePurchase(purchase);
			}
		}
	}

	/**
	 * Queries two subscriptions and one one-time product, each with its own ProductQueryCallback.
	 * It skips all three when billingClient is null.
	 */
	public final void queryProducts()
	{
		//in-app products and subscriptions
		List<BillingProduct> products = new ArrayList<>();
		products.add(new BillingProduct("sound_magnifier_premium_monthly", "subs"));
		products.add(new BillingProduct("sound_magnifier_premium_yearly", "subs"));
		products.add(new BillingProduct("premium_version", "inapp"));

		for (BillingProduct product : products)
		{
			c_2 billingClient = this.billingClient;

			if (billingClient != null)
			{
				final String billingProductType = product.type;

				// The types are literals above, so this never throws for this list.
				if (billingProductType == null)
					throw new IllegalArgumentException("Product type must be set");

				ProductQueryCallback productQueryCallback = new ProductQueryCallback(this, product);
				d_2 billingClientImpl = (d_2) billingClient;

				g_2 queryResult;
				// Three outcomes are possible. A failed a() check gives y.j, and an empty type
				// gives y.e. Otherwise a request is submitted, and only if submission returns null
				// is the result taken from d().
				if (!billingClientImpl.a())
					queryResult = y.j;
				else if (TextUtils.isEmpty(billingProductType))
				{
					i.f("BillingClient", "Please provide a valid product type.");
					queryResult = y.e;
				} else
				{
					// a started request reports its own result
					if (billingClientImpl.f(new t(billingClientImpl, billingProductType, productQueryCallback), 30000L, new q(productQueryCallback), billingClientImpl.b()) != null)
						continue;
					queryResult = billingClientImpl.d();
				}
				// Reached only when no request was started, so each callback gets exactly one
				// result either way.
				productQueryCallback.a(queryResult, c.b.a.a.a.a.b_2.g);
			}
		}
	}

	/**
	 * Builds the connection callback, then drives the client's connection state by hand. The
	 * callback runs at once for every outcome except a successful bind.
	 */
	public final void connectBilling()
	{
		e_2 serviceConnection = new e_2()
		{
			@Override
			public void a(g_2 billingResult)
			{
				// On code 0, it queries the three products and then the details of the monthly
				// subscription alone.
				if (billingResult.a_3 == 0)
				{
					queryProducts();

					FreemiumActivity context = FreemiumActivity.this;
					c.a.a.a.l.b_2.a productBuilder = new c.a.a.a.l.b_2.a();
					productBuilder.a = "sound_magnifier_premium_monthly";
					productBuilder.b = "subs";
					c.a.a.a.l.b_2 product = new c.a.a.a.l.b_2(productBuilder);
					c.b.b.a.l productList = new c.b.b.a.l<>(product);
					c.a.a.a.l.a paramsBuilder = new c.a.a.a.l.a();

					// The list holds exactly one product, so neither check here can throw.
					if (productList.isEmpty())
						throw new IllegalArgumentException("Product list cannot be empty.");

					// all queried products must share one product type
					HashSet<String> productTypes = new HashSet<>();
					Iterator<?> iterator = productList.iterator();
					while (true)
					{
						c.b.b.a.i productIterator = (c.b.b.a.i) iterator;
						if (!productIterator.hasNext())
							break;
						c.a.a.a.l.b_2 listedProduct = (c.a.a.a.l.b_2) productIterator.next();
						if (!"play_pass_subs".equals(listedProduct.b))
							productTypes.add(listedProduct.b);
					}
					if (productTypes.size() > 1)
						throw new IllegalArgumentException("All products should be of the same product type.");

					paramsBuilder.a = s.j(productList);
					c.a.a.a.l queryProductDetailsParams = new c.a.a.a.l(paramsBuilder);

					c_2 billingClient = context.billingClient;
					ProductDetailsListener productDetailsListener = new ProductDetailsListener(context);
					d_2 billingClientImpl = (d_2) billingClient;

					g_2 detailsResult;
					ArrayList<h> productDetailsList;
					if (!billingClientImpl.a())
					{
						detailsResult = y.j;
						productDetailsList = new ArrayList<>();
					} else if (!billingClientImpl.o)
					{
						i.f("BillingClient", "Querying product details is not supported.");
						detailsResult = y.o;
						productDetailsList = new ArrayList<>();
					} else
					{
						// A started request reports to ProductDetailsListener later, so the method
						// returns without calling the listener now.
						if (billingClientImpl.f(new e0(billingClientImpl, queryProductDetailsParams, productDetailsListener), 30000L, new f0(productDetailsListener), billingClientImpl.b()) != null)
							return;
						detailsResult = billingClientImpl.d();
						productDetailsList = new ArrayList<>();
					}
					// Every branch that did not start a request gives the listener a result and an
					// empty list.
					productDetailsListener.a(detailsResult, productDetailsList);
				}
			}
		};

		d_2 billingClientImpl = (d_2) billingClient;
		g_2 connectionResult;
		// The log texts tie state 1 to "connecting" and state 3 to "closed". Only the remaining
		// case starts a new connection.
		if (billingClientImpl.a())
		{
			i.e("BillingClient", "Service connection is valid. No need to re-initialize.");
			connectionResult = y.i;
		} else if (billingClientImpl.a == 1)
		{
			i.f("BillingClient", "Client is already in the process of connecting to billing service.");
			connectionResult = y.d;
		} else if (billingClientImpl.a == 3)
		{
			i.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
			connectionResult = y.j;
		} else
		{
			billingClientImpl.a = 1;
			d0 broadcastManager = billingClientImpl.d;
			IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
			c0 purchaseReceiver = broadcastManager.b;
			Context receiverContext = broadcastManager.a;
			// The c_4 flag stops the same receiver from being registered twice across connection
			// attempts.
			if (!purchaseReceiver.c_4)
			{
				receiverContext.registerReceiver(purchaseReceiver.d.b, filter);
				purchaseReceiver.c_4 = true;
			}
			i.e("BillingClient", "Starting in-app billing setup.");
			billingClientImpl.g = new x(billingClientImpl, serviceConnection);

			// bind to the Play Store billing service
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			List<ResolveInfo> services = billingClientImpl.e.getPackageManager().queryIntentServices(serviceIntent, 0);
			// Only the first resolved service is considered, and it must belong to
			// com.android.vending with a class name.
			if (services != null && !services.isEmpty())
			{
				ServiceInfo serviceInfo = services.get(0).serviceInfo;
				if (serviceInfo != null)
				{
					String packageName = serviceInfo.packageName;
					String className = serviceInfo.name;
					String message;
					if ("com.android.vending".equals(packageName) && className != null)
					{
						ComponentName component = new ComponentName(packageName, className);
						Intent bindIntent = new Intent(serviceIntent);
						bindIntent.setComponent(component);
						bindIntent.putExtra("playBillingLibraryVersion", billingClientImpl.b);
						if (billingClientImpl.e.bindService(bindIntent, billingClientImpl.g, 1))
						{
							i.e("BillingClient", "Service was bonded successfully.");
							return;
						}
						message = "Connection to Billing service is blocked.";
					} else
						message = "The device doesn't have valid Play Store.";
					i.f("BillingClient", message);
				}
			}
			// Reached when no service resolves, the package does not match, or binding fails.
			billingClientImpl.a = 0;
			i.e("BillingClient", "Billing service unavailable on device.");
			connectionResult = y.c;
		}
		// Called synchronously with the already-connected, connecting, closed or unavailable
		// result.
		serviceConnection.a(connectionResult);
	}

	public void handlePurchase(Purchase purchase)
	{
		// A missing state defaults to 1. Every state except 4 counts as purchased: for example, 1
		// gives state 1, and 4 gives state 2, which is ignored.
		int purchaseState = purchase.c.optInt("purchaseState", 1);
		int state = (purchaseState != 4) ? 1 : 2;
		if (state == 1)
		{
			purchased = true;
			// acknowledge the purchase if that has not happened yet
			if (!purchase.c.optBoolean("acknowledged", true))
			{
				b_2 acknowledgePurchaseResponseListener = new b_2()
				{
					@Override
					public void a(g_2 billingResult)
					{
						Toast.makeText(getApplicationContext(), "Full version activated successfully.", Toast.LENGTH_LONG).show();
					}
				};

				c_2 billingClient = this.billingClient;
				JSONObject purchaseData = purchase.c;
				// Prefers "token" and falls back to "purchaseToken". optString with a fallback
				// always returns a string, so a missing token arrives as "" and takes the
				// empty-token branch.
				String purchaseToken = purchaseData.optString("token", purchaseData.optString("purchaseToken"));

				if (purchaseToken == null)
					throw new IllegalArgumentException("Purchase token must be set");

				c.a.a.a.a acknowledgePurchaseParams = new c.a.a.a.a();
				acknowledgePurchaseParams.a = purchaseToken;
				d_2 billingClientImpl = (d_2) billingClient;

				g_2 acknowledgeResult;
				// Every branch except a started request calls the listener right away. A started
				// request calls it later.
				if (!billingClientImpl.a())
				{
					acknowledgeResult = y.j;
					acknowledgePurchaseResponseListener.a(acknowledgeResult);
				} else if (TextUtils.isEmpty(acknowledgePurchaseParams.a))
				{
					i.f("BillingClient", "Please provide a valid purchase token.");
					acknowledgeResult = y.g;
					acknowledgePurchaseResponseListener.a(acknowledgeResult);
				} else if (!billingClientImpl.k)
				{
					acknowledgeResult = y.b;
					acknowledgePurchaseResponseListener.a(acknowledgeResult);
				} else
				{
					if (billingClientImpl.f(new m(billingClientImpl, acknowledgePurchaseParams, acknowledgePurchaseResponseListener), 30000L, new c.a.a.a.n(acknowledgePurchaseResponseListener), billingClientImpl.b()) == null)
					{
						acknowledgeResult = billingClientImpl.d();
						acknowledgePurchaseResponseListener.a(acknowledgeResult);
					}
				}
			}

			// Audio stops before the switch, so the free screen's service and effects are not left
			// running behind PremiumActivity.
			if (listening) stopAudio();

			// Runs for every purchase with state 1, whether or not it needed acknowledging.
			// Several qualifying purchases in one update start the activity several times.
			startActivity(new Intent(FreemiumActivity.this, PremiumActivity.class));
		}
	}

	public final void stopAudio()
	{
		//disable audio effects
		if (visualizer != null)
			visualizer.setEnabled(false);
		if (equalizer != null)
			equalizer.setEnabled(false);
		// The enhancer is released and set to null, while the visualizer and equalizer are only
		// disabled. The next session broadcast builds new instances of all three.
		if (loudnessEnhancer != null)
		{
			loudnessEnhancer.setEnabled(false);
			loudnessEnhancer.release();
			loudnessEnhancer = null;
		}

		//clear UI
		listenButton.setImageResource(R.mipmap.ic_play);
		RippleBackground rippleBackground = findViewById(R.id.content);
		if (rippleBackground.isRippleAnimationRunning())
		{
			rippleBackground.stopRippleAnimation();
		}

		//stop audio service
		Intent stopIntent = new Intent(FreemiumActivity.this, AudioService.class);
		stopIntent.setAction("ACTION_STOP_LISTENING");
		ContextCompat.startForegroundService(this, stopIntent);

		// Cleared only after the stop intent is sent, which matches the toggle check in the listen
		// button.
		listening = false;

		// Built only on the first stop. Later stops see a non-null manager and do not request the
		// review flow again.
		if (reviewManager == null)
		{
			Context context = getApplicationContext();
			if (context == null)
				context = this;
			reviewManager = new f_2(new c.b.a.c.a.e.j(context));
			// Requests the review flow. ReviewFlowListener receives the result.
			reviewManager.b().a(new ReviewFlowListener(this));
		}
	}
}
