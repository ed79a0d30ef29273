package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketAddItemAttribute implements Serializable {
    private long productAttributeUid;
    private BigDecimal quantity;
    private int selectedQty;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }
}
