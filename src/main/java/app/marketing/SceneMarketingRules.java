/*
 * Moves a product's scene-marketing rules between the list form on Product and the JSON string on
 * ApProduct, and prepares a product list against the current sale. A null list is written as "[]".
 * "[]", an empty string or bad JSON are read back as null, so an empty or missing list round-trips
 * to null. prepareProducts applies the items of AppState's selling state when one exists, and
 * otherwise falls back to clearRules.
 */
package app.marketing;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;

import app.checkout.ProductListHelper;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.valririo.www.mo.ApProduct;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 情景營銷規則 helper。
 * <p>
 * 在 {@link ApProduct#getSceneMarketingRule()} / {@link ApProduct#setSceneMarketingRule}
 * (JSON 字串) 與 {@link Product#getMatchSceneMarketingRuleList()}
 * (List&lt;MatchSceneMarketingRule&gt;) 之間互轉。
 */
public final class SceneMarketingRules {

    /**
     * 清單非空且銷售狀態存在時，將目前狀態的項目套用到清單；否則呼叫 {@link #clearRules(List)}。
     */
    public static void prepareProducts(List<Product> goodsList) {
        // A null or empty list, a missing selling manager or a missing state all fall through to
        // clearRules, which receives the list as given, null included.
        if (goodsList != null && !goodsList.isEmpty()) {
            SellingManager sellingManager = AppState.sellingManager;
            if (sellingManager != null) {
                SellingData state = sellingManager.state;
                if (state != null) {
                    // Returns right after applying, so the clearRules fallback does not run.
                    ProductListHelper.applyProductList(goodsList, state.items);
                    return;
                }
            }
        }
        clearRules(goodsList);
    }

    /**
     * 把單一商品的情景營銷規則打包成 JSON 字串；無規則時返回 "[]"。
     */
    public static String toRulesJson(Product product) {
        // An empty list also serializes to "[]", which parseSceneRules later reads back as null.
        if (product != null && product.getMatchSceneMarketingRuleList() != null) {
            return JsonUtil.gson().toJson(product.getMatchSceneMarketingRuleList());
        }
        return "[]";
    }

    /**
     * 從 ApProduct 複製情景營銷規則到 Product。
     */
    public static void copyRulesFromAp(ApProduct ap, Product product) {
        if (ap == null || product == null) {
            return;
        }

        String rulesJson = ap.getSceneMarketingRule();
        // The product's list is overwritten even when parsing yields null, so no earlier rules
        // survive a copy.
        product.setMatchSceneMarketingRuleList(parseSceneRules(rulesJson));
    }

    /**
     * 交由 {@link ProductListHelper#clearRules(List)} 處理商品清單。
     */
    public static void clearRules(List<Product> goodsList) {
        ProductListHelper.clearRules(goodsList);
    }

    /**
     * 將商品的情景營銷規則以 JSON 字串寫回 ApProduct。
     */
    public static void copyRulesToAp(Product product, ApProduct apProduct) {
        // A null product is accepted here and writes "[]".
        if (apProduct == null) {
            return;
        }

        String rulesJson = toRulesJson(product);
        apProduct.setSceneMarketingRule(rulesJson);
    }

    /**
     * 解析情景規則 JSON 字串。
     *
     * @param json JSON 字串
     * @return 情景規則列表，空字串、"[]" 或解析失敗返回 null
     */
    private static ArrayList<MatchSceneMarketingRule> parseSceneRules(String json) {
        if (TextUtils.isEmpty(json) || "[]".equals(json)) {
            return null;
        }

        try {
            // The TypeToken subclass keeps the generic type, so Gson builds
            // MatchSceneMarketingRule elements instead of generic maps.
            Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            return JsonUtil.gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
