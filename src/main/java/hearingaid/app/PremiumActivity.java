package hearingaid.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Main screen: starts and stops listening and recording through AudioService and attaches
 * Visualizer, Equalizer and LoudnessEnhancer to the audio session the service broadcasts back.
 */
public class PremiumActivity extends AppCompatActivity
{
	public static final int noneValue;

	public f_2 loader;

	public AudioSessionReceiver audioSessionReceiver;

	public Runnable recordingTimer;

	public Handler handler;

	public int recordedSeconds = 0, recordedMinutes = 0, recordedHours = 0, microphonePosition = 0, boostLevel = 9, presetIndex = 0, audioSessionId = 0;

	public boolean needsEqualizerSetup = true, listening = false, recording = false;

	public Button recordButton;

	public AudioManager audioManager;

	public ImageButton listenButton;

	public Equalizer equalizer;

	public LoudnessEnhancer loudnessEnhancer;

	public Visualizer visualizer = null;

	public VisualizerView visualizerView;

	static
	{
		noneValue = 0;
	}

	/**
	 * Static so the record button listener can call it. When not listening, it walks the
	 * permission chain first (microphone, then storage) and only then starts listening with
	 * recording set; the service receives isRecording in the start intent. When already listening,
	 * it asks the service to record directly and starts the one-second timer.
	 */
	public static void startRecording(PremiumActivity premiumActivity)
	{
		if (!premiumActivity.listening)
		{
			// A result of 0 means permission is granted; a denial here only triggers the request,
			// and the user must press again after granting.
			if (!(ContextCompat.checkSelfPermission(premiumActivity.getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == 0))
			{
				ActivityCompat.requestPermissions(premiumActivity, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1);
			}
			else if (!(ContextCompat.checkSelfPermission(premiumActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0))
			{
				ActivityCompat.requestPermissions(premiumActivity, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
			}
			else
			{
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
			premiumActivity.handler.postDelayed(premiumActivity.recordingTimer = new RecordingTimer(premiumActivity), 1000);
		}
	}

	public final void startListening()
	{
		if (!(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == 0))
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1);
		else
		{
			listening = true;
			listenButton.setImageResource(R.drawable.stop_mark);
			((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
			// Auto record is stored as an int flag; 1 means every listen also records.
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
	 * Effects are disabled before the service is told to stop so no effect keeps processing a
	 * session that is going away.
	 */
	public final void stopListening()
	{
		Visualizer visualizer = this.visualizer;
		if (visualizer != null)
			visualizer.setEnabled(false);
		Equalizer equalizer = this.equalizer;
		if (equalizer != null)
			equalizer.setEnabled(false);
		LoudnessEnhancer loudnessEnhancer = this.loudnessEnhancer;
		if (loudnessEnhancer != null)
			loudnessEnhancer.setEnabled(false);
		listenButton.setImageResource(R.mipmap.ic_play);
		RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
		// The ripple animation is ended only if it is running, and its flag is cleared to match.
		if (rippleBackground.isRippleAnimationRunning())
		{
			rippleBackground.stopRippleAnimation();
		}
		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("ACTION_STOP_LISTENING");
		ContextCompat.startForegroundService(this, intent);
		listening = false;
		// Stopping listening always ends any recording, so the recording state never outlives
		// listening.
		if (recording)
		{
			recording = false;
			stopRecording();
		}
		// A review request is built after every stop; the application context is preferred, with
		// the activity as fallback.
		f_2 loader = new f_2(new c.b.a.c.a.e.j(
				getApplicationContext() == null ? this : getApplicationContext()));
		this.loader = loader;
		loader.b().a(new ReviewRequestListener(this));
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		// Window flags must be set before super.onCreate and setContentView, or
		// requestWindowFeature throws.
		requestWindowFeature(1);
		getWindow().addFlags(128);
		if (Build.VERSION.SDK_INT >= 21)
		{
			getWindow().addFlags(Integer.MIN_VALUE);
			getWindow().clearFlags(134217728);
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
		}
		if (Build.VERSION.SDK_INT >= 19)
			getWindow().clearFlags(67108864);
		super.onCreate(bundle);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_premium);

		boolean checker = false;
		// If a service instance survived a previous activity, it is told to stop so this activity
		// starts from a known not-listening state matching its fields.
		for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
			.getRunningServices(Integer.MAX_VALUE))
		{
			if (AudioService.class.getName().equals(serviceInfo.service.getClassName()))
			{
				checker = true;
				break;
			}
		}
		if (checker)
		{
			Intent intent = new Intent(this, AudioService.class);
			intent.setAction("ACTION_STOP_LISTENING");
			ContextCompat.startForegroundService(this, intent);
		}

		ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.BROADCAST_STICKY, android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.MODIFY_AUDIO_SETTINGS, Build.VERSION.SDK_INT >= 28 ? android.Manifest.permission.FOREGROUND_SERVICE : android.Manifest.permission.WAKE_LOCK }, 3);
		(audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		audioSessionReceiver = new AudioSessionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_AUDIO_SESSION");
		registerReceiver(audioSessionReceiver, intentFilter);
		visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		ArrayList arrayList = new ArrayList();
		arrayList.add("OFF");
		ArrayAdapter arrayAdapter = new PresetAdapter(this, this, android.R.layout.simple_spinner_item, arrayList);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.spinner_preset);
		spinner.setAdapter(arrayAdapter);
		spinner.setOnItemSelectedListener(new PresetSelectionListener(this));
		spinner.setSelection(presetIndex);

		Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "bahnschrift.ttf");
		((TextView) findViewById(R.id.textview_microphone)).setTypeface(createFromAsset);
		((Button) findViewById(R.id.button_record)).setTypeface(createFromAsset);
		((TextView) findViewById(R.id.textview_volume)).setTypeface(createFromAsset);
		((TextView) findViewById(R.id.textview_boost)).setTypeface(createFromAsset);
		((TextView) findViewById(R.id.textview_equalizer)).setTypeface(createFromAsset);
		((TextView) findViewById(R.id.textview_auto_record)).setTypeface(createFromAsset);

		SeekBar seekBar = findViewById(R.id.seekbar_volume);
		seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// The slider range equals the music stream's volume steps, so progress maps one to one
		// onto the stream index; it starts at half of maximum.
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
		seekBar.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);

		SeekBar boostSeekBar = findViewById(R.id.seekbar_boost);
		boostSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		boostSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// Boost range is 0 to 5000 and is passed unchanged to LoudnessEnhancer.setTargetGain,
		// which takes millibels.
		boostSeekBar.setMax(5000);
		boostSeekBar.setOnSeekBarChangeListener(new BoostSeekBarListener(this));
		boostSeekBar.setProgress(boostLevel);

		((SwitchCompat) findViewById(R.id.switch_boost)).setOnCheckedChangeListener(new BoostSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_auto_record)).setOnCheckedChangeListener(new AutoRecordSwitchListener(this));
		((SwitchCompat) findViewById(R.id.switch_auto_record)).setChecked(
				PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.auto_record_key), 0) == 1);
		ArrayList arrayList2 = new ArrayList();
		arrayList2.add("Device mic");
		arrayList2.add("Headset mic");
		arrayList2.add("Bluetooth mic");
		ArrayAdapter arrayAdapter2 = new MicrophoneAdapter(this, this, android.R.layout.simple_spinner_item, arrayList2);
		arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner2 = (Spinner) findViewById(R.id.spinner_microphone);
		spinner2.setAdapter(arrayAdapter2);
		spinner2.setOnItemSelectedListener(new MicrophoneSelectionListener(this));
		listenButton = (ImageButton) findViewById(R.id.button_listen);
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
		recordButton = (Button) findViewById(R.id.button_record);
		recordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// While listening, the button toggles recording off; otherwise it marks recording
				// so the listen started by startRecording records from the start.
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
		((ImageButton) findViewById(R.id.button_folder)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!(ContextCompat.checkSelfPermission(PremiumActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0))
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

	@Override
	public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr)
	{
		super.onRequestPermissionsResult(i, strArr, iArr);
	}

	/**
	 * Called whenever an Equalizer call fails: the field is cleared and the switch is locked off
	 * so no later code touches a broken effect.
	 */
	public final void disableEqualizer()
	{
		equalizer = null;
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);
		(findViewById(R.id.switch_equalizer)).setEnabled(false);
	}

	/**
	 * Same for boost; boostLevel is reset to 0 so a later session does not reuse the old gain.
	 */
	public final void disableBoost()
	{
		((SwitchCompat) findViewById(R.id.switch_boost)).setChecked(false);
		(findViewById(R.id.switch_boost)).setEnabled(false);
		loudnessEnhancer = null;
		boostLevel = 0;
	}

	public final void setupEqualizer()
	{
		try
		{
			// Band views are created once; later sessions take the else branch, which looks the
			// sliders up by id and needs them to exist.
			if (needsEqualizerSetup)
			{
				LinearLayout linearLayout = findViewById(R.id.layout_equalizer);
				linearLayout.removeAllViews();
				(findViewById(R.id.layout_equalizer)).setVisibility(View.VISIBLE);
				(findViewById(R.id.layout_below_spinner_preset)).setVisibility(View.GONE);
				ArrayList arrayList = new ArrayList();

				short short6 = 0;
				while (true)
				{
					if (short6 >= equalizer.getNumberOfPresets())
						break;
					arrayList.add(equalizer.getPresetName(short6));

					short6++;
				}
				ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, arrayList)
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
				Spinner spinner = (Spinner) findViewById(R.id.spinner_preset);
				spinner.setAdapter(arrayAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
					{
						try
						{
							if (equalizer != null)
							{
								// The slider view ids are the band numbers, so findViewById(s)
								// returns the slider for band s.
								equalizer.usePreset((short) i);
								short minimumEqualizerBandLevel = equalizer.getBandLevelRange()[0];
								// Slider progress is the band level minus the minimum, because
								// SeekBar progress cannot be negative. For example, with a range
								// of -1500..1500 and a level of 300, progress is 1800.
								for (short s = 0; s < equalizer.getNumberOfBands(); s++)
									((SeekBar) findViewById(s)).setProgress(equalizer.getBandLevel(s) - minimumEqualizerBandLevel);
							}
							presetIndex = i;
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
				// Band limits are read once; every slider in this pass shares the same offset and
				// maximum.
				short s3 = equalizer.getBandLevelRange()[0];
				short s4 = equalizer.getBandLevelRange()[1];
				short s2 = 0;
				while (true)
				{
					if (s2 >= equalizer.getNumberOfBands())
						break;
					LinearLayout linearLayout2 = new LinearLayout(this);
					linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
					linearLayout2.setOrientation(LinearLayout.VERTICAL);
					linearLayout2.setWeightSum(10.0f);
					EqualizerSeekBar customSeekBar = new EqualizerSeekBar(this);
					// The view id is set to the band index so the preset listener and the reapply
					// branch can find the slider by band.
					customSeekBar.setId(s2);
					customSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
					customSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
					customSeekBar.setLayoutParams(new LinearLayout.LayoutParams(-1, 10, 10.0f));
					customSeekBar.setMax(s4 - s3);
					customSeekBar.setProgress(equalizer.getBandLevel(s2) - s3);
					customSeekBar.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent)
						{
							switch (motionEvent.getAction())
							{
								// On touch down, the parent is asked not to intercept so vertical
								// drags reach the slider; on touch up this is released.
								case 0:
									view.getParent().requestDisallowInterceptTouchEvent(true);
									break;
								case 1:
									view.getParent().requestDisallowInterceptTouchEvent(false);
									break;
							}
							view.onTouchEvent(motionEvent);
							// Returning false lets the SeekBar's normal handling also run after
							// the manual dispatch.
							return false;
						}
					});
					final short finalBand = s2;
					customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					{
						final int minimumEqualizerBandLevel = s3;

						@Override
						public void onProgressChanged(SeekBar seekBar, int i, boolean b)
						{
							if (equalizer != null)
								equalizer.setBandLevel(finalBand, (short) (i + minimumEqualizerBandLevel));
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
					textView.setLayoutParams(new LinearLayout.LayoutParams(-1, 110));
					textView.setPadding(0, 0, 0, 5);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. Values of
					// 1000 Hz or more are shown as the first two digits, for example 3600 becomes
					// "3.6k"; five-digit values are shown in whole kHz, so 14000 becomes "14k".
					int centerFreq = equalizer.getCenterFreq(s2) / 1000;
					String string = centerFreq + "";
					if (centerFreq >= 1000)
						string = String.valueOf(centerFreq).charAt(0) + "." + String.valueOf(centerFreq).charAt(1) + "k";
					if (centerFreq >= 10000)
						string = centerFreq / 1000 + "k";
					textView.setText(string);
					textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					textView.setTextColor(getResources().getColor(android.R.color.white));
					textView.setTypeface(Typeface.createFromAsset(getAssets(), "lab_grotesque_medium.ttf"));
					textView.setAllCaps(false);
					textView.setTextSize(22);
					linearLayout2.addView(customSeekBar);
					linearLayout2.addView(textView);
					linearLayout.addView(linearLayout2);

					s2++;
				}
				// Selecting the saved preset fires onItemSelected, which applies it and syncs the
				// sliders.
				spinner.setSelection(presetIndex);
				needsEqualizerSetup = false;
			}
			else
			{
				// This reapplies the preset, then overrides each band with the slider value, so
				// manual changes survive a new session.
				equalizer.usePreset((short) presetIndex);
				short minimumEqualizerBandLevel = equalizer.getBandLevelRange()[0];
				short s = 0;
				while (true)
				{
					if (!(s < equalizer.getNumberOfBands()))
						break;
					SeekBar seekBar = (EqualizerSeekBar) findViewById(s);
					equalizer.setBandLevel(s, (short) (seekBar.getProgress() + minimumEqualizerBandLevel));
					s++;
				}
			}
		}
		catch (Exception unused)
		{
			disableEqualizer();
		}
	}

	/**
	 * Below API 19 LoudnessEnhancer does not exist, so this does nothing there. Gains under 10
	 * keep the effect disabled but still store the gain; otherwise the effect is enabled only if
	 * the boost switch is on.
	 */
	public void setBoostGain(int i)
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			LoudnessEnhancer loudnessEnhancer = this.loudnessEnhancer;
			if (loudnessEnhancer != null)
			{
				try
				{
					boostLevel = i;
					if (i < 10)
					{
						loudnessEnhancer.setEnabled(false);
						loudnessEnhancer.setTargetGain(boostLevel);
					}
					else
					{
						loudnessEnhancer.setTargetGain(i);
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

	public final void stopRecording()
	{
		recording = false;
		// handler is created only when a timer starts, so it is still null when recording is
		// stopped before the session receiver started the timer.
		if (handler != null)
			handler.removeCallbacks(recordingTimer);
		recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_record), null, null, null);
		recordButton.setText(getString(R.string.record));
		// The elapsed-time counters reset so the next recording counts from zero.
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
		// service. The flag value is FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(268435456);
		startActivity(intent);
	}

	@Override
	public void onDestroy()
	{
		// The service is stopped before the receiver is unregistered; the receiver is registered
		// once in onCreate.
		if (listening)
			stopListening();
		if (audioSessionReceiver != null)
			unregisterReceiver(audioSessionReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent)
	{
		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(3));
		return super.onKeyDown(i, keyEvent);
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyEvent)
	{
		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(3));
		return super.onKeyUp(i, keyEvent);
	}

	public class AudioSessionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_AUDIO_SESSION"))
			{
				// A new session id arrives each time the service starts playback; every effect
				// below is rebuilt for it because effects bound to the old session no longer act
				// on the output.
				audioSessionId = intent.getIntExtra("audioSessionId", 0);
				// Visualizer
				try
				{
					// The old visualizer is released before the field is replaced.
					if (visualizer != null)
						visualizer.release();
					visualizer = new Visualizer(audioSessionId);
					// Capture size may only be changed while the visualizer is disabled, so it is
					// switched off first and re-enabled after configuration.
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
					if (equalizer != null)
						equalizer.release();
					// Priority 0 with the broadcast session id; the enabled state follows the
					// equalizer switch so a user who turned it off is not overridden.
					equalizer = new Equalizer(0, audioSessionId);
					equalizer.setEnabled((((SwitchCompat) findViewById(R.id.switch_equalizer)).isChecked()));
					((Spinner) findViewById(R.id.spinner_preset)).setOnItemSelectedListener(new EqualizerPresetListener(PremiumActivity.this));
					// On the first session this builds the band sliders; on later sessions it
					// reapplies the saved preset and slider positions to the new Equalizer.
					setupEqualizer();
				}
				catch (Exception unused)
				{
					disableEqualizer();
				}
				// LoudnessEnhancer
				if (Build.VERSION.SDK_INT >= 19)
				{
					try
					{
						if (loudnessEnhancer != null)
							loudnessEnhancer.release();
						loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
						// Created disabled; setBoostGain then enables it only when the level is at
						// least 10 and the boost switch is on.
						loudnessEnhancer.setEnabled(false);
						setBoostGain(boostLevel);
					}
					catch (Exception unused)
					{
						disableBoost();
					}
				}
				// Recording may have been requested before the session existed (record pressed
				// while not listening, or auto record), so the elapsed-time timer starts here, one
				// second after the session arrives.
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
