/*
 * Lists the mark numbers of the app-wide hung receipts, in the order of a copied list, so a tapped
 * row maps back to its receipt. The pick replaces the selling manager's hangReceipts with a
 * one-element list holding it, and the opener restores the sale from there.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The orders still hung after a table's sale: the one picked becomes the sale's hang receipt (result OK) to restore. */
public class HangTableGetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<HangReceipt> receipts = new ArrayList<>(AppState.hangReceipts);
        List<String> marks = new ArrayList<>();
        for (HangReceipt receipt : receipts) {
            marks.add(receipt.getMarkNO());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, marks));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A fresh list, so receipts picked earlier never stay beside this one.
            AppState.sellingManager.hangReceipts = new ArrayList<>();
            AppState.sellingManager.hangReceipts.add(receipts.get(position));
            setResult(Activity.RESULT_OK);
            finish();
        });
        setContentView(listView);
    }
}
