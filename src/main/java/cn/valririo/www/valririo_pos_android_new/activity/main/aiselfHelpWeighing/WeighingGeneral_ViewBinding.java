/*
 * Links WeighingGeneral's annotated fields to views found by id in the inflated layout, and wires
 * four clickable rows to its onClick. The constructor looks up each view as required, which fails
 * if an id is missing or has the wrong type, and it keeps each clickable row so unbind can detach
 * its listener later. unbind clears both the fields and the listeners, and a second call throws.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WeighingGeneral_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a repeated unbind is detected.
     */
    private WeighingGeneral target;

    /**
     * Kept only so unbind can remove this row's click listener.
     */
    private View weighingCodeView;

    private View scaleBarcodeView;

    private View weighingCountFormatView;

    private View symbolView;

    /**
     * Must run on the UI thread with the fragment's root view as source; each lookup fails at once
     * if the layout lacks the id.
     */
    @UiThread
    public WeighingGeneral_ViewBinding(final WeighingGeneral target, View source) {
        this.target = target;

        View view;
        // The string argument names the field, so a missing or wrongly typed view reports which
        // binding failed.
        target.editPriceCb = Utils.findRequiredViewAsType(source, R.id.edit_price_cb, "field 'editPriceCb'", CheckBox.class);
        target.cashierAutoLoginCb = Utils.findRequiredViewAsType(source, R.id.cashier_auto_login_cb, "field 'cashierAutoLoginCb'", CheckBox.class);
        target.voiceBroadcastGoodsCb = Utils.findRequiredViewAsType(source, R.id.voice_broadcast_goods_cb, "field 'voiceBroadcastGoodsCb'", CheckBox.class);
        target.keyboardClickSoundCb = Utils.findRequiredViewAsType(source, R.id.keyboard_click_sound_cb, "field 'keyboardClickSoundCb'", CheckBox.class);
        target.scanGunOutputRv = Utils.findRequiredViewAsType(source, R.id.scan_gun_output_rv, "field 'scanGunOutputRv'", RecyclerView.class);
        target.totalAmountPrintRoundingRv = Utils.findRequiredViewAsType(source, R.id.total_amount_print_rounding_rv, "field 'totalAmountPrintRoundingRv'", RecyclerView.class);
        target.weight_code_tv = Utils.findRequiredViewAsType(source, R.id.weight_code_tv, "field 'weight_code_tv'", TextView.class);
        target.scale_barcode_tv = Utils.findRequiredViewAsType(source, R.id.scale_barcode_tv, "field 'scale_barcode_tv'", TextView.class);
        target.weight_count_format_tv = Utils.findRequiredViewAsType(source, R.id.weight_count_format_tv, "field 'weight_count_format_tv'", TextView.class);
        target.show_total_amount_cb = Utils.findRequiredViewAsType(source, R.id.show_total_amount_cb, "field 'show_total_amount_cb'", CheckBox.class);
        target.total_amount_print_rounding_ll = Utils.findRequiredViewAsType(source, R.id.total_amount_print_rounding_ll, "field 'total_amount_print_rounding_ll'", LinearLayout.class);
        target.symbol_tv = Utils.findRequiredViewAsType(source, R.id.symbol_tv, "field 'symbol_tv'", TextView.class);
        // Each row is stored before its listener is set, because unbind needs the same reference
        // to clear it.
        view = Utils.findRequiredView(source, R.id.weighing_code_ll, "method 'onClick'");
        weighingCodeView = view;
        // DebouncingOnClickListener drops a rapid repeated click, so a double tap opens one dialog
        // rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.scale_barcode_ll, "method 'onClick'");
        scaleBarcodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.weighing_count_format_ll, "method 'onClick'");
        weighingCountFormatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.symbol_ll, "method 'onClick'");
        symbolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Undoes the constructor: nulls every bound field, then detaches and drops the four row
     * listeners.
     */
    @Override
    @CallSuper
    public void unbind() {
        WeighingGeneral target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the work starts, so a second unbind fails the null check above.
        this.target = null;

        target.editPriceCb = null;
        target.cashierAutoLoginCb = null;
        target.voiceBroadcastGoodsCb = null;
        target.keyboardClickSoundCb = null;
        target.scanGunOutputRv = null;
        target.totalAmountPrintRoundingRv = null;
        target.weight_code_tv = null;
        target.scale_barcode_tv = null;
        target.weight_count_format_tv = null;
        target.show_total_amount_cb = null;
        target.total_amount_print_rounding_ll = null;
        target.symbol_tv = null;

        // Removing the listener keeps the row from calling into the fragment after unbinding.
        weighingCodeView.setOnClickListener(null);
        weighingCodeView = null;
        scaleBarcodeView.setOnClickListener(null);
        scaleBarcodeView = null;
        weighingCountFormatView.setOnClickListener(null);
        weighingCountFormatView = null;
        symbolView.setOnClickListener(null);
        symbolView = null;
    }
}
