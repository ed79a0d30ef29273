/*
 * Serializable product record used for selling and stock: names, barcodes, prices, stock levels,
 * ten free attribute strings, category, supplier, units, images and sync attributes. Most members
 * pass values straight through, and a few derive values when read. Unit work starts in
 * getSdkProductUnits, which loads the unit list from ProductUnitExchangeManager on first call and
 * picks the base unit; getBaseUnit and getExchangeQuantity (and through it getConvertUnitBuyPrice)
 * rely on that load. Price helpers fall back to sellPrice or buyPrice when a specific price is
 * null. Equality rests on uid alone, so two copies of one product count as equal whatever their
 * other fields hold.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncProductOption;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.Product;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SdkProduct implements Serializable {
    /**
     * Matched as a substring of allTags by containFreeTaxTag. Being static, it is never serialized
     * with an instance.
     */
    private static final String FREE_TAX_TAG = "免税";

    /**
     * Written through setIsWeighting and combined with counting in isCountingOrWeighting.
     */
    private boolean weighting;
    private String name;
    private String baseUnitName;
    private String updatedDatetime;
    private String createdDatetime;
    private int enable;
    private String description;
    /**
     * Read as a flag by isGift, where only the value 1 means a gift; getIsGift returns the raw
     * int.
     */
    private int isGift;
    private int isCustomerDiscount;
    /**
     * Boxed, unlike the int flags around it, so it can be null and getIsPoint may return null.
     */
    private Integer isPoint;
    private String attribute4;
    private String attribute3;
    private String attribute2;
    private String attribute1;
    private int shelfLife;
    private String productionDate;
    private BigDecimal customerPrice;
    private BigDecimal sellPrice2;
    private String pinyin;
    private BigDecimal minStock;
    private BigDecimal maxStock;
    /**
     * Divided per unit by getUnitStock and returned raw by getStockWhenSellCheck; a null stock
     * passes through both unchanged.
     */
    private BigDecimal stock;
    /**
     * The base for getShowSellPrice and getSellPriceWithoutTax; when it is null, both of them can
     * return null.
     */
    private BigDecimal sellPrice;
    /**
     * Fallback for getFlowOutPrice whenever flowOutPrice is null.
     */
    private BigDecimal buyPrice;
    private String barcode;
    /** A hotpot soup base, and its kind (from a self-service order's item). */
    private boolean hotpotBase;
    private String hotpotType;
    private SdkSupplier sdkSupplier;
    private SdkCategory sdkCategory;
    private long uid;
    private long categoryUid;
    /**
     * Only the value 1 makes ignoreMergeOrSplit true; getIsCaseProduct returns the raw int.
     */
    private int isCaseProduct;
    private int quickTick;
    private int noStock;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    private String attribute9;
    private String attribute10;
    private Long brandUid;
    private SyncProductCommonAttribute timeAttribute;
    /**
     * Null means not loaded yet. getSdkProductUnits fills it on first call and never reloads it,
     * and there is no setter, so it keeps the first load's result for the life of this object.
     */
    private List<SdkProductUnit> sdkProductUnits;
    private boolean timeProduct;
    private BigDecimal transferStock;
    private String firstPartBarcode;
    private List<SdkProductImage> sdkProductImages;
    /**
     * Read by isBarcodeScaleProduct; it may be null, and that method then answers false.
     */
    private SyncProductCommonAttribute productCommonAttribute;
    private BigDecimal showSellPrice;
    private boolean counting;
    /**
     * Filled only as a side effect of getSdkProductUnits, so read it through getBaseUnit, which
     * triggers that load.
     */
    private SdkProductUnit baseUnit;
    private boolean allowUpdateSaleQuantity;
    private boolean disableDiscountProduct;
    /** A product sold at a fixed virtual price, which discounts leave alone. */
    private boolean virtualFixPriceProduct;
    private int newlyState;
    private boolean currentProduct;
    /**
     * Null means unset, and getMiniQty then reports one.
     */
    private BigDecimal miniQty;
    private List<cn.leapad.valririo.sync.entity.SyncProductReminderCycle> syncProductReminderCycles;
    private cn.leapad.valririo.sync.entity.SyncProductReminder syncProductReminder;
    private BigDecimal specProductOrder;
    /**
     * Both lists start out empty, so their getters return a list rather than null, unless
     * setAttributePackages is passed null.
     */
    private List<cn.leapad.valririo.sync.entity.SyncProductAttributePackage> attributePackages = new java.util.ArrayList<>();
    private List<SdkProductAttribute> attributes = new java.util.ArrayList<>();
    private long id;
    private List<SdkProductAttributeMapping> productAttributeMappings;
    private ProductSetting printProductSetting;
    private SyncProductOption productOption;
    private SdkProductUnit requestUnit;
    private SdkProductUnit checkUnit;
    private BigDecimal flowOutPrice;
    private int stockPosition;
    private int discardPriceType;
    /**
     * Used by getName(true) in place of name when it is non-empty.
     */
    private String rShopDisplayName;
    private SdkProductAttributeForClothing productAttributeForClothing;
    private BigDecimal sellMiniQty;
    private BigDecimal originalSellPrice;
    private boolean hasCased;
    private List<Product> caseProducts;
    private List<SdkProduct> combSdkProducts;
    private List<SdkCaseProductItemForRetail> caseProductItems;
    private List<?> productSns;
    /**
     * A null or zero rate makes getSellPriceWithoutTax return sellPrice untouched.
     */
    private BigDecimal taxFeeRate;
    private List<ProductUnitDto2> productUnits;
    /**
     * One string holding all tags, searched as a whole by containFreeTaxTag; null means no tags.
     */
    private String allTags;
    /**
     * Public field with no accessors: code reads and writes it directly, and it defaults to false.
     */
    public boolean handChangeSellPrice;

    public SdkProduct() {
    }

    /**
     * Only uid is set. Since equals and hashCode use uid alone, such an instance equals any fully
     * built product with the same uid, so it finds that product in a hash set or through
     * List.indexOf.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
    }

    /**
     * Arguments are positional, and several neighbours share a type (buyPrice, sellPrice, stock,
     * maxStock and minStock are all BigDecimal), so a swapped pair still compiles. Fields not
     * listed, such as attribute5 to attribute10, the units and the tax rate, keep their defaults.
     */
    public SdkProduct(long productUid, SdkCategory sdkCategory, SdkSupplier sdkSupplier, List<SdkProductImage> sdkProductImages, String name, String barcode, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal stock, BigDecimal maxStock, BigDecimal minStock, String pinyin, BigDecimal sellPrice2, BigDecimal customerPrice, String productionDate, int shelfLife, String attribute1, String attribute2, String attribute3, String attribute4, Integer isPoint, int isCustomerDiscount, int isGift, String description, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = productUid;
        this.sdkCategory = sdkCategory;
        this.sdkSupplier = sdkSupplier;
        this.sdkProductImages = sdkProductImages;
        this.name = name;
        this.barcode = barcode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.stock = stock;
        this.maxStock = maxStock;
        this.minStock = minStock;
        this.pinyin = pinyin;
        this.sellPrice2 = sellPrice2;
        this.customerPrice = customerPrice;
        this.productionDate = productionDate;
        this.shelfLife = shelfLife;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.isPoint = isPoint;
        this.isCustomerDiscount = isCustomerDiscount;
        this.isGift = isGift;
        this.description = description;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public boolean isWeighting() {
        return weighting;
    }

    public void setIsWeighting(boolean weighting) {
        this.weighting = weighting;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsGift() {
        return isGift;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public SdkSupplier getSdkSupplier() {
        return sdkSupplier;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public void setIsCaseProduct(int isCaseProduct) {
        this.isCaseProduct = isCaseProduct;
    }

    public int getQuickTick() {
        return quickTick;
    }

    public void setQuickTick(int quickTick) {
        this.quickTick = quickTick;
    }

    public int getNoStock() {
        return noStock;
    }

    public void setNoStock(int noStock) {
        this.noStock = noStock;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = attribute7;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = attribute8;
    }

    public String getAttribute9() {
        return attribute9;
    }

    public void setAttribute9(String attribute9) {
        this.attribute9 = attribute9;
    }

    public String getAttribute10() {
        return attribute10;
    }

    public void setAttribute10(String attribute10) {
        this.attribute10 = attribute10;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public SyncProductCommonAttribute getTimeAttribute() {
        return timeAttribute;
    }

    /** The product's units (the base unit among them), read from the store's unit conversions when first asked for. */
    public List<SdkProductUnit> getSdkProductUnits() {
        // A null list is the only trigger for loading. An empty list returned by findUnits is
        // kept, so it is not reloaded, and no base unit is set.
        if (sdkProductUnits == null) {
            // Looks up by this product's uid, so uid must be set before the first call; a product
            // built with the no-arg constructor looks up uid 0 unless setUid was called.
            sdkProductUnits = app.db.ProductUnitExchangeManager.getInstance().findUnits(uid);
            for (SdkProductUnit unit : sdkProductUnits) {
                // The baseUnit == null check keeps the first base unit in list order. Later units
                // also marked base are ignored, as is any base unit already present before
                // loading.
                if (unit.isBase() && baseUnit == null) {
                    baseUnit = unit;
                }
            }
        }
        return sdkProductUnits;
    }

    public boolean isTimeProduct() {
        return timeProduct;
    }

    public BigDecimal getTransferStock() {
        return transferStock;
    }

    public String getFirstPartBarcode() {
        return firstPartBarcode;
    }

    public List<SdkProductImage> getSdkProductImages() {
        return sdkProductImages;
    }

    public SyncProductCommonAttribute getProductCommonAttribute() {
        return productCommonAttribute;
    }

    /** The price shown and stored for the product: its own sell price unless a shown price was set apart. */
    public BigDecimal getShowSellPrice() {
        // Example: with showSellPrice null and sellPrice 12.50, this gives 12.50; with
        // showSellPrice 9.90, it gives 9.90 whatever sellPrice holds. It returns null only when
        // both are null.
        return showSellPrice != null ? showSellPrice : sellPrice;
    }

    public boolean isCounting() {
        return counting;
    }

    public SdkProductUnit getBaseUnit() {
        // Called for its side effect of making sure the unit list and baseUnit are loaded. The
        // result can still be null if no loaded unit reports isBase.
        getSdkProductUnits();
        return baseUnit;
    }

    public boolean isAllowUpdateSaleQuantity() {
        return allowUpdateSaleQuantity;
    }

    public boolean isDisableDiscountProduct() {
        return disableDiscountProduct;
    }

    public boolean isVirtualFixPriceProduct() {
        return virtualFixPriceProduct;
    }

    public int getNewlyState() {
        return newlyState;
    }

    public boolean isCurrentProduct() {
        return currentProduct;
    }

    public BigDecimal getMiniQty() {
        // Unlike most getters, this never returns null: an unset miniQty reads as BigDecimal.ONE,
        // so callers can multiply or compare without a check.
        return miniQty == null ? BigDecimal.ONE : miniQty;
    }

    public List<cn.leapad.valririo.sync.entity.SyncProductReminderCycle> getSyncProductReminderCycles() {
        return syncProductReminderCycles;
    }

    public cn.leapad.valririo.sync.entity.SyncProductReminder getSyncProductReminder() {
        return syncProductReminder;
    }

    public BigDecimal getSpecProductOrder() {
        return specProductOrder;
    }

    public List<cn.leapad.valririo.sync.entity.SyncProductAttributePackage> getAttributePackages() {
        return attributePackages;
    }

    public void setAttributePackages(List<cn.leapad.valririo.sync.entity.SyncProductAttributePackage> attributePackages) {
        this.attributePackages = attributePackages;
    }

    public List<SdkProductAttribute> getAttributes() {
        return attributes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<SdkProductAttributeMapping> getProductAttributeMappings() {
        return productAttributeMappings;
    }

    public void setProductAttributeMappings(List<SdkProductAttributeMapping> productAttributeMappings) {
        this.productAttributeMappings = productAttributeMappings;
    }

    public ProductSetting getPrintProductSetting() {
        return printProductSetting;
    }

    public SyncProductOption getProductOption() {
        return productOption;
    }

    public SdkProductUnit getRequestUnit() {
        return requestUnit;
    }

    public SdkProductUnit getCheckUnit() {
        return checkUnit;
    }

    /** The price goods flow out at: the buy price (the flow-out list's price column) unless one was given. */
    public BigDecimal getFlowOutPrice() {
        // Returns null only when both flowOutPrice and buyPrice are null.
        return flowOutPrice != null ? flowOutPrice : buyPrice;
    }

    public int getStockPosition() {
        return stockPosition;
    }

    public int getDiscardPriceType() {
        return discardPriceType;
    }

    public String getRShopDisplayName() {
        return rShopDisplayName;
    }

    /** The least quantity sold at once; one when the product sets none. */
    public BigDecimal getSellMiniQty() {
        return sellMiniQty == null ? BigDecimal.ONE : sellMiniQty;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public boolean isHasCased() {
        return hasCased;
    }

    public List<Product> getCaseProducts() {
        return caseProducts;
    }

    /**
     * Returns the same stock value as getStock, with no unit conversion and no default for null.
     */
    public BigDecimal getStockWhenSellCheck() {
        return stock;
    }

    public List<SdkProduct> getCombSdkProducts() {
        return combSdkProducts;
    }

    public List<SdkCaseProductItemForRetail> getCaseProductItems() {
        return caseProductItems;
    }

    public List<?> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<?> productSns) {
        this.productSns = productSns;
    }

    public boolean isGift() {
        // Only the value 1 counts as a gift; 0, 2 or any other code gives false.
        return isGift == 1;
    }

    public boolean isCountingOrWeighting() {
        // True when either flag is set; a product marked both counting and weighting still gives a
        // single true.
        return counting || weighting;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    /** The sell price less the tax it includes at the product's tax rate (a percentage). */
    public BigDecimal getSellPriceWithoutTax() {
        // A null price, or a null or zero rate, skips the division and returns sellPrice with its
        // own scale, not rounded to two places.
        if (sellPrice == null || taxFeeRate == null || taxFeeRate.signum() == 0) {
            return sellPrice;
        }
        // Works out price × 100 / (100 + rate) to two decimals, HALF_UP. Example: sellPrice 113 at
        // rate 13 gives 11300 / 113 = 100.00, and 10.00 at rate 6 gives 1000.00 / 106 = 9.4339...,
        // rounded to 9.43. A rate of -100 makes the divisor zero, and divide throws
        // ArithmeticException.
        return sellPrice.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(taxFeeRate), 2, RoundingMode.HALF_UP);
    }

    public void setProductUnits(List<ProductUnitDto2> productUnits) {
        this.productUnits = productUnits;
    }

    public void setAllTags(String allTags) {
        this.allTags = allTags;
    }

    public boolean containFreeTaxTag() {
        // A substring test on the whole tag string, so any tag whose text contains FREE_TAX_TAG
        // also matches; null allTags gives false.
        return allTags != null && allTags.contains(FREE_TAX_TAG);
    }

    /**
     * Converts a price quoted per fromUnit into the price per toUnit using each unit's exchange
     * quantity: price × to / from, to four decimals, HALF_UP. Example: exchange quantities 1 and
     * 12 with price 2.50 give 2.50 × 12 / 1 = 30.0000.
     */
    public BigDecimal getConvertUnitBuyPrice(long fromUnitUid, long toUnitUid, BigDecimal price) {
        // A null price, or the same unit on both sides, returns the input as is, without
        // rescaling.
        if (price == null || fromUnitUid == toUnitUid) {
            return price;
        }
        BigDecimal from = getExchangeQuantity(fromUnitUid);
        BigDecimal to = getExchangeQuantity(toUnitUid);
        // If either unit is not found among the product's units, or its exchange quantity is null,
        // or the from quantity is zero, the price comes back unconverted instead of failing. A
        // zero to-quantity gives a zero price.
        if (from == null || to == null || from.signum() == 0) {
            return price;
        }
        return price.multiply(to).divide(from, 4, RoundingMode.HALF_UP);
    }

    /**
     * Maps a unit uid to that unit's exchange quantity: a uid of zero or below stands for one, and
     * an unknown uid gives null.
     */
    private BigDecimal getExchangeQuantity(long unitUid) {
        if (unitUid <= 0) {
            return BigDecimal.ONE;
        }
        // Calls getSdkProductUnits to force the lazy load, then walks the cached field. The first
        // unit whose sync unit uid matches wins, and units with no sync unit are skipped.
        if (getSdkProductUnits() != null) {
            for (SdkProductUnit unit : sdkProductUnits) {
                if (unit.getSyncProductUnit() != null && unit.getSyncProductUnit().getUid() == unitUid) {
                    return unit.getExchangeQuantity();
                }
            }
        }
        return null;
    }

    /**
     * Expresses stock in the given unit as stock / exchange quantity, to four decimals, HALF_UP.
     * Example: stock 25 with a unit of exchange quantity 12 gives 2.0833.
     */
    public BigDecimal getUnitStock(SdkProductUnit unit) {
        // There is no division when stock is null, the unit is null, or its exchange quantity is
        // null or zero; the raw stock comes back instead, still in its unconverted terms.
        if (stock == null || unit == null || unit.getExchangeQuantity() == null || unit.getExchangeQuantity().signum() == 0) {
            return stock;
        }
        return stock.divide(unit.getExchangeQuantity(), 4, RoundingMode.HALF_UP);
    }

    public boolean ignoreMergeOrSplit() {
        // Returns true only when isCaseProduct equals 1; any other code returns false.
        return isCaseProduct == 1;
    }

    /**
     * Copies only the ten attribute strings from other, overwriting every one here, nulls
     * included; other must not be null. Strings are immutable, so sharing the references is
     * enough.
     */
    public void copyAttributes(SdkProduct other) {
        attribute1 = other.attribute1;
        attribute2 = other.attribute2;
        attribute3 = other.attribute3;
        attribute4 = other.attribute4;
        attribute5 = other.attribute5;
        attribute6 = other.attribute6;
        attribute7 = other.attribute7;
        attribute8 = other.attribute8;
        attribute9 = other.attribute9;
        attribute10 = other.attribute10;
    }

    /**
     * The index is 1-based: 1 gives attribute1 and 10 gives attribute10. Index 0, index 11 or a
     * null attribute gives a blank string, so callers never get null.
     */
    public String getRealAttributeOrBlank(int index) {
        String[] attributes = {attribute1, attribute2, attribute3, attribute4, attribute5,
                attribute6, attribute7, attribute8, attribute9, attribute10};
        if (index < 1 || index > attributes.length || attributes[index - 1] == null) {
            return "";
        }
        return attributes[index - 1];
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public void setProductCommonAttribute(SyncProductCommonAttribute productCommonAttribute) {
        this.productCommonAttribute = productCommonAttribute;
    }

    public void setProductOption(SyncProductOption productOption) {
        this.productOption = productOption;
    }

    public void setSpecProductOrder(BigDecimal specProductOrder) {
        this.specProductOrder = specProductOrder;
    }

    /** True when the product is sold by a barcode scale (its common attribute says so). */
    public boolean isBarcodeScaleProduct() {
        // A null common attribute or a null flag gives false, as does any flag value other than 1.
        return productCommonAttribute != null && productCommonAttribute.getIsBarcodeScale() != null
                && productCommonAttribute.getIsBarcodeScale() == 1;
    }

    public SdkProductAttributeForClothing getProductAttributeForClothing() {
        return productAttributeForClothing;
    }

    public String getName(boolean useDisplayName) {
        // The display name wins only when asked for and non-empty; otherwise name is returned, and
        // that may itself be null.
        if (useDisplayName && rShopDisplayName != null && !rShopDisplayName.isEmpty()) {
            return rShopDisplayName;
        }
        return name;
    }

    public boolean getHotpotBase() {
        return hotpotBase;
    }

    public void setHotpotBase(boolean hotpotBase) {
        this.hotpotBase = hotpotBase;
    }

    public String getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(String hotpotType) {
        this.hotpotType = hotpotType;
    }

    public void setPrintProductSetting(ProductSetting printProductSetting) {
        this.printProductSetting = printProductSetting;
    }

    /** How the product is sold and printed: weighed, counted, and the kitchen and label printers it goes to. */
    public static class ProductSetting implements Serializable {
        private int isWeighing;
        private int isCounting;
        /**
         * Both arrays are stored by reference: the setters keep the caller's arrays, so later
         * changes to those arrays show here. This class defines no getters for them.
         */
        private Long[] printerUids;
        private Long[] labelPrinterUids;

        public void setIsWeighing(int isWeighing) {
            this.isWeighing = isWeighing;
        }

        public void setIsCounting(int isCounting) {
            this.isCounting = isCounting;
        }

        public void setPrinterUids(Long[] printerUids) {
            this.printerUids = printerUids;
        }

        public void setLabelPrinterUids(Long[] labelPrinterUids) {
            this.labelPrinterUids = labelPrinterUids;
        }
    }

    /** One product is one uid: the cart's lines of it are counted together (SellingManager.sumProductQty). */
    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so an instance of a subclass with the same uid also counts as equal,
        // and null gives false.
        return o instanceof SdkProduct && ((SdkProduct) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only uid, so products with the same uid share a bucket and a
        // HashSet keeps just one of them. Every product left at uid 0 equals every other.
        return Long.hashCode(uid);
    }
}
