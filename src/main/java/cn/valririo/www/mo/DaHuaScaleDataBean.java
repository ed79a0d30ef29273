package cn.valririo.www.mo;

import java.math.BigDecimal;

public class DaHuaScaleDataBean {
    private String plu;
    private String itemName;
    private BigDecimal price;
    private String priceUnit;
    private String saveDay;

    public String getPlu() {
        return plu;
    }

    public String getItemName() {
        return itemName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getSaveDay() {
        return saveDay;
    }
}
