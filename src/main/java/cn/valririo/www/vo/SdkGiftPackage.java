/*
 * Serializable value holding a BigDecimal sell price and a name, exposed through getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkGiftPackage implements Serializable {
    private BigDecimal sellPrice;
    private String name;

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getName() {
        return name;
    }
}
