package app.magnifier.ui;

import com.melnevio.soundmagnifier.FreemiumActivity;

import b.b.a.c.a.e.ReviewTask;

/** When the store hands over the review info, it launches the in-app review flow. */
public class ReviewInfoListener implements ReviewTask.Listener {
    public final FreemiumActivity activity;

    public ReviewInfoListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ReviewTask task) {
        // The flow launches only when b() is true. Otherwise nothing happens and nothing retries.
        if (task.b()) {
            activity.reviewManager.a(activity, task.c());
        }
    }
}
