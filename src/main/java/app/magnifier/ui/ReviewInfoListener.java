package app.magnifier.ui;

import com.melnevio.soundmagnifier.FreemiumActivity;

import b.b.a.c.a.e.ReviewTask;

/** When the store hands over the review info, it launches the in-app review flow. */
public class UpdateInfoListener implements ReviewTask.Listener {
    public final FreemiumActivity activity;

    public UpdateInfoListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ReviewTask task) {
        if (task.b()) {
            activity.updateManager.a(activity, task.c());
        }
    }
}
