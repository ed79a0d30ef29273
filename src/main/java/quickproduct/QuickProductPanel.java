package quickproduct;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import app.db.NoBarcodeProductTable;
import cn.valririo.www.vo.SdkProduct;

/** The quick products (no-barcode products kept for the till) as a grid on the sale screen; a tap sells one. */
public class QuickProductPanel extends FrameLayout {

    protected QuickProductCallback callback;
    /** Product uids the user picked to show (null: all quick products). */
    protected List<String> selectedIds;
    private final List<SdkProduct> products = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public QuickProductPanel(Context context) {
        super(context);
    }

    public void setQuickProductInterface(QuickProductCallback callback) {
        this.callback = callback;
        setBackgroundColor(callback.getBackgroundColor());
    }

    /** Builds the grid and fills it. */
    public void load() {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(callback.getDisplayType() * 2);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> callback.onProductClick(products.get(position)));
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            callback.onMoreProducts(new ArrayList<>(products));
            return true;
        });
        removeAllViews();
        addView(grid, -1, -1);
        refresh();
    }

    /** Reads the quick products again (the picked ones only, when a pick was made). */
    public void refresh() {
        products.clear();
        for (SdkProduct product : NoBarcodeProductTable.getInstance().queryProducts(null, null)) {
            if (selectedIds == null || selectedIds.contains(String.valueOf(product.getUid()))) {
                products.add(product);
            }
        }
        if (adapter != null) {
            adapter.clear();
            for (SdkProduct product : products) {
                adapter.add(product.getName());
            }
        }
    }
}
