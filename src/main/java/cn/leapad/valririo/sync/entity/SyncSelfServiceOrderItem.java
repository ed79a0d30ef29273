/*
 * Holds one line of a self-service order as eighteen properties with plain accessors and no
 * computed values. Prices, quantity and total are BigDecimal and are stored independently, so this
 * class does not keep totalAmount in step with sellPrice times productQuantity. The chosen
 * attributes appear twice, once as the productOrderItemAttributes string and once as a list of
 * SyncSelfServiceOrderItemAttribute objects, and nothing here keeps the two in agreement.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.List;

public class SyncSelfServiceOrderItem {
    private BigDecimal sellPrice;
    private BigDecimal totalAmount;
    /**
     * productQuantity is BigDecimal rather than an integer type, so fractional quantities such as
     * 0.5 can be stored exactly.
     */
    private BigDecimal productQuantity;
    private BigDecimal discountPrice;
    private Long productUid;
    private String productName;
    private String barcode;
    private Long id;
    private String comment;
    private String productOrderItemAttributes;
    /**
     * discountTypes is held as one string and is never split or checked here.
     */
    private String discountTypes;
    /**
     * packageNo, packageUid, packageGroupUid and packageCount are independent nullable values; the
     * class does not require them to be set together.
     */
    private Long packageNo;
    private Long packageUid;
    private Long packageGroupUid;
    private Integer packageCount;
    private String extData;
    /**
     * orderNo has the same String type as SyncSelfServiceOrder.orderNo, so an item can be matched
     * to its order by string equality.
     */
    private String orderNo;
    /**
     * The setter stores the list reference as given, so later changes to the caller's list show
     * through the getter; the field is null until set.
     */
    private List<SyncSelfServiceOrderItemAttribute> orderItemAttributes;

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProductOrderItemAttributes() {
        return productOrderItemAttributes;
    }

    public void setProductOrderItemAttributes(String productOrderItemAttributes) {
        this.productOrderItemAttributes = productOrderItemAttributes;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public Long getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(Long packageNo) {
        this.packageNo = packageNo;
    }

    public Long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(Long packageUid) {
        this.packageUid = packageUid;
    }

    public Long getPackageGroupUid() {
        return packageGroupUid;
    }

    public void setPackageGroupUid(Long packageGroupUid) {
        this.packageGroupUid = packageGroupUid;
    }

    public Integer getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(Integer packageCount) {
        this.packageCount = packageCount;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<SyncSelfServiceOrderItemAttribute> getOrderItemAttributes() {
        return orderItemAttributes;
    }

    public void setOrderItemAttributes(List<SyncSelfServiceOrderItemAttribute> orderItemAttributes) {
        this.orderItemAttributes = orderItemAttributes;
    }
}
