/*
 * Binds the given AudioSettings list into a RecyclerView, one item_audio_settings row per entry,
 * showing only its title. The adapter holds the caller's list, so the item count and titles follow
 * its current contents, and whoever changes that list must call the adapter's notify methods for
 * the view to update.
 */
package com.melnevio.soundmagnifier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import helpers.AudioSettings;

/** The main screen's list of saved audio settings, one item (its title) each. */
public class SavedSettingsAdapter extends RecyclerView.Adapter<SavedSettingsAdapter.Holder> {

    /** The screen that shows the list. */
    public interface SavedSettingsListener {
    }

    private final Context context;
    private final ArrayList<AudioSettings> settings;

    public SavedSettingsAdapter(Context context, ArrayList<AudioSettings> settings, SavedSettingsListener listener) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row gets its layout params from it.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_audio_settings, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(settings.get(position).title);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            // Looked up once per holder, then reused on every bind.
            title = view.findViewById(R.id.settingsTitle);
        }
    }
}
