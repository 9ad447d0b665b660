package ui.components;

import java.util.Locale;

import hearingaid.app.PremiumActivity;

/**
 * Counts the recording time once a second (seconds carry into minutes and minutes into hours at
 * 60), shows it on the record button as hh:mm:ss and runs again a second later.
 */
public class RecordingTimer implements Runnable
{
	public final PremiumActivity activity;

	public RecordingTimer(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// The counter is incremented first, so 00:00:59 becomes 00:01:00 on the next tick. Hours
		// never wrap.
		if (++activity.recordedSeconds == 60)
		{
			activity.recordedSeconds = 0;
			if (++activity.recordedMinutes == 60)
			{
				activity.recordedMinutes = 0;
				activity.recordedHours++;
			}
		}
		activity.recordButton.setText(String.format(Locale.US, "%02d:%02d:%02d",
				activity.recordedHours, activity.recordedMinutes, activity.recordedSeconds));
		// Reschedules itself every second; removing this callback from the handler is what stops
		// the count.
		activity.handler.postDelayed(this, 1000);
	}
}
