package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The AI multi-collect area of the sale screen: one shot takes pictures of several products for learning. */
public class AiMultiCollectView extends FrameLayout {

    public interface OnShootListener {
        void onShootSuccess();
    }

    private BaseActivity activity;
    private OnShootListener listener;
    private boolean started;

    public AiMultiCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(BaseActivity activity, AiMultiCollectView view, OnShootListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        started = activity != null;
    }

    /** A shot was taken: the listener hears it. */
    public void onShot() {
        if (started && listener != null) {
            listener.onShootSuccess();
        }
    }

    public void release() {
        started = false;
        activity = null;
        listener = null;
    }
}
