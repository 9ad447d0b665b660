/*
 * Starts a microphone recording in AAC inside an MPEG-4 container, written to audio.mp3 in the
 * recordings folder, and puts the running MediaRecorder in the screen's recorder field; if any
 * step throws, that field is set to null instead.
 */
package app.audio.support;

import android.media.MediaRecorder;

import com.melnevio.soundmagnifier.PremiumActivity;

import java.io.File;

/** Records the microphone into audio.mp3 in the recordings folder, which the screen renames when saved. */
public class RecorderThread extends Thread {
    public final PremiumActivity activity;

    public RecorderThread(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.getRecordingsDir().mkdirs();
            MediaRecorder recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order, source, then output format, then encoder, then
            // output file, all before prepare and start; another order throws
            // IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(new File(activity.getRecordingsDir(), "audio.mp3").getAbsolutePath());
            recorder.prepare();
            recorder.start();
            activity.recorder = recorder;
        } catch (Exception e) {
            activity.recorder = null;
        }
    }
}
