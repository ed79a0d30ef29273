package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.NumberUtil2;

/**
 * The scale bar of the sale screen: the weight the scale reports, with tare and zero sent to the scale. It hears
 * the scale from the time it is given its activity until it is released.
 */
public class WeightModuleLayout extends LinearLayout {

    private final TextView weightTv;
    private final TextView funTv;
    private MainActivity activity;
    private BigDecimal weight = BigDecimal.ZERO;

    public WeightModuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        weightTv = new TextView(context);
        funTv = new TextView(context);
        addView(weightTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(funTv);
        resetWeight();
    }

    public void setActivity(MainActivity activity) {
        if (this.activity == null) {
            BusProvider.getInstance().register(this);
        }
        this.activity = activity;
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent event) {
        if (event.getWeight() != null) {
            weight = event.getWeight();
            weightTv.setText(NumberUtil2.formatDecimal(weight, "0", 3, true));
        }
    }

    /** Shows or hides the bar while the layout stays. */
    public void setWeightBarVisibility(int visibility) {
        weightTv.setVisibility(visibility);
        funTv.setVisibility(visibility);
    }

    /** The scale key last used (0: none, 1: tare, 2: zero), shown beside the weight. */
    public void setScaleFun(int fun) {
        funTv.setText(fun == 1 ? "T" : fun == 2 ? "0" : "");
    }

    public void resetWeight() {
        weight = BigDecimal.ZERO;
        weightTv.setText(NumberUtil2.formatDecimal(weight, "0", 3, true));
        setScaleFun(0);
    }

    /** Zero: the scale takes what lies on it as nothing. */
    public void clear() {
        if (AppState.currentScale != null && AppState.currentScale.zero()) {
            setScaleFun(2);
        }
    }

    /** Tare: the scale takes what lies on it as the container. */
    public void tare() {
        if (AppState.currentScale != null && AppState.currentScale.tare()) {
            setScaleFun(1);
        }
    }

    public void release() {
        if (activity != null) {
            BusProvider.getInstance().unregister(this);
            activity = null;
        }
    }
}
