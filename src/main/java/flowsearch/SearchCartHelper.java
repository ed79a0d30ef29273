/*
 * Adapts a caller's list of counted products to a list view. Each Product becomes one row, in a
 * reused or newly inflated row layout, showing the product's name and its quantity without
 * trailing zeros.
 */
package flowsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The stock-take basket on the sale search screen: one row a line, product name and counted quantity. */
public class SearchCartHelper extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference rather than copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private final List<Product> products;

    public SearchCartHelper(Context context, List<Product> products) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks for no item.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when lines are added or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is inflated only once, and both text views are set on every call, so
            // no old text is left showing.
            convertView = inflater.inflate(R.layout.adapter_search_label_print_product, parent, false);
        }
        Product product = products.get(position);
        ((TextView) convertView.findViewById(R.id.plu_name_tv)).setText(product.getSdkProduct().getName());
        ((TextView) convertView.findViewById(R.id.print_num_tv)).setText(product.getQty().stripTrailingZeros().toPlainString());
        return convertView;
    }
}
