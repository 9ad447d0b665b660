/*
 * Copies microphone samples through the given buffer to the playback track on its own thread,
 * rereading the screen's audioRecord, audioTrack and listening fields on each pass. Clearing
 * either audio object ends the loop, and while not listening it sleeps 20 ms between checks.
 */
package app.magnifier.ui;

import android.media.AudioRecord;
import android.media.AudioTrack;

import com.melnevio.soundmagnifier.FreemiumActivity;

/** Pumps the microphone to the speaker: while listening, what the recorder reads is written to the track. */
public class AudioLoopThread extends Thread {
    public final FreemiumActivity activity;
    public final short[] buffer;

    public AudioLoopThread(FreemiumActivity activity, short[] buffer) {
        this.activity = activity;
        // The array is shared by reference, and its length sets how many samples one read
        // requests.
        this.buffer = buffer;
    }

    @Override
    public void run() {
        AudioRecord record;
        AudioTrack track;
        while ((record = activity.audioRecord) != null && (track = activity.audioTrack) != null) {
            if (!activity.listening) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0) {
                track.write(buffer, 0, read);
            }
        }
    }
}
