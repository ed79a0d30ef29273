/*
 * One item of a pending order: its uid, parent order uid, product uid, quantity, barcode, remarks,
 * sort position, group uid, a belong-product value, a merge-and-split flag, time, package JSON,
 * group batch uid, manual discount, tags, and current and promotional prices. Every field is
 * set-only.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

public class SelfHangOrderItem {
    private long uId;
    /**
     * hangOrderUId and groupBatchUId are boxed Longs and may be null, while uId, productUId and
     * groupUId are primitives that default to 0.
     */
    private Long hangOrderUId;
    private long productUId;
    private BigDecimal quantity;
    private String barcode;
    private String remarks;
    private int sort;
    private long groupUId;
    /**
     * Typed as Object, so any value is accepted without a check.
     */
    private Object belongProduct;
    private boolean disableMergeAndSplit;
    private String datetime;
    /**
     * Gson reads and writes this field under the JSON key package, which is a reserved word in
     * Java and cannot be a field name; setPackage uses that outside name for the setter as well.
     */
    @SerializedName("package")
    private String packageJson;
    private Long groupBatchUId;
    private BigDecimal manualDiscount;
    private String tags;
    private BigDecimal currPrice;
    private BigDecimal promotionalPrice;

    public void setUId(long uId) {
        this.uId = uId;
    }

    public void setHangOrderUId(Long hangOrderUId) {
        this.hangOrderUId = hangOrderUId;
    }

    public void setProductUId(long productUId) {
        this.productUId = productUId;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public void setBelongProduct(Object belongProduct) {
        this.belongProduct = belongProduct;
    }

    public void setDisableMergeAndSplit(boolean disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setPackage(String packageJson) {
        this.packageJson = packageJson;
    }

    public void setGroupBatchUId(Long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }
}
