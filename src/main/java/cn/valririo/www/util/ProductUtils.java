package cn.valririo.www.util;

import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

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

    /** A new line's tags: each required package (type above 2) that offers only one attribute has it chosen. */
    public static List<SdkProductAttribute> getDefaultTags(Product product) {
        List<SdkProductAttribute> tags = new ArrayList<>();
        SdkProduct sdkProduct = product.getSdkProduct();
        if (sdkProduct.getAttributePackages() == null || sdkProduct.getAttributes() == null) {
            return tags;
        }
        for (SyncProductAttributePackage attributePackage : sdkProduct.getAttributePackages()) {
            if (attributePackage.getPackageType() == null || attributePackage.getPackageType() <= 2 || attributePackage.getUid() == null) {
                continue;
            }
            List<SdkProductAttribute> offered = new ArrayList<>();
            for (SdkProductAttribute attribute : sdkProduct.getAttributes()) {
                if (attribute.getPackageUid() == attributePackage.getUid()) {
                    offered.add(attribute);
                }
            }
            if (offered.size() == 1) {
                tags.add(offered.get(0).deepCopy());
            }
        }
        return tags;
    }

    /** The categories above the option's, from the top one down (empty for a top category or an unknown parent). */
    public static List<SdkCategoryOption> getCategoryPath(SdkCategoryOption option) {
        List<SdkCategoryOption> path = new ArrayList<>();
        long parentUid = option.getSdkCategory() == null ? 0 : option.getSdkCategory().getParentUid();
        while (parentUid > 0 && path.size() < 16) {
            List<SdkCategoryOption> parents = app.db.CategoryOptionDao.getInstance().queryOptions("sdkCategoryUid=?", new String[]{String.valueOf(parentUid)});
            if (parents.isEmpty() || parents.get(0).getSdkCategory() == null) {
                break;
            }
            path.add(0, parents.get(0));
            parentUid = parents.get(0).getSdkCategory().getParentUid();
        }
        return path;
    }
}
