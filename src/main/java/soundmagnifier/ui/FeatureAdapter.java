/*
 * Fills each row of the item_feature layout from one FeatureItem, setting the icon resource, the
 * title and the description on its three child views.
 */
package soundmagnifier.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevio.soundmagnifier.R;

import java.util.List;

/**
 * Shows each premium feature as a row: icon, title and description.
 */
public class FeatureAdapter extends ArrayAdapter<FeatureItem>
{
	public FeatureAdapter(Context context, List<FeatureItem> features)
	{
		super(context, R.layout.item_feature, features);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused and only its contents are replaced. A new row is inflated
		// against the parent but not attached, since the list attaches it itself.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_feature, parent, false);
		FeatureItem feature = getItem(position);
		((ImageView) row.findViewById(R.id.feature_icon)).setImageResource(feature.icon);
		((TextView) row.findViewById(R.id.feature_title)).setText(feature.title);
		((TextView) row.findViewById(R.id.feature_description)).setText(feature.description);
		return row;
	}
}
