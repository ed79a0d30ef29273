package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/** A network image with rounded corners (radius 12dp), for large pictures. */
public class RoundAngleImageView2 extends RoundAngleImageView {

    public RoundAngleImageView2(Context context) {
        this(context, null);
    }

    public RoundAngleImageView2(Context context, AttributeSet attrs) {
        super(context, attrs, 12);
    }
}
