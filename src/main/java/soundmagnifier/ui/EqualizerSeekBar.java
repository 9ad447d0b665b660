/*
 * A SeekBar turned a quarter turn. Measuring and size changes swap width and height, drawing
 * rotates the canvas, and a touch turns the finger's vertical position into progress.
 */
package soundmagnifier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical SeekBar for one equalizer band: the bottom is the lowest level, the top the highest.
 */
public class EqualizerSeekBar extends SeekBar
{
	public EqualizerSeekBar(Context context)
	{
		super(context);
	}

	public EqualizerSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The parent is given the swapped size, so it lays out its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.rotate(-90);
		// Rotating by -90 degrees moves the drawing above the view; shifting by the height brings
		// it back inside.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || getHeight() == 0)
			return false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Y grows downward, so the top maps to max: with max 100 and height 400, a touch
				// at y 100 gives 100 - 25 = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}
		return true;
	}
}
