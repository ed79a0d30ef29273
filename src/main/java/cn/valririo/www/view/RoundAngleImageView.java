/*
 * Clips a NetworkImageView's drawing to a rounded rectangle the size of the view. The corner
 * radius is fixed in pixels when the view is built, from a dp value that subclasses can choose.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A network image with rounded corners (radius 8dp). */
public class RoundAngleImageView extends NetworkImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    /**
     * In pixels: 8dp at density 3.0 gives 24px.
     */
    private final float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 8);
    }

    /**
     * Protected so subclasses can pass their own radius in dp.
     */
    protected RoundAngleImageView(Context context, AttributeSet attrs, int radiusDp) {
        super(context, attrs);
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw so the clip follows the current size.
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save/restore keep the clip from reaching later drawing on the canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
