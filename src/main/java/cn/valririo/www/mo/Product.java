package cn.valririo.www.mo;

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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Product {
    private SdkProduct sdkProduct;
    private BigDecimal amount;
    private BigDecimal qty;
    private BigDecimal originalAmount;
    private Long orderBatchUid;
    private Integer flag;
    private BigDecimal hangItemUid;
    private BigDecimal oldQty;
    private String remarks;
    private List<Object> tags;
    private List<DiscountType> discountTypes;
    private long promotionUid;
    private BigDecimal serviceFee;
    private BigDecimal discountedSellPrice;
    private String pluCode;
    private String isCounting;
    private String weighingPrintPrice;
    private BigDecimal modifiedTotalAmount;
    private long uid;
    private BigDecimal subTotal;
    private List<Object> discountDetails;
    private long groupUid;
    private long groupBatchUId;
    private String ticketItemPackage;
    private boolean isHotpotBase;
    private String hotpotType;
    private BigDecimal serveLaterQuantity;
    private TicketItemStandardPackage ticketItemStandardPackage;
    private long hangReceiptUid;
    private List<SdkProductBatch> productBatches;
    private String productSn;
    private List<String> traceCodeList;
    private Long sellingUid;
    private BigDecimal promotionDiscount;
    private BigDecimal auxiliaryQuantity;
    private String auxiliaryUnitName;
    private BigDecimal priceAfterDiscount;
    private List<SdkGuider> sdkGuiders;
    private BigDecimal sdkCustomerPassProductCost;
    private BigDecimal originalTagsAmount;
    private SdkProductPackageOption packageOption;
    private String productUnitName;
    private BigDecimal giftUnitQuantity;
    private BigDecimal lastBuyPrice;
    private Long productUnitUid;
    private int printCnt;
    private SyncDiscardReason syncDiscardReason;
    private int enableSn;
    private BigDecimal manualDiscount;
    private Integer manualDiacountType;
    private BigDecimal taxFee;
    private long giftParentProductUid;
    private boolean manualGift;
    private String servingTime;
    private int disableMergeAndSplit;
    private Long auxiliaryProductUnitUid;
    private String groupIndex;
    private int groupPosition;
    private long order;
    private BigDecimal tagsAmount;
    private String name;
    private long promotionPassProductUid;
    private FreshAiResponse freshAiResponse;
    private BigDecimal originalSellPrice;
    private BigDecimal productExtPrice;
    private Long businessUid;
    private BigDecimal batchAddUid;
    private List<Object> manualCommissionForGuiders;
    private String isNoCode;
    private List<Object> mergeBatchUids;
    private String pendingOrderItemAdditionalInfo;
    private String isWaitWeigh;
    private long cashierUid;
    private String changePriceRemarks;
    private BigDecimal manualInputSellPrice;
    private boolean packed;
    private BigDecimal passProductAmount;
    private List<Object> greetings;
    private boolean scaleWeighing;
    private String nextConsumptionReminder;
    private List<SdkNextConsumptionReminder> nextConsumptionReminders;
    private BigDecimal showSellPrice;
    private String batchId;
    private String mode;
    private Long giftProductUid;
    private String aiMatchKeys;
    private String giftReason;
    private List<Object> bakeKds;
    private BigDecimal productWeight;
    private List<Object> photos;
    private List<Object> photoIds;
    private List<Object> images;
    private String scaleBarCode;
    private String pendingOrderItemCombinedTableInfo;
    private PrepareCouponResponse thirdPartyCoupon;
    private BigDecimal sellAmount;
    private String showBarcode;
    private long ticketItemUid;
    private long packageUid;
    private boolean hasMore;
    private boolean sameProduct;
    private List<Object> matchSceneMarketingRuleList;
    private BigDecimal showMinPrice;
    private BigDecimal showMaxPrice;
    private String hotKey;
    private boolean transfer;
    private BigDecimal flowItemUid;
    private List<Object> flowInHistories;
    private BigDecimal specialPrice;
    private int enable;
    private Serializable serializable;
    private BigDecimal hangItemTimeQty;
    private String hangItemPassTime;
    private boolean discardReasonEquals;
    private boolean batchEquals;
    private BigDecimal baseUnitQty;
    private BigDecimal exchangeQuantity;
    private BigDecimal handInputQty;
    private BigDecimal takeAwayNum;
    private String cartId;
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private BigDecimal oldStock;
    private Integer adjustType;
    private BigDecimal printAmount;
    private BigDecimal outboundPrice;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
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

    public BigDecimal getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(BigDecimal hangItemUid) {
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

    public List<Object> getTags() {
        return tags;
    }

    public void setTags(List<Object> tags) {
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

    public void setIsCounting(String isCounting) {
        this.isCounting = isCounting;
    }

    public String getWeighingPrintPrice() {
        return weighingPrintPrice;
    }

    public BigDecimal getModifiedTotalAmount() {
        return modifiedTotalAmount;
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

    public List<Object> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<Object> discountDetails) {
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

    public String getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(String ticketItemPackage) {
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

    public Long getSellingUid() {
        return sellingUid;
    }

    public void setSellingUid(Long sellingUid) {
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

    public BigDecimal getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public BigDecimal getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(BigDecimal sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public BigDecimal getOriginalTagsAmount() {
        return originalTagsAmount;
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

    public int getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(int enableSn) {
        this.enableSn = enableSn;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public Integer getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(Integer manualDiacountType) {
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

    public String getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(String groupIndex) {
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

    public BigDecimal getTagsAmount() {
        return tagsAmount;
    }

    public String getName() {
        return name;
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

    public BigDecimal getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(BigDecimal productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public Long getBusinessUid() {
        return businessUid;
    }

    public void setBusinessUid(Long businessUid) {
        this.businessUid = businessUid;
    }

    public BigDecimal getBatchAddUid() {
        return batchAddUid;
    }

    public void setBatchAddUid(BigDecimal batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public List<Object> getManualCommissionForGuiders() {
        return manualCommissionForGuiders;
    }

    public void setManualCommissionForGuiders(List<Object> manualCommissionForGuiders) {
        this.manualCommissionForGuiders = manualCommissionForGuiders;
    }

    public String getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(String isNoCode) {
        this.isNoCode = isNoCode;
    }

    public void setMergeBatchUids(List<Object> mergeBatchUids) {
        this.mergeBatchUids = mergeBatchUids;
    }

    public String getPendingOrderItemAdditionalInfo() {
        return pendingOrderItemAdditionalInfo;
    }

    public void setPendingOrderItemAdditionalInfo(String pendingOrderItemAdditionalInfo) {
        this.pendingOrderItemAdditionalInfo = pendingOrderItemAdditionalInfo;
    }

    public String getIsWaitWeigh() {
        return isWaitWeigh;
    }

    public void setIsWaitWeigh(String isWaitWeigh) {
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

    public void setGreetings(List<Object> greetings) {
        this.greetings = greetings;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public String getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(String nextConsumptionReminder) {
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

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setGiftProductUid(Long giftProductUid) {
        this.giftProductUid = giftProductUid;
    }

    public String getAiMatchKeys() {
        return aiMatchKeys;
    }

    public void setAiMatchKeys(String aiMatchKeys) {
        this.aiMatchKeys = aiMatchKeys;
    }

    public void setGiftReason(String giftReason) {
        this.giftReason = giftReason;
    }

    public void setBakeKds(List<Object> bakeKds) {
        this.bakeKds = bakeKds;
    }

    public void setProductWeight(BigDecimal productWeight) {
        this.productWeight = productWeight;
    }

    public void setPhotos(List<Object> photos) {
        this.photos = photos;
    }

    public void setPhotoIds(List<Object> photoIds) {
        this.photoIds = photoIds;
    }

    public List<Object> getImages() {
        return images;
    }

    public void setImages(List<Object> images) {
        this.images = images;
    }

    public String getScaleBarCode() {
        return scaleBarCode;
    }

    public void setScaleBarCode(String scaleBarCode) {
        this.scaleBarCode = scaleBarCode;
    }

    public void setPendingOrderItemCombinedTableInfo(String pendingOrderItemCombinedTableInfo) {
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

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isSameProduct() {
        return sameProduct;
    }

    public List<Object> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(List<Object> matchSceneMarketingRuleList) {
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

    public void setHotKey(String hotKey) {
        this.hotKey = hotKey;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public BigDecimal getFlowItemUid() {
        return flowItemUid;
    }

    public void setFlowItemUid(BigDecimal flowItemUid) {
        this.flowItemUid = flowItemUid;
    }

    public List<Object> getFlowInHistories() {
        return flowInHistories;
    }

    public BigDecimal getSpecialPrice() {
        return specialPrice;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Serializable getSerializable() {
        return serializable;
    }

    public BigDecimal getHangItemTimeQty() {
        return hangItemTimeQty;
    }

    public String getHangItemPassTime() {
        return hangItemPassTime;
    }

    public boolean isDiscardReasonEquals() {
        return discardReasonEquals;
    }

    public boolean isBatchEquals() {
        return batchEquals;
    }

    public BigDecimal getBaseUnitQty() {
        return baseUnitQty;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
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

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public BigDecimal getOutboundPrice() {
        return outboundPrice;
    }
}
