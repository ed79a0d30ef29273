/*
 * A mutable bean holding one third-party coupon record tied to a pending order through
 * pendingOrderUid; each field is read and written only through its getter and setter, with no
 * checks or derived values. Records arrive in the thirdCouponInfos list of
 * ChangeTableStatusAndPendingOrderSimpleDto and are removed by uid through that DTO's
 * deleteThirdCouponInfoUids, so uid is the key both sides must agree on.
 */
package cn.valririo.www.hostclient.objects;

/**
 * A third-party coupon taken on a pending order, kept until the order is checked out.
 */
public class PendingOrderThirdCouponInfo {
    /**
     * The key matched against the uids in deleteThirdCouponInfoUids; it reads 0 until setUid runs,
     * since a long field starts at zero.
     */
    private long uid;
    private int userId;
    private String caption;
    private String code;
    /**
     * The two consume bounds are plain ints with no check between them, so a record with
     * minConsume above maxConsume is kept as given.
     */
    private int maxConsume;
    private int minConsume;
    private int paymethodCode;
    private long promotionGroupUid;
    private String commonCouponItem;
    /**
     * consumeDate and the created and updated date-times are kept as strings; no format is parsed
     * or checked here.
     */
    private String consumeDate;
    private long cashierUid;
    /**
     * An int rather than a boolean, so any value set here is stored unchanged.
     */
    private int useScanAndConsumeMode;
    /**
     * Links the coupon to the pending order it was taken on, in the same long form as
     * pendingOrderUid on TableStatus.
     */
    private long pendingOrderUid;
    private String createdDateTime;
    private String updatedDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMaxConsume() {
        return maxConsume;
    }

    public void setMaxConsume(int maxConsume) {
        this.maxConsume = maxConsume;
    }

    public int getMinConsume() {
        return minConsume;
    }

    public void setMinConsume(int minConsume) {
        this.minConsume = minConsume;
    }

    public int getPaymethodCode() {
        return paymethodCode;
    }

    public void setPaymethodCode(int paymethodCode) {
        this.paymethodCode = paymethodCode;
    }

    public long getPromotionGroupUid() {
        return promotionGroupUid;
    }

    public void setPromotionGroupUid(long promotionGroupUid) {
        this.promotionGroupUid = promotionGroupUid;
    }

    public String getCommonCouponItem() {
        return commonCouponItem;
    }

    public void setCommonCouponItem(String commonCouponItem) {
        this.commonCouponItem = commonCouponItem;
    }

    public String getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public int getUseScanAndConsumeMode() {
        return useScanAndConsumeMode;
    }

    public void setUseScanAndConsumeMode(int useScanAndConsumeMode) {
        this.useScanAndConsumeMode = useScanAndConsumeMode;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
}
