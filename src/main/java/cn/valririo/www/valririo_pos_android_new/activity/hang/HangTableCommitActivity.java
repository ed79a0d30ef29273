/*
 * Reads the web order from the intent. When the app-wide table list is empty, the order is hung at
 * once; otherwise the table names are listed and the screen waits for a tap. commit is the single
 * exit: it names the order after the table picked, hands it to HangOrderHelper, reports RESULT_OK
 * and closes, so the opener sees OK only after a hang.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.belrero.HangOrderHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Hangs a web order ("orderEntity") to the table picked (straight away when the store has no tables); result OK once hung. */
public class HangTableCommitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProductOrderAndItems order = (ProductOrderAndItems) getIntent().getSerializableExtra("orderEntity");
        // A copy of the shared table list, so the positions in names and the tapped position keep
        // pointing at the same snapshot even if the shared list changes while the screen is open.
        List<SdkRestaurantTable> tables = new ArrayList<>(AppState.restaurantTables);
        if (tables.isEmpty()) {
            commit(order, null);
            return;
        }
        List<String> names = new ArrayList<>();
        for (SdkRestaurantTable table : tables) {
            names.add(table.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> commit(order, tables.get(position)));
        setContentView(listView);
    }

    private void commit(ProductOrderAndItems order, SdkRestaurantTable table) {
        if (table != null) {
            order.setRestaurantTableName(table.getName());
        }
        HangOrderHelper.hangOrder(order);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
