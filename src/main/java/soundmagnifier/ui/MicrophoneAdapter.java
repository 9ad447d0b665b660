package soundmagnifier.ui;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The microphone spinner's items, shown like the preset spinner's.
 */
public class MicrophoneAdapter extends PresetAdapter
{
	/**
	 * Adds nothing to PresetAdapter. Microphone items get the same styling.
	 */
	public MicrophoneAdapter(Context context, Activity activity, int resource, List<String> items)
	{
		super(context, activity, resource, items);
	}
}
