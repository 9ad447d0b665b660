/*
 * Draws a byte buffer of audio samples as a waveform spanning the whole view, one line segment
 * between each pair of neighbouring samples. Nothing is drawn until audioData is set, and the
 * point array grows only when too small, so it is reused between frames.
 */
package hearingaid.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melnevio.soundmagnifier.R;

public class VisualizerView extends View {

    public byte[] audioData = null;
    public float[] waveformPoints;
    public Rect bounds = new Rect();
    public Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attr) {
        super(context, attr);

        paint.setStrokeWidth(1.7f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.brandColor));

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (audioData == null) {
            return;
        }

        // Each segment takes four floats, x0, y0, x1, y1.
        if (waveformPoints == null || waveformPoints.length < audioData.length*4) {
            waveformPoints = new float[audioData.length*4];
        }

        bounds.set(0, 0, getWidth(), getHeight());

        // Build one line segment between each pair of consecutive samples.
        for (int i = 0; i < audioData.length - 1; i++) {
            waveformPoints[i * 4] = bounds.width() * i / (audioData.length - 1);
            // Adding 128 and casting back to byte treats samples as unsigned 8-bit centred on 128.
            // With height 200, a sample of 192 maps to 64, so y is 100 + 64 * 100 / 128 = 150.
            waveformPoints[i * 4 + 1]  = bounds.height() / 2 + ((byte) (audioData[i] + 128)) * (bounds.height() / 2) / 128;
            waveformPoints[i * 4 + 2] = bounds.width() * (i + 1) / (audioData.length - 1);
            waveformPoints[i * 4 + 3]  = bounds.height() / 2 + ((byte) (audioData[i + 1] + 128)) * (bounds.height() / 2) / 128;
        }

        // Draw the waveform
        canvas.drawLines(waveformPoints, paint);
    }
}
