/*
 * Shows a multi-choice dialog of every category from CategoryRepository and pre-checks those in
 * the stored sell-category list while a scope is active. On OK the checked categories are saved
 * through AppSettings2, AppConfig.sellScopeType becomes 1 or null, and the inherited callback
 * hears onConfirm(null). Cancel changes nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.CategoryRepository;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * Picks the categories this till sells (sell scope 1); none picked sells every product (no scope).
 * The choice is stored in the settings and in AppConfig.sellScopeType.
 */
public class PopupProductSellScopeSelector extends BaseDialogFragment {

    public static PopupProductSellScopeSelector newInstance() {
        return new PopupProductSellScopeSelector();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<SdkCategoryOption> options = CategoryRepository.getInstance().queryAll(true, true);
        List<SdkCategoryOption> selling = AppSettings2.getSellCategoryList();
        String[] names = new String[options.size()];
        boolean[] checked = new boolean[options.size()];
        for (int i = 0; i < options.size(); i++) {
            // A category option without its category record is labelled by its uid instead of a
            // name.
            names[i] = options.get(i).getSdkCategory() == null ? String.valueOf(options.get(i).getCategoryUid())
                    : options.get(i).getSdkCategory().getName();
            for (SdkCategoryOption option : selling) {
                // With no scope set (sellScopeType null) nothing is pre-checked, even if a stored
                // list remains.
                checked[i] |= AppConfig.sellScopeType != null && option.getCategoryUid() == options.get(i).getCategoryUid();
            }
        }
        // The click listener writes into checked and the OK handler reads it back, so that array
        // holds the dialog's whole selection state.
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<SdkCategoryOption> chosen = new ArrayList<>();
                    for (int i = 0; i < options.size(); i++) {
                        if (checked[i]) {
                            chosen.add(options.get(i));
                        }
                    }
                    // Example: checking two categories stores scope 1 with those two; checking
                    // none stores a null scope and an empty list, so every product sells.
                    AppConfig.sellScopeType = chosen.isEmpty() ? null : 1;
                    AppSettings2.setProductSellScopeType(AppConfig.sellScopeType);
                    AppSettings2.setSellCategoryList(chosen);
                    if (callback != null) {
                        callback.onConfirm(null);
                    }
                })
                .create();
    }
}
