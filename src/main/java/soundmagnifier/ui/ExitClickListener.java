/*
 * Each click hides layout_upgrade in the held activity; GONE also frees the space that view took
 * in the layout.
 */
package soundmagnifier.ui;

import android.view.View;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.FreemiumActivity;

/**
 * Closes the upgrade panel.
 */
public class ExitClickListener implements View.OnClickListener
{
	public final FreemiumActivity activity;

	public ExitClickListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.findViewById(R.id.layout_upgrade).setVisibility(View.GONE);
	}
}
