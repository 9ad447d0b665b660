/*
 * Streams microphone audio straight to the music stream through an AudioRecord and AudioTrack
 * pair, with an equalizer, a visualizer and the microphone's noise, echo and gain effects attached
 * to their audio sessions. It also records audio to .mp3 files, manages the saved recordings, and
 * stores named volume and equalizer settings in a SQLite table. onCreate must call initAudioEngine
 * before building the Visualizer and Equalizer, because both attach to the AudioTrack's session
 * id; it then starts the loop thread and both load tasks. The listening flag is shared by
 * onListen, stopListening and onDestroy, and recordingNames maps each recordings list position to
 * its file for the context menu actions.
 */
package com.melnevio.soundmagnifier;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import b.b.a.c.a.e.f;
import app.audio.support.AudioLoopThread;
import app.audio.support.BassBoostSwitchListener;
import app.audio.support.EqualizerSwitchListener;
import app.audio.support.PreparationThread;
import app.audio.support.PresetSelectionListener;
import app.audio.support.RecorderThread;
import app.audio.support.RecordingItemClickListener;
import app.audio.support.RecordingTimer;
import app.audio.support.RecordingsListAdapter;
import app.audio.support.RecordingsScanThread;
import app.audio.support.ReviewInfoListener;
import app.audio.support.SavedSetting;
import app.audio.support.SettingItemClickListener;
import app.audio.support.SettingsDatabaseHelper;
import app.audio.support.SettingsListAdapter;
import soundmagnifier.ui.VisualizerCaptureListener;
import app.magnifier.ui.VolumeSeekBarListener;
import soundmagnifier.ui.EqualizerSeekBar;
import app.magnifier.ui.NavigationItemListener;
import soundmagnifier.ui.PresetAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import hearingaid.app.VisualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends AppCompatActivity {
    /**
     * Zero serves both as the starting preset position and as the priority argument passed to the
     * Equalizer constructor in onCreate.
     */
    public static final int defaultIndex = 0;
    /**
     * Playback side of the live loop, created in initAudioEngine; the Visualizer and Equalizer
     * attach to its session id, and onDestroy releases it and sets it to null.
     */
    public AudioTrack audioTrack;
    /**
     * Capture side: 44100 Hz mono 16-bit microphone input, started in onListen, stopped in
     * stopListening and released in onDestroy.
     */
    public AudioRecord audioRecord;
    /**
     * Created on the AudioTrack's session but left disabled until onListen; stopListening disables
     * it again so no captures arrive while idle.
     */
    public Visualizer visualizer;
    public Equalizer equalizer;
    // the microphone's effects, kept so that they work as long as the screen and are released with it
    public NoiseSuppressor noiseSuppressor;
    public AcousticEchoCanceler acousticEchoCanceler;
    public AutomaticGainControl automaticGainControl;
    public LoudnessEnhancer loudnessEnhancer;
    public AudioManager audioManager;
    /**
     * Holds the list read by the most recent loadSettings call, which replaces it each time.
     */
    public List<SavedSetting> settingsList;
    /**
     * A fresh adapter is built by each RecordingsLoadTask.onPostExecute; the rename, delete and
     * save handlers edit it in place before starting a reload.
     */
    public ArrayAdapter<String> recordingsAdapter;
    /**
     * Recording titles without the .mp3 extension, in list order, so a context-menu position maps
     * directly to a file name in getRecordingsDir.
     */
    public List<String> recordingNames;
    /**
     * Copied into the preset_position column by saveSetting.
     */
    public int presetPosition = defaultIndex;
    public VisualizerView visualizerView;
    /**
     * True only after onListen has started both capture and playback; stopListening clears it.
     */
    public boolean listening = false;
    /**
     * startRecorder treats a non-null recorder as a running recording to stop, then releases it
     * and sets it back to null.
     */
    public MediaRecorder recorder;
    public MediaPlayer player;
    /**
     * The seconds, minutes and hours parts of the elapsed recording time; the stop branch of
     * startRecorder resets all three to zero and the time label to 00:00:00.
     */
    public int recordSeconds = 0;
    public int recordMinutes = 0;
    public int recordHours = 0;
    /**
     * Kept so that the stop branch of startRecorder can cancel the timer started in the record
     * branch.
     */
    public CountDownTimer recordTimer;
    public String ringtonePath;
    /**
     * Holds the inserted MediaStore row while a ringtone is being set, and is cleared once the
     * ringtone is set successfully.
     */
    public Uri ringtoneUri;
    public f reviewManager;

    /**
     * Deletes each row returned by loadSettings through deleteSetting, so every row also shows its
     * own toast and starts its own reload, followed by a summary toast and one final reload. Rows
     * are matched by name, so duplicate names are removed on the first pass.
     */
    public static void deleteAllSettings(PremiumActivity context) {
        ArrayList<SavedSetting> settings = context.loadSettings();
        for (SavedSetting setting : settings)
            context.deleteSetting(setting);

        Toast.makeText(context.getApplicationContext(), "All Settings deleted successfully.", Toast.LENGTH_LONG).show();
        context.new SettingsLoadTask().execute();
    }

    /**
     * Handles the recordings list's context menu, where menuInfo.position indexes recordingNames
     * to choose the file. An exception in any branch is swallowed, which leaves the list unchanged
     * and shows no message.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            switch (item.getItemId()) {
                case R.id.share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    // FileProvider turns the file into a content Uri under the authority package
                    // name plus ".fileprovider", and the read-grant flag lets the chosen app open
                    // it.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getRecordingsDir(), recordingNames.get(menuInfo.position) + ".mp3")));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Audio"));
                    break;
                case R.id.rename:
                    // Inflated with no parent because the dialog supplies the container once the
                    // builder shows it.
                    @SuppressLint("InflateParams") final View view = getLayoutInflater().inflate(R.layout.item_rename, null, false);
                    final AlertDialog.Builder renameBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    renameBuilder.setView(view);
                    EditText titleInput = view.findViewById(R.id.titleInput);
                    titleInput.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    renameBuilder.setPositiveButton(getString(R.string.rename_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On an empty title the view still belongs to the closed dialog's
                            // layout, so it is detached before the same builder is shown again; a
                            // view can have only one parent, so re-showing without removeView
                            // would throw.
                            if (((EditText) view.findViewById(R.id.titleInput)).getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Enter New Audio Title!", Toast.LENGTH_LONG).show();
                                view.findViewById(R.id.titleInput).requestFocus();
                                ((ViewGroup) view.getParent()).removeView(view);
                                renameBuilder.show();

                                return;
                            }
                            File sourceFile = new File(getRecordingsDir(), "/" + recordingNames.get(menuInfo.position) + ".mp3");
                            // Any ".mp3" and ".wav" and any "3gp" text are removed from the typed
                            // title before .mp3 is appended, so "talk.wav" becomes talk.mp3 and
                            // "song.mp3" does not become song.mp3.mp3.
                            File destinationFile = new File(getRecordingsDir(), "/" + ((EditText) view.findViewById(R.id.titleInput)).getText().toString().replace(".mp3", "").replace(".wav", "").replace("3gp", "") + ".mp3");
                            // a title another recording has is not taken, so that recording is kept
                            if (!destinationFile.exists() && sourceFile.renameTo(destinationFile)) {
                                // The old name is swapped for the new one in the adapter right
                                // away, and RecordingsLoadTask then rebuilds the list from the
                                // directory.
                                recordingsAdapter.remove(recordingNames.get(menuInfo.position));
                                recordingsAdapter.add(((EditText) view.findViewById(R.id.titleInput)).getText().toString().replace(".mp3", ""));
                                recordingsAdapter.notifyDataSetChanged();
                                new RecordingsLoadTask().execute();
                                Toast.makeText(getApplicationContext(), "Renamed successfully.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    renameBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    renameBuilder.show();

                    break;
                // Registers the recording in MediaStore and makes that entry the default phone
                // ringtone.
                case R.id.set_as_ringtone: {
                    String recordingName = recordingNames.get(menuInfo.position);
                    // Builds the same folder that getRecordingsDir returns, but as an absolute
                    // path string, because that string goes into the MediaStore row.
                    ringtonePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/HearMax/" + recordingName + ".mp3";

                    // The MediaStore columns are written as literal column names; is_ringtone is
                    // true, while notification and alarm are false.
                    ContentValues values = new ContentValues();
                    values.put("_data", new File(ringtonePath).getAbsolutePath());
                    values.put("title", recordingName);
                    values.put("_data", ringtonePath);
                    values.put("_size", new File(ringtonePath).length());
                    values.put("mime_type", "audio/mp3");
                    values.put("artist", "You");
                    values.put("duration", 230);
                    values.put("is_ringtone", Boolean.TRUE);
                    values.put("is_notification", Boolean.FALSE);
                    values.put("is_alarm", Boolean.FALSE);
                    values.put("is_music", Boolean.TRUE);

                    try {
                        // Removes any earlier MediaStore row for this path so the insert below
                        // does not add a second entry; failures are ignored, since there may be no
                        // such row.
                        getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(ringtonePath), "_data=?", new String[]{ringtonePath});
                    } catch (Exception ignored) {
                    }

                    ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(ringtonePath);
                    // The Uri of the newly inserted row is both stored in the field and used as
                    // the new ringtone.
                    final Uri newUri = ringtoneUri = getContentResolver().insert(ringtoneUri, values);

                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_successfully_message),
                                Toast.LENGTH_LONG).show();
                        ringtoneUri = null;
                    } catch (Exception e) {
                        // From API 23 on, writing the system ringtone needs the write-settings
                        // permission. Without it the user is sent to that settings screen for this
                        // package, and the action has to be chosen again afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + this.getPackageName()));
                            startActivity(intent);
                        } else {
                            // When the ringtone can't be set, the recording is offered for sharing instead
                            Intent shareRecordingIntent = new Intent(Intent.ACTION_SEND);
                            shareRecordingIntent.setType("audio/*");
                            shareRecordingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getRecordingsDir(), recordingNames.get(menuInfo.position) + ".mp3")));
                            shareRecordingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareRecordingIntent, "Share Audio"));
                        }
                    }
                    break;
                }
                case R.id.delete: {
                    // When the list is empty no dialog opens; both paths leave the switch through
                    // their own break.
                    if (!recordingsAdapter.isEmpty()) {
                        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        deleteBuilder.setMessage(getString(R.string.delete_recording_message));
                        deleteBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is deleted only if it exists; on success the name
                                // leaves the adapter and the list is reloaded from disk.
                                File file = new File(getRecordingsDir().getAbsolutePath() + "/" + recordingNames.get(menuInfo.position) + ".mp3");
                                if (file.exists()) {
                                    file = new File(getRecordingsDir().getAbsolutePath() + "/" + recordingNames.get(menuInfo.position) + ".mp3");
                                    if (file.delete()) {
                                        recordingsAdapter.remove(recordingNames.get(menuInfo.position));
                                        recordingsAdapter.notifyDataSetChanged();
                                        new RecordingsLoadTask().execute();
                                        Toast.makeText(getApplicationContext(), getString(R.string.recording_deleted_successfully_message), Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });

                        deleteBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        deleteBuilder.show();
                        break;
                    }
                    break;
                }
                case R.id.delete_all: {
                    // Unlike the onDeleteAll button, this menu entry deletes every recording
                    // without asking for confirmation.
                    deleteAllRecordings();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        // super is called again here so the platform's default result is returned after the
        // action.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title bar and fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Hardware volume keys on this screen control STREAM_MUSIC, the stream the AudioTrack
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.magnifier_activity_premium);
        // Writes 1 under the pro key in the default shared preferences every time this screen is
        // created.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(getString(R.string.pro_key), 1).apply();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Styles the volume bar and sizes it to the stream's maximum volume. Its progress is set
        // after its listener is attached, so the listener sees the current volume; any failure
        // skips the rest of the block.
        try {
            ((ListView) findViewById(R.id.list_settings)).setEmptyView(findViewById(R.id.emptyview_settings));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_volume));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setThumb(getResources().getDrawable(R.drawable.selector_volume));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundColor(getResources().getColor(R.color.deepAshColor));
            ((Switch) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this));
            ((Switch) findViewById(R.id.switch_bass_boost)).setOnCheckedChangeListener(new BassBoostSwitchListener(this));

            ((SeekBar) findViewById(R.id.seekbar_volume)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception ignored) {
        }

        // Without this registration a long press on the recordings list would not open the context
        // menu handled above.
        registerForContextMenu(findViewById(R.id.list_recordings));
        ((BottomNavigationView) findViewById(R.id.navBar)).setOnNavigationItemSelectedListener(new NavigationItemListener(this));
        ((BottomNavigationView) findViewById(R.id.navBar)).setSelectedItemId(R.id.options);
        ((TextView) findViewById(R.id.text_preset)).setTypeface(Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf"));
        ((TextView) findViewById(R.id.text_prompt)).setTypeface(Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf"));

        ((TextView) findViewById(R.id.text_settings)).setTypeface(Typeface.createFromAsset(getAssets(), "orbitron_black.ttf"));
        ((Switch) findViewById(R.id.switch_bass_boost)).setTypeface(Typeface.createFromAsset(getAssets(), "orbitron_black.ttf"));
        ((Switch) findViewById(R.id.switch_equalizer)).setTypeface(Typeface.createFromAsset(getAssets(), "orbitron_black.ttf"));

        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(Typeface.createFromAsset(getAssets(), "orbitron_black.ttf"));
        try {
            // The loop thread starts only if initAudioEngine returns without throwing.
            initAudioEngine();
            new AudioLoopThread(this).start();
        } catch (Exception ignored) {
        }

        visualizerView = findViewById(R.id.visualizerView);

        try {
            // If the AudioTrack was never created, this throws, the exception is swallowed, and
            // visualizer stays null.
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Uses the largest allowed capture size and half the maximum capture rate, with
            // waveform data on and FFT data off.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new VisualizerCaptureListener(this), Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(false);
        } catch (Exception ignored) {
        }

        try {
            // Priority 0 on the AudioTrack's session; it is enabled at once so the band bars
            // affect playback.
            equalizer = new Equalizer(defaultIndex, audioTrack.getAudioSessionId());
            equalizer.setEnabled(true);
            List<String> presets = new ArrayList<>();
            // Fills the preset spinner with the equalizer's built-in preset names in index order,
            // so a spinner position equals a preset index.
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                presets.add(equalizer.getPresetName(i));
            }
            ArrayAdapter<String> adapter = new PresetAdapter(this, this, android.R.layout.simple_spinner_item, presets);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner presetSpinner = findViewById(R.id.spinner_preset);
            presetSpinner.setAdapter(adapter);
            presetSpinner.setOnItemSelectedListener(new PresetSelectionListener(this));
            // The bands can only be built once the equalizer exists, so a failure above also
            // leaves the band bars unbuilt.
            buildEqualizerBands();
        } catch (Exception ignored) {
        }

        new PreparationThread(this).start();
        new RecordingsLoadTask().execute();
        new SettingsLoadTask().execute();
        Context context = getApplicationContext();
        // Falls back to the activity itself if there is no application context.
        if (context == null)
            context = PremiumActivity.this;
        reviewManager = new f(new b.b.a.c.a.e.j(context));
        reviewManager.b().a(new ReviewInfoListener(this));
    }

    /**
     * Asks for confirmation first and runs deleteAllRecordings only on OK.
     */
    public void onDeleteAll(View v) {
        AlertDialog.Builder deleteAllBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        deleteAllBuilder.setMessage(getString(R.string.delete_all_recordings_message));
        deleteAllBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllRecordings();
                dialog.dismiss();
            }
        });
        deleteAllBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteAllBuilder.show();
    }

    /**
     * Asks for confirmation first and runs deleteAllSettings only on OK.
     */
    public void onDeleteAllSettings(View v) {
        AlertDialog.Builder deleteAllSettingsBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        deleteAllSettingsBuilder.setMessage(getString(R.string.delete_all_settings_message));
        deleteAllSettingsBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllSettings(PremiumActivity.this);
                dialog.dismiss();
            }
        });
        deleteAllSettingsBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteAllSettingsBuilder.show();
    }

    /**
     * Toggles the live loop. When starting, capture begins before playback, and listening becomes
     * true only after capture, playback and the visualizer have all started without throwing.
     */
    public void onListen(View view) {
        if (listening) {
            stopListening();
        } else {
            try {
                audioRecord.startRecording();
                audioTrack.play();
                visualizer.setEnabled(true);
                listening = true;
                ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_pause);
                ((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
                ((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_streaming));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Asks for a title and stores the current volume, preset and band positions under it. An empty
     * title saves nothing, and setCancelable(false) keeps the dialog from closing on back or an
     * outside touch.
     */
    public void onSaveSettings(View view) {
        @SuppressLint("InflateParams") final View titleView = LayoutInflater.from(this).inflate(R.layout.item_save, null, false);
        EditText titleInput = titleView.findViewById(R.id.edit_title);
        titleInput.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
        AlertDialog.Builder saveSettingBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        saveSettingBuilder.setView(titleView);
        saveSettingBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(((EditText) titleView.findViewById(R.id.edit_title)).getText().toString())) {
                    titleView.findViewById(R.id.edit_title).requestFocus();
                    return;
                }
                // The emptiness check runs on the untrimmed text, and the trimmed text is what
                // gets stored as setting_name.
                saveSetting(((EditText) titleView.findViewById(R.id.edit_title)).getText().toString().trim());
                Toast.makeText(getApplicationContext(), "Settings saved successfully.", Toast.LENGTH_LONG).show();
                new SettingsLoadTask().execute();
                new SettingsLoadTask().execute();
                dialog.dismiss();
            }
        });
        saveSettingBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        saveSettingBuilder.setCancelable(false);
        saveSettingBuilder.show();
    }

    /**
     * Toggles recording. With a recorder present, it stops the recording and the timer and asks
     * for a title for the temporary audio.mp3; otherwise it starts a new recording and halts live
     * listening and playback.
     */
    public void startRecorder(View view) {
        if (recorder != null) {
            recorder.stop();
            recordTimer.cancel();
            recordSeconds = 0;
            recordMinutes = 0;
            recordHours = 0;
            ((TextView) findViewById(R.id.text_time)).setText("00:00:00");
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_record);
            final View titleView = LayoutInflater.from(this).inflate(R.layout.item_save, null, false);
            EditText titleInput = titleView.findViewById(R.id.edit_title);
            titleInput.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
            ((EditText) titleView.findViewById(R.id.edit_title)).setHint("Enter Audio Title...");
            AlertDialog.Builder verifyBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            verifyBuilder.setView(titleView);
            verifyBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TextUtils.isEmpty(((EditText) titleView.findViewById(R.id.edit_title)).getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Enter Recording Title!", Toast.LENGTH_LONG).show();
                        titleView.findViewById(R.id.edit_title).requestFocus();
                    } else {
                        // The recording is first written as audio.mp3 and only gets its real name
                        // here.
                        File sourceFile = new File(getRecordingsDir(), "/audio.mp3");
                        File destinationFile = new File(getRecordingsDir(), "/" + ((EditText) titleView.findViewById(R.id.edit_title)).getText().toString() + ".mp3");
                        // If a recording with that title already exists, the rename is skipped and
                        // audio.mp3 stays in place with no message; the list is reloaded either
                        // way.
                        if (!destinationFile.exists() && sourceFile.renameTo(destinationFile)) {
                            recordingsAdapter.add(((EditText) titleView.findViewById(R.id.edit_title)).getText().toString());
                            Toast.makeText(getApplicationContext(), "Recording saved successfully.", Toast.LENGTH_LONG).show();
                            recordingsAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                        new RecordingsLoadTask().execute();
                    }
                }
            });
            verifyBuilder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On cancel, audio.mp3 is deleted on a worker thread, and the toast goes
                    // through runOnUiThread because a toast must be shown from the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(getRecordingsDir().getAbsolutePath() + "/audio.mp3");
                                if (file.exists()) {
                                    file = new File(getRecordingsDir().getAbsolutePath() + "/audio.mp3");
                                    if (file.delete()) {
                                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "File deleted successfully.", Toast.LENGTH_LONG).show());
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }.start();
                    dialog.dismiss();
                }
            });
            verifyBuilder.setCancelable(false);
            verifyBuilder.show();
            // Released right after the dialog opens, because the dialog's buttons only work with
            // files and do not need the recorder.
            recorder.release();
            recorder = null;
            recordTimer = null;
        } else {
            try {
                new RecorderThread(this).start();
            } catch (Exception ignored) {
            }
            // The returned timer is stored so the stop branch can cancel it.
            recordTimer = new RecordingTimer(this, 1000000000, 1200).start();
            // Live listening is stopped so it is not running while a recording is made.
            if (listening) {
                stopListening();
            }
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_stop);
            Toast.makeText(this, "Recording audio...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every row whose setting_name matches, so settings saved under the same title are
     * removed together. The toast and reload run even when the delete fails.
     */
    public void deleteSetting(SavedSetting setting) {
        SQLiteDatabase database = null;
        try {
            database = new SettingsDatabaseHelper(this).getWritableDatabase();
            database.delete("settings", "setting_name=?", new String[]{setting.name});
        } catch (Exception ignored) {
        } finally {
            if (database != null) {
                database.close();
            }
        }
        Toast.makeText(getApplicationContext(), "Settings deleted successfully.", Toast.LENGTH_LONG).show();
        new SettingsLoadTask().execute();
    }

    /**
     * Inserts one row. The band columns store seek bar progress, meaning band level minus the
     * minimum level, and not the level itself. If fewer than five band bars exist, a lookup
     * returns null, the exception is swallowed and nothing is inserted.
     */
    private void saveSetting(String settingName) {
        SQLiteDatabase database = null;
        try {
            database = new SettingsDatabaseHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("setting_name", settingName);
            values.put("volume_level", ((SeekBar) findViewById(R.id.seekbar_volume)).getProgress());
            values.put("preset_position", presetPosition);
            // The equalizer band seek bars carry the band index as their view id
            values.put("first_equalizer_band_progress", ((SeekBar) findViewById(0)).getProgress());
            values.put("second_equalizer_band_progress", ((SeekBar) findViewById(1)).getProgress());
            values.put("third_equalizer_band_progress", ((SeekBar) findViewById(2)).getProgress());
            values.put("fourth_equalizer_band_progress", ((SeekBar) findViewById(3)).getProgress());
            values.put("fifth_equalizer_band_progress", ((SeekBar) findViewById(4)).getProgress());
            database.insert("settings", null, values);
            // Refreshes the settings list so the new row shows up.
            new SettingsLoadTask().execute();
        } catch (Exception ignored) {
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back button interaction disabled
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.magnifier_menu_recordings, menu);
    }

    @Override
    public void onDestroy() {
        try {
            if (listening) {
                visualizer.setEnabled(false);
                equalizer.setEnabled(false);
                audioTrack.stop();
                audioRecord.stop();
            }
            if (noiseSuppressor != null) noiseSuppressor.release();
            if (acousticEchoCanceler != null) acousticEchoCanceler.release();
            if (automaticGainControl != null) automaticGainControl.release();
            audioTrack.release();
            audioRecord.release();
            if (equalizer != null) equalizer.release();
            visualizer.release();
            audioTrack = null;
            audioRecord = null;
            equalizer = null;
            visualizer = null;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Hardware volume keys change STREAM_MUSIC without going through the seek bar, so the bar is
     * resynced with the actual volume on every key down and key up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        new RecordingsLoadTask().execute();
        new SettingsLoadTask().execute();
    }

    /**
     * Each pass deletes the file for the first name in recordingNames and removes that name from
     * the adapter; the loop ends only once the adapter is empty. A missing file is skipped, but
     * its name is still removed.
     */
    public void deleteAllRecordings() {
        while (!recordingsAdapter.isEmpty()) {
            try {
                File file = new File(getRecordingsDir().getAbsolutePath() + "/" + recordingNames.get(0) + ".mp3");
                if (file.exists()) {
                    file = new File(getRecordingsDir().getAbsolutePath() + "/" + recordingNames.get(0) + ".mp3");
                    file.delete();
                }
                recordingsAdapter.remove(recordingNames.get(0));
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(getApplicationContext(), getString(R.string.recording_deleted_successfully_message), Toast.LENGTH_LONG).show();
        new RecordingsLoadTask().execute();
    }

    /**
     * Returns a new File for the "HearMax" folder at the root of external storage each time; this
     * method does not create the folder.
     */
    public final File getRecordingsDir() {
        return new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/HearMax");
    }

    /**
     * Adds one vertical column per equalizer band, each holding a seek bar and a frequency label.
     * Progress is the level minus the minimum, so a range of -1500..1500 gives a max of 3000,
     * level 0 maps to progress 1500, and progress 2000 sets level 500.
     */
    public final void buildEqualizerBands() {
        try {
            LinearLayout layoutEqualizer = findViewById(R.id.layout_equalizer);
            final short minEqualizer = equalizer.getBandLevelRange()[0];
            final short maxEqualizer = equalizer.getBandLevelRange()[1];

            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                final short band = i;
                LinearLayout trackBand = new LinearLayout(this);
                trackBand.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                trackBand.setGravity(Gravity.CENTER_HORIZONTAL);
                trackBand.setOrientation(LinearLayout.VERTICAL);
                trackBand.setWeightSum(10);
                EqualizerSeekBar band_progress = new EqualizerSeekBar(this);
                // Band i gets view id i, so saveSetting can find the bars with findViewById(0)
                // through findViewById(4).
                band_progress.setId(band);
                band_progress.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
                band_progress.setBackgroundColor(getResources().getColor(R.color.deepAshColor));
                ViewGroup.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10);
                band_progress.setLayoutParams(layout_params);
                band_progress.setMax(maxEqualizer - minEqualizer);
                band_progress.setProgress(equalizer.getBandLevel(band) - minEqualizer);
                band_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is ignored, so calling setProgress from code, such as when a
                        // saved setting is applied, also changes the band level.
                        equalizer.setBandLevel(band, (short) (progress + minEqualizer));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                band_progress.setThumb(getResources().getDrawable(R.drawable.selector_volume));
                band_progress.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_yellow));
                TextView band_label = new TextView(this);
                band_label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                band_label.setGravity(Gravity.CENTER);
                band_label.setPadding(0, 0, 0, 5);
                String centerFreqString;
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example,
                // 60000 becomes "60".
                int centerFreq = equalizer.getCenterFreq(band) / 1000;
                centerFreqString = "" + centerFreq;
                // From 1000 Hz upward, the label shows the first two digits with a decimal point,
                // so 3600 Hz becomes "3.6k".
                if (centerFreq >= 1000) {
                    centerFreqString = String.valueOf(centerFreq).substring(0, 1) + "." + String.valueOf(centerFreq).substring(1, 2) + "k";
                }
                // From 10000 Hz upward, the label shows whole kilohertz instead, so 14000 Hz
                // becomes "14k".
                if (centerFreq >= 10000) {
                    centerFreqString = centerFreq / 1000 + "k";
                }
                band_label.setText(centerFreqString);
                band_label.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                band_label.setTextColor(getResources().getColor(android.R.color.white));
                band_label.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                band_label.setAllCaps(false);
                band_label.setTextSize(21);

                // The bar is added before the label, so the label sits beneath it, and the bar's
                // weight of 10 against the weight sum fills the remaining height.
                trackBand.addView(band_progress);
                trackBand.addView(band_label);
                layoutEqualizer.addView(trackBand);
            }
            ((Switch) findViewById(R.id.switch_equalizer)).setChecked(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads every row of the settings table with no ordering given and builds one SavedSetting per
     * row, with the band columns read as shorts. An error stops reading, so a partial or empty
     * list is returned, and the cursor and database are always closed.
     */
    public final ArrayList<SavedSetting> loadSettings() {
        ArrayList<SavedSetting> settings = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SettingsDatabaseHelper(getApplicationContext()).getReadableDatabase();
            cursor = database.query("settings",
                    new String[]{"_id", "setting_name", "volume_level", "preset_position",
                            "first_equalizer_band_progress", "second_equalizer_band_progress", "third_equalizer_band_progress",
                            "fourth_equalizer_band_progress", "fifth_equalizer_band_progress"}, null, null, null, null, null);
            int nameIndex = cursor.getColumnIndex("setting_name");
            int volumeIndex = cursor.getColumnIndex("volume_level");
            int presetIndex = cursor.getColumnIndex("preset_position");
            int firstBandIndex = cursor.getColumnIndex("first_equalizer_band_progress");
            int secondBandIndex = cursor.getColumnIndex("second_equalizer_band_progress");
            int thirdBandIndex = cursor.getColumnIndex("third_equalizer_band_progress");
            int fourthBandIndex = cursor.getColumnIndex("fourth_equalizer_band_progress");
            int fifthBandIndex = cursor.getColumnIndex("fifth_equalizer_band_progress");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                int volumeLevel = cursor.getInt(volumeIndex);
                int preset = cursor.getInt(presetIndex);
                short firstBand = cursor.getShort(firstBandIndex);
                short secondBand = cursor.getShort(secondBandIndex);
                short thirdBand = cursor.getShort(thirdBandIndex);
                short fourthBand = cursor.getShort(fourthBandIndex);
                short fifthBand = cursor.getShort(fifthBandIndex);
                settings.add(new SavedSetting(name, volumeLevel, preset, firstBand, secondBand, thirdBand, fourthBand, fifthBand));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        // The field is updated here as well as returned, so callers that ignore the result still
        // refresh settingsList.
        settingsList = settings;
        return settings;
    }

    /**
     * Creates the 44100 Hz mono 16-bit capture and playback objects using the minimum buffer size
     * each one reports. Each microphone effect is created on the record session and enabled only
     * where the device offers it, and a throw at any point leaves the objects after it null.
     */
    public final void initAudioEngine() {
        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

            if (NoiseSuppressor.isAvailable())
                (noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId())).setEnabled(true);
            if (AcousticEchoCanceler.isAvailable())
                (acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId())).setEnabled(true);
            if (AutomaticGainControl.isAvailable())
                (automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId())).setEnabled(true);

            // Plays on STREAM_MUSIC, the stream onCreate ties to the volume keys and the volume
            // seek bar.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses playback instead of stopping it and stops capture, then turns off both effect
     * switches so their listeners react. If any call throws, listening keeps its old value.
     */
    public final void stopListening() {
        try {
            visualizer.setEnabled(false);
            ((Switch) findViewById(R.id.switch_equalizer)).setChecked(false);
            ((Switch) findViewById(R.id.switch_bass_boost)).setChecked(false);
            audioTrack.pause();
            audioRecord.stop();
            listening = false;
            ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
            ((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
            ((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_not_streaming));
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads the settings list. The background step reads the rows, and onPostExecute reads them
     * again on the main thread to build the adapter and click listener.
     */
    public class SettingsLoadTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        public List<String> doInBackground(Void... voids) {
            settingsList = loadSettings();
            // The result is not used by onPostExecute, which calls loadSettings itself.
            return recordingNames;
        }

        @Override
        public void onPreExecute() {
            // Starts a PreparationThread before each load.
            new PreparationThread(PremiumActivity.this).start();
        }

        @Override
        public void onPostExecute(List<String> result) {
            ((ListView) findViewById(R.id.list_settings)).setAdapter(new SettingsListAdapter(getApplicationContext(), loadSettings()));
            ((ListView) findViewById(R.id.list_settings)).setOnItemClickListener(new SettingItemClickListener(this));
        }
    }

    /**
     * Rebuilds the recordings list from getRecordingsDir, and each run replaces both
     * recordingNames and recordingsAdapter.
     */
    public class RecordingsLoadTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        public List<String> doInBackground(Void... voids) {
            File parentDir = getRecordingsDir();
            ArrayList<String> files = new ArrayList<>();
            // The scan runs on its own thread, and doInBackground returns without waiting for it
            // to finish.
            new RecordingsScanThread(PremiumActivity.this, parentDir, files).start();
            recordingNames = files;
            return recordingNames;
        }

        @Override
        public void onPreExecute() {
            new PreparationThread(PremiumActivity.this).start();
        }

        @Override
        public void onPostExecute(final List<String> result) {
            // A new adapter is built over the returned list, so a context-menu position indexes
            // the same names as recordingNames.
            recordingsAdapter = new RecordingsListAdapter(this, getApplicationContext(), 0, result);
            ((ListView) findViewById(R.id.list_recordings)).setAdapter(recordingsAdapter);
            ((ListView) findViewById(R.id.list_recordings)).setEmptyView(findViewById(R.id.emptyview_recordings));
            ((ListView) findViewById(R.id.list_recordings)).setOnItemClickListener(new RecordingItemClickListener(this));
        }
    }
}
