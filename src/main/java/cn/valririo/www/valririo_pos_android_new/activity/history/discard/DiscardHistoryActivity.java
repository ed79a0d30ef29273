/*
 * Reads product-flow rows from ProductFlowDao (called with two null arguments) and turns each into
 * one text row of a plain ListView. Each row's product name is looked up by uid, one lookup per
 * row.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history.discard;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.ProductDao2;
import app.db.ProductFlowDao;
import cn.valririo.www.mo.SdkProductFlow;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkProduct;

/** The stock-out lines recorded on this till (discards among them): product and quantity. */
public class DiscardHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (SdkProductFlow flow : ProductFlowDao.getInstance().queryFlows(null, null)) {
            SdkProduct product = ProductDao2.getInstance().findByUid(flow.getProductUid());
            // A flow whose product is not found falls back to the raw product uid; toPlainString
            // shows a quantity such as 1E+1 as 10.
            rows.add((product == null ? String.valueOf(flow.getProductUid()) : product.getName()) + "  ×" + flow.getQty().toPlainString());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
