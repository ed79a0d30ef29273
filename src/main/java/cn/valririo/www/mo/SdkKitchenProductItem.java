/*
 * Describes one product line sent to the kitchen: the product and order it belongs to, its name,
 * price, quantity, remarks, attributes, material recipes, image path, combo name, unit name and an
 * auxiliary-unit quantity. The class has setters only, so a caller fills each field in turn and
 * the class itself gives no way to read them back.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.SdkProductAttribute;
import java.math.BigDecimal;
import java.util.List;

public class SdkKitchenProductItem {
    /**
     * uid names this kitchen line itself, apart from productUid and orderUid below, which point at
     * the product and the order.
     */
    private long uid;
    private String name;
    private BigDecimal price;
    /**
     * A BigDecimal, so fractional quantities such as 0.5 keep their exact value.
     */
    private BigDecimal qty;
    private String remarks;
    private List<SdkProductAttribute> sdkProductAttributes;
    private long orderUid;
    /**
     * Kept as text rather than a date type, so its format is whatever the caller passes in.
     */
    private String datetime;
    private long productUid;
    private List<MaterialRecipe> materialRecipes;
    private String productImgPath;
    private String comboName;
    private String productUnitName;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setMaterialRecipes(List<MaterialRecipe> materialRecipes) {
        this.materialRecipes = materialRecipes;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }
}
