/*
 * Builds a checkable list of tables from AppState.restaurantTables and returns the checked ones
 * when OK is pressed. onCreate reads the fixed status uid and the earlier choice from the Intent
 * and keeps in tables only the tables that can be joined. It then builds the ListView and the OK
 * button in code. A list row's index equals its index in tables, and isFixed, the click handler
 * and confirm all rely on that. confirm collects the checked tables and their people counts, sets
 * RESULT_OK and finishes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.tableSelect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * Picks the tables to join to the one being ordered (its status is "fixed_table_status_uid" and stays picked): the
 * free tables and the fixed one, with "selected_table_uids" ticked. The result (RESULT_OK) holds the tables picked
 * ("selected_combined_tables") and each one's people count ("selected_combined_table_people").
 */
public class EvvoVelCombinedTableSelectActivity extends BaseActivity {
    private final List<SdkRestaurantTable> tables = new ArrayList<>();
    private ListView listView;
    private long fixedTableStatusUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is 0 when the extra is missing, and isFixed then matches only a status whose
        // uid is 0.
        fixedTableStatusUid = getIntent().getLongExtra("fixed_table_status_uid", 0L);
        long[] selectedUids = getIntent().getLongArrayExtra("selected_table_uids");
        List<String> names = new ArrayList<>();
        for (SdkRestaurantTable table : AppState.restaurantTables) {
            TableStatus status = table.getTableStatus();
            // A table is kept when it has no status, holds the fixed status, or has no pending
            // order (a pending order uid of 0 or less). A table busy with another order is left
            // out.
            if (status == null || status.getUid() == fixedTableStatusUid || status.getPendingOrderUid() <= 0) {
                tables.add(table);
                names.add(table.getTableFullName());
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < tables.size(); i++) {
            // The fixed table is ticked even if the earlier choice left it out. A null
            // selected_table_uids array ticks only the fixed table.
            listView.setItemChecked(i, isFixed(tables.get(i)) || contains(selectedUids, tables.get(i).getUid()));
        }
        // In multiple-choice mode the row's check has already been toggled when this runs.
        // Checking the fixed row again undoes an untick, so it stays chosen.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isFixed(tables.get(position))) {
                listView.setItemChecked(position, true);
            }
        });
        // A height of 0 with weight 1 lets the list fill the space above the OK button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> confirm());
        layout.addView(confirm);
        setContentView(layout);
    }

    private boolean isFixed(SdkRestaurantTable table) {
        return table.getTableStatus() != null && table.getTableStatus().getUid() == fixedTableStatusUid;
    }

    private static boolean contains(long[] uids, long uid) {
        if (uids != null) {
            for (long each : uids) {
                if (each == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private void confirm() {
        ArrayList<SdkRestaurantTable> selected = new ArrayList<>();
        HashMap<Long, Integer> people = new HashMap<>();
        for (int i = 0; i < tables.size(); i++) {
            if (listView.isItemChecked(i)) {
                SdkRestaurantTable table = tables.get(i);
                selected.add(table);
                // A table without a status counts as 0 people. Counts are keyed by table uid, so a
                // repeated uid keeps the last count.
                people.put(table.getUid(), table.getTableStatus() != null ? table.getTableStatus().getPeopleCount() : 0);
            }
        }
        Intent data = new Intent();
        data.putExtra("selected_combined_tables", selected);
        data.putExtra("selected_combined_table_people", people);
        setResult(RESULT_OK, data);
        finish();
    }
}
