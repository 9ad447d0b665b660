/*
 * Fills the upgrade sheet's list view from a fixed list of FeatureItem objects. The count, item
 * and id come straight from the list and its positions, and getView fills one row's title and
 * subtitle text views. A row handed back for reuse is refilled instead of inflated again.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnevio.soundmagnifier.R;

import common.FeatureItem;

import hearingaid.app.MainActivity;

import java.util.List;

/**
 * The upgrade sheet's list of premium features: a title and its explanation per row.
 */
public class FeatureListAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final List<FeatureItem> features;

    public FeatureListAdapter(MainActivity activity, List<FeatureItem> features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public Object getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both text views, so only a null convertView inflates a new
        // row; false leaves attaching it to the parent to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.row_feature, parent, false);
        ((TextView) row.findViewById(R.id.textview_feature_title)).setText(features.get(position).title);
        ((TextView) row.findViewById(R.id.textview_feature_subtitle)).setText(features.get(position).subtitle);
        return row;
    }
}
