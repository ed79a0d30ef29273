/*
 * One line of a sale, order or stock document: the SdkProduct plus its quantity, amounts, tags,
 * discounts, batches and many per-line flags. The two-argument constructor seeds qty, oldQty,
 * amount and originalAmount from the product's sell price, and later code reprices the line
 * through the setters. Derived values are computed on demand from whatever the setters last
 * stored: unit price after discount, base-unit quantity, tag surcharge and time-product hours.
 * equals and hashCode decide which lines count as the same in hash-based collections, while
 * isSameProduct is a looser match on product, unit and tags only.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.InputHistory;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.KdsBakeResult;
import cn.leapad.valririo.checkout.vo.PropertyMergeData;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.sync.entity.SyncDiscardReason;
import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.TicketItemStandardPackage;
import com.pospalai.bean.response.FreshAiResponse;
import java.io.Serializable;
import java.util.HashMap;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import cn.valririo.www.vo.SdkCustomerPassProductCost;

public class Product implements Serializable {
    /**
     * May be null. getName, isTimeProduct, isSameProduct, hashCode and the price fallback all
     * treat null as no product instead of failing.
     */
    private SdkProduct sdkProduct;
    /**
     * The line total. The constructor sets it to sell price × qty, and getPriceAfterDiscount
     * divides it back by qty to get a unit price.
     */
    private BigDecimal amount;
    private BigDecimal qty;
    /**
     * Starts equal to amount, so the two differ only once a discount or price change updates
     * amount.
     */
    private BigDecimal originalAmount;
    private Long orderBatchUid;
    private Integer flag;
    /**
     * Part of equals and hashCode, so two otherwise identical lines from different hang items stay
     * separate.
     */
    private long hangItemUid;
    /**
     * Starts equal to the quantity passed to the constructor, null included.
     */
    private BigDecimal oldQty;
    private String remarks;
    /**
     * Defaults to an empty list, but setTags(null) is allowed; getOriginalTagsAmount handles null.
     * isSameProduct compares it with List.equals, so tag order matters.
     */
    private List<SdkProductAttribute> tags = new ArrayList<>();
    private List<DiscountType> discountTypes = new ArrayList<>();
    private long promotionUid;
    private BigDecimal serviceFee;
    /**
     * When non-null, getSpecialPrice(true) prints this value instead of computing amount / qty.
     */
    private BigDecimal discountedSellPrice;
    private String pluCode;
    private int isCounting;
    private WeighingPrintPrice weighingPrintPrice;
    private BigDecimal modifiedTotalAmount;
    private long uid;
    private BigDecimal subTotal;
    private List<SdkDiscountDetail> discountDetails = new ArrayList<>();
    /**
     * groupUid and groupBatchUId both take part in equals and hashCode, so the same product in two
     * groups makes two distinct lines.
     */
    private long groupUid;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    private boolean isHotpotBase;
    private String hotpotType;
    private BigDecimal serveLaterQuantity;
    private TicketItemStandardPackage ticketItemStandardPackage;
    private long hangReceiptUid;
    /**
     * Compared in equals and isBatchEquals but not hashed; this is still consistent, because equal
     * lines also match on every field that hashCode uses.
     */
    private List<SdkProductBatch> productBatches;
    /**
     * Part of both equals and hashCode, so lines with different serial numbers never merge.
     */
    private String productSn;
    private List<String> traceCodeList;
    private long sellingUid;
    private BigDecimal promotionDiscount;
    private BigDecimal auxiliaryQuantity;
    private String auxiliaryUnitName;
    private List<SdkGuider> sdkGuiders = new ArrayList<>();
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    /**
     * When set, this overrides the computed tag surcharge in getOriginalTagsAmount; this class
     * declares no setter for it.
     */
    private BigDecimal originalTagsAmount;
    private SdkProductPackageOption packageOption;
    private String productUnitName;
    /**
     * Starts at zero rather than null, so callers can add to it without a null check.
     */
    private BigDecimal giftUnitQuantity = BigDecimal.ZERO;
    private BigDecimal lastBuyPrice;
    private Long productUnitUid;
    // labels to print of the line: the package label list steps it between 1 and 5
    private int printCnt = 1;
    private SyncDiscardReason syncDiscardReason;
    private Integer enableSn;
    /** The weight was taken on the line editor's scale. */
    private boolean getWeightInDetail;
    /**
     * Has scale 0, so compare it with compareTo; equals would report 100 and 100.00 as different.
     */
    private BigDecimal manualDiscount = new BigDecimal(100);
    private int manualDiacountType;
    private BigDecimal taxFee;
    private long giftParentProductUid;
    /**
     * Checked in equals but not hashed. Flipping it on a line already stored in a HashSet leaves
     * the line in the right bucket, but it no longer equals its former twin.
     */
    private boolean manualGift;
    private String servingTime;
    private int disableMergeAndSplit;
    private Long auxiliaryProductUnitUid;
    private int groupIndex;
    private int groupPosition;
    private long order;
    /**
     * Read through getTagsAmount as stored; unlike originalTagsAmount, nothing computes it when
     * null.
     */
    private BigDecimal tagsAmount;
    private long promotionPassProductUid;
    private FreshAiResponse freshAiResponse;
    private BigDecimal originalSellPrice;
    private ProductExtPrice productExtPrice;
    private Long businessUid;
    private Long batchAddUid;
    private HashMap<Long, SdkSchemeCommission.CommissionForManual> manualCommissionForGuiders;
    private Integer isNoCode;
    private List<Long> mergeBatchUids;
    private String pendingOrderItemAdditionalInfo;
    private Integer isWaitWeigh;
    private long cashierUid;
    private String changePriceRemarks;
    private BigDecimal manualInputSellPrice;
    private boolean packed;
    private BigDecimal passProductAmount;
    private String greetings;
    private boolean scaleWeighing;
    private SdkNextConsumptionReminder nextConsumptionReminder;
    private List<SdkNextConsumptionReminder> nextConsumptionReminders;
    private BigDecimal showSellPrice;
    private Long batchId;
    private Integer mode;
    private Long giftProductUid;
    private PropertyMergeData aiMatchKeys;
    private String giftReason;
    private KdsBakeResult bakeKds;
    private BigDecimal productWeight;
    private ArrayList photos;
    private ArrayList photoIds;
    private String images;
    private String scaleBarCode;
    private PropertyMergeData pendingOrderItemCombinedTableInfo;
    private PrepareCouponResponse thirdPartyCoupon;
    private BigDecimal sellAmount;
    private String showBarcode;
    private long ticketItemUid;
    private String packageUid;
    private boolean hasMore;
    private List<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private BigDecimal showMinPrice;
    private BigDecimal showMaxPrice;
    private int hotKey;
    private boolean transfer;
    private long flowItemUid;
    private List<InputHistory> flowInHistories;
    private int enable;
    /**
     * Units of the base unit per unit of this line; getBaseUnitQty treats null as 1.
     */
    private BigDecimal exchangeQuantity = BigDecimal.ONE;
    private BigDecimal handInputQty;
    private BigDecimal takeAwayNum;
    private String cartId;
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private BigDecimal oldStock;
    private Integer adjustType;
    private BigDecimal printAmount;
    private BigDecimal outboundPrice;
    public Product() {
    }

    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        // qty is kept as given, even when null; only the amount falls back to zero.
        this.sdkProduct = sdkProduct;
        this.qty = qty;
        this.oldQty = qty;
        // A null product gives a null price, which takes the zero branch below.
        BigDecimal price = sdkProduct == null ? null : sdkProduct.getSellPrice();
        // For example, a sell price of 12.50 and qty 2 give amount 25.00. A null price or qty
        // gives ZERO. originalAmount then refers to the same immutable BigDecimal.
        this.amount = price == null || qty == null ? BigDecimal.ZERO : price.multiply(qty);
        this.originalAmount = amount;
    }

    /** Whether the product's sale records traceability codes (its common attribute enableTraceabilityCode is 1). */
    public boolean isEnableTraceabilityCode() {
        // Integer.valueOf(1).equals avoids unboxing, so a null attribute value yields false
        // instead of a NullPointerException.
        return sdkProduct != null && sdkProduct.getProductCommonAttribute() != null
                && Integer.valueOf(1).equals(sdkProduct.getProductCommonAttribute().getEnableTraceabilityCode());
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public Long getOrderBatchUid() {
        return orderBatchUid;
    }

    public void setOrderBatchUid(Long orderBatchUid) {
        this.orderBatchUid = orderBatchUid;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<DiscountType> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public String getPluCode() {
        return pluCode;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }

    public void setIsCounting(int isCounting) {
        this.isCounting = isCounting;
    }

    public WeighingPrintPrice getWeighingPrintPrice() {
        return weighingPrintPrice;
    }

    public void setWeighingPrintPrice(WeighingPrintPrice weighingPrintPrice) {
        this.weighingPrintPrice = weighingPrintPrice;
    }

    public BigDecimal getModifiedTotalAmount() {
        return modifiedTotalAmount;
    }

    /** A total the cashier set by hand for the weighed line (the label prints it instead of price × weight). */
    public void setModifiedTotalAmount(BigDecimal modifiedTotalAmount) {
        this.modifiedTotalAmount = modifiedTotalAmount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public boolean getIsHotpotBase() {
        return isHotpotBase;
    }

    public void setIsHotpotBase(boolean isHotpotBase) {
        this.isHotpotBase = isHotpotBase;
    }

    public String getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(String hotpotType) {
        this.hotpotType = hotpotType;
    }

    public BigDecimal getServeLaterQuantity() {
        return serveLaterQuantity;
    }

    public void setServeLaterQuantity(BigDecimal serveLaterQuantity) {
        this.serveLaterQuantity = serveLaterQuantity;
    }

    public TicketItemStandardPackage getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
    }

    public void setTicketItemStandardPackage(TicketItemStandardPackage ticketItemStandardPackage) {
        this.ticketItemStandardPackage = ticketItemStandardPackage;
    }

    public long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public List<SdkProductBatch> getProductBatches() {
        return productBatches;
    }

    public void setProductBatches(List<SdkProductBatch> productBatches) {
        this.productBatches = productBatches;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public List<String> getTraceCodeList() {
        return traceCodeList;
    }

    public void setTraceCodeList(List<String> traceCodeList) {
        this.traceCodeList = traceCodeList;
    }

    public long getSellingUid() {
        return sellingUid;
    }

    public void setSellingUid(long sellingUid) {
        this.sellingUid = sellingUid;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }

    public String getAuxiliaryUnitName() {
        return auxiliaryUnitName;
    }


    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    /** The tags' surcharge at their original prices for the line's quantity, unless a total was given. */
    public BigDecimal getOriginalTagsAmount() {
        // A stored total wins. Otherwise the sum is computed again on every call and never stored
        // back.
        if (originalTagsAmount != null) {
            return originalTagsAmount;
        }
        BigDecimal amount = BigDecimal.ZERO;
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                // Each tag's value is parsed as its price, and the original value is preferred
                // over the current one.
                String price = tag.getOriginalAttributeValue() != null ? tag.getOriginalAttributeValue() : tag.getAttributeValue();
                // Tags with no price are skipped. When qty is null, every tag is skipped and the
                // result is zero.
                if (price == null || price.isEmpty() || getQty() == null) {
                    continue;
                }
                // new BigDecimal throws NumberFormatException on non-numeric text. For example,
                // tag prices "2" and "1.5" with qty 3 give 6 + 4.5 = 10.5.
                amount = amount.add(new BigDecimal(price).multiply(getQty()));
            }
        }
        return amount;
    }

    public SdkProductPackageOption getPackageOption() {
        return packageOption;
    }

    public void setPackageOption(SdkProductPackageOption packageOption) {
        this.packageOption = packageOption;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) {
        this.giftUnitQuantity = giftUnitQuantity;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public int getPrintCnt() {
        return printCnt;
    }

    public void setPrintCnt(int printCnt) {
        this.printCnt = printCnt;
    }

    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public Integer getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(Integer enableSn) {
        this.enableSn = enableSn;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public int getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(int manualDiacountType) {
        this.manualDiacountType = manualDiacountType;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    /**
     * getManualGift and isManualGift both return the same field.
     */
    public boolean getManualGift() {
        return manualGift;
    }

    public boolean isManualGift() {
        return manualGift;
    }

    public void setManualGift(boolean manualGift) {
        this.manualGift = manualGift;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public Long getAuxiliaryProductUnitUid() {
        return auxiliaryProductUnitUid;
    }

    public void setAuxiliaryProductUnitUid(Long auxiliaryProductUnitUid) {
        this.auxiliaryProductUnitUid = auxiliaryProductUnitUid;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public long getOrder() {
        return order;
    }

    /**
     * Returns the stored value only; it can be null where getOriginalTagsAmount would compute a
     * sum.
     */
    public BigDecimal getTagsAmount() {
        return tagsAmount;
    }


    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public FreshAiResponse getFreshAiResponse() {
        return freshAiResponse;
    }

    public void setFreshAiResponse(FreshAiResponse freshAiResponse) {
        this.freshAiResponse = freshAiResponse;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public Long getBusinessUid() {
        return businessUid;
    }

    public void setBusinessUid(Long businessUid) {
        this.businessUid = businessUid;
    }

    public Long getBatchAddUid() {
        return batchAddUid;
    }

    public void setBatchAddUid(Long batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public HashMap<Long, SdkSchemeCommission.CommissionForManual> getManualCommissionForGuiders() {
        return manualCommissionForGuiders;
    }

    public void setManualCommissionForGuiders(HashMap<Long, SdkSchemeCommission.CommissionForManual> manualCommissionForGuiders) {
        this.manualCommissionForGuiders = manualCommissionForGuiders;
    }

    public Integer getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(Integer isNoCode) {
        this.isNoCode = isNoCode;
    }

    public void setMergeBatchUids(List<Long> mergeBatchUids) {
        this.mergeBatchUids = mergeBatchUids;
    }

    public String getPendingOrderItemAdditionalInfo() {
        return pendingOrderItemAdditionalInfo;
    }

    public void setPendingOrderItemAdditionalInfo(String pendingOrderItemAdditionalInfo) {
        this.pendingOrderItemAdditionalInfo = pendingOrderItemAdditionalInfo;
    }

    public Integer getIsWaitWeigh() {
        return isWaitWeigh;
    }

    public void setIsWaitWeigh(Integer isWaitWeigh) {
        this.isWaitWeigh = isWaitWeigh;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getChangePriceRemarks() {
        return changePriceRemarks;
    }

    public void setChangePriceRemarks(String changePriceRemarks) {
        this.changePriceRemarks = changePriceRemarks;
    }

    public BigDecimal getManualInputSellPrice() {
        return manualInputSellPrice;
    }

    public void setManualInputSellPrice(BigDecimal manualInputSellPrice) {
        this.manualInputSellPrice = manualInputSellPrice;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public SdkNextConsumptionReminder getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(SdkNextConsumptionReminder nextConsumptionReminder) {
        this.nextConsumptionReminder = nextConsumptionReminder;
    }

    public List<SdkNextConsumptionReminder> getNextConsumptionReminders() {
        return nextConsumptionReminders;
    }

    public void setNextConsumptionReminders(List<SdkNextConsumptionReminder> nextConsumptionReminders) {
        this.nextConsumptionReminders = nextConsumptionReminders;
    }

    public void setShowSellPrice(BigDecimal showSellPrice) {
        this.showSellPrice = showSellPrice;
    }

    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public void setGiftProductUid(Long giftProductUid) {
        this.giftProductUid = giftProductUid;
    }

    public PropertyMergeData getAiMatchKeys() {
        return aiMatchKeys;
    }

    public void setAiMatchKeys(PropertyMergeData aiMatchKeys) {
        this.aiMatchKeys = aiMatchKeys;
    }

    public void setGiftReason(String giftReason) {
        this.giftReason = giftReason;
    }

    public void setBakeKds(KdsBakeResult bakeKds) {
        this.bakeKds = bakeKds;
    }

    public void setProductWeight(BigDecimal productWeight) {
        this.productWeight = productWeight;
    }

    public void setPhotos(ArrayList photos) {
        this.photos = photos;
    }

    public void setPhotoIds(ArrayList photoIds) {
        this.photoIds = photoIds;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getScaleBarCode() {
        return scaleBarCode;
    }

    public void setScaleBarCode(String scaleBarCode) {
        this.scaleBarCode = scaleBarCode;
    }

    public PropertyMergeData getPendingOrderItemCombinedTableInfo() {
        return pendingOrderItemCombinedTableInfo;
    }

    public void setPendingOrderItemCombinedTableInfo(PropertyMergeData pendingOrderItemCombinedTableInfo) {
        this.pendingOrderItemCombinedTableInfo = pendingOrderItemCombinedTableInfo;
    }

    public PrepareCouponResponse getThirdPartyCoupon() {
        return thirdPartyCoupon;
    }

    public void setThirdPartyCoupon(PrepareCouponResponse thirdPartyCoupon) {
        this.thirdPartyCoupon = thirdPartyCoupon;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public long getTicketItemUid() {
        return ticketItemUid;
    }

    public void setTicketItemUid(long ticketItemUid) {
        this.ticketItemUid = ticketItemUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    public List<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(List<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public void setHotKey(int hotKey) {
        this.hotKey = hotKey;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public long getFlowItemUid() {
        return flowItemUid;
    }

    public void setFlowItemUid(long flowItemUid) {
        this.flowItemUid = flowItemUid;
    }

    public List<InputHistory> getFlowInHistories() {
        return flowInHistories;
    }


    public void setEnable(int enable) {
        this.enable = enable;
    }






    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public BigDecimal getHandInputQty() {
        return handInputQty;
    }

    public void setHandInputQty(BigDecimal handInputQty) {
        this.handInputQty = handInputQty;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public String getCartId() {
        return cartId;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public BigDecimal getOutboundPrice() {
        return outboundPrice;
    }

    public String getName() {
        return sdkProduct == null ? null : sdkProduct.getName();
    }

    /** Unit price after discounts: amount over quantity. */
    public BigDecimal getPriceAfterDiscount() {
        // With no usable quantity or amount, the list sell price stands in. It is zero only when
        // there is no product, and it may still be null if the product has no sell price.
        if (qty == null || qty.signum() == 0 || amount == null) {
            return sdkProduct == null ? BigDecimal.ZERO : sdkProduct.getSellPrice();
        }
        // Rounded to four places, half-up. For example, amount 10 over qty 3 gives 3.3333.
        return amount.divide(qty, 4, BigDecimal.ROUND_HALF_UP);
    }

    /** Price a label prints: the discounted unit price when perUnit, else the line amount. */
    public BigDecimal getSpecialPrice(boolean perUnit) {
        if (!perUnit) {
            // The whole line amount, which may be null.
            return amount;
        }
        // Prefers the stored discounted price. For example, with none stored, amount 25 and qty 2
        // give 12.5000.
        return discountedSellPrice != null ? discountedSellPrice : getPriceAfterDiscount();
    }

    /** Quantity counted in the product's base unit. */
    public BigDecimal getBaseUnitQty() {
        BigDecimal exchange = exchangeQuantity == null ? BigDecimal.ONE : exchangeQuantity;
        // For example, 2 boxes with an exchange quantity of 12 give 24 base units; a null qty
        // gives 0.
        return qty == null ? BigDecimal.ZERO : qty.multiply(exchange);
    }

    public boolean isTimeProduct() {
        // A product counts as sold by time exactly when it carries a time attribute.
        return sdkProduct != null && sdkProduct.getTimeAttribute() != null;
    }

    /** Hours passed since the hang time, for products sold by time. */
    public BigDecimal getHangItemTimeQty(String hangDatetime) {
        long minutes = passedMinutes(hangDatetime);
        // For example, 95 minutes passed gives 95 / 60 = 1.5833, rounded half-up to 1.58 hours.
        return BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 2, BigDecimal.ROUND_HALF_UP);
    }

    public String getHangItemPassTime(String hangDatetime) {
        // The same minutes as hours:minutes text; for example, 95 minutes gives "1:35".
        return minutesToTime(passedMinutes(hangDatetime));
    }

    /** The quantity (hours) of a time product written as hours and minutes. */
    public String covertQty2Time() {
        // Non-time products and a null qty give null, not "0:00".
        if (qty == null || !isTimeProduct()) {
            return null;
        }
        // qty in hours becomes whole minutes, rounded half-up. For example, 1.58 hours is 94.8
        // minutes, which rounds to 95 and gives "1:35".
        return minutesToTime(qty.multiply(BigDecimal.valueOf(60)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
    }

    /**
     * Returns 0 for a null or unparsable date-time. The text is read in the device's default time
     * zone.
     */
    private static long passedMinutes(String datetime) {
        if (datetime == null) {
            return 0;
        }
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared between threads.
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            long passed = System.currentTimeMillis() - format.parse(datetime).getTime();
            // Integer division truncates, so 119 seconds count as 1 minute. A hang time in the
            // future is clamped to 0.
            return Math.max(0, passed / 60000);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static String minutesToTime(long minutes) {
        // Hours are not padded but minutes are; for example, 125 gives "2:05" and 5 gives "0:05".
        return (minutes / 60) + ":" + String.format(java.util.Locale.US, "%02d", minutes % 60);
    }

    /** Same product (uid), same unit and same tags. */
    public boolean isSameProduct(Product other) {
        // Two lines that both lack a product are never the same, even though both are null.
        if (other == null || sdkProduct == null || other.sdkProduct == null) {
            return false;
        }
        // Tags are compared with List.equals, so they must match in order and by
        // SdkProductAttribute.equals.
        return sdkProduct.getUid() == other.sdkProduct.getUid()
                && java.util.Objects.equals(productUnitUid, other.productUnitUid)
                && java.util.Objects.equals(tags, other.tags);
    }

    public boolean isDiscardReasonEquals(Product other) {
        // Two lines with no discard reason count as equal.
        return other != null && java.util.Objects.equals(syncDiscardReason, other.syncDiscardReason);
    }

    public boolean isBatchEquals(Product other) {
        // Two lines whose batch lists are both null count as equal.
        return other != null && java.util.Objects.equals(productBatches, other.productBatches);
    }

    /** This line as a stock-check record: its quantity, unit and remarks. */
    public SdkProductCK productConvert2Ck(Long syncUid, Long productAreaUid) {
        // The product is passed on as is, even when null; the line's qty becomes the stock-check
        // quantity.
        SdkProductCK ck = new SdkProductCK(sdkProduct, syncUid);
        ck.setUpdateStock(qty);
        ck.setProductUnitUid(productUnitUid);
        ck.setRemarks(remarks);
        ck.setProductAreaUid(productAreaUid);
        return ck;
    }

    /** A copy that shares nothing mutable with this line (through gson). */
    public Product deepCopy() {
        // The copy is a JSON round trip with a default Gson. It runs Product's no-arg constructor,
        // and default Gson leaves null fields out of the JSON. A null field in the source
        // therefore comes back at its initializer value: tags and discountTypes become empty
        // lists, exchangeQuantity becomes 1 and manualDiscount becomes 100. Transient fields are
        // not copied.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(this), Product.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        Product other = (Product) o;
        // Stricter than isSameProduct: the hang item, remarks, gift flag, group, batches and
        // serial number must also match. Quantity and amount are ignored, so lines that differ
        // only in qty are equal.
        return isSameProduct(other) && hangItemUid == other.hangItemUid
                && java.util.Objects.equals(remarks, other.remarks)
                && manualGift == other.manualGift
                && groupUid == other.groupUid && groupBatchUId == other.groupBatchUId
                && java.util.Objects.equals(productBatches, other.productBatches)
                && java.util.Objects.equals(productSn, other.productSn);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also checks, so equal lines always hash alike. A null
        // product hashes as uid 0.
        return java.util.Objects.hash(sdkProduct == null ? 0L : sdkProduct.getUid(), productUnitUid, hangItemUid, remarks, groupUid, groupBatchUId, productSn);
    }

    public void setGetWeightInDetail(boolean getWeightInDetail) {
        // Set when the weight was read on the line editor's scale; this class never reads it back.
        this.getWeightInDetail = getWeightInDetail;
    }
}
