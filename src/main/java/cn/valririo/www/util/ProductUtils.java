package cn.valririo.www.util;

import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageView;

import java.math.BigDecimal;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.ShoppingCard;

/** Helpers of the product screens. */
public class ProductUtils {

    /** Longest product name the server accepts. */
    private static final int MAX_NAME_LENGTH = 100;

    public static void setImageTint(ImageView view, int color) {
        view.setImageTintList(ColorStateList.valueOf(color));
    }

    /** A product name is given, not only blanks, and at most MAX_NAME_LENGTH characters. */
    public static boolean isNameValid(EditText nameEt) {
        String name = nameEt.getText() == null ? "" : nameEt.getText().toString().trim();
        return !name.isEmpty() && name.length() <= MAX_NAME_LENGTH;
    }

    /** What the shopping cards of a worked-out sale take of it: the sum of their real use amounts. */
    public static BigDecimal equivalentShoppingCardMoney(DiscountResult result) {
        BigDecimal sum = BigDecimal.ZERO;
        if (result == null || result.getShoppingCardUseMoney() == null) {
            return sum;
        }
        for (ShoppingCard card : result.getShoppingCardUseMoney()) {
            if (card.getRealUseAmount() != null) {
                sum = sum.add(card.getRealUseAmount());
            }
        }
        return sum;
    }

    /** The product selection a card rule carries as JSON, or null (no limit). */
    public static cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule toSelectionRule(String json) {
        return json == null || json.isEmpty() ? null
                : JsonUtil.fromJson(json, cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule.class);
    }

    /** The member's shopping cards as costs to choose from, nothing used yet. */
    public static java.util.ArrayList<cn.valririo.www.vo.ShoppingCardCost> toShoppingCardCosts(java.util.List<cn.valririo.www.vo.SdkShoppingCard> cards) {
        java.util.ArrayList<cn.valririo.www.vo.ShoppingCardCost> costs = new java.util.ArrayList<>();
        for (cn.valririo.www.vo.SdkShoppingCard card : cards) {
            cn.valririo.www.vo.ShoppingCardCost cost = new cn.valririo.www.vo.ShoppingCardCost();
            cost.setUid(card.getUid());
            cost.setName(card.getName());
            cost.setBalance(card.getBalance());
            cost.setAmount(BigDecimal.ZERO);
            cost.setShoppingCardRuleUid(card.getShoppingCardRuleUid());
            cost.setProductSelectionRule(card.getProductSelectionRule());
            costs.add(cost);
        }
        return costs;
    }
}
