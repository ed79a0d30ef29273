package cn.valririo.www.vo;

import java.io.Serializable;

public class UpdateProductSellPriceItem implements Serializable {
    private String uid;
    private String sellPrice;

    public UpdateProductSellPriceItem() {
    }

    public UpdateProductSellPriceItem(String uid, String sellPrice) {
        this.uid = uid;
        this.sellPrice = sellPrice;
    }
}
