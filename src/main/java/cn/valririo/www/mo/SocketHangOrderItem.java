/*
 * Holds one line of a hang order: the product, its prices, quantity, discounts, remarks, guiders
 * and grouping ids, kept as BigDecimal or id values. The constructor takes the core values.
 * Specified price, tax, package JSON, gift parent, flag and serving time are filled by setters
 * afterwards. The Gson annotation on the package field fixes that field's JSON key.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProductAttribute4Hang;
import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrderItem {
    /**
     * manualDiscount, isCustomerDiscount, customerPrice and promotionUid are set only by the
     * constructor and have no getters; a field-based mapper such as Gson still sees them.
     */
    private BigDecimal manualDiscount;
    private int isCustomerDiscount;
    private BigDecimal customerPrice;
    private long promotionUid;
    private String productName;
    private long productUid;
    private BigDecimal specifiedPrice;
    private BigDecimal productSellingPrice;
    private BigDecimal productBuyingPrice;
    private BigDecimal quantity;
    private long uid;
    private String remark;
    private List<SdkProductAttribute4Hang> existingRemarks;
    private BigDecimal discount;
    private List<Long> guiderUids;
    private BigDecimal taxFee;
    private BigDecimal netAmount;
    /**
     * groupUId is a primitive long that reads 0 when unset, while groupBatchUId is a boxed Long
     * that can be null. A check for "no group" must use 0 for the first and null for the second.
     */
    private long groupUId;
    private Long groupBatchUId;
    /**
     * Gson uses the JSON key "package" for this field. package is a reserved word in Java, so the
     * field carries another name, and getPackage and setPackage expose it.
     */
    @SerializedName("package")
    private String packageJson;
    private long giftParentProductUid;
    private int flag;
    private String servingtime;
    private Long orderUid;
    /**
     * Has no setter and is not a constructor argument, so isDisableMergeAndSplit returns false for
     * any instance built through the constructor.
     */
    private boolean disableMergeAndSplit;
    private boolean manualGift;
    /**
     * Comes in through the constructor and can be replaced with setPromotionalPrice, but there is
     * no getter.
     */
    private BigDecimal promotionalPrice;

    /**
     * Assigns 20 of the 27 fields. specifiedPrice, taxFee, packageJson, giftParentProductUid,
     * flag, servingtime and disableMergeAndSplit keep null, 0 or false. Lists are stored as given,
     * not copied, and no argument is checked. The first four parameters are all BigDecimal
     * (manualDiscount, discount, netAmount, promotionalPrice), so a swapped argument compiles
     * without error.
     */
    public SocketHangOrderItem(BigDecimal manualDiscount, BigDecimal discount, BigDecimal netAmount,
                               BigDecimal promotionalPrice, Long orderUid, BigDecimal productBuyingPrice,
                               int isCustomerDiscount, BigDecimal customerPrice, String productName,
                               BigDecimal productSellingPrice, long productUid, long promotionUid, BigDecimal quantity,
                               long uid, String remark, List<SdkProductAttribute4Hang> existingRemarks, long groupUId,
                               Long groupBatchUId, List<Long> guiderUids, boolean manualGift) {
        this.manualDiscount = manualDiscount;
        this.discount = discount;
        this.netAmount = netAmount;
        this.promotionalPrice = promotionalPrice;
        this.orderUid = orderUid;
        this.productBuyingPrice = productBuyingPrice;
        this.isCustomerDiscount = isCustomerDiscount;
        this.customerPrice = customerPrice;
        this.productName = productName;
        this.productSellingPrice = productSellingPrice;
        this.productUid = productUid;
        this.promotionUid = promotionUid;
        this.quantity = quantity;
        this.uid = uid;
        this.remark = remark;
        this.existingRemarks = existingRemarks;
        this.groupUId = groupUId;
        this.groupBatchUId = groupBatchUId;
        this.guiderUids = guiderUids;
        this.manualGift = manualGift;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getSpecifiedPrice() {
        return specifiedPrice;
    }

    public void setSpecifiedPrice(BigDecimal specifiedPrice) {
        this.specifiedPrice = specifiedPrice;
    }

    public BigDecimal getProductSellingPrice() {
        return productSellingPrice;
    }

    public BigDecimal getProductBuyingPrice() {
        return productBuyingPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getUid() {
        return uid;
    }

    /**
     * uid can be replaced after construction, while productUid and productName stay as the
     * constructor set them.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getRemark() {
        return remark;
    }

    public List<SdkProductAttribute4Hang> getExistingRemarks() {
        return existingRemarks;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public List<Long> getGuiderUids() {
        return guiderUids;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public Long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(Long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public String getPackage() {
        return packageJson;
    }

    public void setPackage(String packageJson) {
        this.packageJson = packageJson;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServingtime() {
        return servingtime;
    }

    public void setServingtime(String servingtime) {
        this.servingtime = servingtime;
    }

    public Long getOrderUid() {
        return orderUid;
    }

    public boolean isDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public boolean getManualGift() {
        return manualGift;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }
}
