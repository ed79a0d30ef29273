package cn.valririo.www.util;

import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;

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

    /**
     * The line's discount types from its discount details, as SellingManager.fromTicketItem takes them from a ticket
     * item: a manual gift marks the line as given away, a manual item discount gives its rate.
     */
    public static void applyDiscountFlags(Product product) {
        List<DiscountType> types = new ArrayList<>();
        if (product.getDiscountDetails() != null) {
            for (SdkDiscountDetail detail : product.getDiscountDetails()) {
                DiscountType type;
                try {
                    type = DiscountType.valueOf(detail.getDiscountType());
                } catch (RuntimeException e) {
                    continue;
                }
                types.add(type);
                if (type == DiscountType.ITEM_MANUAL_GIFT) {
                    product.setManualGift(true);
                } else if (type == DiscountType.ITEM_MANUAL_DISCOUNT) {
                    product.setManualDiscount(detail.getDiscountRate());
                }
            }
        }
        product.setDiscountTypes(types);
    }
}
