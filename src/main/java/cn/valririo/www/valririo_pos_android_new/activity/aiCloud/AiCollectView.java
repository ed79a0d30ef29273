package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The AI collect area of the sale screen: the camera takes pictures of the products sold, for learning. */
public class AiCollectView extends FrameLayout {

    private BaseActivity activity;
    private boolean collecting;

    public AiCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(BaseActivity activity, AiCollectView view) {
        this.activity = activity;
        collecting = true;
    }

    public void resume() {
        collecting = activity != null;
    }

    public void release() {
        collecting = false;
        activity = null;
    }
}
