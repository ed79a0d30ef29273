/*
 * Lists the rules the discount service reports as matchable for the promotion engine's current
 * context, named from the rule table. A tap stores the picked rule's uid as the sale's expected
 * rule and refreshes the sale.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.checkout.PromotionEngine;
import app.db.PromotionRuleDao;
import cn.leapad.valririo.checkout.discount.DiscountService;
import cn.leapad.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkPromotionRule;

/** The discount rules the cart could match: the one picked is the sale's expected rule, and the sale is worked out again. */
public class DiscountRulesSelectFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<ExpectedMatchedRuleItem> items = DiscountService.getInstance()
                .getEnableDiscountRules(PromotionEngine.getInstance().discountContext).getExpectedRuleItems();
        // uids and names are filled in step, so the tapped index picks the uid of the name shown.
        List<Long> uids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ExpectedMatchedRuleItem item : items) {
            List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query("uid=?", new String[]{String.valueOf(item.getPromotionRuleUid())});
            uids.add(item.getPromotionRuleUid());
            // A rule missing from the table is listed by its uid.
            names.add(rules.isEmpty() ? String.valueOf(item.getPromotionRuleUid()) : rules.get(0).getName());
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // The uid is stored as text; refreshSelling then reworks the sale with this
                    // rule as the expected one.
                    AppState.sellingManager.state.expectedRule = String.valueOf(uids.get(which));
                    AppState.sellingManager.refreshSelling();
                }).create();
    }
}
