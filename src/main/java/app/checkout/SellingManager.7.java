package app.checkout;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.AiResultUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import app.settings.AppSettings2;
import settings.AppStatisticHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.ProductDao2;
import app.db.PassProductRepository;
import app.db.CaseProductDao;
import app.db.ProductBatchTable;
import app.db.ProductPriceManager;
import app.db.TableProductCheck;
import app.db.TicketDao;
import logging.AppLog;
import logger.AppLogger;
import service.StatisticsRefresher;
import app.display.CartDisplay;
import cart.DisplayCache;
import validation.ProductMatcher;
import telvarix.TelvaRixConfig;
import res.StringRes2;

public class SellingManager implements Serializable {

    public boolean webOrder;
    //是否从小票恢复
    public boolean loadedFromTicket = false;
    //交易售卖模式
    public int saleMode = 1;
    //是否从预约单恢复
    public boolean appointmentsLoaded = false;
    public boolean checkoutStarted = false;
    public static volatile boolean callbacksBlocked = false;
    public boolean bulkMode = false;
    public boolean dirtyFlag = false;
    transient volatile DiscountRecalcTask cacheStore;
    public transient PromotionEngine calculator = PromotionEngine.getInstance();
    public SellingData state = new SellingData();
    //输入的要销售商品数量
    public String quantityText = "0";
    String remark;
    public boolean modified = false;
    //是否挂单
    public boolean closed = false;
    public String memo = "";
    public List<Product> productList;
    private int hangCount;
    private int memberDiscount;
    private int memberDiscountSet;
    private BigDecimal cachedDiscount;
    public List<Product> basket = new LinkedList<>();
    public BigDecimal payableAmount;
    private volatile long sequenceNo = 0L;
    //挂单列表
    public List<HangReceipt> hangReceipts;
    //当前操作的商品
    @Nullable
    public Product currentProduct2;
    private List<Product> savedProducts = new ArrayList<>();

    public boolean basketChanged = false;
    public boolean cancelled = false;
    public boolean useSecondaryProducts = false;
    //购物卡
    private ShoppingCard savedShoppingCard;
    //保存的客户信息
    public SdkCustomer savedCustomer = null;
    public boolean reloadRequested = false;
    //保存的购物卡列表
    public List<SdkShoppingCard> savedShoppingCards;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();


    //获取第三方折扣总价
    public BigDecimal getThirdDiscountTotal() {
        BigDecimal total = BigDecimal.ZERO;
        DiscountResult discountResult = state.discountResult;
        if (discountResult != null) {
            List<DiscountCompositeGroup> discountCompositeGroups = discountResult.getDiscountCompositeGroups();
            if (CollectionUtil.isNotEmpty(discountCompositeGroups)) {
                for (DiscountCompositeGroup group : discountCompositeGroups) {
                    List<DiscountComposite> discountComposites = group.getDiscountComposites();
                    if (CollectionUtil.isNotEmpty(discountComposites)) {
                        for (DiscountComposite composite : discountComposites) {
                            if (composite.getDiscountType() == DiscountType.THIRD_DISCOUNT) {
                                total = total.add(composite.getDiscountMoney());
                            }
                        }
                    }
                }
            }
        }

        return total;
    }

    /**
     * Rebuilds the sale lines from a stored ticket. Only the first serial number of a line is
     * kept. Each stored batch is reloaded by uid and its quantity set from the recorded cost;
     * batches no longer in the table are dropped.
     */
    public void loadTicketItems(Ticket ticket, List<SdkTicketItem> sdkTicketItems, boolean restoreCustomer) {
        List<Product> productList = new LinkedList<>();
        Product nProduct;

        for (SdkTicketItem ticketItem : sdkTicketItems) {
            nProduct = new Product(ticketItem.getSdkProduct(), ticketItem.getQuantity());
            nProduct.setUid(ticketItem.getUid());
            nProduct.setAmount(ticketItem.getTotalAmount());
            List<String> discountTypes = ticketItem.getDiscountTypes();
            List<DiscountType> list = new ArrayList<>();
            if (discountTypes != null && discountTypes.size() > 0) {
                for (String ss : discountTypes) {
                    DiscountType oDiscountType = DiscountType.valueOf(ss);
                    if (oDiscountType != null) {
                        list.add(oDiscountType);
                    }
                }
            }

            nProduct.setDiscountTypes(list);
            nProduct.setPromotionDiscount(ticketItem.getDiscount());
            nProduct.setRemarks(ticketItem.getRemarks());
            nProduct.setSdkGuiders(ticketItem.getSdkGuiders());
            nProduct.setTags(ticketItem.getSdkProductAttributes());
            nProduct.setDisableMergeAndSplit(ticketItem.getDisableMergeAndSplit());
            nProduct.setPromotionPassProductUid(ticketItem.getPromotionPassProductUid());
            if (CollectionUtil.isNotEmpty(ticketItem.getProductSns())) {
                nProduct.setEnableSn(1);
                nProduct.setProductSn(ticketItem.getProductSns().get(0));
            }

            if (CollectionUtil.isNotEmpty(list) && list.contains(DiscountType.ITEM_MANUAL_GIFT)) {
                nProduct.setManualGift(Boolean.TRUE);
            }

            if (CollectionUtil.isNotEmpty(ticketItem.getBatchCosts())) {
                List<SdkProductBatch> batches = new ArrayList<>();
                for (ProductBatchCost b : ticketItem.getBatchCosts()) {
                    List<SdkProductBatch> batchTemp = ProductBatchTable.getInstance().query("uid=?", new String[]{"" + b.getBatchUid()});
                    if (!batchTemp.isEmpty()) {
                        SdkProductBatch bb = batchTemp.get(0);
                        bb.setQty(b.getCost());
                        batches.add(bb);
                    }
                }

                nProduct.setProductBatches(batches);
            }

            nProduct.setTicketItemPackage(ticketItem.getTicketItemPackage());
            productList.add(nProduct);
        }

        state.products = productList;
        if (restoreCustomer) {
            SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
            // A customer with uid 0 is not restored.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
                state.customer = sdkCustomer;
            }
        }

        loadedFromTicket = true;
        // Only isHangReceipt == 1 marks the restored sale as held.
        if (ticket.getIsHangReceipt() == 1) {
            closed = true;
        } else {
            closed = false;
        }

        if (FeatureSwitch.isWarehouseMode()) {
            state.guider = ticket.getSdkGuider();
            state.stockFlowType = ticket.getStockFlowType();
            state.warehouseUserId = ticket.getWarehouseUserId();
            state.warehouseUserName = ticket.getWarehouseUserName();
        }

        refreshSale();
    }

    //添加优惠券
    public void addPromotionCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        AppLogger.getInstance().log("SellingMrg 添加优惠券：$customerPromotionCoupon");
        List<CustomerPromotionCoupon> promotionCoupons = state.promotionCoupons;
        if (promotionCoupons == null) {
            state.promotionCoupons = new ArrayList<>(4);
            state.promotionCoupons.add(customerPromotionCoupon);
        } else if (!promotionCoupons.contains(customerPromotionCoupon)) {
            state.promotionCoupons.add(customerPromotionCoupon);
        }
    }

    /**
     * Newest-first in sale mode 3 outside bulk mode always inserts at the head without merging, so
     * equal products may repeat. Otherwise an equal line gets the quantities summed and the passed
     * object is not kept.
     */
    public void addOrMergeProduct(Product product) {
        AppLog.i("CCCCC funProduct.qty = " + product.getQty());
        if (AppSettings2.isNewestFirst() && saleMode == 3 && !AppState.sellingManager.bulkMode) {
            basket.add(0, product);
        } else {
            int index = basket.indexOf(product);
            if (index > -1) {
                Product p = basket.get(index);
                p.setQty(product.getQty().add(p.getQty()));
            } else {
                basket.add(product);
            }
        }
    }

    /**
     * Runs the queued actions only if no newer session started since expectedSequenceNo was taken;
     * a stale call returns without touching the queue or the flag. The queue is copied and cleared
     * under the lock and run outside it, so an action that queues new work or takes this lock
     * again does not run inside the monitor.
     */
    void runPendingCallbacks(long expectedSequenceNo) {
        List<Runnable> pendingActions;
        synchronized (this) {
            if (sequenceNo != expectedSequenceNo) {
                return;
            }

            // callbacksBlocked is static, so clearing it here unblocks callbacks for every
            // SellingManager, not just this one.
            callbacksBlocked = false;
            pendingActions = new ArrayList<>(getPendingActions());
            getPendingActions().clear();
        }

        for (Runnable action : pendingActions) {
            action.run();
        }

    }

    /**
     * Reversing is one-way: a ticket already marked reversed returns at once, so a repeated call
     * changes neither stock, session totals nor pass-product counts a second time.
     */
    public void reverseTicket(boolean directReverse, Ticket ticket, List<SdkTicketItem> ticketItems, @Nullable BigDecimal taxFee, @Nullable BigDecimal serviceFee) {
        //订单是否反结账
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }

        ticket.getSdkTicket().setReversed(1);
        AppLog.i("DDDDDD sdkTicketItems.size = " + ticketItems.size());
        AppStatisticHelper.updateStock(ticketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> ticketPayments = ticket.getSdkTicketpayments();
        BigDecimal totalReceipt = BigDecimal.ZERO;

        for (SdkTicketPayment ticketPayment : ticketPayments) {
            String payMethod = ticketPayment.getPayMethod();
            // pass-card, on-credit and -5012 payments are left out of the total
            if (!"次卡".equals(payMethod) && !"赊账".equals(payMethod)
                    && ticketPayment.getPayMethodCode().intValue() != -5012) {
                totalReceipt = totalReceipt.add(ticketPayment.getAmount());
            }
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        int refund = sdkTicket.getRefund();
        if (taxFee == null) {
            taxFee = sdkTicket.getTaxFee();
        }

        if (serviceFee == null) {
            serviceFee = sdkTicket.getServiceFee();
        }

        // Refund types 1 and 3 are both passed on as refunds here, while the pass-product step
        // below treats every refund value other than 0 alike.
        AppState.cashierData.saveReceiptData(true, refund == 1 || refund == 3, totalReceipt, ticketPayments, sdkTicket.getWebOrderNo(), taxFee, serviceFee, CheckoutOrder.collectPromotionPassItems(ticketItems), sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
        AppLog.i("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(AppState.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtil.currentDateTime());
        // A direct reverse always ends in state 4. Otherwise an unsent ticket (0) becomes 5 and
        // any other becomes 1; the statistics refresh below picks up only the state-5 tickets.
        if (directReverse) {
            ticket.setSentState(4);
        } else {
            ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        }

        TicketDao.getInstance().editTicket(ticket);
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
            PassProductRepository passProductRepository = PassProductRepository.getInstance();

            // give back (or take back on refunds) the times used on customer pass products
            for (SdkTicketItem ticketItem : ticketItems) {
                List<String> discountTypes = ticketItem.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    List<SyncCustomerPassProduct> customerPassProducts = passProductRepository.query("uid=?",
                            new String[]{"" + ticketItem.getSdkCustomerPassProductCost().getUid()});
                    if (customerPassProducts.size() > 0) {
                        SyncCustomerPassProduct customerPassProduct = customerPassProducts.get(0);
                        Integer availableTimes = customerPassProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            // A sale gives the used times back to the pass product; any refund
                            // value takes them away again. The quantity is cut to an int, so 1.5
                            // counts as 1.
                            if (ticket.getSdkTicket().getRefund() == 0) {
                                customerPassProduct.setAvailableTimes(availableTimes.intValue() + ticketItem.getQuantity().intValue());
                            } else {
                                customerPassProduct.setAvailableTimes(availableTimes.intValue() - ticketItem.getQuantity().intValue());
                            }

                            passProductRepository.update(customerPassProduct);
                        }
                    }
                }
            }
        }

        if (!directReverse) {
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("reversed=? AND sn=? AND sentState=?", new String[]{"1", ticket.getSdkTicket().getSn(), "5"});
            if (CollectionUtil.isNotEmpty(tickets)) {
                StatisticsRefresher.refresh(tickets);
            }
        }

        if (AppConfig.syncProductKeys && CollectionUtil.isNotEmpty(ticketItems)) {
            List<String> deletedKeys = new ArrayList<>();
            for (SdkTicketItem ticketItem : ticketItems) {
                if (ticketItem.getSdkProduct() != null) {
                    deletedKeys.addAll(CartDisplay.getKeys(ticketItem.getSdkProduct().getUid()));
                }
            }

            AppState.productKeyStore.delete(deletedKeys);
            DisplayCache.Companion.getInstance().remove(deletedKeys);
        }
    }

    public void updateProduct(Product product) {
        AppLog.i("CCCCC funProduct.qty = " + product.getQty());
        // In bulk mode, with that permission and a quantity equal to the stock, the line is
        // removed instead of stored. compareTo ignores scale, so 5.0 matches a stock of 5.
        if (bulkMode && AppState.hasAuthority(1369619075620456481L) && product.getQty().compareTo(product.getSdkProduct().getStock()) == 0) {
            int index = basket.indexOf(product);
            if (index > -1) {
                basket.remove(index);
            }
        } else {
            int index = basket.indexOf(product);
            if (index > -1) {
                basket.set(index, product);
            } else {
                basket.add(product);
            }
        }
    }

    /**
     * Marks the ticket reversed with state 4 and saves it. Unlike reverseTicket it leaves stock,
     * session totals and pass-product times untouched.
     */
    public void markTicketReversed(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }

        ticket.getSdkTicket().setReversed(1);
        AppLog.i("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
        ticket.setReverCashierUid(AppState.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtil.currentDateTime());
        ticket.setSentState(4);
        TicketDao.getInstance().editTicket(ticket);
    }

    //按输入金额换算数量添加商品
    public void addProductByRemainingQty(SdkProduct sdkProduct) {
        BigDecimal price = sdkProduct.getSellPrice();
        // Quantity is the entered amount over the sell price, rounded half-up to 3 decimals: 10 at
        // a price of 3 gives 3.333. A zero price throws, and payableAmount must be set. It is
        // cleared afterwards so it is used once.
        Product product = new Product(sdkProduct, payableAmount.divide(price, 3, 4));
        validateProduct(product);
        payableAmount = null;
    }

    /**
     * The same id -992 is set as both the category id and the option's category uid, and the two
     * must stay equal.
     */
    public SdkCategoryOption createIntelligentCategoryOption() {
        SdkCategory sdkCategory = new SdkCategory(-992L);
        sdkCategory.setEnable(1);
        String name = ManagerApp.m().getString(StringRes2.intelligent_identification);
        sdkCategory.setName(name);
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(sdkCategory);
        option.setDiscount(NumberUtil2.FULL_DISCOUNT);
        option.seteShopDisplayName(name);
        option.setHideFromClient(Boolean.FALSE);
        option.setCategoryOrder(-1);
        option.setHideFromEShop(Boolean.FALSE);
        option.setCategoryUid(-992L);
        return option;
    }

    public void saveProductToCk(Product product) {
        AppLog.i("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        // Saved with both ids null; saveProductToCkWithDefaults saves the same record with both
        // ids set to -1.
        SdkProductCK ck = product.productConvert2Ck((Long) null, (Long) null);
        TableProductCheck.getInstance().saveOrUpdate(ck);
    }

    /**
     * In wholesale mode lines are negative unless the secondary list is in use; sale mode 2 always
     * uses negative lines. Only existing lines of the same sign are merged into the new one.
     */
    public void splitProductByBatch(Product product) {
        boolean isMinus = false;
        if (AppState.sellingManager.isWholesaleMode()) {
            isMinus = !AppState.sellingManager.useSecondaryProducts;
        } else if (saleMode == 2) {
            isMinus = true;
        }

        List<SdkProductBatch> productBatches = product.getProductBatches();
        boolean isWeighting = product.getSdkProduct().isWeighting();
        if (CollectionUtil.isNotEmpty(productBatches)) {
            // collect the batches of the same product already in the sale
            for (Product sameProduct : AppState.sellingManager.state.products) {
                if (sameProduct.isSameProduct(product) && matchesQtySign(sameProduct, isMinus)) {
                    List<SdkProductBatch> sameBatches = sameProduct.getProductBatches();
                    if (CollectionUtil.isNotEmpty(sameBatches)) {
                        for (SdkProductBatch sameBatch : sameBatches) {
                            // Non-weighing lines add up quantities of a batch already present. A
                            // weighing product appends the batch again, so a batch can appear
                            // twice.
                            if (productBatches.contains(sameBatch) && !isWeighting) {
                                int index = productBatches.indexOf(sameBatch);
                                BigDecimal qty = productBatches.get(index).getQty();
                                BigDecimal tq = sameBatch.getQty().add(qty);
                                productBatches.get(index).setQty(tq);
                                continue;
                            }
                            productBatches.add(sameBatch);
                        }
                    }
                }
            }

            // Trace codes are read from the existing lines before removeSameProducts drops them;
            // reversing these two steps would lose those codes.
            ArrayList<String> traceCodes = mergeStringLists(traceCodesOf(product, isMinus), product.getTraceCodeList());
            removeSameProducts(product, isMinus);
            if (AppConfig.batchPriceEnabled && !isWeighting) {
                // one line per batch price
                LinkedHashMap<BigDecimal, List<SdkProductBatch>> prices = new LinkedHashMap<>();
                for (SdkProductBatch productBatch : productBatches) {
                    BigDecimal price = BigDecimal.ZERO;
                    SdkProductBatchPrice batchPrice = ProductPriceManager.getInstance().getBatchPrice(product.getSdkProduct(), productBatch.getProductBatch());
                    if (batchPrice != null) {
                        price = batchPrice.getBatchPrice();
                    }

                    List<SdkProductBatch> batches = prices.get(price);
                    if (batches == null) {
                        batches = new ArrayList<>();
                    }

                    batches.add(productBatch);
                    prices.put(price, batches);
                }

                List<Product> productList = new ArrayList<>();
                for (Map.Entry<BigDecimal, List<SdkProductBatch>> pricesMap : prices.entrySet()) {
                    BigDecimal productQuantity = BigDecimal.ZERO;
                    List<SdkProductBatch> batches = pricesMap.getValue();
                    for (SdkProductBatch bb : batches) {
                        productQuantity = productQuantity.add(bb.getQty());
                    }

                    // A price group whose quantities sum to zero or less adds no line. The sign is
                    // flipped only after this check.
                    if (productQuantity.signum() > 0) {
                        Product productx = product.deepCopy();
                        if (isMinus) {
                            productQuantity = productQuantity.negate();
                        }

                        productx.setQty(productQuantity);
                        productx.setProductBatches(batches);
                        productx.setTraceCodeList(traceCodes);
                        productList.add(productx);
                    }
                }

                addProducts(productList);
            } else {
                // Without batch pricing, or for weighing products, each batch becomes its own line
                // flagged with disableMergeAndSplit set to 1.
                List<Product> productList = new ArrayList<>();
                for (SdkProductBatch batch : productBatches) {
                    Product productx = product.deepCopy();
                    productx.setProductBatches(Arrays.asList(batch));
                    BigDecimal bigDecimalx = batch.getQty();
                    if (isMinus) {
                        bigDecimalx = bigDecimalx.negate();
                    }

                    productx.setQty(bigDecimalx);
                    productx.setDisableMergeAndSplit(1);
                    productx.setTraceCodeList(traceCodes);
                    productList.add(productx);
                }

                addProducts(productList);
            }
        } else {
            validateProduct(product);
        }
    }

    public void saveProductToCkWithDefaults(Product product) {
        AppLog.i("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        Long uid = -1L;
        SdkProductCK ck = product.productConvert2Ck(uid, uid);
        TableProductCheck.getInstance().saveOrUpdate(ck);
    }

    /**
     * savedProducts is appended to and never cleared here, so repeated saves accumulate lines. The
     * customer, discount and card values are kept as references, and the product lists are cleared
     * only after their lines have been copied out.
     */
    public void saveSellingState() {
        AppLogger.getInstance().log("SellingMrg saveSellingState");
        List<Product> basketProduct = state.resultProducts;
        if (basketProduct != null && basketProduct.size() > 0) {
            for (Product product : basketProduct) {
                savedProducts.add(product);
            }
        }

        savedCustomer = state.customer;
        hangCount = state.hangCount;
        memberDiscount = state.memberDiscount;
        cachedDiscount = state.cachedDiscount;
        memberDiscountSet = state.memberDiscountSet;
        savedShoppingCards = state.shoppingCards;
        state.products.clear();
        state.resultProducts.clear();
        savedShoppingCard = state.shoppingCard;
    }

    /**
     * With newItemOnTop or an order price in wholesale mode, the line list is rebuilt from the
     * primary or secondary list and the product itself, not a copy, goes last. In every other case
     * a deep copy goes first or last.
     */
    public boolean addProduct(Product product, boolean orderPrice, boolean allowModifyPrice) {
        ProductMatcher.match(this, product);
        currentProduct2 = product;
        if (AppConfig.newItemOnTop || orderPrice) {
            if (isWholesaleMode()) {
                state.products.clear();
                if (!useSecondaryProducts) {
                    state.products.addAll(state.primaryProducts);
                    state.products.add(product);
                } else {
                    state.products.addAll(state.secondaryProducts);
                    state.products.add(product);
                }
            } else {
                state.products.add(0, product.deepCopy());
            }
        } else {
            state.products.add(product.deepCopy());
        }

        // Same-product lines are not merged in warehouse mode.
        if (!FeatureSwitch.isWarehouseMode()) {
            mergeSameProducts();
        }

        basketChanged = true;
        cancelled = true;
        onBasketChanged();
        TelvaRixConfig.onProductAdded(product);
        // Only this path sets a fresh remark key and recalculates the sale; callers passing false
        // must refresh themselves. The result is always true.
        if (allowModifyPrice) {
            remark = ClickGuard.generateKey();
            refreshSale();
        }

        if (TelvaRixConfig.isEnabled() && AppConfig.aiFreshEnabled && product.getFreshAiResponse() != null) {
            AiResultUtil.notifyRecognized(null, product.getSdkProduct().getName());
        }

        return true;
    }

    /**
     * Lines without an original amount are skipped instead of failing the sum.
     */
    public BigDecimal sumOriginalAmounts() {
        BigDecimal originalAmount = BigDecimal.ZERO;
        List<Product> products = state.resultProducts;

        for (Product product : products) {
            BigDecimal productOriginalAmount = product.getOriginalAmount();
            if (productOriginalAmount != null) {
                originalAmount = originalAmount.add(productOriginalAmount);
            }
        }

        return originalAmount;
    }

    /**
     * Synchronized with runPendingCallbacks, so a check made here cannot overlap that method's
     * compare-and-drain step.
     */
    synchronized boolean isSessionCurrent(long expectedSequenceNo) {
        return sequenceNo == expectedSequenceNo;
    }

    /**
     * Every product is deep-copied before merging; currentProduct2 ends as the last one in the
     * list. The sale is recalculated even for an empty list.
     */
    public boolean addProducts(List<Product> products) {
        for (Product product : products) {
            AppLog.logWithTag("dev", "addPlu qty ==" + product.getQty());
            currentProduct2 = product;
            state.products.add(product.deepCopy());
        }

        mergeSameProducts();
        basketChanged = true;
        cancelled = true;
        onBasketChanged();
        refreshSale();
        return true;
    }

    /**
     * Sums only weighing products that were not weighed on the scale.
     */
    public BigDecimal getScaleContinueQtySum() {
        BigDecimal sum = BigDecimal.ZERO;

        for (Product productx : AppState.sellingManager.state.resultProducts) {
            if (!productx.isScaleWeighing() && productx.getSdkProduct() != null && productx.getSdkProduct().isWeighting()) {
                sum = sum.add(productx.getQty());
            }
        }

        AppLog.i("scaleContinueModeGetScaleQtySum scaleQtySum = " + sum);
        return sum;
    }

    //设置预约列表
    public void setAppointments(List<Appointment> appointments) {
        state.appointments = appointments;
        BigDecimal prepayAmount = BigDecimal.ZERO;
        String remarks = "";

        for (Appointment appointment : appointments) {
            if (appointment.getPrepayAount() != null) {
                prepayAmount = prepayAmount.add(appointment.getPrepayAount());
            }
            remarks += appointment.getRemarks() + "/n";
        }

        if (prepayAmount.compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment advanceAppointment = new SdkTicketPayment();
            advanceAppointment.setPayMethod("预定金");
            advanceAppointment.setName("预定金");
            advanceAppointment.setPayMethodCode(54);
            advanceAppointment.setAmount(prepayAmount);
            state.prepayPayment = advanceAppointment;
        }

        appointmentsLoaded = true;
        state.appointment = appointments.get(0);
        if (!TextUtils.isEmpty(remarks)) {
            state.remark = remarks;
        }

    }

    /**
     * A line whose product is a case item counts as case quantity times line quantity (12 per case
     * over 2 lines gives 24) and is never also counted directly. Each line costs one or two
     * database lookups.
     */
    public BigDecimal countCaseItemQty(SdkProduct caseProduct) {
        BigDecimal count = BigDecimal.ZERO;

        for (Product product : state.resultProducts) {
            SdkCaseProductItemForRetail caseItem = CaseProductDao.getInstance().findByProductUid(product.getSdkProduct().getUid());
            if (caseItem != null) {
                if (ProductDao2.getInstance().queryProduct("uid=?", new String[]{"" + caseItem.getCaseItemProductUid()}).equals(caseProduct)) {
                    count = count.add(caseItem.getCaseItemProductQuantity().multiply(product.getQty()));
                }
                continue;
            }

            if (caseProduct.equals(product.getSdkProduct())) {
                count = count.add(product.getQty());
            }
        }

        return count;
    }

    //判断是否可以用积分兑换
    public boolean canExchangeByPoints(SdkProduct product) {
        if (state.customer != null) {
            CustomerPointRule rule = AppState.customerPointRule;
            if (rule != null && rule.getEnablePointExchange() == 1
                    && (AppState.customerPointRule.getPointExchangeType() == 2 || AppState.customerPointRule.getPointExchangeType() == 3)
                    && state.customer.getPoint().compareTo(AppState.customerPointRule.getPointExchangeOneProduct()) >= 0) {
                Iterator<CustomerPointExchangeProduct> exchangePoints = AppState.pointExchangeProducts.iterator();

                while (exchangePoints.hasNext()) {
                    CustomerPointExchangeProduct exchangeProduct = exchangePoints.next();
                    if (exchangeProduct.getProductUid() == product.getUid()) {
                        return state.customer.getPoint().compareTo(exchangeProduct.getPointExchangeOneProduct()) >= 0;
                    }
                }
            }
        }

        return false;
    }

}
