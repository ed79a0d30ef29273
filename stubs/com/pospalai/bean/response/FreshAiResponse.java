// Stand-in for the AI recognition SDK's fresh-produce recognition response.
package com.pospalai.bean.response;

import java.util.ArrayList;
import java.util.List;

public class FreshAiResponse extends BaseAiResponse {
    private final List<Item> items = new ArrayList<>();

    /** Candidates, best first. */
    public List<Item> getItems() {
        return items;
    }

    /** One candidate: the product's barcode and the model's confidence (0..1). */
    public static class Item {
        private final String barcode;
        private final float confidence;

        public Item(String barcode, float confidence) {
            this.barcode = barcode;
            this.confidence = confidence;
        }

        public String getBarcode() {
            return barcode;
        }

        public float getConfidence() {
            return confidence;
        }
    }
}
