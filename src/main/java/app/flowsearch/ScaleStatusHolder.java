package app.flowsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;

/**
 * The stock-flow basket of the sale screen (check, flow-in, flow-out, flow-request, discard, labels): a row a
 * line with its name and barcode, its quantity and price. A long press on a row asks the listener to delete it.
 */
public class ScaleStatusHolder extends BaseAdapter {

    private final Context context;
    private final List<Product> products;
    private SaleItemListener listener;

    public ScaleStatusHolder(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    public void setListener(SaleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Product product = products.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(product.getSdkProduct().getName() + "  " + product.getSdkProduct().getBarcode());
        ((TextView) view.findViewById(android.R.id.text2)).setText(NumberUtil2.formatNumber(product.getQty()) + " × "
                + NumberUtil2.format(product.getSdkProduct().getSellPrice()));
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemDel(position);
            }
            return listener != null;
        });
        return view;
    }
}
