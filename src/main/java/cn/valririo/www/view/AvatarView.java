/*
 * Clips a Volley NetworkImageView's drawing to the largest circle that fits centred in the view,
 * so the image and anything under it show only inside that circle.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A network image cut to a circle (logos, avatars). */
public class AvatarView extends NetworkImageView {

    private final Path clip = new Path();

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side, e.g. 120×80 gives radius 40 centred at (60, 40);
        // rebuilt each draw so it follows size changes.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save/restore keep the clip to this view's drawing only.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
