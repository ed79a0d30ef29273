/*
 * Lists StockCost entries in a RecyclerView whose rows are built in code. setData replaces the
 * list and redraws it, and each bind looks the material up by uid in ProductDao2 to show its name
 * beside its quantity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.bouquet.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.ProductDao2;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StockCost;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock materials one bouquet uses: each row shows the material's name and its quantity per
 * bouquet.
 */
public class BouquetMakingStockCostAdapter extends RecyclerView.Adapter<BouquetMakingStockCostAdapter.ViewHolder> {
    /**
     * The adapter's own list; setData refills it rather than keeping the caller's list.
     */
    private final List<StockCost> stockCosts = new ArrayList<>();

    public void setData(List<StockCost> data) {
        stockCosts.clear();
        // A null list shows as empty.
        if (data != null) {
            stockCosts.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockCost stockCost = stockCosts.get(position);
        // One database lookup runs for every bound row, including rows rebound while scrolling.
        SdkProduct product = ProductDao2.getInstance().findOne("uid=?",
                new String[]{String.valueOf(stockCost.getProductUid())});
        // When no product has that uid, the raw uid is shown in place of a name.
        holder.nameTv.setText(product == null ? String.valueOf(stockCost.getProductUid()) : product.getName());
        holder.qtyTv.setText("x" + NumberUtil2.formatQuantity(stockCost.getProductUnitQuantity()));
    }

    @Override
    public int getItemCount() {
        return stockCosts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView qtyTv;

        ViewHolder(LinearLayout row) {
            super(row);
            nameTv = new TextView(row.getContext());
            qtyTv = new TextView(row.getContext());
            // Width 0 with weight 1 lets the name take all the width the quantity leaves, while
            // the quantity just wraps its text.
            row.addView(nameTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(qtyTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
