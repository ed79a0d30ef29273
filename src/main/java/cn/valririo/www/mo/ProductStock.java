package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductStock {
    private BigDecimal stock;
    private Long productUid;

    public BigDecimal getStock() {
        return stock;
    }

    public Long getProductUid() {
        return productUid;
    }
}
