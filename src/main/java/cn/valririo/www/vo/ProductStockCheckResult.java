/*
 * Holds a boolean result, a list of products that grows through addCaseProduct, and one product
 * with a quantity that setShortage records together. getCaseProductNames joins the listed names
 * back into one string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductStockCheckResult implements Serializable {
    private boolean result;
    /**
     * The list starts empty, so addCaseProduct and getCaseProductNames never meet a null list.
     */
    private List<SdkProduct> caseProducts = new ArrayList<>();
    private SdkProduct shortageProduct;
    private BigDecimal shortageQuantity;

    /**
     * Leaves result false, the default for a boolean.
     */
    public ProductStockCheckResult() {
    }

    public ProductStockCheckResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void addCaseProduct(SdkProduct product) {
        caseProducts.add(product);
    }

    public List<SdkProduct> getCaseProducts() {
        return caseProducts;
    }

    public String getCaseProductNames() {
        StringBuilder names = new StringBuilder();
        for (SdkProduct product : caseProducts) {
            // A separator goes before every name but the first, so products A, B and C give "A, B,
            // C" and an empty list gives "".
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(product.getName());
        }
        return names.toString();
    }

    public void setShortage(SdkProduct product, BigDecimal quantity) {
        this.shortageProduct = product;
        this.shortageQuantity = quantity;
    }
}
