/*
 * Plays the tapped recording, whose file is the row's title plus .mp3 in the recordings folder.
 * The screen comes from the list's context, so the list must live in a PremiumActivity. Any
 * previous player is released and live listening is stopped before a fresh MediaPlayer is prepared
 * synchronously and started.
 */
package app.audio.support;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.melnevio.soundmagnifier.PremiumActivity;

import java.io.File;

/** A tap on a recording plays it (a tap while one plays stops that one first). */
public class RecordingItemClickListener implements AdapterView.OnItemClickListener {

    public RecordingItemClickListener(PremiumActivity.RecordingsLoadTask task) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PremiumActivity activity = (PremiumActivity) parent.getContext();
        try {
            if (activity.player != null) {
                activity.player.release();
            }
            if (activity.listening) {
                activity.stopListening();
            }
            activity.player = new MediaPlayer();
            activity.player.setDataSource(new File(activity.getRecordingsDir(), parent.getItemAtPosition(position) + ".mp3").getAbsolutePath());
            activity.player.prepare();
            activity.player.start();
        } catch (Exception e) {
            // On any failure the field is cleared, so no half-set-up player is kept; the earlier
            // player stays released.
            activity.player = null;
        }
    }
}
