/*
 * Saves each switch change to the app's default shared preferences; apply updates memory at once
 * and writes to disk in the background, so the UI thread does not wait.
 */
package ui.components;

import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.PremiumActivity;

/**
 * Stores auto record as the int preference the screen reads: 1 on, 0 off.
 */
public class AutoRecordSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final PremiumActivity activity;

	public AutoRecordSwitchListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putInt(activity.getString(R.string.auto_record_key), checked ? 1 : 0).apply();
	}
}
