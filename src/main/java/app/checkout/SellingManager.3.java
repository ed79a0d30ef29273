package app.checkout;
import android.database.Cursor;
import android.text.TextUtils;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.PromotionComboGroup;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountModel;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.NormalBasketItem;
import cn.leapad.valririo.checkout.vo.PropertyBag;
import cn.leapad.valririo.checkout.vo.PropertyMergeData;
import cn.leapad.valririo.checkout.vo.SubjectType;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.pospalai.bean.response.FreshAiResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.PromotionComboGroupTable;
import app.db.ProductDao2;
import display.ClientDisplayForwarder;
import logging.AppLog;

public class SellingManager implements Serializable {
    public transient ConfigStore calculator = ConfigStore.getInstance();
    public boolean modified = false;
    public int saleMode = 1;
    public boolean dirtyFlag = false;
    public CartDetail state = new CartDetail();
    public Product lastProduct;
    public LinkedHashMap<String, Product> productsByCode = new LinkedHashMap<>();
    public HangReceipt hangReceipt;
    public BigDecimal payableAmount;
    public String quantityText = "0";
    public List<SdkPromotionComboGroup> comboGroups;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean enabled = true;
    public boolean discountApplied = false;
    public boolean isSelfService = false;
    public boolean exempt = false;
    public boolean appointmentsLoaded = false;
    private transient List<Runnable> pendingActions = new ArrayList<>();
    private long hangUid;
    private long counter = 0;
    /**
     * Static and concurrent. It holds the extra lines taken out by takeFirstLine.
     */
    public static Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();


    private static CopyOnWriteArrayList<GroupProduct> buildGroupProducts(DiscountResult result, List<Product> source, CartDetail state, ConfigStore calculator) {
        boolean shoppingCarCombined = AppConfig.shoppingCarCombined;
        AppLog.i("AppConfig.shoppingCarCombined = " + shoppingCarCombined);
        CopyOnWriteArrayList<GroupProduct> groups = new CopyOnWriteArrayList<>();
        if (result != null) {
            Map<String, GroupProduct> productMap = new HashMap<>();
            Map<Long, SdkPromotionComboGroup> promotionComboGroupMap = new HashMap<>();
            List<BasketItem> basketItems = result.getDiscountBasketItems();
            Map<Long, List<Product>> itemUidsMaps = new HashMap<>(basketItems.size());
            for (BasketItem basketItem : basketItems) {
                DiscountCompositeGroup group = basketItem.getMasterDiscountCompositeGroup();
                Product current = basketItemToProduct(basketItem, source, group);
                if (current == null) {
                    continue;
                }
                AppLog.i("product = " + current.getSdkProduct().getName() + ", qty = " + basketItem.getQuantity());
                // A kept group batch uid only has meaning for combo or group promotions. It is
                // cleared for any other item, after basketItemToProduct has copied it from the
                // property bag.
                if (current.getGroupBatchUId() != 0 && !current.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && !current.getDiscountTypes().contains(DiscountType.PROMOTION_GROUP)) {
                    current.setGroupBatchUId(0);
                }
                GroupProduct groupProduct = groupProductFor(promotionComboGroupMap, productMap, current, group);
                if (groupProduct != null) {
                    groups.add(groupProduct);
                }
                Long id = current.getBusinessUid();
                List<Product> currentList = itemUidsMaps.get(id);
                if (id != null) {
                    if (currentList == null) {
                        List<Product> productList = new ArrayList<>(4);
                        productList.add(current);
                        itemUidsMaps.put(id, productList);
                    } else {
                        currentList.add(current);
                    }
                }
            }
            // Products sharing one business uid get fresh uids so they are treated apart
            for (List<Product> itemUIds : itemUidsMaps.values()) {
                if (itemUIds.size() > 1) {
                    for (int i = 0; i < itemUIds.size(); i++) {
                        Product current = itemUIds.get(i);
                        if (current.getBusinessUid() != null) {
                            current.setBusinessUid(NumberUtil2.generateUid());
                        }
                        // The batch-add uid is also renewed for every product in a shared group,
                        // so the products stay apart when batches are merged or split.
                        current.setBatchAddUid(NumberUtil2.generateUid());
                    }
                    // Renewed uids change the cart, so a recalculation is requested, but only when
                    // a recalculation source is present.
                    if (AppState.current.state.recalcSource != null || AppState.current.state.extraRecalcSource != null) {
                        AppState.current.calculator.setNeedsRecalculation(true);
                    }
                }
            }
        }
        return groups;
    }

    private void filterCategoryOptions(Map<Long, List<SdkCategoryOption>> childMap, Iterator<SdkCategoryOption> iterator, SdkCategoryOption option, List<SdkCategoryOption> children) {
        if (AppConfig.flavor.equalsIgnoreCase("elc") || (AppConfig.flavor.equalsIgnoreCase("tyro") && AppConfig.flavorVariantEnabled)) {
            long categoryUid = option.getSdkCategory().getUid();
            // Category -998 is kept only while combo groups exist. Category -997 is always
            // removed.
            if (categoryUid == -998L) {
                if (comboGroups.size() == 0) {
                    iterator.remove();
                }
                return;
            } else if (categoryUid == -997) {
                iterator.remove();
                return;
            } else {
                boolean isRoot = false;
                // A category counts as a root with its own products when the product cursor
                // returns any row. The cursor is closed right after the count.
                Cursor cursor = ProductDao2.getInstance().cursorForIds(AppState.current.saleMode, isOrderMode(), new long[]{categoryUid}, true);
                if (cursor.getCount() > 0) {
                    isRoot = true;
                }
                cursor.close();
                if (CollectionUtil.isEmpty(children) && !isRoot) {
                    iterator.remove();
                    return;
                } else if (CollectionUtil.isNotEmpty(children)) {
                    boolean childHasProducts = false;
                    // Children without products are removed from both the list and childMap. The
                    // loop stops at the first child with products, so later children are not
                    // checked.
                    Iterator<SdkCategoryOption> sdkOptionIterator = children.iterator();
                    while (sdkOptionIterator.hasNext()) {
                        SdkCategoryOption sdkOption = sdkOptionIterator.next();
                        Cursor cursor2 = ProductDao2.getInstance().cursorForIds(AppState.current.saleMode, isOrderMode(), new long[]{sdkOption.getSdkCategory().getUid()}, true);
                        if (cursor2.getCount() <= 0) {
                            sdkOptionIterator.remove();
                            childMap.remove(sdkOption.getCategoryUid());
                            cursor2.close();
                        } else {
                            cursor2.close();
                            childHasProducts = true;
                            break;
                        }
                    }
                    // Drop the category when neither it nor any of its children has products
                    if (!childHasProducts && !isRoot) {
                        iterator.remove();
                        childMap.remove(option.getCategoryUid());
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-blank line and queues the other non-blank lines in pendingMessages.
     *
     * @param value - text that may span several lines
     * @return first non-blank line
     */
    public static String takeFirstLine(String value) {
        // Null or empty input is returned unchanged, and nothing is queued.
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        // Literal backslash-n sequences become real line breaks. A run of CR/LF characters counts
        // as one break, so blank lines are skipped.
        String[] lines = value.replace("\\n", "\n").split("[\\r\\n]+");
        String firstLine = "";
        for (String line : lines) {
            String trimmed = (line == null ? "" : line.trim());
            if (TextUtils.isEmpty(trimmed)) {
                continue;
            }
            if (TextUtils.isEmpty(firstLine)) {
                firstLine = trimmed;
            } else {
                // Every non-blank line after the first goes to the static queue, which all
                // instances share. When every line is blank, the method returns "".
                pendingMessages.offer(trimmed);
            }
        }
        return firstLine;
    }

    private boolean hasThirdPartyCoupon(List<CustomerPromotionCoupon> coupons) {
        if (CollectionUtil.isEmpty(coupons)) return false;
        for (CustomerPromotionCoupon coupon : coupons) {
            if (coupon == null) continue;
            // A coupon counts as third-party when its type is 3 or 5, or when its own source type
            // or its promotion coupon's source type is third-party. Null entries are ignored.
            if (coupon.getType() == 3 || coupon.getType() == 5 || TextUtil.isThirdPartySource(coupon.getSourceType()) ||
                    (coupon.getPromotionCoupon() != null && TextUtil.isThirdPartySource(coupon.getPromotionCoupon().getThirdPartCouponSourceType()))) {
                return true;
            }
        }
        return false;
    }

    public static String wrapInParentheses(String value) {
        StringBuilder sb = new StringBuilder(16);
        // Returns "" for null or empty input. For example, "x" gives "(x)".
        if (!StringUtil.isNullOrEmpty(value)) {
            sb.append("(");
            sb.append(value);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Recursive. Returns true when this category or any descendant is selected. Every child is
     * visited without stopping early, so categoriesMap is pruned in place: children with no
     * selected descendant are removed, and a key whose child list becomes empty is dropped.
     */
    private boolean hasSelectedCategory(SdkCategoryOption category, Map<Long, List<SdkCategoryOption>> categoriesMap, Set<Long> selectedCategoryUids) {
        boolean hasSelectedCategories = false;
        long uid = category.getSdkCategory().getUid();
        if (selectedCategoryUids.contains(uid)) {
            hasSelectedCategories = true;
        }
        List<SdkCategoryOption> children = categoriesMap.get(uid);
        if (CollectionUtil.isNotEmpty(children)) {
            Iterator<SdkCategoryOption> childIt = children.iterator();
            while (childIt.hasNext()) {
                SdkCategoryOption child = childIt.next();
                if (hasSelectedCategory(child, categoriesMap, selectedCategoryUids)) {
                    hasSelectedCategories = true;
                } else {
                    childIt.remove();
                }
            }

            if (children.isEmpty()) {
                categoriesMap.remove(uid);
            }
        }

        return hasSelectedCategories;
    }

    /**
     * Prepare display string
     *
     * @param label  string shown in parentheses when not empty
     * @param label1 first string for concatenation
     * @param label2 second string for concatenation
     * @return concatenated string
     */
    public static String formatSourceLabel(String label, String label1, String label2) {
        StringBuilder builder = new StringBuilder(16);
        // A non-empty label takes precedence over label1 and label2.
        if (!StringUtil.isNullOrEmpty(label)) {
            builder.append("(");
            builder.append(label);
            builder.append(")");
        } else {
            boolean isPrepaid = FeatureSwitch.isPrepaid();
            boolean flag1 = isPrepaid || FeatureSwitch.isModeFourVariant();
            // A value of "y" or "n", in any case, is treated as absent. label2 is also dropped in
            // prepaid or mode-four-variant setups. For example, ("", "A", "B") gives "(A,B)", ("",
            // "y", "B") gives "(B)", and all empty gives "".
            if (label1 == null || label1.equalsIgnoreCase("y") || label1.equalsIgnoreCase("n")) {
                label1 = null;
            }

            if (label2 == null || label2.equalsIgnoreCase("y") || label2.equalsIgnoreCase("n") || flag1) {
                label2 = null;
            }
            if (!StringUtil.isNullOrEmpty(label1) || !StringUtil.isNullOrEmpty(label2)) {
                boolean flag2 = false;
                builder.append("(");
                if (!StringUtil.isNullOrEmpty(label1)) {
                    builder.append(label1);
                    flag2 = true;
                }
                if (!StringUtil.isNullOrEmpty(label2)) {
                    if (flag2) {
                        builder.append(",");
                    }
                    builder.append(label2);
                }
                builder.append(")");
            }
        }
        return builder.toString();
    }

    public static boolean isSupportedSaleType(int type) {
        // Types 3 and 14 always pass the type check, while 9 and 4 pass only without their variant
        // switch. Any type then also needs the restriction to be off or exempted, and the sale
        // type must not be locked.
        return ((type == 9 && !FeatureSwitch.isModeNineVariant()) || (type == 4 && !FeatureSwitch.isModeFourVariant())
                || type == 3 || type == 14)
                && (!FeatureSwitch.isRestricted() || FeatureSwitch.isRestrictionExempt())
                && !FeatureSwitch.isSaleTypeLocked();
    }

    /**
     * pendingActions is transient, so it is null after deserialization and is recreated here on
     * first use.
     */
    private List<Runnable> getPendingActions() {
        if (pendingActions == null) {
            pendingActions = new ArrayList<>();
        }
        return pendingActions;
    }

    public static void notifyClientDisplay() {
        // An event is posted even when the cart is empty, with an empty product list. The same
        // event goes to the bus and to the client display forwarder.
        ClientDisplayEvent event = new ClientDisplayEvent(0);
        if (CollectionUtil.isNotEmpty(AppState.current.groupProducts)) {
            List<CDGroupProduct> cdGroupProducts = new ArrayList<>(AppState.current.groupProducts.size());
            for (int i = 0; i < AppState.current.groupProducts.size(); i++) {
                GroupProduct groupProduct = AppState.current.groupProducts.get(i);
                cdGroupProducts.add(groupProduct.convert2CDGroupProduct());
            }
            event.setCdGroupProducts(cdGroupProducts);
        } else {
            event.setCdGroupProducts(new ArrayList<>(0));
        }
        event.setTotalAmount(AppState.current.state.totalAmount);
        BusProvider.getInstance().post(event);
        ClientDisplayForwarder.forward(event);
    }

    public static Product basketItemToProduct(
            BasketItem basketItem, List<Product> items,
            DiscountCompositeGroup group) {
        // The item must be a NormalBasketItem, or the cast throws. Returns null when no product
        // matches or the match has no SdkProduct, and callers skip such items.
        NormalBasketItem discountBasketItem = (NormalBasketItem) basketItem;
        Product matched = findMatchingProduct(discountBasketItem, items);
        if (matched == null) {
            return null;
        }
        SdkProduct product = matched.getSdkProduct();
        if (product == null) {
            return null;
        }

        // The original price is read before any price is changed below, and the matched product's
        // own original price wins when it is set.
        BigDecimal originalPrice = product.getOriginalSellPrice();
        if (matched.getOriginalSellPrice() != null) {
            originalPrice = matched.getOriginalSellPrice();
        }
        // This sets the price on the SdkProduct shared with matched, before it is passed to the
        // Product constructor, so matched sees the new sell price too.
        product.setSellPrice(discountBasketItem.getTotalOriginalPrice(null, null, SubjectType.Goods));
        // The promotion rule uid is 0 when the item has no composite group.
        long promotionRuleUid = group == null ? 0 : group.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid();
        BigDecimal qty = discountBasketItem.getQuantity();
        Product converted = new Product(product, qty);
        converted.setProductUnitName(matched.getProductUnitName());
        converted.setProductUnitUid(matched.getProductUnitUid());

        applyTags(converted, discountBasketItem);
        final PropertyBag bag = discountBasketItem.getPropertyBag();
        converted.setHangItemUid((Long) bag.getProperty("hang_item_uid", 0));
        converted.setHangReceiptUid((Long) bag.getProperty("hang_ticket_uid", 0));
        converted.setSdkGuiders((List) bag.getProperty("guider"));
        converted.setManualCommissionForGuiders(copyCommissions(matched.getManualCommissionForGuiders()));
        converted.setFlag((Integer) bag.getProperty("hang_item_flag", 0));
        converted.setOrderBatchUid((Long) bag.getProperty("chinese_food_order_batch_id", 0));
        converted.setIsNoCode(matched.getIsNoCode());
        converted.setPromotionPassProductUid(matched.getPromotionPassProductUid());
        converted.setDiscountTypes(discountBasketItem.getDiscountTypes());
        applyDiscountDetails(converted, discountBasketItem);
        BigDecimal unitPrice = discountBasketItem.getTotalMoney(null, null, null);
        converted.setAmount(unitPrice);

        if (AppState.current.discountApplied && AppState.current.appointmentsLoaded && AppConfig.cashBackDiscountEnabled) {
            applyCashBackDiscount(converted, matched, items);
        }

        converted.setPromotionUid(promotionRuleUid);
        converted.setPromotionDiscount(discountBasketItem.getDiscount());
        converted.setSubTotal(discountBasketItem.getSellMoneyAfterDiscount());
        final List<SdkProductBatch> oldBatches = (List<SdkProductBatch>) bag.getProperty("productBatches");
        // Draws this item's quantity from the batch list in list order, using the absolute value
        // so negative quantities also draw. Whole batches are moved to the item and removed from
        // oldBatches, which is changed in place. A batch larger than what remains is split: the
        // item gets a new batch for the remainder and the old batch keeps the rest. For example,
        // batches of 3 and 5 with qty 4 give the item 3 and 1, and leave one batch of 4.
        if (CollectionUtil.isNotEmpty(oldBatches)) {
            BigDecimal remaining = qty.abs();
            List<SdkProductBatch> productBatches = new ArrayList<>(oldBatches.size());
            List<SdkProductBatch> processedBatches = new ArrayList<>(oldBatches.size());
            for (SdkProductBatch batch : oldBatches) {
                BigDecimal batchQty = batch.getQty();
                if (batchQty.compareTo(remaining) > 0) {
                    BigDecimal newBatchQty = batchQty.subtract(remaining);
                    SdkProductBatch newBatch = new SdkProductBatch(batch.getProductBatch(), remaining);
                    productBatches.add(newBatch);
                    batch.setQty(newBatchQty);
                    break;
                } else {
                    productBatches.add(batch);
                    processedBatches.add(batch);
                    remaining = remaining.subtract(batchQty);
                    if (remaining.signum() == 0) {
                        break;
                    }
                }
            }
            oldBatches.removeAll(processedBatches);
            converted.setProductBatches(productBatches);
        }

        converted.setMergeBatchUids(discountBasketItem.getMergeBatchUids());
        converted.setTraceCodeList((List) bag.getProperty("traceCodes"));
        converted.setPackageOption(matched.getPackageOption());
        converted.setPendingOrderItemAdditionalInfo(matched.getPendingOrderItemAdditionalInfo());
        BigDecimal originalMoney = discountBasketItem.getTotalOriginalMoney(null, null, null);
        converted.setOriginalAmount(originalMoney);
        converted.setIsWaitWeigh(matched.getIsWaitWeigh());
        converted.setCashierUid(matched.getCashierUid());
        converted.setChangePriceRemarks(matched.getChangePriceRemarks());
        converted.setManualInputSellPrice(matched.getManualInputSellPrice());
        converted.setIsHotpotBase(matched.getIsHotpotBase());
        converted.setHotpotType(matched.getHotpotType());
        converted.setServeLaterQuantity(matched.getServeLaterQuantity());
        // The bag's packed flag wins over the matched product's whenever it is present.
        Boolean packed = (Boolean) bag.getProperty("isPacked");
        converted.setPacked(packed != null ? packed : matched.isPacked());

        final List<DiscountType> types = converted.getDiscountTypes();
        // A manual item discount excludes the pass-product amount, but a manual gift is recorded
        // whatever the discount type.
        if (types.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
            converted.setManualDiscount(discountBasketItem.getManualDiscount());
        } else if (types.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            converted.setPassProductAmount(discountBasketItem.getSellMoneyAfterDiscountWithTax());
        }
        if (types.contains(DiscountType.ITEM_MANUAL_GIFT)) {
            converted.setManualGift(Boolean.TRUE);
        }
        converted.setRemarks(bag.getProperty("remarks", String.class));
        converted.setGreetings(bag.getProperty("greetings", String.class));
        AppLog.i("manual commission trace [SellingMrg#basketItem2Product] productUid=" + product.getUid()
                + ", manualCommissionMap=" + JsonUtil.getInstance().toJson(converted.getManualCommissionForGuiders()));
        converted.setTaxFee(discountBasketItem.getTotalTaxMoney(null, null, null));

        calculateServiceFee(converted, discountBasketItem);

        converted.setDisableMergeAndSplit(discountBasketItem.getDisableMergeAndSplit());
        converted.setBatchAddUid(discountBasketItem.getBatchUid());
        applyCustomerPassCost(converted, discountBasketItem, group);
        converted.setScaleWeighing(discountBasketItem.isScaleWeighing());
        converted.setNextConsumptionReminder(bag.getProperty("consume_reminder", SdkNextConsumptionReminder.class));
        converted.setNextConsumptionReminders((List) bag.getProperty("consume_reminders"));
        converted.setShowSellPrice(bag.getProperty("new_wholesale_show_price", BigDecimal.class));
        converted.setBatchId(bag.getProperty("new_wholesale_batch_id", Long.class));
        converted.setMode(bag.getProperty("new_wholesale_mode", Integer.class));
        converted.setUid(bag.getProperty("uid", Long.class));
        converted.setGiftProductUid(bag.getProperty("giftUid", Long.class));
        converted.setGiftParentProductUid(bag.getProperty("giftParentUid", Long.class));
        converted.setFreshAiResponse((FreshAiResponse) bag.getProperty("ai_fresh_response"));
        converted.setAiMatchKeys((PropertyMergeData) bag.getProperty("ai_match_keys"));
        converted.setSellingUid(bag.getProperty("sellingUid", Long.class));
        converted.setGiftReason((String) bag.getProperty("giftReason"));
        converted.setBakeKds((KdsBakeResult) bag.getProperty("bakeKds"));
        converted.setProductWeight((BigDecimal) bag.getProperty("productWeight"));
        converted.setPhotos((ArrayList) bag.getProperty("bakePhotos"));
        converted.setPhotoIds((ArrayList) bag.getProperty("bakePhotoIds"));
        converted.setImages(matched.getImages());
        converted.setScaleBarCode((String) bag.getProperty("scanCode"));
        converted.setPendingOrderItemCombinedTableInfo((PropertyMergeData) bag.getProperty("pendingOrderItemCombinedTableInfo"));
        converted.setThirdPartyCoupon(bag.getProperty("thirdPartyCoupon", PrepareCouponResponse.class));
        converted.setPendingOrderItemAdditionalInfo(bag.getProperty("pendingOrderItemAdditionalInfo", String.class));
        // Business uid and group batch uid come from the property bag and replace whatever the
        // product had. buildGroupProducts may then renew or clear them.
        converted.setBusinessUid(bag.getProperty("businessUid", Long.class));
        converted.setGroupBatchUId(bag.getProperty("combo_group_batch_uid_keep", Long.class));
        converted.setDiscountedSellPrice(discountBasketItem.getSellPriceAfterDiscount());
        converted.setOriginalSellPrice(originalPrice);
        converted.setSellAmount(discountBasketItem.getTotalOriginalMoney(null, null, null));
        applyExtPrice(converted, discountBasketItem);
        applyProductSn(converted, discountBasketItem);
        copyAuxiliaryQuantity(converted, discountBasketItem);
        return converted;
    }

    public static void applyCustomerDiscount(CartDetail state, SdkCustomer customer) {
        // The flag is set even when customer is null. Without a customer the default discount
        // applies. A customer with no category, or a category with uid 0, uses the customer's own
        // discount. Otherwise the category discount applies.
        state.customerDiscountSet = true;
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            if (category == null || category.getUid() == 0) {
                state.customerDiscount = customer.getDiscount();
                return;
            }
            state.customerDiscount = category.getDiscount();
        } else {
            state.customerDiscount = NumberUtil2.defaultDiscount;
        }
    }

    public static boolean isSpecialMode() {
        int mode = AppConfig.businessMode;
        // Modes 1, 3, 5, 6 and 8 always count. Mode 4 and the variant setups count only while the
        // business mode option is enabled.
        return mode == 1 || mode == 3 || mode == 5 || mode == 6 ||
                mode == 8 || (mode == 4 && AppConfig.businessModeOptionEnabled) ||
                (FeatureSwitch.isExtendedVariant() && AppConfig.businessModeOptionEnabled) ||
                (FeatureSwitch.isModeNineVariant() && AppConfig.businessModeOptionEnabled)
                || AppConfig.isExtendedSpecialMode();
    }

    private static GroupProduct wrapInGroup(Product product) {
        GroupProduct groupProduct = new GroupProduct();
        groupProduct.setMainProduct(product);
        return groupProduct;
    }

    public static boolean isDirectSale() {
        // False whenever direct sale is switched off, whatever the sale mode.
        if (!FeatureSwitch.isDirectSaleEnabled()) {
            return false;
        }
        SellingManager ind = AppState.current;
        return (ind.saleMode == 1) || (ind.saleMode == 4) || (ind.saleMode == 14)
                || ind.isWholesaleMode();
    }

    private static GroupProduct buildComboGroupProduct(
            Map<Long, SdkPromotionComboGroup> comboGroupMap, Map<String, GroupProduct> groupProductMap,
            Product product, DiscountCompositeGroup compositeGroup) {
        DiscountModel model = compositeGroup.getDiscountModel();
        PromotionComboGroup comboGroup = (PromotionComboGroup) model.getPromotionRuleConfiguration();
        final String modelKey = model.getModelKey();
        // One GroupProduct is built per discount model key. The first product for a key creates it
        // and returns it. Later products are appended and null is returned, so the caller adds
        // each group to its list only once.
        GroupProduct groupProduct = groupProductMap.get(modelKey);
        if (groupProduct == null) {
            long ruleUid = comboGroup.getPromotionRule().getUid();
            SdkPromotionComboGroup comboGroup2 = comboGroupMap.get(ruleUid);
            // Combo group rows are cached by rule uid. An empty placeholder is cached when the
            // table has no row, so the query does not run again for that rule.
            if (comboGroup2 == null) {
                List<SdkPromotionComboGroup> comboGroups = PromotionComboGroupTable.getInstance()
                        .queryList("promotionRuleUid=?", new String[]{"" + ruleUid});
                if (comboGroups != null && !comboGroups.isEmpty()) {
                    comboGroup2 = comboGroups.get(0);
                } else {
                    comboGroup2 = new SdkPromotionComboGroup();
                }
                comboGroupMap.put(ruleUid, comboGroup2);
            }

            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(comboGroup.getUid());
            groupProduct.setGroupName(comboGroup.getComboName());
            groupProduct.setPromotionComboGroup(comboGroup2);
            groupProduct.setGroupType("PROMOTION_COMBO");
            // The group subtotal counts all subjects, while the original price counts goods only.
            groupProduct.setGroupQty(new BigDecimal(compositeGroup.getUseCount()));
            groupProduct.setGroupSubtotal(compositeGroup.getTotalMoney(null, null));
            groupProduct.setGroupOriginalPrice(compositeGroup.getTotalMoney(null, SubjectType.Goods));
            groupProductMap.put(modelKey, groupProduct);
            groupProduct.getGroupProducts().add(product);
            return groupProduct;
        }

        groupProduct.getGroupProducts().add(product);
        return null;
    }
}
