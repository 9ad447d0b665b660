/*
 * Shows at most one of layout_options, layout_recorder and layout_settings, the one whose menu id
 * matches the picked item, and hides the rest. It works on any screen that has those three views.
 */
package app.magnifier.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnevio.soundmagnifier.R;

/** The bottom navigation of the free and premium screens: shows the tab picked, hides the others. */
public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final Activity activity;

    public NavigationItemListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        activity.findViewById(R.id.layout_options).setVisibility(id == R.id.options ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.layout_recorder).setVisibility(id == R.id.recorder ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.layout_settings).setVisibility(id == R.id.settings ? View.VISIBLE : View.GONE);
        // Returning true marks the item as selected; an id that matches none of the three hides
        // all three panels.
        return true;
    }
}
