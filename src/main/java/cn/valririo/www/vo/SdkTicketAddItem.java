/*
 * Describes one line of a ticket being added: product uid, name, buy, sell and customer prices,
 * quantity, discount values, totals and profit. It also carries attribute rows typed as
 * SdkTicketAddItemAttribute and optional extras such as guiders, serial numbers, batch costs, RFID
 * codes and consumption reminders. It is a plain Serializable bean with no logic, so prices,
 * quantity and totalAmount are not checked against each other here. SdkTicketAdd holds a list of
 * these for package items, and the field set overlaps SdkTicketItem, though some matching fields
 * differ in type or spelling.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkTicketAddItem implements Serializable {
    private BigDecimal discount;
    private String name;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    /**
     * Quantity is a BigDecimal, so fractional amounts such as 0.5 are representable; totalAmount
     * is stored separately and is not recomputed from quantity and price here.
     */
    private BigDecimal quantity;
    private BigDecimal customerDiscount;
    /**
     * An int, not a boolean; it defaults to 0 and no method here interprets it.
     */
    private int isCustomerDiscount;
    /**
     * totalAmount, totalProfit and sellAmount are three separate stored values; none of their
     * setters touches the others.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    /**
     * productUid and promotionRuleUid are primitive longs, so they read 0 when never set and
     * cannot be null.
     */
    private long productUid;
    private long promotionRuleUid;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * The remark is a TicketItemRemark object here, while SdkTicketItem keeps remarks as a plain
     * String, so moving a remark between the two needs an explicit conversion.
     */
    private TicketItemRemark remark;
    private List<SdkTicketAddItemAttribute> ticketItemAttributes;
    /**
     * A single String here but a List of String in SdkTicketItem; copying between the two classes
     * by property name fails on this field because the types differ.
     */
    private String discountTypes;
    private List<SdkDiscountDetail> discountDetails;
    private long promotionPassProductUid;
    /**
     * packageUid is a String, although the other uids are longs, so it can be null and must be
     * compared with equals rather than ==.
     */
    private String packageUid;
    private List<SdkSaleGuider> sdkSaleGuiders;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; a List from
     * Arrays.asList or List.of has to be copied into a new ArrayList first.
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    /**
     * The single reminder and the reminder list further down are independent fields; setting one
     * leaves the other unchanged.
     */
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private long productOrderItemId;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    private List<String> productSns;
    private List<ProductBatchCost> batchCosts;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    /**
     * An int that defaults to 0; the class attaches no meaning to its values.
     */
    private int isNewlyProduct;
    private BigDecimal sellAmount;
    private long kitchenOrderItemUid;
    private long originalTicketItemUid;
    /**
     * rfidCardEpcs, productSns, productTraceAbilityCodes and tagWeighLogSns are lists of String
     * stored by reference, with no format or duplicate check.
     */
    private List<String> rfidCardEpcs;
    private List<SdkTicketRelateDiscountCode> relateDiscountCodes;
    private String selfServiceOrderExtData;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;
    private TicketItemComboGroup itemComboGroup;
    /**
     * Spelled with a lower-case c, unlike SdkTicketItem's sdkCustomerPassProductCost, so property
     * copying that matches names exactly does not pair the two fields.
     */
    private SdkCustomerPassProductCost sdkcustomerPassProductCost;
    /**
     * An array of boxed Long, so individual entries can be null; the setter stores the caller's
     * array, so writing into that array later changes this item's uids.
     */
    private Long[] guiderUidList;
    private List<String> productTraceAbilityCodes;
    private List<String> tagWeighLogSns;
    private int diningMode;

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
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

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public TicketItemRemark getRemark() {
        return remark;
    }

    public void setRemark(TicketItemRemark remark) {
        this.remark = remark;
    }

    /**
     * Returns the live attribute list; adding an SdkTicketAddItemAttribute to it changes this
     * item.
     */
    public List<SdkTicketAddItemAttribute> getTicketItemAttributes() {
        return ticketItemAttributes;
    }

    public void setTicketItemAttributes(List<SdkTicketAddItemAttribute> ticketItemAttributes) {
        this.ticketItemAttributes = ticketItemAttributes;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    /**
     * Returns the stored SdkDiscountDetail list itself; it is null until setDiscountDetails is
     * called.
     */
    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    /**
     * Returns the concrete ArrayList, so callers can use ArrayList-only methods such as
     * ensureCapacity, and any change they make lands in this item.
     */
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

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    /**
     * Batch cost rows are returned by reference; nothing here sums them or compares them with
     * buyPrice.
     */
    public List<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(List<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public int getIsNewlyProduct() {
        return isNewlyProduct;
    }

    public void setIsNewlyProduct(int isNewlyProduct) {
        this.isNewlyProduct = isNewlyProduct;
    }

    /**
     * Read back exactly as stored; it is not computed from sellPrice and quantity.
     */
    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public List<SdkTicketRelateDiscountCode> getRelateDiscountCodes() {
        return relateDiscountCodes;
    }

    public void setRelateDiscountCodes(List<SdkTicketRelateDiscountCode> relateDiscountCodes) {
        this.relateDiscountCodes = relateDiscountCodes;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    /**
     * A separate object from quantity; setting one does not update the other.
     */
    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }

    public TicketItemComboGroup getItemComboGroup() {
        return itemComboGroup;
    }

    public void setItemComboGroup(TicketItemComboGroup itemComboGroup) {
        this.itemComboGroup = itemComboGroup;
    }

    public void setSdkcustomerPassProductCost(SdkCustomerPassProductCost sdkcustomerPassProductCost) {
        this.sdkcustomerPassProductCost = sdkcustomerPassProductCost;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public void setProductTraceAbilityCodes(List<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public void setTagWeighLogSns(List<String> tagWeighLogSns) {
        this.tagWeighLogSns = tagWeighLogSns;
    }

    public void setDiningMode(int diningMode) {
        this.diningMode = diningMode;
    }

    /**
     * Stores the list by reference, so the caller can still modify it afterwards.
     */
    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    /**
     * Requires an ArrayList; null is accepted and leaves the field null.
     */
    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }
}
