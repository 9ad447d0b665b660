/*
 * Drives a foreground AudioService through action intents (start and stop listening, start and
 * stop recording) and attaches audio effects to the session the service reports back. When the
 * service sends an ACTION_AUDIO_SESSION broadcast, AudioSessionReceiver rebuilds the Visualizer,
 * Equalizer and LoudnessEnhancer on that session id. It then lets setupEqualizer build or refresh
 * the band slider panel and starts the recording timer if recording is already set. The listening
 * and recording flags are shared by the button handlers, the receiver, stopListening and
 * stopRecording. An effect that throws is dropped by disableEqualizer or disableBoost, which null
 * it and lock its switch off.
 */
package hearingaid.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import c.b.a.c.a.e.f_2;

import com.melnevio.soundmagnifier.R;
import com.skyfishjy.library.RippleBackground;

import ui.components.AutoRecordSwitchListener;
import ui.components.BoostSeekBarListener;
import ui.components.BoostSwitchListener;
import ui.components.EqualizerPresetListener;
import soundmagnifier.ui.EqualizerSeekBar;
import ui.components.EqualizerSwitchListener;
import soundmagnifier.ui.MicrophoneAdapter;
import ui.components.MicrophoneSelectionListener;
import soundmagnifier.ui.PresetAdapter;
import ui.components.PresetSelectionListener;
import ui.components.RecordingTimer;
import ui.components.ReviewRequestListener;
import soundmagnifier.ui.VisualizerCaptureListener;
import app.magnifier.ui.VolumeSeekBarListener;

import java.util.ArrayList;

public class PremiumActivity extends AppCompatActivity
{
	public static final int noneValue;

	/**
	 * Set to a new f_2 at the end of every stopListening call, replacing the previous one.
	 */
	public f_2 reviewManager;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
	 * that happens before registration.
	 */
	public AudioSessionReceiver audioSessionReceiver;

	/**
	 * Kept so stopRecording can cancel the pending first tick with removeCallbacks; it is replaced
	 * each time a timer is posted.
	 */
	public Runnable recordingTimer;

	/**
	 * A new Handler is created each time a timer is posted, in startRecording and in the receiver,
	 * so stopRecording can only cancel callbacks on the most recent one.
	 */
	public Handler handler;

	/**
	 * boostLevel starts at 9, below the threshold of 10 in setBoostGain, so the first enhancer
	 * stays disabled until a higher gain is set. presetIndex is the preset re-applied whenever the
	 * equalizer is rebuilt, and audioSessionId holds the id from the last broadcast.
	 */
	public int recordedSeconds = 0, recordedMinutes = 0, recordedHours = 0, microphonePosition = 0, boostLevel = 9, presetIndex = 0, audioSessionId = 0;

	/**
	 * needsEqualizerSetup stays true until setupEqualizer has built the slider panel once; later
	 * sessions only re-apply the preset and slider values.
	 */
	public boolean needsEqualizerSetup = true, listening = false, recording = false;

	public Button recordButton;

	public AudioManager audioManager;

	public ImageButton listenButton;

	public Equalizer equalizer;

	public LoudnessEnhancer loudnessEnhancer;

	/**
	 * Starts null so the first session broadcast has nothing to release.
	 */
	public Visualizer visualizer = null;

	public VisualizerView visualizerView;

	static
	{
		noneValue = 0;
	}

	/**
	 * Has two paths. When not listening, it checks permissions, sets recording and starts
	 * listening, so the service gets isRecording true and the timer waits for the session
	 * broadcast. When already listening, it tells the service to record and starts the timer
	 * itself.
	 */
	public static void startRecording(PremiumActivity premiumActivity)
	{
		if (!premiumActivity.listening)
		{
			// A denial here only triggers the request,
			// and the user must press again after granting.
			if (!(ContextCompat.checkSelfPermission(premiumActivity.getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED))
			{
				// Request code 1 is shared by every request in this class, and
				// onRequestPermissionsResult only forwards to super, so nothing resumes after a
				// grant.
				ActivityCompat.requestPermissions(premiumActivity, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1);
			}
			else if (!(ContextCompat.checkSelfPermission(premiumActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
			{
				// Storage access is checked only on this path; when already listening, the record
				// intent is sent without this check.
				ActivityCompat.requestPermissions(premiumActivity, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
			}
			else
			{
				// recording must be true before startListening so the intent's isRecording extra
				// carries it.
				premiumActivity.recording = true;
				premiumActivity.startListening();
			}
		}
		else
		{
			Intent intent = new Intent(premiumActivity, AudioService.class);
			intent.setAction("ACTION_START_RECORDING");
			ContextCompat.startForegroundService(premiumActivity, intent);
			premiumActivity.recording = true;
			premiumActivity.recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(premiumActivity, R.mipmap.ic_stop), null, null, null);
			premiumActivity.handler = new Handler();
			// The first timer tick runs one second after recording starts.
			premiumActivity.handler.postDelayed(premiumActivity.recordingTimer = new RecordingTimer(premiumActivity), 1000);
		}
	}

	/**
	 * Only sends the intent; the effects are attached later, when the service answers with its
	 * session broadcast. With the permission missing it only requests it and leaves listening
	 * false.
	 */
	public final void startListening()
	{
		if (!(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED))
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1);
		else
		{
			listening = true;
			listenButton.setImageResource(R.drawable.stop_mark);
			((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
			// The auto-record preference is stored as an int where 1 means on. Any other value
			// leaves recording as it was, so it can switch recording on but never off.
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.auto_record_key), 0) == 1)
				recording = true;
			Intent intent = new Intent(this, AudioService.class);
			intent.setAction("ACTION_START_LISTENING");
			intent.putExtra("microphonePosition", microphonePosition);
			intent.putExtra("isRecording", recording);
			ContextCompat.startForegroundService(this, intent);
		}
	}

	/**
	 * Effects are only disabled here, not released; the next session broadcast releases and
	 * replaces them. Stop listening is sent before stop recording, because stopRecording runs
	 * after listening is cleared.
	 */
	public final void stopListening()
	{
		if (visualizer != null)
			visualizer.setEnabled(false);
		if (equalizer != null)
			equalizer.setEnabled(false);
		if (loudnessEnhancer != null)
			loudnessEnhancer.setEnabled(false);
		listenButton.setImageResource(R.mipmap.ic_play);
		RippleBackground rippleBackground = findViewById(R.id.content);
		if (rippleBackground.isRippleAnimationRunning())
		{
			rippleBackground.stopRippleAnimation();
		}
		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("ACTION_STOP_LISTENING");
		ContextCompat.startForegroundService(this, intent);
		listening = false;
		if (recording)
		{
			recording = false;
			stopRecording();
		}
		// The f_2 gets the application context, or the activity when that is null.
		// ReviewRequestListener is handed to a() on the object returned by b().
		f_2 reviewManager = new f_2(new c.b.a.c.a.e.j(
				getApplicationContext() == null ? this : getApplicationContext()));
		this.reviewManager = reviewManager;
		reviewManager.b().a(new ReviewRequestListener(this));
	}

	/**
	 * The window feature and flags are set before super.onCreate and setContentView, since
	 * requestWindowFeature must precede content creation. The boost and equalizer switches are
	 * checked only at the end, after their listeners are attached, so those listeners run once
	 * with the on state while no effect exists yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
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
		// Makes the hardware volume keys act on the music stream, which the volume slider mirrors.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_premium);

		// If an AudioService is still running when the activity is created, it is told to stop
		// listening. That way the service matches this instance's listening flag, which starts
		// false.
		boolean audioServiceRunning = false;
		for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
			.getRunningServices(Integer.MAX_VALUE))
		{
			if (AudioService.class.getName().equals(serviceInfo.service.getClassName()))
			{
				audioServiceRunning = true;
				break;
			}
		}
		if (audioServiceRunning)
		{
			Intent intent = new Intent(this, AudioService.class);
			intent.setAction("ACTION_STOP_LISTENING");
			ContextCompat.startForegroundService(this, intent);
		}

		// Request code 3; the result only reaches super.onRequestPermissionsResult. The next
		// statement also forces the audio mode to MODE_NORMAL.
		ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.BROADCAST_STICKY, android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.MODIFY_AUDIO_SETTINGS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? android.Manifest.permission.FOREGROUND_SERVICE : android.Manifest.permission.WAKE_LOCK }, 3);
		(audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		// The receiver is registered before any listen intent can be sent, so the first session
		// broadcast is not missed.
		audioSessionReceiver = new AudioSessionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_AUDIO_SESSION");
		registerReceiver(audioSessionReceiver, intentFilter);
		visualizerView = findViewById(R.id.visualizerView);
		// The preset spinner starts with a lone "OFF" entry; the first setupEqualizer call
		// replaces the adapter with the equalizer's own preset names.
		ArrayList presetNames = new ArrayList();
		presetNames.add("OFF");
		ArrayAdapter presetAdapter = new PresetAdapter(this, this, android.R.layout.simple_spinner_item, presetNames);
		presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerPreset = findViewById(R.id.spinner_preset);
		spinnerPreset.setAdapter(presetAdapter);
		// This listener is later replaced by EqualizerPresetListener in the receiver. The first
		// setupEqualizer call then replaces that with its own anonymous listener; later sessions
		// keep EqualizerPresetListener.
		spinnerPreset.setOnItemSelectedListener(new PresetSelectionListener(this));
		spinnerPreset.setSelection(presetIndex);

		Typeface bahnschrift = Typeface.createFromAsset(getAssets(), "bahnschrift.ttf");
		((TextView) findViewById(R.id.textview_microphone)).setTypeface(bahnschrift);
		((Button) findViewById(R.id.button_record)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_volume)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_boost)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_equalizer)).setTypeface(bahnschrift);
		((TextView) findViewById(R.id.textview_auto_record)).setTypeface(bahnschrift);

		SeekBar volumeSeekBar = findViewById(R.id.seekbar_volume);
		volumeSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		volumeSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// The range runs from 0 to the stream's maximum, and the slider starts at half, for
		// example 15 / 2 = 7 by integer division. Since the listener is attached first, setting
		// that start value reaches it.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
		volumeSeekBar.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);

		SeekBar boostSeekBar = findViewById(R.id.seekbar_boost);
		boostSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		boostSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// The boost slider spans 0 to 5000 and starts at boostLevel, 9.
		boostSeekBar.setMax(5000);
		boostSeekBar.setOnSeekBarChangeListener(new BoostSeekBarListener(this));
		boostSeekBar.setProgress(boostLevel);

		((SwitchCompat) findViewById(R.id.switch_boost)).setOnCheckedChangeListener(new BoostSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_auto_record)).setOnCheckedChangeListener(new AutoRecordSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_auto_record)).setChecked(
				PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.auto_record_key), 0) == 1);
		// List order fixes the spinner positions: 0 device, 1 headset, 2 Bluetooth.
		ArrayList microphoneNames = new ArrayList();
		microphoneNames.add("Device mic");
		microphoneNames.add("Headset mic");
		microphoneNames.add("Bluetooth mic");
		ArrayAdapter microphoneAdapter = new MicrophoneAdapter(this, this, android.R.layout.simple_spinner_item, microphoneNames);
		microphoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerMicrophone = findViewById(R.id.spinner_microphone);
		spinnerMicrophone.setAdapter(microphoneAdapter);
		spinnerMicrophone.setOnItemSelectedListener(new MicrophoneSelectionListener(this));
		listenButton = findViewById(R.id.button_listen);
		// Toggles between startListening and stopListening based on the listening flag.
		listenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listening)
					stopListening();
				else
					startListening();
			}
		});
		recordButton = findViewById(R.id.button_record);
		// While listening, a second press stops recording. When not listening, recording is set
		// before startRecording; if a permission is then missing, recording stays true, so the
		// next successful startListening still sends isRecording true.
		recordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listening)
				{
					if (recording)
					{
						stopRecording();
						return;
					}
				}
				else
					recording = true;
				startRecording(PremiumActivity.this);
			}
		});
		// Opens PremiumRecordingsActivity only when write access is granted; otherwise it requests
		// both storage permissions and stops.
		findViewById(R.id.button_folder).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!(ContextCompat.checkSelfPermission(PremiumActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
					ActivityCompat.requestPermissions(PremiumActivity.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
				else
				{
					Intent intent = new Intent(PremiumActivity.this, PremiumRecordingsActivity.class);
					startActivity(intent);
				}
			}
		});

		((SwitchCompat) findViewById(R.id.switch_boost)).setChecked(true);
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(true);
	}

	/**
	 * Only delegates; no denied or granted request is retried here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Nulls the equalizer without releasing it, then unchecks and disables its switch. Because the
	 * switch stays unchecked, every later equalizer is created with setEnabled(false).
	 */
	public final void disableEqualizer()
	{
		equalizer = null;
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);
		(findViewById(R.id.switch_equalizer)).setEnabled(false);
	}

	public final void disableBoost()
	{
		((SwitchCompat) findViewById(R.id.switch_boost)).setChecked(false);
		(findViewById(R.id.switch_boost)).setEnabled(false);
		// With boostLevel at 0, a later setBoostGain(boostLevel) takes the below-10 branch and
		// keeps the enhancer off.
		loudnessEnhancer = null;
		boostLevel = 0;
	}

	/**
	 * On first use, builds the preset spinner and one vertical slider per band from the current
	 * equalizer. After that it only re-applies presetIndex and pushes each slider's value back
	 * into the new equalizer. Any exception, including a null equalizer, ends in disableEqualizer.
	 */
	public final void setupEqualizer()
	{
		try
		{
			if (needsEqualizerSetup)
			{
				LinearLayout equalizerLayout = findViewById(R.id.layout_equalizer);
				// Clears old band views so a rebuild does not stack a second set of sliders.
				equalizerLayout.removeAllViews();
				(findViewById(R.id.layout_equalizer)).setVisibility(View.VISIBLE);
				(findViewById(R.id.layout_below_spinner_preset)).setVisibility(View.GONE);
				ArrayList presetNames = new ArrayList();

				// Collects preset names in index order, so a spinner position equals the preset
				// number passed to usePreset.
				short preset = 0;
				while (true)
				{
					if (preset >= equalizer.getNumberOfPresets())
						break;
					presetNames.add(equalizer.getPresetName(preset));

					preset++;
				}
				ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, presetNames)
				{
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent)
					{
						TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
						textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
						textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf"));
						textView.setTextColor(getResources().getColor(android.R.color.white));
						textView.setAllCaps(true);
						return textView;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
						textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
						textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf"));
						textView.setTextColor(getResources().getColor(android.R.color.white));
						textView.setAllCaps(true);
						return textView;
					}
				};
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = findViewById(R.id.spinner_preset);
				spinner.setAdapter(arrayAdapter);
				// Applies the chosen preset, then moves each slider to the band's new level. Each
				// setProgress call fires that slider's change listener, which writes the same
				// level back.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
					{
						try
						{
							if (equalizer != null)
							{
								// The slider view ids are the band numbers, so findViewById(band)
								// returns the slider for that band.
								equalizer.usePreset((short) position);
								// Progress is the level minus the range minimum: with a range of
								// -1500..1500 and a level of 300, progress is 1800.
								short minimumEqualizerBandLevel = equalizer.getBandLevelRange()[0];
								for (short band = 0; band < equalizer.getNumberOfBands(); band++)
									((SeekBar) findViewById(band)).setProgress(equalizer.getBandLevel(band) - minimumEqualizerBandLevel);
							}
							// Saved even when no equalizer exists, so the next setupEqualizer call
							// re-applies this preset.
							presetIndex = position;
						}
						catch (Exception unused)
						{
							disableEqualizer();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView)
					{
					}
				});
				// The same min and max serve every band, since the equalizer reports one level
				// range.
				short minBandLevel = equalizer.getBandLevelRange()[0];
				short maxBandLevel = equalizer.getBandLevelRange()[1];
				short band = 0;
				while (true)
				{
					if (band >= equalizer.getNumberOfBands())
						break;
					LinearLayout bandLayout = new LinearLayout(this);
					// Zero width with weight 1 gives every band column an equal share of the row.
					bandLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					bandLayout.setOrientation(LinearLayout.VERTICAL);
					bandLayout.setWeightSum(10.0f);
					EqualizerSeekBar customSeekBar = new EqualizerSeekBar(this);
					// The band number doubles as the view id, which the preset listener and the
					// refresh branch use to find the slider.
					customSeekBar.setId(band);
					customSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
					customSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
					customSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 10.0f));
					// A range of -1500..1500 gives a slider maximum of 3000.
					customSeekBar.setMax(maxBandLevel - minBandLevel);
					customSeekBar.setProgress(equalizer.getBandLevel(band) - minBandLevel);
					// Stops the parent from intercepting touches while a band slider is dragged
					// and releases it on lift. The event is forwarded to the slider by hand, and
					// false is returned.
					customSeekBar.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent)
						{
							switch (motionEvent.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									view.getParent().requestDisallowInterceptTouchEvent(true);
									break;
								case MotionEvent.ACTION_UP:
									view.getParent().requestDisallowInterceptTouchEvent(false);
									break;
							}
							view.onTouchEvent(motionEvent);
							return false;
						}
					});
					final short finalBand = band;
					customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					{
						// Captures the minimum for the listener, so converting progress back to a
						// level needs no new query.
						final int minimumEqualizerBandLevel = minBandLevel;

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
						{
							// Progress 1800 with a minimum of -1500 sets the band level to 300.
							if (equalizer != null)
								equalizer.setBandLevel(finalBand, (short) (progress + minimumEqualizerBandLevel));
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
					textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 110));
					textView.setPadding(0, 0, 0, 5);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. Values of
					// 1000 Hz or more are shown as the first two digits, for example 3600 becomes
					// "3.6k"; five-digit values are shown in whole kHz, so 14000 becomes "14k".
					int centerFreq = equalizer.getCenterFreq(band) / 1000;
					String bandLabel = centerFreq + "";
					// Values under 1000, such as 60 or 910, keep the plain number.
					if (centerFreq >= 1000)
						bandLabel = String.valueOf(centerFreq).charAt(0) + "." + String.valueOf(centerFreq).charAt(1) + "k";
					if (centerFreq >= 10000)
						bandLabel = centerFreq / 1000 + "k";
					textView.setText(bandLabel);
					textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					textView.setTextColor(getResources().getColor(android.R.color.white));
					textView.setTypeface(Typeface.createFromAsset(getAssets(), "lab_grotesque_medium.ttf"));
					textView.setAllCaps(false);
					textView.setTextSize(22);
					bandLayout.addView(customSeekBar);
					bandLayout.addView(textView);
					equalizerLayout.addView(bandLayout);

					band++;
				}
				// Re-selecting the saved preset fires the new listener, which applies it and syncs
				// the sliders.
				spinner.setSelection(presetIndex);
				needsEqualizerSetup = false;
			}
			else
			{
				// Applies the preset first, then overwrites every band with its slider's current
				// value, so manual slider changes survive a new session.
				equalizer.usePreset((short) presetIndex);
				short minimumEqualizerBandLevel = equalizer.getBandLevelRange()[0];
				short band = 0;
				while (true)
				{
					if (!(band < equalizer.getNumberOfBands()))
						break;
					SeekBar seekBar = findViewById(band);
					// A slider at 1800 with a minimum of -1500 writes 300.
					equalizer.setBandLevel(band, (short) (seekBar.getProgress() + minimumEqualizerBandLevel));
					band++;
				}
			}
		}
		catch (Exception unused)
		{
			disableEqualizer();
		}
	}

	/**
	 * Runs only on KitKat or newer and only while an enhancer exists; otherwise boostLevel is left
	 * unchanged. The target gain is in millibels. A gain under 10 turns the enhancer off; for
	 * example 9 disables it, while 2500 applies 25 dB if the boost switch is on.
	 */
	public void setBoostGain(int gain)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (loudnessEnhancer != null)
			{
				try
				{
					boostLevel = gain;
					if (gain < 10)
					{
						loudnessEnhancer.setEnabled(false);
						loudnessEnhancer.setTargetGain(boostLevel);
					}
					else
					{
						loudnessEnhancer.setTargetGain(gain);
						loudnessEnhancer.setEnabled((((SwitchCompat) findViewById(R.id.switch_boost)).isChecked()));
					}
				}
				catch (Exception unused)
				{
					disableBoost();
				}
			}
		}
	}

	/**
	 * Resets the counters and the record button, then tells the service to stop recording.
	 * Listening continues if it was active.
	 */
	public final void stopRecording()
	{
		recording = false;
		// handler is created only when a timer starts, so it is still null when recording is
		// stopped before the session receiver started the timer.
		if (handler != null)
			handler.removeCallbacks(recordingTimer);
		recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_record), null, null, null);
		recordButton.setText(getString(R.string.record));
		recordedSeconds = 0;
		recordedMinutes = 0;
		recordedHours = 0;
		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("ACTION_STOP_RECORDING");
		ContextCompat.startForegroundService(this, intent);
	}

	@Override
	public void onBackPressed()
	{
		// Back press sends the app home instead of finishing, so listening continues through the
		// service.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Stops listening first so the service is not left running with effects bound to this
	 * activity, then unregisters the session receiver.
	 */
	@Override
	public void onDestroy()
	{
		if (listening)
			stopListening();
		if (audioSessionReceiver != null)
			unregisterReceiver(audioSessionReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Re-reads the music stream volume after each key press, so the slider follows changes
		// made with the hardware keys.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Same sync on key release, covering a volume change applied between down and up.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reacts to each new audio session from the service by replacing all three effects and, when
	 * recording, starting the timer. Each effect has its own try block, so one failing does not
	 * stop the others.
	 */
	public class AudioSessionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_AUDIO_SESSION"))
			{
				// A missing extra gives session 0.
				audioSessionId = intent.getIntExtra("audioSessionId", 0);
				// Visualizer
				try
				{
					// The old visualizer is released before the field is replaced.
					if (visualizer != null)
						visualizer.release();
					// Configured while disabled, since Visualizer accepts a capture-size change
					// only in that state. It uses the largest capture size and the maximum rate,
					// with waveform data on and FFT off.
					visualizer = new Visualizer(audioSessionId);
					visualizer.setEnabled(false);
					visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
					visualizer.setDataCaptureListener(new VisualizerCaptureListener(PremiumActivity.this),
							Visualizer.getMaxCaptureRate(), true, false);
					visualizer.setEnabled(true);
				}
				catch (Exception unused) {
					visualizer = null;
					visualizerView.setVisibility(View.GONE);
					visualizerView.setEnabled(false);
				}
				// Equalizer
				try
				{
					// Created with priority 0, and enabled only if the equalizer switch is on,
					// which disableEqualizer has turned off for good.
					if (equalizer != null)
						equalizer.release();
					equalizer = new Equalizer(0, audioSessionId);
					// Installs EqualizerPresetListener before setupEqualizer runs; the first setup
					// replaces it.
					equalizer.setEnabled((((SwitchCompat) findViewById(R.id.switch_equalizer)).isChecked()));
					((Spinner) findViewById(R.id.spinner_preset)).setOnItemSelectedListener(new EqualizerPresetListener(PremiumActivity.this));
					setupEqualizer();
				}
				catch (Exception unused)
				{
					disableEqualizer();
				}
				// LoudnessEnhancer
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					try
					{
						// Created disabled, so setBoostGain alone decides from boostLevel and the
						// boost switch whether it runs.
						if (loudnessEnhancer != null)
							loudnessEnhancer.release();
						loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
						loudnessEnhancer.setEnabled(false);
						setBoostGain(boostLevel);
					}
					catch (Exception unused)
					{
						disableBoost();
					}
				}
				// Starts the timer for recordings that began together with listening, a case where
				// startRecording posted no timer.
				if (recording)
				{
					handler = new Handler();
					handler.postDelayed(recordingTimer = new RecordingTimer(PremiumActivity.this), 1000);
					recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(PremiumActivity.this, R.mipmap.ic_stop), null, null, null);
				}
			}
		}
	}
}
