package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.Item;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private BigDecimal stockflowTypeNumber;
    private String confirmed;
    private List<Item> items;
    private String remarks;

    public BigDecimal getStockflowTypeNumber() {
        return stockflowTypeNumber;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getRemarks() {
        return remarks;
    }
}
