package app.checkout;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import app.order.tag.CouponFlow;
import app.order.tag.TagUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import app.pendingorder.StockChecker;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.belrero.HangOrderHelper;

import app.db.InvoiceSettingRepository;
import app.db.ProductDao2;
import app.db.CategoryRepository;

import res.StringRes;

public class SellingManager implements Serializable {
    /**
     * Keep this value fixed so previously serialized instances can still be read back.
     */
    private static final long serialVersionUID = 8478252279650498993L;
    public static List<cn.valririo.www.mo.Product> sharedProducts;

    // region volatile and static fields

    public volatile String note = "";

    /**
     * Transient, so this is null after deserialization and must be rebuilt before use.
     */
    transient volatile CacheStore cache;

    static {
        sharedProducts = new LinkedList<>();
    }

    public static volatile boolean busy = false;
    static boolean paused = false;

    // endregion

    // region core state

    public static List<Product> allProducts2 = new ArrayList<>();

    public static List<Long> discountedIds = new ArrayList<>();
    /**
     * A concurrent queue, so messages can be added and cleared from different threads without
     * external locking.
     */
    public static Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    private StockChecker stockChecker;
    public Product currentProduct;
    public HashMap<Long, List<Product>> productsByCategory;
    public Long batchUid;

    String remark;
    public boolean changed;
    public List<Product> productList;
    private long hangUid;
    public HangReceipt hangReceipt;
    public BigDecimal extraAmount;
    public List<HangReceipt> hangReceipts;
    private int hangCount;
    private int memberDiscount;
    private int memberDiscountSet;

    // endregion

    // region basket and cart state

    private BigDecimal cachedDiscount;
    @Nullable
    public Product currentProduct2;
    public List<SdkShoppingCard> savedShoppingCards;
    public Product lastProduct;
    private ShoppingCard savedShoppingCard;
    public int selectedIndex;
    public String note2;
    public List<SdkPromotionComboGroup> comboGroups;
    public List<SdkTicketPayment> payments;

    // endregion

    // region flags and misc

    public int saleMode = 1;
    public boolean bulkMode = false;
    public boolean dirtyFlag = false;
    /**
     * Field initializers do not run on deserialization, so this transient engine is null in a
     * deserialized instance.
     */
    public transient PromotionEngine calculator = PromotionEngine.getInstance();
    public CartDetail state = new CartDetail();
    public String quantityText = "0";
    public boolean modified2 = false;
    public long orderUid = 0L;
    public String memo = "";
    public boolean hasChanged = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean loadedFromTicket = false;
    public boolean closed = false;
    public long ticketUid = -1L;
    public long createdAt = 0L;
    public boolean enabled = true;
    public List<cn.valririo.www.mo.Product> allProducts = new ArrayList<>();
    public boolean appointmentsLoaded = false;
    public boolean discountApplied = false;
    public boolean checkoutStarted = false;
    public boolean basketChanged = false;
    public boolean cancelled = false;
    public boolean couponApplied = false;
    public boolean combineDisabled = false;
    public long appointmentUid = -1L;
    public BigDecimal pendingDiscount = BigDecimal.ZERO;
    public boolean memberApplied = false;
    public boolean isSelfService = false;
    public boolean allowZero = false;
    public boolean splitEnabled = false;
    public boolean hidden = false;
    public boolean exempt = false;

    private BigDecimal subtotal;
    /**
     * The chained assignment starts both subtotal and discountTotal at ZERO.
     */
    private BigDecimal discountTotal = subtotal = BigDecimal.ZERO;

    // endregion

    // region product tracking

    public List<Product> basket = new LinkedList<>();
    public LinkedHashMap<String, Product> productsByCode = new LinkedHashMap<>();
    private long counter = 0L;
    private volatile long sequenceNo = 0L;
    /**
     * Transient with an initializer, so this list is null rather than empty after deserialization.
     */
    private transient List<Runnable> pendingActions = new ArrayList<>();
    private List<Product> savedProducts = new ArrayList<>();
    public SdkCustomer savedCustomer = null;
    /**
     * Iterators see a snapshot and do not throw when the list is modified concurrently; each write
     * copies the whole array.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    private List<Long> removedUids = new ArrayList<>();
    private List<SdkProduct> sdkProducts = new ArrayList<>();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();

    private List<Long> couponUids = new ArrayList<>();
    public CouponFlow couponFlow = new CouponFlow();

    // endregion

    public static Product findTraceableProduct() {
            // Returns the first result product with traceability codes enabled that still needs
            // codes. It returns null when every such product has enough codes or is skipped for
            // stock.
            for (Product product : AppState.sellingManager.state.resultProducts) {
                if (!product.isEnableTraceabilityCode()) {
                    continue;
                }

                // 校验库存
                if (AppState.syncUserOption == null || AppState.syncUserOption.getStockBelowZero() == 0) {
                    // Negative stock is not allowed when userOption is missing or
                    // getStockBelowZero() is 0. In that case a product whose quantity exceeds its
                    // stock is skipped rather than returned.
                    if (product.getQty().compareTo(product.getSdkProduct().getStock()) > 0) {
                        continue;
                    }
                }

                // 校验追溯码
                List<String> traceCodeList = product.getTraceCodeList();
                // A product needs codes when it has none or fewer than its quantity. For example,
                // quantity 3 with 2 codes is returned, and quantity 2 with 2 codes is not.
                if (CollectionUtil.isEmpty(traceCodeList) || product.getQty().compareTo(new BigDecimal(traceCodeList.size())) > 0) {
                    return product;
                }
            }

        return null;
    }

    /**
     * Defaults to true. Invoice settings are read only when shopNo is empty or is a hang order,
     * and only the first stored setting is used.
     */
    public static boolean needInvoice(String shopNo) {
        boolean invoiceEnable = true;
        if (TextUtils.isEmpty(shopNo) || HangOrderHelper.isHangOrder(shopNo)) {
            List<SyncInvoiceUserSetting> invoiceSettings = InvoiceSettingRepository.getInstance().query(null, null);
            if (CollectionUtil.isNotEmpty(invoiceSettings)) {
                SyncInvoiceUserSetting invoiceSetting = invoiceSettings.get(0);
                Integer invoiceEnableTag = invoiceSetting.getInvoiceEnable();
                Integer placeOrderPrintTypeTag = invoiceSetting.getPlaceOrderPrintType();
                // Both tags are null-checked before unboxing. An invoice is needed only when
                // invoiceEnable is 1 and the place-order print type is unset or 0.
                invoiceEnable = invoiceEnableTag != null
                        && invoiceEnableTag == 1
                        && (placeOrderPrintTypeTag == null || placeOrderPrintTypeTag == 0);
            }
        }

        return invoiceEnable;
    }

    /**
     * A missing or zero rate always writes a fee of zero, so a stale fee never survives a rate
     * change.
     */
    public static void calculateServiceFee(Product product, BasketItem newTotalItems) {
        BigDecimal serviceFeeRate = null;
        if (AppState.syncUserOption != null) {
            serviceFeeRate = AppState.syncUserOption.getServiceFeeRate();
        }

        if (serviceFeeRate == null || serviceFeeRate.compareTo(BigDecimal.ZERO) == 0) {
            product.setServiceFee(BigDecimal.ZERO);
        } else {
            BigDecimal serviceFee = BigDecimal.ZERO;
            // feeOnPaid picks the discounted total as the base; otherwise the original-price total
            // is used. Either way the result is kept at 5 decimals with HALF_EVEN rounding.
            if (AppConfig.feeOnPaid) {
                serviceFee = newTotalItems.getTotalMoney(null, null, null).multiply(serviceFeeRate).divide(NumberUtil2.SCALE_BASE, 5, RoundingMode.HALF_EVEN);
            } else {
                serviceFee = newTotalItems.getTotalOriginalPrice(null, null, null).multiply(serviceFeeRate).divide(NumberUtil2.SCALE_BASE, 5, RoundingMode.HALF_EVEN);
            }

            product.setServiceFee(serviceFee);
        }
    }

    /**
     * True only when web orders are switched on, the ticket exists, the order type is 1 or 6,
     * delivery is TAKE, and no web order number has been assigned yet.
     */
    private static boolean needsWebOrderNo(Ticket ticket, int orderType) {
        if (!AppConfig.webOrderEnabled) {
            return false;
        }

        if (ticket == null || ticket.getSdkTicket() == null) {
            return false;
        }

        return (orderType == 1 || orderType == 6)
                && SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()
                .equals(ticket.getSdkTicket().getSdkTicketDeliveryType())
                && TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo());
    }

    /**
     * Attribute1 and attribute2 hold the value "y" or "n" for products without a real size or
     * color, so those values are dropped before building the text.
     */
    public static String buildAttributeText(final SdkProduct sdkProduct, final boolean showWarehouseNumber) {
        final boolean isHairdresserShop = AppConfig.saleModeType == 2;
        final boolean isBarcodeEnabled = AppConfig.barcodeEnabled && FeatureSwitch.isBarcodeMode();
        final boolean isRestaurant = FeatureSwitch.isRestaurant();

        final boolean showArt = (isHairdresserShop || isBarcodeEnabled) ;
        final boolean showSize = isRestaurant || FeatureSwitch.hideColorAttribute();
        final String weight = sdkProduct.getAttribute6();
        String size = sdkProduct.getAttribute1();
        String color = sdkProduct.getAttribute2();
        final String artNum = sdkProduct.getAttribute4();
        final String warehouseNumber = sdkProduct.getAttribute5();

        if (size != null && (size.equalsIgnoreCase("y") || size.equalsIgnoreCase("n"))) {
            size = null;
        }

        // && binds tighter than ||, so color is cleared either when it is "y"/"n" or whenever
        // showSize holds, whatever its value.
        if (color != null && (color.equalsIgnoreCase("y") || color.equalsIgnoreCase("n")) || showSize) {
            color = null;
        }

        final StringBuilder sb = new StringBuilder();
        // This block is also entered when only artNum or warehouseNumber is set. If neither
        // showArt nor showWarehouseNumber holds, sb stays empty.
        if (!StringUtil.isBlank(size) ||
                !StringUtil.isBlank(color) ||
                !TextUtils.isEmpty(artNum) ||
                !TextUtils.isEmpty(warehouseNumber)) {
            boolean setSize = false;
            if (!StringUtil.isBlank(size)) {
                sb.append(TextUtil.clean(size));
                setSize = true;
            }
            if (!StringUtil.isBlank(color)) {
                if (setSize) {
                    sb.append(",");
                }
                sb.append(TextUtil.clean(color));
            }
            // A warehouse number and an article number are never both shown. The warehouse number
            // wins and the article number is the fallback.
            if (showArt || showWarehouseNumber){
                if (!TextUtils.isEmpty(warehouseNumber) || !TextUtils.isEmpty(artNum)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                        sb.append(ManagerApp.getContext().getString(StringRes.art_no));
                        sb.append(": ");
                    } else {
                        sb.append(ManagerApp.getContext().getString(StringRes.art_no));
                        sb.append(": ");
                    }
                    //优先展示商品仓库编号, 没有的话展示货号
                    if (!TextUtils.isEmpty(warehouseNumber)) {
                        sb.append(TextUtil.clean(warehouseNumber));
                    } else {
                        sb.append(TextUtil.clean(artNum));
                    }
                }
            }

        }

        // The precedence flips between modes. In plain mode attribute6 beats size/color, so with
        // "L", "Red" and "500g" the result is "500g". Otherwise the same product gives "L,Red" and
        // attribute6 is only the fallback.
        if (!isHairdresserShop && !showArt && !(isDirectSale() && TextUtils.equals(sdkProduct.getAttribute8(), "1"))) {
            if (!StringUtil.isBlank(weight)) {
                return TextUtil.clean(weight);
            } else if (sb.length() > 0) {
                return sb.toString();
            }
        } else {
            if (sb.length() > 0) {
                return sb.toString();
            } else if (!StringUtil.isBlank(weight)) {
                return TextUtil.clean(weight);
            }
        }
        return "";
    }

    /**
     * Always returns two entries, size then color. Either entry is null when absent or set to
     * "y"/"n".
     */
    public static String[] getAttributeValues(SdkProduct sdkProduct) {
        String size = sdkProduct.getAttribute1();
        String color = sdkProduct.getAttribute2();
        if (size != null && ("y".equalsIgnoreCase(size) || "n".equalsIgnoreCase(size))) {
            size = null;
        }

        if (color != null && ("y".equalsIgnoreCase(color) || "n".equalsIgnoreCase(color))) {
            color = null;
        }

        return new String[]{size, color};
    }

    public static void clearPendingMessages() {
        if (!pendingMessages.isEmpty()) {
            pendingMessages.clear();
        }
    }

    /**
     * Returns null when no product row has this uid.
     */
    public static Product createProductByUid(long productUid) {
        SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(productUid);
        if (sdkProduct == null) {
            return null;
        }
        String barcode = sdkProduct.getFirstPartBarcode();
        Product product = new Product(sdkProduct, AppState.getQtyPerClick(sdkProduct));
        product.setShowBarcode(barcode);
        return product;
    }

    /**
     * Depth-first walk that maps each parent uid to its child options. Options without children
     * get no map entry.
     */
    private void collectCategoryOptions(Map<Long, List<SdkCategoryOption>> result, SdkCategoryOption parent, boolean includeChildren, boolean includeHidden) {
        CategoryRepository repo = CategoryRepository.getInstance();
        List<SdkCategoryOption> children = repo.listOptions(parent.getCategoryUid(), includeChildren, includeHidden);
        if (children.size() <= 0) {
            return;
        }
        result.put(parent.getCategoryUid(), children);
        for (SdkCategoryOption child : children) {
            // The parent link is set before recursing, so deeper levels can already walk up to
            // this option.
            child.setParentCategoryOption(parent);
            collectCategoryOptions(result, child, includeChildren, includeHidden);
        }
    }

    /**
     * Cuts the batch list from the front so batch quantities add up to the product quantity. For
     * example, quantity 5 with batches 2, 4, 3 becomes 2, 3. If the batches sum to less than the
     * quantity, nothing changes.
     */
    public static void trimProductBatches(Product product) {
        List<SdkProductBatch> batches = product.getProductBatches();
        if (!CollectionUtil.isNotEmpty(batches)) {
            return;
        }
        BigDecimal remaining = product.getQty();
        BigDecimal accumulator = BigDecimal.ZERO;
        boolean trimmed = false;

        Iterator<SdkProductBatch> it = batches.iterator();
        while (it.hasNext()) {
            SdkProductBatch batch = it.next();
            if (trimmed) {
                it.remove();
                continue;
            }

            accumulator = accumulator.add(batch.getQty());
            if (accumulator.compareTo(remaining) > 0) {
                BigDecimal excess = accumulator.subtract(remaining);
                BigDecimal keepQty = batch.getQty().subtract(excess);
                // Keep is zero when the earlier batches already matched the quantity exactly; that
                // batch is then dropped instead of kept at zero. compareTo treats 0.00 as zero.
                if (keepQty.compareTo(BigDecimal.ZERO) == 0) {
                    it.remove();
                } else {
                    batch.setQty(keepQty);
                }

                trimmed = true;
            }
        }
    }

    /**
     * If target already has keys, source's data is appended into target's existing list. Otherwise
     * target is given source's keys object.
     */
    private void mergeAiMatchKeys(Product target, Product source) {
        if (target == null || source == null) {
            return;
        }

        if (source.getAiMatchKeys() == null) {
            return;
        }

        if (target.getAiMatchKeys() != null
                && CollectionUtil.isNotEmpty(target.getAiMatchKeys().getData())) {
            target.getAiMatchKeys().getData().addAll(source.getAiMatchKeys().getData());
        } else {
            target.setAiMatchKeys(source.getAiMatchKeys());
        }
    }

    /**
     * Returns null when the ticket item carries no product. The ticket item's product object is
     * modified in place here.
     */
    public static final Product fromTicketItem(SdkTicketItem ticketItem) {
        SdkProduct sdkProduct = ticketItem.getSdkProduct();
        if (sdkProduct != null) {

            // 没有条码时用小票条目名称作为商品名
            if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(ticketItem.getName())) {
                sdkProduct.setName(ticketItem.getName());
            }

            Product product = new Product(sdkProduct, ticketItem.getQuantity());
            product.setTicketItemUid(ticketItem.getUid());
            // Both uid and ticket item uid take the ticket item's uid, so the rebuilt line keeps
            // the ticket's identity.
            product.setUid(ticketItem.getUid());

            product.setAmount(ticketItem.getTotalAmount());
            product.setSdkGuiders(ticketItem.getSdkGuiders());
            product.setManualCommissionForGuiders(buildCommissionMap(ticketItem.getSdkSaleGuiders()));

            List<String> types1 = ticketItem.getDiscountTypes();
            List<DiscountType> types2 = new ArrayList<>();
            if (types1 != null && types1.size() > 0) {
                for (int i = 0; i < types1.size(); ++i) {
                    DiscountType discountType = DiscountType.valueOf(types1.get(i));
                    if (discountType != null) {
                        types2.add(discountType);
                        if (discountType.equals(DiscountType.ITEM_MANUAL_GIFT)) {
                            product.setManualGift(true);
                        }
                    }
                }
            }

            List<SdkDiscountDetail> discountDetails = ticketItem.getDiscountDetails();
            if (CollectionUtil.isNotEmpty(discountDetails)) {
                product.setDiscountDetails(discountDetails);
                for (SdkDiscountDetail discountDetail : discountDetails) {
                    // Discount types are matched by enum name. If several manual-discount details
                    // exist, the last one's rate wins.
                    if (discountDetail.getDiscountType().equals(DiscountType.ITEM_MANUAL_DISCOUNT.name())) {
                        product.setManualDiscount(discountDetail.getDiscountRate());
                    }
                }
            }

            product.setDiscountTypes(types2);
            product.setPromotionDiscount(ticketItem.getDiscount());
            product.setRemarks(ticketItem.getRemarks());

            TagUtils.prepareAttributes(ticketItem.getSdkProductAttributes());

            product.setTags(ticketItem.getSdkProductAttributes());

            product.setSdkCustomerPassProductCost(ticketItem.getSdkCustomerPassProductCost());
            product.setPromotionPassProductUid(ticketItem.getPromotionPassProductUid());
            product.setOldQty(ticketItem.getOldQty());
            product.setHangItemUid(ticketItem.getKitchenOrderItemUid());
            product.setTaxFee(ticketItem.getTaxFee());
            product.setServiceFee(ticketItem.getServiceFee());
            product.setPackageUid(ticketItem.getPackageUid());
            // This replaces the guiders set earlier. When the ticket only has sale guider uids,
            // they are resolved against the loaded guider list, and uids with no match are
            // dropped.
            List<SdkGuider> sdkGuiders = ticketItem.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                product.setSdkGuiders(sdkGuiders);
            } else {
                List<SdkSaleGuider> sdkSaleGuiders = ticketItem.getSdkSaleGuiders(); // 只有导购 uid，从已加载的导购列表中匹配
                if (CollectionUtil.isNotEmpty(sdkSaleGuiders)) {
                    sdkGuiders = new ArrayList<SdkGuider>(sdkSaleGuiders.size());
                    for (SdkSaleGuider sdkSaleGuider : sdkSaleGuiders) {
                        for (SdkGuider sdkGuider : AppState.guiders) {
                            if (sdkSaleGuider.getGuiderUid() == sdkGuider.getUid()) {
                                sdkGuiders.add(sdkGuider);
                                break;
                            }
                        }
                    }
                }

                product.setSdkGuiders(sdkGuiders);
            }

            List<String> productSns = ticketItem.getProductSns();
            if (CollectionUtil.isNotEmpty(productSns)) {
                product.setEnableSn(1);
                // Only the first serial number is kept on the product.
                product.setProductSn(productSns.get(0));
            }

            product.setSellAmount(ticketItem.getSellAmount());
            // When no positive discounted price is stored, it is total / quantity at 2 decimals,
            // HALF_EVEN. For example, 10.00 over 3 gives 3.33. Quantity must be non-zero on this
            // path.
            if (ticketItem.getDiscountedSellPrice() != null && ticketItem.getDiscountedSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                product.setDiscountedSellPrice(ticketItem.getDiscountedSellPrice());
            } else {
                BigDecimal discountedSellPrice = ticketItem.getTotalAmount()
                        .divide(ticketItem.getQuantity(), 2, RoundingMode.HALF_EVEN);
                product.setDiscountedSellPrice(discountedSellPrice);
            }
            if (CollectionUtil.isNotEmpty(ticketItem.getTagWeighLogSns())){
                // Only the first weigh-log serial becomes the scale barcode.
                product.setScaleBarCode(ticketItem.getTagWeighLogSns().get(0));
            }

            product.setGroupUid(ticketItem.getGroupUId());
            product.setGroupBatchUId(ticketItem.getGroupBatchUId());
            product.setTicketItemPackage(ticketItem.getTicketItemPackage());
            product.setTicketItemStandardPackage(ticketItem.getTicketItemStandardPackage());

            if (CollectionUtil.isNotEmpty(ticketItem.getProductTraceAbilityCodes())){
                product.setTraceCodeList(ticketItem.getProductTraceAbilityCodes());
            }
            //辅助单位数量赋值
            AuxiliaryUnitQuantity auxiliaryUnitQuantity = ticketItem.getAuxiliaryUnitQuantity();
            if (auxiliaryUnitQuantity != null){
                product.setAuxiliaryProductUnitUid(auxiliaryUnitQuantity.getAuxiliaryProductUnitUid());
                product.setAuxiliaryQuantity(auxiliaryUnitQuantity.getAuxiliaryQuantity());
            }
            return product;
        }

        return null;
    }

    private void resetTotals() {
        this.state.items.clear();
        this.state.discounts.clear();
        this.state.payItems.clear();
        this.state.guiderItems.clear();
        this.state.total = BigDecimal.ZERO;
        this.state.totalOriginal = BigDecimal.ZERO;
        this.state.totalDiscount = BigDecimal.ZERO;
        this.state.totalTax = BigDecimal.ZERO;
        this.state.totalQty = BigDecimal.ZERO;
    }

    /**
     * Size and color are comma-joined, for example "L,Red". Attribute6 is returned only when both
     * are absent or "y"/"n", and "" is returned when nothing is set.
     */
    public static String buildAttributeSummary(SdkProduct sdkProduct) {
        String attr0 = sdkProduct.getAttribute6();
        String attr1 = sdkProduct.getAttribute1();
        String attr2 = sdkProduct.getAttribute2();
        if (attr1 != null && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
            attr1 = null;
        }

        if (attr2 != null && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
            attr2 = null;
        }

        StringBuilder sb = new StringBuilder();
        boolean isPreAttr = false;
        if (!StringUtil.isBlank(attr1) || !StringUtil.isBlank(attr2)) {
            if (!StringUtil.isBlank(attr1)) {
                sb.append(TextUtil.clean(attr1));
                isPreAttr = true;
            }

            if (!StringUtil.isBlank(attr2)) {
                if (isPreAttr) {
                    sb.append(",");
                }

                sb.append(TextUtil.clean(attr2));
            }
        }

        if (sb.length() > 0) {
            return sb.toString();
        } else if (!StringUtil.isBlank(attr0)) {
            return TextUtil.clean(attr0);
        } else {
            return "";
        }
    }

    /**
     * Returns an empty list when l2 is empty, even if l1 has entries. Otherwise l1 comes first in
     * order, then l2 items not already present. Duplicates inside l1 are kept.
     */
    private ArrayList<String> mergeStringLists(List<String> l1, List<String> l2) {
        if (!CollectionUtil.isNotEmpty(l2)) {
            return new ArrayList<String>();
        }
        ArrayList<String> codes = new ArrayList<String>();
        if (CollectionUtil.isNotEmpty(l1)) {
            codes.addAll(l1);
        }

        for (String code : l2) {
            if (codes.contains(code)) {
                continue;
            }

            codes.add(code);
        }

        return codes;
    }

    /**
     * A coupon discount entry is rewritten only when its batch uid equals both childGroupHash and
     * parentGroupHash. Only the first such entry per coupon changes. Objects.equals lets null
     * hashes match a null uid.
     */
    private void updateCouponBatchUid(long batchUid, Long childGroupHash, Long parentGroupHash, Product product) {
        if (CollectionUtil.isNotEmpty(this.state.prepareCoupons)) {
            for (UsePrepareCouponV2 couponV2 : this.state.prepareCoupons) {
                List<ThirdPartyCouponDiscountInfoV2> couponDiscountInfo = couponV2.getPrepareCoupon().getDiscountInfo();
                if (CollectionUtil.isNotEmpty(couponDiscountInfo)) {
                    for (ThirdPartyCouponDiscountInfoV2 discountInfoV2 : couponDiscountInfo) {
                        if (Objects.equals(discountInfoV2.getPromotionComboGroupBatchUid(), childGroupHash) &&
                                Objects.equals(discountInfoV2.getPromotionComboGroupBatchUid(), parentGroupHash)) {
                            discountInfoV2.setPromotionComboGroupBatchUid(batchUid);
                            break;
                        }
                    }
                }
            }
        }

        // Every discount entry of the product's own third-party coupon takes batchUid
        // unconditionally.
        PrepareCouponResponse prepareCouponResponse = product.getThirdPartyCoupon();
        if (prepareCouponResponse != null) {
            List<ThirdPartyCouponDiscountInfoV2> couponDiscountInfo = prepareCouponResponse.getDiscountInfo();
            if (CollectionUtil.isNotEmpty(couponDiscountInfo)) {
                for (ThirdPartyCouponDiscountInfoV2 discountInfoV2 : couponDiscountInfo) {
                    discountInfoV2.setPromotionComboGroupBatchUid(batchUid);
                }
            }
        }
    }

    /**
     * Appends attribute6 in brackets after the name, for example "Tea(500g)". It returns "" when
     * both are empty.
     */
    public static String getNameWithArticle(SdkProduct product) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(product.getName())) {
            sb.append(product.getName());
        }
        if (!TextUtils.isEmpty(product.getAttribute6())) {
            sb.append("(");
            sb.append(TextUtil.clean(product.getAttribute6()));
            sb.append(")");
        }
        return sb.toString();
    }

    private void mergeTraceCodeList(Product target, Product source) {
        if (target == null || source == null) {
            return;
        }

        // Target's codes are replaced by the merged list only when source has codes, so an empty
        // source leaves target untouched.
        if (CollectionUtil.isNotEmpty(source.getTraceCodeList())) {
            ArrayList<String> result = mergeStringLists(target.getTraceCodeList(), source.getTraceCodeList());
            target.setTraceCodeList(result);
        }
    }

    public static String getDisplayName(SdkProduct sdkProduct, boolean showArt) {
        if (FeatureSwitch.useAlternateDisplayName()) {
            return getDisplayName2(sdkProduct, showArt);
        } else {
            StringBuilder builder = new StringBuilder(16);
            builder.append(TextUtil.clean(sdkProduct.getName()));
            if (showArt) {
                builder.append(formatSourceLabel(TextUtil.clean(sdkProduct.getAttribute6()),
                        TextUtil.clean(sdkProduct.getAttribute1()), TextUtil.clean(sdkProduct.getAttribute2())));
            }

            return builder.toString();
        }
    }

    /**
     * Each existing product with the same product uid receives target's trace codes. Target itself
     * is not changed.
     */
    private void mergeTraceCodesInto(Product target, List<Product> existingProducts) {
        for (Product productx : existingProducts) {
            if (productx.getSdkProduct().getUid() == target.getSdkProduct().getUid()) {
                this.mergeTraceCodeList(productx, target);
            }
        }

    }

    private void removeSameProducts(Product product, Boolean addingForEdit) {
        // Matches are collected first and removed afterwards, so the list is never modified while
        // it is being iterated.
        List<Product> existingPromoProducts = new ArrayList();

        for (Product productx : AppState.sellingManager.state.products) {
            // A null addingForEdit skips the quantity-sign check. Batches must still match.
            if (productx.isSameProduct(product) && (addingForEdit == null || this.matchesQtySign(productx, addingForEdit)) && productx.isBatchEquals(product)) {
                existingPromoProducts.add(productx);
            }
        }

        if (CollectionUtil.isNotEmpty(existingPromoProducts)) {
            this.state.products.removeAll(existingPromoProducts);
        }
    }
}
