package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** The packaging chosen for a product line: its name, and its weight in the scale unit weightUnit. */
public class PackageOptionProduct implements Serializable {
    private String name;
    private BigDecimal weight;
    private int weightUnit;

    public String getName() {
        return name;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }
}
