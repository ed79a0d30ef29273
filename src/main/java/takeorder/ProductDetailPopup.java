/*
 * Turns TakeOrderHelper's detail map into one text line per entry and shows the lines in a list
 * popup anchored to the given view; a new popup is built on every show.
 */
package takeorder;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.valririo.www.util.NumberUtil2;

/** The ordering screen's detail list: each dish of the order with its quantity, in a popup under the button. */
public class ProductDetailPopup {
    private final Activity activity;

    public ProductDetailPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> entry : TakeOrderHelper.getDetailMap().entrySet()) {
            // Each line is the map key, then "x" and the formatted quantity, in the map's
            // iteration order.
            lines.add(entry.getKey() + " x" + NumberUtil2.formatQty(entry.getValue()));
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lines));
        popup.setAnchorView(anchor);
        popup.show();
    }
}
