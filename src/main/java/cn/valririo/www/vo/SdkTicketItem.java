/*
 * Models one line of a ticket in memory: its product, prices and quantity, discounts, chosen
 * attributes, guiders and a reference back to the owning SdkTicket. Besides accessors, it computes
 * a pre-discount line amount, renders a time product's hour quantity as h:mm, copies itself with
 * its own attribute list, and tests whether two lines merge on a hang receipt. The amount, time
 * and merge methods depend only on quantity, sellPrice, sdkProduct, sdkProductAttributes and
 * remarks, so changing how those fields are filled changes their results. Within this class,
 * several fields are assigned only by the long constructor.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.ProductExtPrice;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.util.NumberUtil2;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that super.clone() in clone() copies the object instead of throwing
 * CloneNotSupportedException.
 */
public class SdkTicketItem implements Serializable, Cloneable {
    private BigDecimal totalAmount;
    private SdkProduct sdkProduct;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * Feeds both getOriginalAmount and covertQty2Time; getOriginalAmount treats a null quantity as
     * 0, and covertQty2Time returns null for it.
     */
    private BigDecimal quantity;
    private String name;
    private long kitchenOrderItemUid;
    private long uid;
    private BigDecimal oldQty;
    private String remarks;
    /**
     * Read by getOriginalAmount, clone and isHangMergeEquals; element order matters to the merge
     * test, since list equality is positional.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;
    private List<String> discountTypes;
    /**
     * sdkPromotionRule and promotionRule both receive the same object from the long constructor,
     * and no other code in this class assigns either one.
     */
    private SdkPromotionRule sdkPromotionRule;
    private List<SdkGuider> sdkGuiders;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private BigDecimal discount;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private long promotionPassProductUid;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private String packageUid;
    private List<String> productSns;
    /**
     * sellAmount and discountedSellPrice are stored values; getOriginalAmount neither reads nor
     * updates them.
     */
    private BigDecimal sellAmount;
    private BigDecimal discountedSellPrice;
    private List<String> tagWeighLogSns;
    private long groupUId;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    private TicketItemStandardPackage ticketItemStandardPackage;
    private List<String> productTraceAbilityCodes;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    /**
     * customerPrice, customerDiscount, isCustomerDiscount, productAttribute1 and productAttribute2
     * have getters, but within this class they are assigned only by the long constructor.
     */
    private BigDecimal customerDiscount;
    private int isCustomerDiscount;
    /**
     * A reference back to the owning ticket, set here only by the long constructor. clone shares
     * it, and Java serialization of an item also writes the ticket and everything it reaches.
     */
    private SdkTicket sdkTicket;
    private BigDecimal totalProfit;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * A boolean exposed as isHasRefund, so bean tools see it under the property name hasRefund.
     */
    private boolean hasRefund;
    /**
     * isHangMergeEquals does not read this field, so its value has no effect on that test.
     */
    private int disableMergeAndSplit;
    private String productionDate;
    private int shelfLife;
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private long productOrderItemId;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    private ProductExtPrice productExtPrice;
    private long originalTicketItemUid;
    private BigDecimal depositQuantity;
    private List<ProductBatchCost> batchCosts;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    private SdkProductPackageOption productPackageOption;
    private int isNewlyProduct;
    private String cartId;
    private int caseProductDiningMode;
    private int isNoCode;
    private BigDecimal takeAwayNum;
    private List<SdkTicketRelateDiscountCode> relateDiscountCodes;
    private List<String> rfidCardEpcs;
    private String giveReason;
    private long cashierUid;
    private String operateDiscountDatetime;
    private String selfServiceOrderExtData;
    private String auxiliaryUnitName;
    private BigDecimal tagsAmount;
    private BigDecimal printAmount;
    /**
     * Within this class, only the one-argument constructor sets costUid.
     */
    private long costUid;
    private SdkPromotionRule promotionRule;
    private BigDecimal oldTotalAmount;

    /**
     * Leaves every reference field null and every primitive 0, so on a fresh item
     * getOriginalAmount returns 0, covertQty2Time returns null and isHangMergeEquals returns
     * false.
     */
    public SdkTicketItem() {
    }

    /**
     * Sets only costUid; uid and every other field keep their defaults, so such an item has uid 0.
     */
    public SdkTicketItem(long costUid) {
        this.costUid = costUid;
    }

    public SdkTicketItem(long cUid, SdkTicket ticket, List<SdkGuider> guiderList, SdkProduct sdkProduct, SdkPromotionRule promotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal customerPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount, BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        // The uid comes from cUid, and the ticket and guider list are stored as given, not copied,
        // so later edits to guiderList show through getSdkGuiders.
        this.uid = cUid;
        this.sdkTicket = ticket;
        this.sdkGuiders = guiderList;
        this.sdkProduct = sdkProduct;
        // Both promotion-rule fields get the same reference, so a change made to that rule object
        // is seen through either field.
        this.promotionRule = promotionRule;
        this.sdkPromotionRule = promotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.customerPrice = customerPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    /**
     * Returns the stored discount-detail list itself; it stays null until setDiscountDetails is
     * called.
     */
    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public long getUid() {
        return uid;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Stores the caller's list, so later additions to it change what getOriginalAmount sums and
     * what isHangMergeEquals compares.
     */
    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public List<String> getTagWeighLogSns() {
        return tagWeighLogSns;
    }

    public void setTagWeighLogSns(List<String> tagWeighLogSns) {
        this.tagWeighLogSns = tagWeighLogSns;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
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

    public TicketItemStandardPackage getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
    }

    public void setTicketItemStandardPackage(TicketItemStandardPackage ticketItemStandardPackage) {
        this.ticketItemStandardPackage = ticketItemStandardPackage;
    }

    public List<String> getProductTraceAbilityCodes() {
        return productTraceAbilityCodes;
    }

    public void setProductTraceAbilityCodes(List<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    /**
     * What the item comes to before discounts: sell price × quantity plus its attributes' original
     * values, each multiplied by the item quantity unless the attribute has a fixed price.
     */
    public BigDecimal getOriginalAmount() {
        // A null quantity counts as 0, so the method never throws on it; attributes with a
        // non-zero fixed price are still added in full in that case.
        BigDecimal qty = quantity == null ? BigDecimal.ZERO : quantity;
        // With sellPrice null the base is 0 but attribute values are still added, so the result
        // can be positive without any price.
        BigDecimal amount = sellPrice == null ? BigDecimal.ZERO : sellPrice.multiply(qty);
        if (sdkProductAttributes != null) {
            for (SdkProductAttribute attribute : sdkProductAttributes) {
                // Worked case: sellPrice 12.50 and quantity 2 give 25.00. An attribute whose
                // converted original value is 3, with quantity null and fixed price 0, adds 3 × 1
                // × 2 = 6. One with value 5, quantity 2 and fixed price 1 adds 10 once, for a
                // total of 41.00. A null element in the list throws NullPointerException here.
                BigDecimal value = NumberUtil2.toBigDecimal(attribute.getOriginalAttributeValue())
                        .multiply(attribute.getQuantity() == null ? BigDecimal.ONE : attribute.getQuantity());
                // A null or 0 fixed price makes the value per unit, scaled by the line quantity;
                // any other value adds it once per line.
                if (attribute.getFixedPrice() == null || attribute.getFixedPrice() == 0) {
                    value = value.multiply(qty);
                }
                amount = amount.add(value);
            }
        }
        // No rounding or scale change is applied, so the result's scale follows the
        // multiplications; for example, 12.50 × 2 keeps two decimals as 25.00.
        return amount;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public List<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(List<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public SdkProductPackageOption getProductPackageOption() {
        return productPackageOption;
    }

    public void setProductPackageOption(SdkProductPackageOption productPackageOption) {
        this.productPackageOption = productPackageOption;
    }

    public int getIsNewlyProduct() {
        return isNewlyProduct;
    }

    public void setIsNewlyProduct(int isNewlyProduct) {
        this.isNewlyProduct = isNewlyProduct;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public int getCaseProductDiningMode() {
        return caseProductDiningMode;
    }

    public void setCaseProductDiningMode(int caseProductDiningMode) {
        this.caseProductDiningMode = caseProductDiningMode;
    }

    public int getIsNoCode() {
        return isNoCode;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public List<SdkTicketRelateDiscountCode> getRelateDiscountCodes() {
        return relateDiscountCodes;
    }

    public void setRelateDiscountCodes(List<SdkTicketRelateDiscountCode> relateDiscountCodes) {
        this.relateDiscountCodes = relateDiscountCodes;
    }

    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getOperateDiscountDatetime() {
        return operateDiscountDatetime;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public String getAuxiliaryUnitName() {
        return auxiliaryUnitName;
    }

    public BigDecimal getTagsAmount() {
        return tagsAmount;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public void setIsNoCode(int isNoCode) {
        this.isNoCode = isNoCode;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * oldQty is only stored and returned; no method here compares it with quantity.
     */
    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    /**
     * Replacing the product changes covertQty2Time's result and which lines isHangMergeEquals
     * matches.
     */
    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    /**
     * takeAwayNum is separate from quantity; nothing here keeps it at or below quantity.
     */
    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }

    /** The quantity (hours) of a time product written as hours and minutes; null for other products. */
    public String covertQty2Time() {
        // Also returns null when there is no quantity or no product, so callers must handle null
        // before display.
        if (quantity == null || sdkProduct == null || !sdkProduct.isTimeProduct()) {
            return null;
        }
        // Hours become whole minutes rounded half up: 1.25 h gives 75, 0.508 h gives 30.48 and so
        // 30, and 0.0125 h gives 0.75 and so 1.
        long minutes = quantity.multiply(BigDecimal.valueOf(60)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        // Integer division gives the unpadded hours and the remainder gives the minutes padded to
        // two digits: 75 becomes "1:15", 180 becomes "3:00" and 3 becomes "0:03". Locale.US keeps
        // the digits ASCII whatever the default locale is.
        return (minutes / 60) + ":" + String.format(java.util.Locale.US, "%02d", minutes % 60);
    }

    /** A copy whose tag list can be changed without touching this item's. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() is shallow: the copy shares the ticket, the product, every other list and
        // every BigDecimal with this item. BigDecimal is immutable, but the shared lists and
        // objects are not.
        SdkTicketItem copy = (SdkTicketItem) super.clone();
        // Only the attribute list is replaced, by a new ArrayList holding the same attribute
        // objects. Adding or removing attributes on the copy leaves this item alone, but editing
        // an attribute object changes both; a null list stays null in the copy.
        if (sdkProductAttributes != null) {
            copy.sdkProductAttributes = new ArrayList<>(sdkProductAttributes);
        }
        return copy;
    }

    /** Lines that print as one on a hang receipt: same product, price, attributes and remark. */
    public boolean isHangMergeEquals(SdkTicketItem other) {
        // A missing product on either side gives false, so an item without a product is not
        // merge-equal even to itself.
        if (other == null || sdkProduct == null || other.sdkProduct == null) {
            return false;
        }
        // Quantity, discounts and totals are not compared, so lines of 1 and 3 units of the same
        // product still match, and prices use compareTo, so 5.0 and 5.00 match. Attribute lists
        // must have equal size and pairwise equal elements in the same order, so [A, B] and [B, A]
        // differ. A null list differs from an empty one, and a null remark differs from "".
        return sdkProduct.getUid() == other.sdkProduct.getUid()
                && (sellPrice == null ? other.sellPrice == null : other.sellPrice != null && sellPrice.compareTo(other.sellPrice) == 0)
                && java.util.Objects.equals(sdkProductAttributes, other.sdkProductAttributes)
                && java.util.Objects.equals(remarks, other.remarks);
    }
}
