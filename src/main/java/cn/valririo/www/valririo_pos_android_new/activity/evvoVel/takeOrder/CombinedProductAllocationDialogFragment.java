/*
 * Splits a dish's quantity across joined tables by asking for one number per table. onCreateDialog
 * adds one numeric field per table, hinted with the table's name, in the same order as tables. OK
 * calls allocate, which reads each field by that shared index, builds the entries and the total,
 * and hands a copy of the product to the listener. Cancel, a total of zero or a missing listener
 * ends without a callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.leapad.valririo.checkout.vo.PropertyMergeData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * A dish ordered for joined tables: how many go to each table. The copy handed back carries the sum as its quantity
 * and one entry a table (tableUid, tableStatusUid, qty) as its combined-table info; tables given 0 are left out.
 */
public class CombinedProductAllocationDialogFragment extends BaseDialogFragment {

    public interface OnAllocatedListener {
        void onAllocated(Product allocatedProduct);
    }

    private Product product;
    private List<SdkRestaurantTable> tables;
    private OnAllocatedListener onAllocatedListener;

    public static CombinedProductAllocationDialogFragment newInstance(Product product, ArrayList<SdkRestaurantTable> tables) {
        CombinedProductAllocationDialogFragment fragment = new CombinedProductAllocationDialogFragment();
        fragment.product = product;
        fragment.tables = tables;
        return fragment;
    }

    public void setOnAllocatedListener(OnAllocatedListener onAllocatedListener) {
        this.onAllocatedListener = onAllocatedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        List<EditText> inputs = new ArrayList<>();
        for (SdkRestaurantTable table : tables) {
            EditText input = new EditText(requireContext());
            input.setHint(table.getTableFullName());
            // The field accepts decimals, so a table can take a fraction such as 0.5.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            layout.addView(input);
            inputs.add(input);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(product.getSdkProduct().getName())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> allocate(inputs))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void allocate(List<EditText> inputs) {
        BigDecimal total = BigDecimal.ZERO;
        PropertyMergeData info = new PropertyMergeData();
        for (int i = 0; i < tables.size(); i++) {
            BigDecimal qty = NumberUtil2.toBigDecimal(inputs.get(i).getText().toString());
            // A field that gives null, zero or a negative number skips its table, which then gets
            // no entry and adds nothing to the total.
            if (qty == null || qty.signum() <= 0) {
                continue;
            }
            SdkRestaurantTable table = tables.get(i);
            // A LinkedHashMap keeps the keys in the order they are put: tableUid, tableStatusUid,
            // qty.
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("tableUid", table.getUid());
            // A table without a status gets tableStatusUid 0.
            entry.put("tableStatusUid", table.getTableStatus() != null ? table.getTableStatus().getUid() : 0L);
            entry.put("qty", qty);
            info.getData().add(entry);
            // Example: tables A, B and C given 2, an empty field and 1.5 produce entries for A (2)
            // and C (1.5), with a total of 3.5.
            total = total.add(qty);
        }
        // Nothing is sent when every field was empty or zero, and the info built so far is
        // discarded.
        if (total.signum() <= 0 || onAllocatedListener == null) {
            return;
        }
        // The quantity and info are set on the copy returned by deepCopy, so the product passed to
        // newInstance keeps its own values.
        Product allocated = product.deepCopy();
        allocated.setQty(total);
        allocated.setPendingOrderItemCombinedTableInfo(info);
        onAllocatedListener.onAllocated(allocated);
    }
}
