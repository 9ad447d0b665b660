/*
 * Shows each SavedSetting in the activity's items list as one text row of the horizontal recycler
 * view. Tapping a row writes its boost level back to the boost seek bar and its preset back to the
 * preset spinner.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.support.SavedSetting;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.MainActivity;

/**
 * The main screen's saved settings, side by side; a tap puts its boost and preset back.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {
    public final MainActivity activity;

    public SettingsAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Items are read at bind time, so rows show whatever the list holds then; the cast needs
        // the row layout's root view to be a TextView.
        SavedSetting setting = (SavedSetting) activity.items.get(position);
        ((TextView) holder.itemView).setText(setting.name);
        holder.itemView.setOnClickListener(v -> {
            ((SeekBar) activity.findViewById(R.id.seekbar_boost)).setProgress(setting.volumeLevel);
            Spinner presets = activity.findViewById(R.id.spinner_preset);
            // A saved preset index at or past the spinner's entry count is skipped and the current
            // selection stays; for example, position 7 with 6 entries changes only the boost.
            if (setting.presetPosition < presets.getCount()) {
                presets.setSelection(setting.presetPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
