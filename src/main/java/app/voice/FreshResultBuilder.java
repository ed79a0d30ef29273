package app.voice;

import com.pospalai.bean.response.FreshAiResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.db.ProductDao2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import logging.AppLog;

/**
 * Turns a fresh-produce recognition into the products the weighing screen offers: candidates at or
 * above the confidence threshold (all of them in learn mode) that match a product, at most
 * showCount and maxQuantity of them.
 */
public class FreshResultBuilder {
    private final FreshAiResponse response;
    private final int maxQuantity;
    private final int showCount;
    private final float confidenceThreshold;
    private final String userId;
    private final boolean learnMode;
    private final boolean autoSave;

    public FreshResultBuilder(FreshAiResponse response, int maxQuantity, int showCount, float confidenceThreshold,
                              String userId, boolean learnMode, boolean autoSave) {
        this.response = response;
        this.maxQuantity = maxQuantity;
        this.showCount = showCount;
        this.confidenceThreshold = confidenceThreshold;
        this.userId = userId;
        this.learnMode = learnMode;
        this.autoSave = autoSave;
    }

    public Result build() {
        Map<String, Float> resultMap = new LinkedHashMap<>();
        List<Product> products = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int limit = Math.min(showCount, maxQuantity);
        for (FreshAiResponse.Item item : response.getItems()) {
            if (products.size() >= limit) {
                break;
            }
            if (!learnMode && item.getConfidence() < confidenceThreshold) {
                continue;
            }
            SdkProduct sdkProduct = ProductDao2.getInstance().findByBarcode(item.getBarcode());
            if (sdkProduct == null) {
                continue;
            }
            resultMap.put(item.getBarcode(), item.getConfidence());
            products.add(new Product(sdkProduct, BigDecimal.ONE));
            if (text.length() == 0) {
                text.append(item.getBarcode());
            }
        }
        // With auto-save on, one sure candidate is taken alone.
        if (autoSave && !learnMode && products.size() > 1) {
            products.subList(1, products.size()).clear();
        }
        AppLog.i("ai---->user " + userId + " recognized " + resultMap);
        return new Result(resultMap, text.toString(), products);
    }

    public static class Result {
        private final Map<String, Float> resultMap;
        private final String text;
        private final List<Product> products;

        Result(Map<String, Float> resultMap, String text, List<Product> products) {
            this.resultMap = resultMap;
            this.text = text;
            this.products = products;
        }

        public Map<String, Float> getResultMap() {
            return resultMap;
        }

        public String getText() {
            return text;
        }

        public List<Product> getProducts() {
            return products;
        }
    }
}
