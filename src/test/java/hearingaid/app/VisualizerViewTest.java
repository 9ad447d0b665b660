/*
 * Checks the points VisualizerView passes to drawLines for three samples on a 200 by 256 view,
 * capturing them with a Canvas subclass and comparing them exactly.
 */
package hearingaid.app;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {

    @Test
    public void drawsOneSegmentBetweenEachPairOfSamples() {
        VisualizerView view = new VisualizerView(Robolectric.buildActivity(android.app.Activity.class).get(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        // Layout gives the view its width and height, and the x and y values in the expected
        // points scale with these.
        view.layout(0, 0, 200, 256);
        // 0x80 is the vertical middle, 0x00 the top edge, 0xFF the bottom edge
        view.audioData = new byte[]{(byte) 0x80, 0x00, (byte) 0xFF};
        float[][] drawn = new float[1][];
        view.draw(new Canvas() {
            @Override
            public void drawLines(float[] points, Paint paint) {
                // The points are copied, so the check sees them as passed even if the view reuses
                // the array.
                drawn[0] = points.clone();
            }
        });
        // Samples sit at x 0, 100 and 200 (the width times the index, over two gaps), and y equals
        // the unsigned byte, so 0x80 gives 128. Twelve floats hold four per sample, so the last
        // four stay zero.
        assertArrayEquals(new float[]{0, 128, 100, 0, 100, 0, 200, 255, 0, 0, 0, 0}, drawn[0], 0f);
    }
}
