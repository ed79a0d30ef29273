/*
 * Builds its view in code: an info line, a points field filled in with addPointMoney, and OK and
 * Cancel buttons. The setters must be called before the view is created, because onCreateView
 * reads these fields. Both buttons call the listener without a null check, so a listener is
 * required. OK clamps the typed points and reports them through onExchange; Cancel reports
 * onCancel. Both then remove the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * Points paid as money: the member's usable points and the money they are worth are shown; the
 * cashier enters how many points to use (at most the usable ones).
 */
public class PopPointExMoneyFragment extends BaseFragment {

    public interface Listener {
        void onCancel();

        /** forceUpdate: the cashier chose the points (not an automatic exchange). */
        void onExchange(boolean forceUpdate, float points);
    }

    private float remainAmount;
    /**
     * Shown as money on the info line, after the usable points.
     */
    private BigDecimal spareMoney;
    /**
     * Serves as both the displayed points and the upper limit in exchange. When null, the limit is
     * zero.
     */
    private BigDecimal addPointMoney;
    private BigDecimal abandonPoint;
    private boolean allowSpareOverConsumeMoney;
    private Listener listener;

    /**
     * remainAmount is set directly on the instance, not stored in the arguments.
     */
    public static PopPointExMoneyFragment newInstance(float remainAmount) {
        PopPointExMoneyFragment fragment = new PopPointExMoneyFragment();
        fragment.remainAmount = remainAmount;
        return fragment;
    }

    public void setSpareMoney(BigDecimal spareMoney) {
        this.spareMoney = spareMoney;
    }

    public void setAddPointMoney(BigDecimal addPointMoney) {
        this.addPointMoney = addPointMoney;
    }

    public void setAbandonPoint(BigDecimal abandonPoint) {
        this.abandonPoint = abandonPoint;
    }

    public void setAllowSpareOverConsumeMoney(boolean allowSpareOverConsumeMoney) {
        this.allowSpareOverConsumeMoney = allowSpareOverConsumeMoney;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(inflater.getContext());
        // The points are formatted as a number and the spare money as an amount, joined by " / ".
        info.setText(NumberUtil2.formatNumber(addPointMoney) + " / " + NumberUtil2.formatAmount(spareMoney));
        EditText pointEt = new EditText(inflater.getContext());
        // Without the signed flag the keyboard offers no minus key. exchange clamps negative
        // values anyway.
        pointEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        pointEt.setText(NumberUtil2.formatNumber(addPointMoney));
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(android.R.string.ok);
        // The typed text is converted to BigDecimal. A null result counts as zero points in
        // exchange.
        okBtn.setOnClickListener(v -> exchange(NumberUtil2.toBigDecimal(pointEt.getText().toString())));
        Button cancelBtn = new Button(inflater.getContext());
        cancelBtn.setText(android.R.string.cancel);
        cancelBtn.setOnClickListener(v -> {
            // The listener hears the cancel before the fragment is removed.
            listener.onCancel();
            close();
        });
        layout.addView(info);
        layout.addView(pointEt);
        layout.addView(okBtn);
        layout.addView(cancelBtn);
        rootView = layout;
        return layout;
    }

    /** The points asked, capped at the usable points (the whole usable amount when over). */
    void exchange(BigDecimal points) {
        BigDecimal usable = addPointMoney == null ? BigDecimal.ZERO : addPointMoney;
        // Clamped into the range from zero to usable. With 120 usable points, 150 becomes 120, -5
        // becomes 0, and 80 stays 80.
        BigDecimal used = points == null ? BigDecimal.ZERO : points.max(BigDecimal.ZERO).min(usable);
        // forceUpdate is always true here, because the points come from the cashier's input.
        listener.onExchange(true, used.floatValue());
        close();
    }

    private void close() {
        // A detached fragment has no manager, so the removal is skipped.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
