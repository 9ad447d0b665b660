package ui.components;

import android.view.View;
import android.widget.AdapterView;

import hearingaid.app.PremiumActivity;

/**
 * Keeps the chosen preset before any equalizer exists; it is applied once a session starts.
 */
public class PresetSelectionListener implements AdapterView.OnItemSelectedListener
{
	public final PremiumActivity activity;

	public PresetSelectionListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Only stored here. No equalizer is touched; the preset is applied when a session creates
		// one.
		activity.presetIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
