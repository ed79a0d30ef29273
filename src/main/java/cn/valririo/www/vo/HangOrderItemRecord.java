/*
 * Captures one line item of a held order as a serializable record. A record is either built empty
 * and filled field by field through the setters, or built from a Product. The Product constructor
 * copies item, order and product identifiers, prices, quantity and remarks, joins the item's
 * guider uids into one comma-separated string, and stamps the cashier currently stored in
 * AppState. Fields the constructor does not set, such as id, userId, operateRemark, updateDateTime
 * and attrs, stay null until a setter fills them.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.app.AppState;

/**
 * 挂单商品Item
 */
public class HangOrderItemRecord implements Serializable {
    /**
     * Fixed explicitly so Java serialization does not derive a version id from the class shape.
     */
    private static final long serialVersionUID = 1041973475236282775L;

    private Integer id;
    private long uid;
    private Integer userId;
    private Long updateCashierUid; // 更新收银员的uid
    private long hangOrderUid; // 挂单uid
    /**
     * Set to the same hang item uid as uid when the record is built from a Product.
     */
    private Long originItemUid;
    private String datetime;

    private Long productUid;
    private String barcode;
    private BigDecimal currPrice;
    private BigDecimal quantity;
    private Integer sort;
    private String remarks;

    private BigDecimal manualDiscount;
    private BigDecimal totalAmount;
    /**
     * Guider uids joined with commas, for example "11,12"; null when the product had no guiders.
     */
    private String guiderUidList;
    private Long groupUid;
    private int flag;
    private String servingTime; // 商品上菜时间
    private String updateDateTime; // 操作时间
    private String operateRemark; // 操作备注
    /**
     * Starts at 0, and the Product constructor sets it to 0 again.
     */
    private int lastOperate = 0;

    private List<HangOrderItemAttributeRecord> attrs;

    public HangOrderItemRecord() {
    }

    /**
     * index becomes the sort position, and datetime is stored unchanged. The unit price comes from
     * the linked SdkProduct, while quantity, manual discount and total amount come from the
     * Product itself.
     */
    public HangOrderItemRecord(Product product, int index, String datetime) {
        uid = product.getHangItemUid();
        originItemUid = product.getHangItemUid();
        hangOrderUid = product.getHangReceiptUid();
        manualDiscount = product.getManualDiscount();
        SdkProduct sdkProduct = product.getSdkProduct();
        productUid = sdkProduct.getUid();
        barcode = sdkProduct.getBarcode();
        currPrice = sdkProduct.getSellPrice();
        quantity = product.getQty();
        sort = index;
        remarks = product.getRemarks();

        totalAmount = product.getAmount();
        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        // Example: guiders with uids 11 and 12 build "11,12,", and the trailing comma is removed
        // to leave "11,12". An empty or null guider list leaves guiderUidList null.
        if (CollectionUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder stringBuilder = new StringBuilder(32);
            for (SdkGuider guider : sdkGuiders) {
                stringBuilder.append(guider.getUid()).append(",");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            guiderUidList = stringBuilder.toString();
        }
        groupUid = product.getPromotionUid();
        flag = 0;
        String time = product.getServingTime();
        // An empty serving time leaves servingTime null rather than storing an empty string.
        if (StringUtil.isNotEmpty(time)) {
            servingTime = time;
        }
        this.datetime = datetime;
        lastOperate = 0;
        uid = product.getHangItemUid();
        // The cashier is read once, when the record is built, so a later change of cashier has to
        // be applied with setUpdateCashierUid.
        updateCashierUid = AppState.getCashierUid();
    }

    public List<HangOrderItemAttributeRecord> getAttrs() {
        return attrs;
    }

    public String getBarcode() {
        return barcode;
    }

    public BigDecimal getCurrPrice() {
        return currPrice;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getFlag() {
        return flag;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public String getGuiderUidList() {
        return guiderUidList;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public Integer getId() {
        return id;
    }

    public int getLastOperate() {
        return lastOperate;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public Long getOriginItemUid() {
        return originItemUid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getServingTime() {
        return servingTime;
    }

    public Integer getSort() {
        return sort;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public long getUid() {
        return uid;
    }

    public Long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * attrs is only filled through this setter; the Product constructor leaves it null.
     */
    public void setAttrs(List<HangOrderItemAttributeRecord> attrs) {
        this.attrs = attrs;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public void setGuiderUidList(String guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastOperate(int lastOperate) {
        this.lastOperate = lastOperate;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public void setOriginItemUid(Long originItemUid) {
        this.originItemUid = originItemUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Overrides the cashier stamped by the Product constructor.
     */
    public void setUpdateCashierUid(Long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
