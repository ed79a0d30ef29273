/*
 * Builds the reprint buttons from the arguments newInstance stores: one button per type from 0 up
 * to lastType, each labelled from LABELS by index, so a button's type is its index. A tap
 * dismisses the dialog first and then reports the type to the listener; cancel only dismisses.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * What to print again for a past ticket: the receipt (0), the duplex copy (1, only when allowed),
 * the invoice (2), the refund again (3) or the kitchen tickets (4). Types above lastType are not offered.
 */
public class PopReceiptRePrintSelectNew extends BaseDialogFragment {

    public interface OnSelectListener {
        void onSelect(int type);
    }

    /**
     * Indexed by type: this order must match the type numbers the listener receives.
     */
    private static final int[] LABELS = {R.string.reprint_receipt, R.string.reprint_duplex,
            R.string.reprint_invoice, R.string.reprint_re_refund, R.string.kitchen_receipt_reprint};

    /**
     * Held only in this field, not in the arguments; with none set, a tap only closes the dialog.
     */
    private OnSelectListener onSelectListener;

    public static PopReceiptRePrintSelectNew newInstance(boolean showDuplex, int lastType) {
        PopReceiptRePrintSelectNew popup = new PopReceiptRePrintSelectNew();
        Bundle args = new Bundle();
        args.putBoolean("showDuplex", showDuplex);
        args.putInt("lastType", lastType);
        popup.setArguments(args);
        return popup;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pop_receipt_reprint_select_new, container, false);
        LinearLayout typeLl = root.findViewById(R.id.type_ll);
        boolean showDuplex = requireArguments().getBoolean("showDuplex");
        // Capped at the last label so a larger lastType never indexes past LABELS. For example,
        // lastType 9 offers types 0 to 4, and lastType 2 offers 0 to 2 (only 0 and 2 without
        // duplex); a negative lastType offers none.
        int lastType = Math.min(requireArguments().getInt("lastType"), LABELS.length - 1);
        for (int type = 0; type <= lastType; type++) {
            if (type == 1 && !showDuplex) {
                continue;
            }
            Button button = (Button) inflater.inflate(R.layout.pop_receipt_reprint_select_item, typeLl, false);
            button.setText(LABELS[type]);
            final int selected = type;
            button.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(selected);
                }
            });
            typeLl.addView(button);
        }
        root.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }
}
