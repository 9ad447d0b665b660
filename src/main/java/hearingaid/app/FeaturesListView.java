package hearingaid.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures itself to the full height of its items.
 */
public class FeaturesListView extends ListView {

    public FeaturesListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = 0x1FFFFFFF;
        // Passing AT_MOST with a very large size makes the list take the full height of all its
        // items instead of scrolling. The height the parent asked for is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
    }
}
