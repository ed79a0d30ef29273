package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import java.util.List;

public class CategorySaleStatistics {
    private String sdkCategory;
    private String saleCount;
    private BigDecimal saleProductQty;
    private BigDecimal saleAmount;
    private List<SdkTicketPayment> sdkTicketPayments;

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

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }
}
