/*
 * The product name and unit name of a processing-order line, both read-only.
 */
package cn.valririo.www.mo.kdsV2Process;

public class ProcessOrderProductDTO {
    private String productName;
    private String productUnitName;

    public String getProductName() {
        return productName;
    }

    public String getProductUnitName() {
        return productUnitName;
    }
}
