package soundmagnifier.ui;

import android.view.View;
import android.widget.AdapterView;

import hearingaid.app.FreemiumActivity;

/**
 * Keeps the chosen preset before any equalizer exists; it is applied once a session starts.
 */
public class PresetSelectListener implements AdapterView.OnItemSelectedListener
{
	public final FreemiumActivity activity;

	public PresetSelectListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Only stored here. No equalizer is touched; the preset is applied when a session creates
		// one.
		activity.presetPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
