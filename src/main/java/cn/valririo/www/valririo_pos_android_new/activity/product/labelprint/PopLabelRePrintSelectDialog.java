/*
 * Builds a multi-choice dialog over the items of an order passed in as a serialized argument, with
 * every item ticked at first. The checked array is shared by the list's click callback and the OK
 * button. Ticks update it, and OK walks it to collect the ticked items in their original order.
 * The result goes to the listener set with setOnConfirmListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Picks which lines of a web order get their labels printed again (all ticked at first); confirm hands the ticked lines on. */
public class PopLabelRePrintSelectDialog extends BaseDialogFragment {

    /**
     * Static holder so callers write PopLabelRePrintSelectDialog.Companion.newInstance(order).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * The order travels in the fragment arguments under the "order" key, which onCreateDialog
         * uses to read it back.
         */
        public PopLabelRePrintSelectDialog newInstance(ProductOrderAndItems order) {
            PopLabelRePrintSelectDialog dialog = new PopLabelRePrintSelectDialog();
            Bundle args = new Bundle();
            args.putSerializable("order", order);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(@NonNull ArrayList<Item> items);
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProductOrderAndItems order = (ProductOrderAndItems) requireArguments().getSerializable("order");
        List<Item> items = order.getOrderItems();
        // names and checked are indexed like items, so list position which maps to
        // items.get(which).
        String[] names = new String[items.size()];
        boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getProductName();
            checked[i] = true;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.reprint_label)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Built fresh on each press. With nothing ticked, the listener is still
                    // called, with an empty list.
                    ArrayList<Item> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(items.get(i));
                        }
                    }
                    // Without a listener, OK only closes the dialog.
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(picked);
                    }
                })
                .create();
    }
}
