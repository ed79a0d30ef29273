/*
 * Read-only holder of clothing attributes: material, place of origin, sTC, a perform standard and
 * a BigDecimal tag price. No constructor or setter is declared, so every field stays null unless
 * it is filled by other means.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttributeForClothing implements Serializable {
    private String material;
    private String originalPlace;
    private String sTC;
    private String performStandard;
    private BigDecimal tagPrice;

    public String getMaterial() {
        return material;
    }

    public String getOriginalPlace() {
        return originalPlace;
    }

    public String getSTC() {
        return sTC;
    }

    public String getPerformStandard() {
        return performStandard;
    }

    public BigDecimal getTagPrice() {
        return tagPrice;
    }
}
