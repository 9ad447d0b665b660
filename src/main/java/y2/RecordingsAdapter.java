/*
 * Binds the screen-owned recordings list to rows and also serves as the player's seek-bar listener
 * and progress ticker. Row taps go through onTap, which either flips a row's selected flag and
 * recomputes whether any row is marked, or calls play. play replaces the screen's MediaPlayer,
 * shows the player and starts this object as a ticker on the screen's handler. The list is filled
 * elsewhere; the adapter only reads it and flips flags, and refresh rebinds every row.
 */
package y2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.RecordingsActivity;

import java.io.IOException;
import java.util.List;

/**
 * Rows of the recordings screen. A tap plays the recording in the screen's player; while
 * {@link #selecting}, a tap marks or unmarks it instead, and the screen's delete item shows
 * while any row is marked.
 */
public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.Holder>
        implements SeekBar.OnSeekBarChangeListener, Runnable {
    public final RecordingsActivity activity;
    public final List<Recording> recordings;
    public boolean selecting = false;

    public RecordingsAdapter(RecordingsActivity activity, List<Recording> recordings) {
        this.activity = activity;
        this.recordings = recordings;
        // Replaces any listener set earlier, so this adapter handles the screen's seek bar from
        // construction on.
        activity.seekBar.setOnSeekBarChangeListener(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Recording recording = recordings.get(position);
        holder.name.setText(recording.fileName);
        holder.check.setVisibility(selecting ? View.VISIBLE : View.GONE);
        holder.check.setChecked(recording.selected);
        // The lambda captures this row's Recording, so each rebind swaps in a listener for the
        // row's current item.
        holder.itemView.setOnClickListener(v -> onTap(recording));
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    public void onTap(Recording recording) {
        if (selecting) {
            recording.selected = !recording.selected;
            // Scans the whole list after each toggle so unmarking the last marked row turns
            // selection mode off, not just marking one on.
            boolean any = false;
            for (Recording r : recordings) {
                any |= r.selected;
            }
            activity.selectionMode = any;
            // The screen rebuilds its menu from selectionMode, which shows or hides the delete
            // item.
            activity.invalidateOptionsMenu();
            refresh();
        } else {
            play(recording);
        }
    }

    public void play(Recording recording) {
        activity.hidePlayer();
        if (activity.mediaPlayer != null) {
            // Releasing the previous player before replacing the field stops its playback and
            // frees it, so only the newest player runs.
            activity.mediaPlayer.release();
        }
        MediaPlayer player = activity.mediaPlayer = new MediaPlayer();
        try {
            player.setDataSource(activity.recordingsPath + "/" + recording.fileName);
            player.prepare();
        } catch (IOException e) {
            // On an unreadable file the new unprepared player stays in the field and the player
            // view stays hidden from the hidePlayer call above.
            return;
        }
        player.setOnCompletionListener(mp -> activity.hidePlayer());
        player.start();
        // The seek bar works in milliseconds: a 65-second file gives a max of 65000, matching
        // getCurrentPosition and seekTo.
        activity.seekBar.setMax(player.getDuration());
        activity.seekBar.setProgress(0);
        activity.playerLayout.setVisibility(View.VISIBLE);
        if (activity.handler == null) {
            activity.handler = new Handler(Looper.getMainLooper());
        }
        // Removing before posting keeps a single ticker chain when play is called again while
        // another recording is ticking.
        activity.handler.removeCallbacks(this);
        activity.handler.post(this);
    }

    /** Moves the player's seek bar along with the playback. */
    @Override
    public void run() {
        // The chain stops by itself once isPlaying is false; the 200 ms repost moves the bar five
        // times a second.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.seekBar.setProgress(activity.mediaPlayer.getCurrentPosition());
            activity.handler.postDelayed(this, 200);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the ticker's own setProgress calls, which would otherwise seek the
        // player to where it already is.
        if (fromUser && activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Caches the name and checkbox views once per inflated row so binding needs no lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox check;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.textview_recording_name);
            check = view.findViewById(R.id.checkbox_recording);
        }
    }
}
