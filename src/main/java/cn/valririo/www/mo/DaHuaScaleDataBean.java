/*
 * Holds one scale item row with getters only; every value, price included, is a string, so any
 * numeric parsing or checking happens in the caller.
 */
package cn.valririo.www.mo;

public class DaHuaScaleDataBean {
    private String plu;
    private String itemName;
    private String price;
    private String priceUnit;
    private String saveDay;

    public String getPlu() {
        return plu;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getSaveDay() {
        return saveDay;
    }
}
