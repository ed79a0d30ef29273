package cn.valririo.www.mo;

import java.math.BigDecimal;

/** One material of a dish's recipe (name, quantity, unit), sent with the dish to the kitchen display. */
public class MaterialRecipe {
    private String name;
    private BigDecimal quantity;
    private String unitName;

    public MaterialRecipe(String name, BigDecimal quantity, String unitName) {
        this.name = name;
        this.quantity = quantity;
        this.unitName = unitName;
    }
}
