/*
 * Gives the spinner's closed view and each drop-down row the same look through style. style sets
 * the large text appearance, loads the typeface from the activity's assets, and forces white
 * all-caps text.
 */
package soundmagnifier.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner items in the screen's font: large white capitals, as the equalizer preset list shows
 * them.
 */
public class PresetAdapter extends ArrayAdapter<String>
{
	public final Activity activity;

	public PresetAdapter(Context context, Activity activity, int resource, List<String> items)
	{
		super(context, resource, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base ArrayAdapter builds both views from the resource passed in, which must give a
		// TextView for the cast in style to succeed.
		return style(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return style(super.getDropDownView(position, convertView, parent));
	}

	public final View style(View view)
	{
		TextView tv = (TextView) view;
		// The appearance is applied first because it also sets a text colour, which the white set
		// below then overrides.
		tv.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		tv.setTypeface(Typeface.createFromAsset(activity.getAssets(), "bahnschrift.ttf"));
		tv.setTextColor(activity.getResources().getColor(android.R.color.white));
		tv.setAllCaps(true);
		return tv;
	}
}
