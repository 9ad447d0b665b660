package ui.components;

import c.b.a.c.a.e.n;
import c.b.a.c.a.e.o;

import hearingaid.app.PremiumActivity;

/**
 * When the review request is granted, shows the in-app review; a failed request shows nothing.
 */
public class ReviewRequestListener implements n
{
	public final PremiumActivity activity;

	public ReviewRequestListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(o task)
	{
		if (task.b())
			activity.reviewManager.a(activity, task.c());
	}
}
