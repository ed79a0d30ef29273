/*
 * Shows the store's colours or sizes from ColorSizeDao as a multi-choice dialog, with the ones
 * already chosen ticked. The activity sets no layout of its own, only this dialog. OK returns the
 * ticked entries, and cancelling finishes with no result set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkProductColorSize;
import dao.ColorSizeDao;

/**
 * Ticks the colours (extra TYPE 1) or sizes (TYPE 2) of a colour x size product among the store's; INTENT holds those
 * already chosen. OK returns RESULT_OK with TYPE and the ticked list as INTENT.
 */
public class ColorSizeSettingActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no TYPE extra the list shows type 1.
        int type = getIntent().getIntExtra("TYPE", 1);
        List<SdkProductColorSize> chosen = (List<SdkProductColorSize>) getIntent().getSerializableExtra("INTENT");
        // Only rows of the asked-for type are loaded, so the list and its ticks stay within one
        // kind.
        List<SdkProductColorSize> all = ColorSizeDao.getInstance().query("type=?", new String[]{String.valueOf(type)});
        String[] names = new String[all.size()];
        boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = all.get(i).getName();
            if (chosen != null) {
                for (SdkProductColorSize c : chosen) {
                    // A row is ticked when any chosen entry has the same non-null number. A chosen
                    // entry whose number is null ticks nothing.
                    checked[i] |= c.getNumber() != null && c.getNumber().equals(all.get(i).getNumber());
                }
            }
        }
        new AlertDialog.Builder(this).setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ArrayList<SdkProductColorSize> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(all.get(i));
                        }
                    }
                    // The list sent back holds the store's own objects from all, not the instances
                    // passed in through INTENT.
                    setResult(RESULT_OK, new Intent().putExtra("TYPE", type).putExtra("INTENT", picked));
                    finish();
                })
                .setOnCancelListener(dialog -> finish()).show();
    }
}
