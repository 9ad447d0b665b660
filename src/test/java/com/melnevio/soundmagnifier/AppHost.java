/*
 * Asks the package manager for launcher entries of the app's own package and builds each activity
 * through Robolectric's setup. It then walks the decor view depth-first and prints one line per
 * visible widget that carries text, a checked state, a progress, a spinner selection or an image
 * with a description or click handler. A hidden view cuts off its whole subtree.
 */
package com.melnevio.soundmagnifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start in its host, Robolectric (README): launches every MAIN/LAUNCHER activity of the manifest through
 * the manifest's own intent and prints what each screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The loop below then does nothing, so this line is the only output.
        if (entries.isEmpty()) {
            System.out.println("no launcher yet");
        }
        for (ResolveInfo entry : entries) {
            // Copying the launcher intent keeps its action and category, so the activity gets the
            // intent a launcher would send.
            Intent intent = new Intent(launcher).setClassName(context, entry.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
            // setup drives the activity through create, start and resume, so the printed tree is
            // the one shown on screen.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + entry.activityInfo.name + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the children too, so nothing inside a hidden container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        String id = view.getId() == View.NO_ID ? "" : "#" + idName(view);
        // CompoundButton extends TextView, so it must be tested first or a switch would print
        // without its on/off state.
        if (view instanceof CompoundButton) {
            System.out.println(indent + name + id + " \"" + ((TextView) view).getText() + "\" " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + id + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + name + id + " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        } else if (view instanceof Spinner) {
            System.out.println(indent + name + id + " " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ImageView && (view.isClickable() || view.getContentDescription() != null)) {
            System.out.println(indent + name + id + (view.getContentDescription() != null ? " \"" + view.getContentDescription() + "\"" : ""));
        }
        // A spinner's children are its adapter's views, already summed up by the selected item
        // above.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed unchanged, so the output is flat rather than nested.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids set in code, such as small band numbers, have no resource entry; that lookup
            // throws, and the number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
