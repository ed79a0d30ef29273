package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class CategorySaleStatistics {
    private String sdkCategory;
    private String saleCount;
    private BigDecimal saleProductQty;
    private BigDecimal saleAmount;
    private List<Object> sdkTicketPayments;

    public String getSdkCategory() {
        return sdkCategory;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public BigDecimal getSaleProductQty() {
        return saleProductQty;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public List<Object> getSdkTicketPayments() {
        return sdkTicketPayments;
    }
}
