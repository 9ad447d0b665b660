/*
 * Runs a foreground Android service that captures microphone audio, plays it back live through an
 * AudioTrack, and can also save the captured audio. onCreate has to run first: it builds the
 * notification, fetches the AudioManager and sets the sample rate. onStartCommand then handles
 * four intent actions. Starting to listen opens an AudioRecord and a matching AudioTrack, then
 * starts an AudioRunnable thread that is handed this service. The recording fields
 * (fileOutputStream, pcmFile, fileName, isRecording) are set by startRecording. saveRecording
 * closes the PCM file, and a background thread wraps it in a 44-byte WAV header and then deletes
 * it.
 */
package hearingaid.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import audio.loopback.AudioRunnable;

import b.h.b.i;
import b.h.b.j;

import com.melnevio.soundmagnifier.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Its public fields hold the capture state that stopCapture, saveRecording and the AudioRunnable
 * thread all work from, so each command reads whatever the previous one left behind.
 */
public class AudioService extends Service {
    public Notification foregroundNotification;
    public AudioManager audioManager;
    public AudioRecord recorder;
    public AudioTrack audioTrack;
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Sized in onStartCommand to the AudioRecord minimum buffer for mono 16-bit input at
     * sampleRate.
     */
    public byte[] audioBuffer;
    public Thread recordingThread;
    /**
     * Replaced by getSampleRate in onCreate and again on every start of listening, and later read
     * into the WAV header.
     */
    public int sampleRate = 44100;
    /**
     * These three defaults match microphonePosition 0. Each ACTION_START_LISTENING sets them
     * again.
     */
    public int audioMode = AudioManager.MODE_NORMAL;
    public int audioSource = MediaRecorder.AudioSource.CAMCORDER;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int bufferSize;
    /**
     * 0 means the built-in mic, 1 a wired headset, and any other value Bluetooth SCO.
     */
    public int microphonePosition = 0;
    /**
     * Set from the start intent and by startRecording. Cleared first thing in saveRecording, so a
     * second save does nothing.
     */
    public boolean isRecording = false;
    public String fileName;
    public boolean isListening = false;
    public File pcmFile;
    /**
     * A non-null value means a PCM file is open. Both startRecording and saveRecording branch on
     * this.
     */
    public FileOutputStream fileOutputStream = null;

    public final void startRecording() {
        // A recording already open goes on into its own file.
        if (fileOutputStream != null) {
            return;
        }
        File directory = getRecordingDir();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The name has one-second resolution and a 12-hour hour field with no AM/PM marker, so two
        // starts can produce the same name.
        DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_hhmmss");
        Date date = Calendar.getInstance().getTime();

        fileName = "REC_" + dateFormat.format(date);
        pcmFile = new File(getRecordingDir(),fileName + ".pcm");

            // createNewFile only throws on an I/O failure. If the file already exists it returns
            // false, and the FileOutputStream opened next truncates it.
            try {
                pcmFile.createNewFile();
            } catch (IOException e) {
                // Clearing pcmFile skips the stream step, and clearing isRecording tells callers
                // nothing is being written.
                pcmFile = null;
                isRecording = false;
            }

            if (pcmFile != null) {
                try {
                    fileOutputStream = new FileOutputStream(pcmFile);
                } catch (FileNotFoundException e) {
                    fileOutputStream = null;
                    isRecording = false;
                }

                // isRecording becomes true here only once a writable stream exists.
                if (fileOutputStream != null) {
                    this.isRecording = true;
                    Toast.makeText(
                            getApplicationContext(),
                            "Recording audio...",
                            Toast.LENGTH_LONG).show();
                }
            }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tapping the notification opens FreemiumActivity, using request code 1.
        Intent notificationIntent = new Intent(getApplicationContext(), FreemiumActivity.class);
        // API 23 and up gets FLAG_IMMUTABLE, which newer platform versions require for a
        // PendingIntent. Older versions use FLAG_UPDATE_CURRENT.
        PendingIntent pendingContentIntent =
                PendingIntent.getActivity(this, 1, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // The package name serves as the channel id. The channel with this id is created further
        // down, before startForeground posts the notification.
        final String CHANNEL_ID = getPackageName();

        // The actions, people and mInvisibleActions lists stay empty. Because of that, the loops
        // over actions, over people on API 28 and up, and the invisible-actions block never run.
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        final ArrayList<androidx.core.app.Person> people = new ArrayList<>();
        final ArrayList<NotificationCompat.Action> mInvisibleActions = new ArrayList<>();
        // The builder takes most of its values from this fresh Notification, so sound, vibrate,
        // lights, views and intents come through as unset defaults.
        Notification mNotification = new Notification();
        mNotification.when = System.currentTimeMillis();
        mNotification.audioStreamType = Notification.STREAM_DEFAULT;
        final List<String> mPeople = new ArrayList<>();
        mNotification.icon = R.mipmap.ic_hear;
        CharSequence mContentTitle = getString(R.string.notification_content_title);
        // Title and text are each cut to at most 5120 characters before they reach the builder.
        if (mContentTitle != null && mContentTitle.length() > 5120) {
            mContentTitle = mContentTitle.subSequence(0, 5120);
        }
        CharSequence mContentText = getString(R.string.notification_content_text);
        if (mContentText != null && mContentText.length() > 5120) {
            mContentText = mContentText.subSequence(0, 5120);
        }
        // On a new Notification the flags are clear. So setOngoing, setOnlyAlertOnce,
        // setAutoCancel and the full-screen priority flag below all get false.
        mNotification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        mNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
        final ArrayList<Bundle> mActionExtrasList = new ArrayList<>();
        Bundle mExtras = new Bundle();
        Notification.Builder nb = Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        nb
                .setWhen(mNotification.when)
                .setSmallIcon(mNotification.icon, mNotification.iconLevel)
                .setContent(mNotification.contentView)
                .setTicker(mNotification.tickerText, null)
                .setVibrate(mNotification.vibrate)
                .setLights(mNotification.ledARGB, mNotification.ledOnMS,
                        mNotification.ledOffMS)
                .setOngoing((mNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((mNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((mNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(mNotification.defaults)
                .setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setContentInfo(null).setContentIntent(pendingContentIntent)
                .setDeleteIntent(mNotification.deleteIntent)
                .setFullScreenIntent(null,
                        (mNotification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0).setProgress(0, 0, false);
        // Below Lollipop the sound is set with a stream type. From Lollipop on it is set with
        // audioAttributes in the block further down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nb.setSound(mNotification.sound, mNotification.audioStreamType);
        }
        nb
                .setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_DEFAULT);
        for (NotificationCompat.Action mAction : actions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                Notification.Action.Builder actionBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    actionBuilder =
                            new Notification.Action.Builder(
                                    null,
                                    null,
                                    null);
                } else {
                    actionBuilder =
                            new Notification.Action.Builder(
                                    0,
                                    null,
                                    null);
                }

                Bundle mExtras1 = new Bundle();
                mExtras1.putBoolean("android.support.allowGeneratedReplies", false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBuilder.setAllowGeneratedReplies(false);
                }

                mExtras1.putInt("android.support.action.semanticAction",  Notification.Action.SEMANTIC_ACTION_NONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    actionBuilder.setContextual(false);
                }
                mExtras1.putBoolean("android.support.action.showsUserInterface", false);
                actionBuilder.addExtras(mExtras1);
                nb.addAction(actionBuilder.build());
            } else {
                nb.addAction(0, null, null);
                final Bundle extras = new Bundle((Bundle) null);
                extras.putBoolean("android.support.allowGeneratedReplies", false);
                mActionExtrasList.add(extras);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            nb.setShowWhen(true);
        }
        // The android.people extra is only filled on API 19 and 20, and only when the helper calls
        // return a non-empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> people1;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                people1 = i.b(people);
                people1 = i.a(people1, mPeople);
                if (people1 != null && !people1.isEmpty()) {
                    mExtras.putStringArray("android.people",
                            people1.toArray(new String[people1.size()]));
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nb.setLocalOnly(false).setGroup(null)
                    .setGroupSummary(false)
                    .setSortKey(null);
        }
        // This stays null because mInvisibleActions is empty, so API 24 and up calls setExtras
        // with null.
        Bundle extras = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setCategory(null)
                    .setColor(Notification.COLOR_DEFAULT)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setPublicVersion(null)
                    .setSound(mNotification.sound, mNotification.audioAttributes);
            {
                // On API 28 and up this is mPeople, which is empty, so no person is added through
                // this path there.
                List<String> people2 = mPeople;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    people2 = i.b(people);
                    people2 = i.a(people2, mPeople);
                }
                if (people2 != null && !people2.isEmpty()) {
                    Iterator<String> it = people2.iterator();
                    while (it.hasNext()) {
                        nb.addPerson(it.next());
                    }
                }
            }
            if (mInvisibleActions.size() > 0) {
                extras = new Bundle();
                Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
               if (carExtensions == null) {
                    carExtensions = new Bundle();
                }
                Bundle mCarExtensionsCopy = new Bundle(carExtensions);

                Bundle mInvisibleActionsBundle = new Bundle();
                for (int i = 0; i < mInvisibleActions.size(); i++) {
                    final String key = Integer.toString(i);
                    NotificationCompat.Action mAction = mInvisibleActions.get(i);
                    Bundle actionExtrasBundle = new Bundle();
                    actionExtrasBundle.putInt("icon", 0);
                    actionExtrasBundle.putCharSequence("title", null);
                    actionExtrasBundle.putParcelable("actionIntent", null);

                    Bundle mExtras1 = new Bundle();
                    mExtras1.putBoolean("android.support.allowGeneratedReplies", false);
                    actionExtrasBundle.putBundle("extras", mExtras1);
                    actionExtrasBundle.putParcelableArray("remoteInputs", j.b(null));
                    actionExtrasBundle.putBoolean("showsUserInterface", false);
                    actionExtrasBundle.putInt("semanticAction",  Notification.Action.SEMANTIC_ACTION_NONE);
                    mInvisibleActionsBundle.putBundle(key, actionExtrasBundle);
                }
                carExtensions.putBundle("invisible_actions", mInvisibleActionsBundle);
                mCarExtensionsCopy.putBundle("invisible_actions", mInvisibleActionsBundle);
                extras.putBundle("android.car.EXTENSIONS", carExtensions);
                mExtras.putBundle("android.car.EXTENSIONS", mCarExtensionsCopy);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nb.setExtras(extras).setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb
                    .setBadgeIconType(Notification.BADGE_ICON_NONE)
                    .setSettingsText(null)
                    .setShortcutId(null)
                    .setTimeoutAfter(0)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // CHANNEL_ID is the package name and never empty, so on API 26 and up sound, defaults,
            // lights and vibration are cleared. The channel settings govern them instead.
            if (!TextUtils.isEmpty(CHANNEL_ID)) {
                nb
                        .setSound(null)
                        .setDefaults(0)
                        .setLights(0, 0, 0)
                        .setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator<androidx.core.app.Person> it = people.iterator();
            while (it.hasNext()) {
                androidx.core.app.Person mPerson = it.next();
                mPerson.getClass();

                Person.Builder builder = new Person.Builder()
                        .setName(null);
                builder
                        .setIcon(null)
                        .setUri(null)
                        .setKey(null)
                        .setBot(false)
                        .setImportant(false);
                nb.addPerson(builder.build());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            nb.setAllowSystemGeneratedContextualActions(true);
            nb.setBubbleMetadata(null);
        }
        // API 26 and up and API 24–25 build the same way. API 20–23 attach mExtras first. API 19
        // also attaches per-action extras.
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = nb.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = nb.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nb.setExtras(mExtras);
            notification = nb.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SparseArray<Bundle> mExtrasArray = j.a(mActionExtrasList);
            if (mExtrasArray != null) {
                mExtras.putSparseParcelableArray(
                        "android.support.actionExtras", mExtrasArray);
            }
            nb.setExtras(mExtras);
            notification = nb.build();
        } else {
            // Below KitKat, mExtras is merged into the built notification's extras. Keys the
            // builder already set are kept, because they are removed from the copy before putAll.
            notification = nb.build();
            Bundle extras1 = NotificationCompat.getExtras(notification);
            Bundle mExtrasCopy = new Bundle(mExtras);
            for (String key : mExtras.keySet()) {
                if (extras1.containsKey(key)) {
                    mExtrasCopy.remove(key);
                }
            }
            extras1.putAll(mExtrasCopy);
            SparseArray<Bundle> mExtrasArray = j.a(mActionExtrasList);
            if (mExtrasArray != null) {
                NotificationCompat.getExtras(notification).putSparseParcelableArray(
                        "android.support.actionExtras", mExtrasArray);
            }
        }

        NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before startForeground on API 26 and up. Creating it again with
        // the same id on a later onCreate does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(getString(R.string.notification_content_text));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        foregroundNotification = notification;
        // Id 1 is used here and in onStartCommand, so both calls refer to the same notification.
        startForeground(1, foregroundNotification);

        // getSampleRate and resetBluetoothSco both read audioManager, so it must be set before
        // either is called.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        sampleRate = getSampleRate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service goes back into the foreground on every command. onCreate has already built
        // the notification by this point.
        startForeground(1, foregroundNotification);
        // A sticky restart can deliver a null intent. That case, and unknown actions, only return
        // START_STICKY.
        if (intent != null && intent.getAction() !=null) {
            switch (intent.getAction()) {
                case "ACTION_START_LISTENING":
                    // A capture already running is stopped and released before the new one.
                    stopCapture();
                    microphonePosition = intent.getIntExtra("microphonePosition",0);
                    // Position 1 switches to communication mode with the voice-communication
                    // source. Position 2 and above start Bluetooth SCO. Positions 0 and 1 shut
                    // down any SCO link left from an earlier Bluetooth start.
                    switch (microphonePosition) {
                        case 0:
                            audioMode = AudioManager.MODE_NORMAL;
                            audioSource = MediaRecorder.AudioSource.CAMCORDER;
                            streamType = AudioManager.STREAM_MUSIC;
                            resetBluetoothSco();
                            break;
                        case 1:
                            audioMode = AudioManager.MODE_IN_COMMUNICATION;
                            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                            streamType = AudioManager.STREAM_MUSIC;
                            resetBluetoothSco();
                            break;
                        default: //Bluetooth
                            audioMode = AudioManager.MODE_NORMAL;
                            audioSource = MediaRecorder.AudioSource.MIC;
                            streamType = AudioManager.STREAM_MUSIC;
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                            break;
                    }


                    // The extra overrides the flag even when a recording is already open.
                    // startRecording then returns early and keeps the open file.
                    isRecording = intent.getBooleanExtra("isRecording",false);
                    if (isRecording) {
                        startRecording();
                    }

                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    // The mode has to be set before the recorder is created below, so the capture
                    // uses the chosen routing.
                    audioManager.setMode(audioMode);

                    sampleRate = getSampleRate();

                    // Without the RECORD_AUDIO permission, no recorder or track is created and
                    // isListening stays false, so a later stopCapture skips the release.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return START_STICKY;
                    }
                    bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioBuffer = new byte[bufferSize];
                    // The recorder buffer is the same minimum size that audioBuffer was sized
                    // from.
                    recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

                    // On API 23 and up, the first input device whose type matches the position
                    // becomes the preferred device. For positions above 2 nothing matches, and the
                    // system picks the route.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for(AudioDeviceInfo audioDeviceInfo:audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                            if((audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC && microphonePosition == 0) || (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET && microphonePosition == 1) || (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO && microphonePosition == 2) ){
                                recorder.setPreferredDevice(audioDeviceInfo);
                                break;
                            }
                        }
                    }

                    // The track joins the recorder's audio session and uses the same rate and mono
                    // 16-bit format, so samples pass through without conversion.
                    audioTrack = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM, recorder.getAudioSessionId());

                    audioTrack.setPlaybackRate(sampleRate);
                    // The balance bar's sides, and the boost bar's extra gain in dB above the stream maximum.
                    audioTrack.setStereoVolume(intent.getFloatExtra("leftVolume", 1), intent.getFloatExtra("rightVolume", 1));
                    // LoudnessEnhancer takes its target in millibels, so a gain of 6 becomes 600.
                    // A value of 0 or less creates no enhancer.
                    int loudnessGain = intent.getIntExtra("loudnessGain", 0);
                    if (loudnessGain > 0) {
                        loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                        loudnessEnhancer.setTargetGain(loudnessGain * 100);
                        loudnessEnhancer.setEnabled(true);
                    }
                    // Capture starts before playback, and both are running before the runnable
                    // thread starts.
                    recorder.startRecording();
                    audioTrack.play();
                    // stopCapture only stops and releases the track and recorder while this flag
                    // is true.
                    isListening = true;
                    recordingThread = new Thread(new AudioRunnable(this));
                    recordingThread.start();
                    // The track's session id is broadcast under ACTION_AUDIO_SESSION for any
                    // receiver registered for that action.
                    Intent sendAudioSessionIntent = new Intent();
                    sendAudioSessionIntent.setAction("ACTION_AUDIO_SESSION");
                    sendAudioSessionIntent.putExtra("audioSessionId",audioTrack.getAudioSessionId());
                    sendBroadcast(sendAudioSessionIntent);

                    break;
                case "ACTION_STOP_LISTENING":
                    // The file is closed before capture is released. stopSelf then leads to
                    // onDestroy, which finds both flags cleared and only resets SCO.
                    if (isRecording) {
                        saveRecording();
                    }

                    stopCapture();
                    stopForeground(true);
                    stopSelf();
                    break;
                // This only opens a file when none is open yet. Whether any audio gets written to
                // it depends on the running capture thread.
                case "ACTION_START_RECORDING":
                    startRecording();
                    break;
                case "ACTION_STOP_RECORDING":
                    if (isRecording) {
                        saveRecording();
                    }
                    break;
            }
        }

        // START_STICKY asks the system to restart the service, possibly with the null intent
        // handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only. Clients control it through intents, not
        // binding.
        return null;
    }

    /**
     * The output sample rate property is parsed as a whole number: "48000" gives 48000, while null
     * or "0" gives 44100. Before API 17 the fallback is always 44100.
     */
    public int getSampleRate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            return property != null && Integer.parseInt(property) != 0 ? Integer.parseInt(property) : 44100;
        } else {
            return 44100;
        }
    }

    @Override
    public void onDestroy() {
        // The order is save first, then stop capture, then reset SCO. The PCM file is closed
        // before the audio objects are released.
        if (isRecording){
            saveRecording();
        }

        if (isListening) {
            stopCapture();
        }
        resetBluetoothSco();

        stopForeground(true);
        stopSelf();
    }

    /**
     * startRecording and saveRecording both call this, so the PCM and WAV files end up in the same
     * folder. On API 19 and up it is a folder named after the app inside public Downloads; earlier
     * versions use that folder at the root of external storage.
     */
    public final File getRecordingDir() {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        }
        return file;
    }

    public void resetBluetoothSco() {
        // This only acts when SCO is on. It then also returns the mode to normal, overriding the
        // communication mode set for position 1.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    public final void stopCapture() {
        // Clearing the flag first makes a second call skip the stop and release of the track and
        // recorder. Their fields still point to the released objects.
        if (isListening) {
            isListening = false;
            // stop is only called on an initialized, non-stopped object. Any IllegalStateException
            // is caught, so release still runs below.
            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    //stop exeption
                }
            }
            if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED && recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                try {
                    recorder.stop();
                } catch (IllegalStateException e) {
                    //stop exeption
                }
            }
            if (audioTrack != null) {
                audioTrack.release();
            }
            if (recorder != null) {
                recorder.release();
            }
        }
        // The enhancer is released even when isListening was already false, and the null
        // assignment keeps it from being released twice.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        // Only the reference is dropped. The thread is neither joined nor interrupted here.
        recordingThread = null;
    }

    public final void saveRecording() {
        if (this.isRecording) {
            this.isRecording = false;
            // When no stream is open, the flag is still cleared, but no WAV file is made and no
            // message is shown.
            if (this.fileOutputStream != null) {
                try {
                    this.fileOutputStream.flush();
                    this.fileOutputStream.close();
                    this.fileOutputStream = null;
                } catch (IOException e) {
                    this.fileOutputStream = null;
                }

                // The WAV file reuses the base name of the PCM file it comes from.
                File wavFile = new File(getRecordingDir(), fileName + ".wav");
                // The thread converts this recording's file, even when a new recording has
                // replaced the field meanwhile.
                final File pcmFile = this.pcmFile;

                // Convert to WAV
                Thread conversionThread = new Thread(new Runnable() {
                    public void run() {
                        // The header rate is the field's value when the thread runs, which
                        // getSampleRate set at the last start of listening.
                        final int inSampleRate = sampleRate;
                        // The PCM is copied a chunk at a time, and its length must fit in an int.
                        final int pcmLength = (int) pcmFile.length();
                        // The PCM is copied in 8192-byte chunks, so memory use does not grow with
                        // the recording length.
                        final byte[] buffer = new byte[8192];
                        DataInputStream input = null;
                        DataOutputStream output = null;
                        try {
                            input = new DataInputStream(new FileInputStream(pcmFile));
                            output = new DataOutputStream(new FileOutputStream(wavFile));
                            // WAVE header
                            writeFourCC(output, "RIFF"); // chunk id
                            // The RIFF size counts everything after its first 8 bytes: the 36
                            // remaining header bytes plus the data. One second at 44100 Hz mono
                            // 16-bit is 88200 bytes, giving 88236.
                            writeIntLE(output, 36 + pcmLength); // chunk size
                            writeFourCC(output, "WAVE"); // format
                            writeFourCC(output, "fmt "); // subchunk 1 id
                            writeIntLE(output, 16); // subchunk 1 size
                            writeShortLE(output, (short) 1); // audio format (1 = PCM)
                            writeShortLE(output, (short) 1); // number of channels
                            writeIntLE(output, inSampleRate); // sample rate
                            // The byte rate is rate × 1 channel × 2 bytes, so 44100 Hz gives
                            // 88200. The block align of 2 is one 16-bit mono sample.
                            writeIntLE(output, inSampleRate * 2); // byte rate
                            writeShortLE(output, (short) 2); // block align
                            writeShortLE(output, (short) 16); // bits per sample
                            writeFourCC(output, "data"); // subchunk 2 id
                            writeIntLE(output, pcmLength); // subchunk 2 size
                            // read returns -1 at end of file, which ends the loop. Every chunk is
                            // written exactly as read.
                            for (int read; (read = input.read(buffer)) > 0; ) {
                                output.write(buffer, 0, read);
                            }
                        } catch (IOException e) {
                            // The PCM is kept when reading or writing fails, so the recording is
                            // not lost.
                            return;
                        } finally {
                            // Both streams are closed whether the copy succeeds or fails. Errors
                            // while closing are ignored, and the PCM deletion below still goes
                            // ahead.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.flush();
                                    output.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                        // Reached only when the whole PCM was written out.
                        if (pcmFile.exists()) {
                            pcmFile.delete();
                        }
                    }
                });
                // The toast appears right away, before the background conversion has finished.
                conversionThread.start();

                Toast.makeText(
                        getApplicationContext(),
                        "Recording saved successfully.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * DataOutputStream.write(int) keeps only the low 8 bits, so each shift emits one byte, least
     * significant first. For example, 44100 (0x0000AC44) is written as 44 AC 00 00, unlike
     * writeInt, which is big-endian.
     */
    public final void writeIntLE(DataOutputStream output, int value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Same low-byte rule as writeIntLE: 16 is written as 10 00.
     */
    public final void writeShortLE(DataOutputStream output, short value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    /**
     * Each character is written as its low byte, so a four-character ASCII tag becomes exactly
     * four header bytes.
     */
    public final void writeFourCC(DataOutputStream output, String code) throws IOException {
        for (int i = 0; i < code.length(); i++) {
            output.write(code.charAt(i));
        }
    }
}
