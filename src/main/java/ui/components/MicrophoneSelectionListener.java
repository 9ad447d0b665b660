/*
 * Writes the spinner position into the screen's microphonePosition field and starts nothing
 * itself.
 */
package ui.components;

import android.view.View;
import android.widget.AdapterView;

import hearingaid.app.PremiumActivity;

/**
 * Keeps the chosen microphone (0 device, 1 headset, 2 Bluetooth) for the next listen.
 */
public class MicrophoneSelectionListener implements AdapterView.OnItemSelectedListener
{
	public final PremiumActivity activity;

	public MicrophoneSelectionListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is stored unchecked, so the spinner's item order must match the screen's
		// microphone codes.
		activity.microphonePosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
