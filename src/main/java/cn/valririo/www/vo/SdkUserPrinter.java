/*
 * Describes a printer by uid, name and print type, all fixed by the only constructor. Sort order,
 * order print rule and restaurant area have getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserPrinter implements Serializable {
    private long uid;
    private String name;
    private int printType;
    /**
     * Boxed Integer, so null means no sort position has been given.
     */
    private Integer printSort;
    private String orderPrintTypeRule;
    private String restaurantArea;

    public SdkUserPrinter(long uid, String name, int printType) {
        this.uid = uid;
        this.name = name;
        this.printType = printType;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getPrintType() {
        return printType;
    }

    public Integer getPrintSort() {
        return printSort;
    }

    public String getOrderPrintTypeRule() {
        return orderPrintTypeRule;
    }

    public String getRestaurantArea() {
        return restaurantArea;
    }
}
