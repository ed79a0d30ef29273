package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;

/**
 * The AI detect area of the sale screen: while detecting, the camera's recognised products are offered for the
 * cart. It keeps the products it has put into the cart, so a line deleted by hand is not detected in again.
 */
public class AiDetectView extends FrameLayout {

    public interface DetectListener {
        void onResult(boolean success);
    }

    /** When the cart was last emptied: detection results older than that are not added again. */
    public long lastClearTime;
    private MainActivity activity;
    private DetectListener detectListener;
    private DetectListener listener;
    private boolean detecting;
    private final List<Product> detectedProducts = new ArrayList<>();

    public AiDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MainActivity activity, AiDetectView view, DetectListener detectListener) {
        this.activity = activity;
        this.detectListener = detectListener;
        startDetect();
    }

    /** The page shown under the sale list hears the results too. */
    public void setListener(DetectListener listener) {
        this.listener = listener;
    }

    public void startDetect() {
        detecting = activity != null;
    }

    public void restartDetect() {
        detectedProducts.clear();
        startDetect();
    }

    /** A recognised product was put into the cart; the listeners hear whether one was found. */
    public void onDetected(Product product) {
        if (!detecting) {
            return;
        }
        if (product != null && !detectedProducts.contains(product)) {
            detectedProducts.add(product);
        }
        if (detectListener != null) {
            detectListener.onResult(product != null);
        }
        if (listener != null) {
            listener.onResult(product != null);
        }
    }

    public void removeProduct(Product product) {
        detectedProducts.remove(product);
    }

    public void release() {
        detecting = false;
        detectedProducts.clear();
        activity = null;
    }
}
