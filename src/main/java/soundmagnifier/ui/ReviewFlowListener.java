package soundmagnifier.ui;

import c.b.a.c.a.e.n;
import c.b.a.c.a.e.o;

import hearingaid.app.FreemiumActivity;

/**
 * When the review request is granted, shows the in-app review; a failed request shows nothing.
 */
public class ReviewFlowListener implements n
{
	public final FreemiumActivity activity;

	public ReviewFlowListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(o task)
	{
		// When task.b() is false, nothing is shown and the request is not made again.
		if (task.b())
			activity.reviewManager.a(activity, task.c());
	}
}
