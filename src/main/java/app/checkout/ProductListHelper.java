package app.checkout;

import cn.valririo.www.mo.Product;

import java.util.List;

/**
 * Carries the scene-marketing rules matched on the sale's lines over to another list of the same
 * products (matched by product uid), or clears them.
 */
public class ProductListHelper {

    public static void applyProductList(List<Product> goodsList, List<Product> saleItems) {
        for (Product goods : goodsList) {
            Product match = null;
            if (saleItems != null && goods.getSdkProduct() != null) {
                for (Product item : saleItems) {
                    if (item.getSdkProduct() != null && item.getSdkProduct().getUid() == goods.getSdkProduct().getUid()) {
                        match = item;
                        break;
                    }
                }
            }
            goods.setMatchSceneMarketingRuleList(match == null ? null : match.getMatchSceneMarketingRuleList());
        }
    }

    public static void clearRules(List<Product> goodsList) {
        if (goodsList == null) {
            return;
        }
        for (Product goods : goodsList) {
            goods.setMatchSceneMarketingRuleList(null);
        }
    }
}
