/*
 * Holds the state of the register's current sale and the helpers around it: the cart lines in
 * state.products, the member, coupons, hung receipts and many screen flags, plus the methods that
 * add, merge, split and remove lines, check stock before a line goes in, and turn the promotion
 * engine's result back into display lines. A cart change usually sets basketChanged and cancelled
 * and calls refreshSelling, which starts a DiscountRecalcTask under a fresh number from
 * nextSequence after cancelling the older task. recalculateDiscount runs the engine on a copy of
 * the cart; buildGroupedProducts maps each basket item back to a Product, gathers combo lines into
 * GroupProduct objects and writes totalAmount and totalQty. Many static helpers read the shared
 * AppState.sellingManager rather than the instance they belong to. The class also builds the sale
 * screen's category lists, formats product names and attribute text, dispatches print jobs and
 * reverses stored tickets.
 */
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
import cn.leapad.valririo.sync.entity.SyncCate;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob3;
import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.util.ClickGuard;
import app.settings.AppSettings2;
import app.settings.OperateLogUtil;
import java.util.Set;
import app.pendingorder.ChainPrintHelper;
import config.AppConfig2;
import app.db.ProductAttributeManager;
import app.db.CategoryDao;
import logger.AppLogger;
import printing.PrinterManager;
import logging.AppLog;
import res.StringRes2;
import android.database.Cursor;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.PromotionComboGroup;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountModel;
import cn.leapad.valririo.checkout.vo.NormalBasketItem;
import cn.leapad.valririo.checkout.vo.PropertyBag;
import cn.leapad.valririo.checkout.vo.PropertyMergeData;
import cn.leapad.valririo.checkout.vo.SubjectType;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCustomerCategory;
import com.pospalai.bean.response.FreshAiResponse;
import app.db.PromotionComboGroupTable;
import display.ClientDisplayForwarder;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.checkout.util.NumberUtil;
import cn.leapad.valririo.checkout.vo.AdditionalPriceItem;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountModelType;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingBindItem;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProductAttribute;
import validation.ProductMatcher;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingRule;
import cn.leapad.valririo.sync.entity.SyncProductLimitStockSetting;
import cn.leapad.valririo.sync.entity.SyncPromotionComboCategory;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.util.CollectionUtils;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;
import ticket.CouponCache;
import data.ComboCategoryDao;
import data.ProductLimitSettingDao;
import data.CategoryStockDao;
import app.db.CaseProductDao;
import data.ProductTagDao;
import tracking.EventReporter;
import display.CustomerDisplay;
import tags.ProductTagSource;
import cart.CartCache;
import android.os.AsyncTask;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;
import marketing.MarketingHub;
import java.util.Arrays;
import app.db.ProductPriceManager;
import res.R;
import thread.ThreadPool;
import app.display.CartDisplay;
import cn.leapad.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.AiResultUtil;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkTicket;
import settings.AppStatisticHelper;
import app.db.PassProductRepository;
import app.db.ProductBatchTable;
import app.db.TableProductCheck;
import app.db.TicketDao;
import service.StatisticsRefresher;
import cart.DisplayCache;
import telvarix.TelvaRixConfig;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import java.util.Collections;
import java.util.Comparator;
import app.db.NoBarcodeProductTable;
import app.settings.CategoryHelper;

/**
 * Serializable, but the transient fields (the recalculation tasks, the engine and the queued
 * actions) are not written, so a read-back copy holds them as null; getPendingActions rebuilds the
 * action list for that case, and the other transient fields stay null until assigned again.
 */
public class SellingManager implements Serializable {
    private static final long serialVersionUID = 8478252279650498993L;
    public static List<Product> sharedProducts = new LinkedList<>();

    // region volatile and static fields

    public volatile String note = "";

    transient volatile DiscountRecalcTask cache;

    static {
        // Static initializers and static field initializers run in text order, so this runs after
        // the field initializer above and replaces its list with another empty LinkedList.
        sharedProducts = new LinkedList<>();
    }

    public static volatile boolean busy = false;
    static boolean paused = false;

    // endregion

    // region core state

    public static List<Product> allProducts2 = new ArrayList<>();

    public static List<Long> discountedIds = new ArrayList<>();
    /**
     * Filled by takeFirstLine with every non-blank line after the first one; emptied by
     * clearPendingMessages and by clearSellingList. Being a ConcurrentLinkedQueue, offering and
     * clearing from different threads need no extra lock.
     */
    public static Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Created lazily by checkStockWithAssigned before its first use; getQtyOrStock reads it for
     * any product uid missing from the assigned-quantity map, and it is only called from inside
     * that check.
     */
    private StockChecker stockChecker;
    public Product currentProduct;
    public HashMap<Long, List<Product>> productsByCategory;
    public Long batchUid;
    /** Stocktaking counts the summary of several counts (products without stock are then listed too). */
    public boolean summaryCheck;

    String remark;
    public boolean changed;
    public List<Product> productList = new ArrayList<>();
    /**
     * The session id behind getSessionId and setSessionId; getQtyOrStock passes it to the stock
     * checker so the quantity looked up belongs to this session.
     */
    private long hangUid;
    public HangReceipt hangReceipt;
    public BigDecimal extraAmount;
    //挂单列表
    public List<HangReceipt> hangReceipts;
    /** Set when the sale was resumed from hung receipts (hangReceipts), e.g. a hung web order handed to the sale screen. */
    public boolean resumed;
    /**
     * hangCount, memberDiscount and memberDiscountSet are the copies saveSellingState takes from
     * state and restoreSellingState writes back; between those two calls state holds another sale.
     */
    private int hangCount;
    private BigDecimal memberDiscount;
    private boolean memberDiscountSet;

    // endregion

    // region basket and cart state

    private BigDecimal cachedDiscount;
    //当前操作的商品
    @Nullable
    public Product currentProduct2;
    //保存的购物卡列表
    public List<SdkShoppingCard> savedShoppingCards;
    public Product lastProduct;
    //购物卡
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
    /** The stock-take was confirmed (finished); leaving check mode then needs no question. */
    public boolean confirmed;
    /** A recalculation waits; the sale list reloads when the mode is next switched. */
    public boolean recalcPending;
    /** The sale's totals are locked: a member logging in does not recalculate them. */
    public boolean lockedMode;
    /** The title bar shows the default title rather than the current category's. */
    public boolean defaultTitle = true;
    /** Exchange (mode 2 with checkoutStarted): the next result keeps the returned lines (refresh) and first records the return totals (reset). */
    public boolean exchangeRefresh;
    public boolean exchangeReset;
    /** The cart holds lines taken over from elsewhere (a hang receipt or another screen); cleared once it is empty. */
    public boolean hasCartData;
    /** The stock-take was finished; its list can no longer be changed. */
    public boolean checkFinished;
    /** The product list of the search page was read once. */
    public boolean productsLoaded;
    /** The refund was started from a receipt (its lines come from that ticket). */
    public boolean hasRefundReceipt;
    /** The customer-facing (member centre) layout of the sale screen. */
    public boolean customerCenterMode;
    /** The member changed: the sale is recalculated and the member panel read again when the screen next shows. */
    public boolean needRecalculate;
    public boolean needRefreshCustomer;
    /** In check mode a product scanned again adds to its line instead of a new line. */
    public boolean mergeCheckProduct;
    /** The stock-take list is locked against new products. */
    public boolean locked;
    /** The side member panel is in use. */
    public boolean sideCustomerEnabled;
    /** The combo group whose products are being picked (null: none). */
    public SdkPromotionComboGroup comboGroup;
    /** The sale search page (not the plain sale list) is the sale screen in use. */
    public boolean searchPageShown;
    /**
     * Transient, so a deserialized manager has no engine until this is assigned again;
     * recalculateDiscount and buildGroupProducts both use it.
     */
    public transient PromotionEngine calculator = PromotionEngine.getInstance();
    /**
     * The sale's working data: cart lines (products), the calculated lines (resultProducts),
     * totals, member, coupons and payments. Almost every method here reads or writes it, and
     * clearSellingList resets most of it.
     */
    public SellingData state = new SellingData();
    //输入的要销售商品数量
    public String quantityText = "0";
    public boolean modified2 = false;
    public long orderUid = 0L;
    public String memo = "";
    public boolean hasChanged = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    //是否从小票恢复
    public boolean loadedFromTicket = false;
    //是否挂单
    public boolean closed = false;
    public long ticketUid = -1L;
    /** The ticket number of the sale, sent with its online payments. */
    public String sn;
    public long createdAt = 0L;
    public boolean enabled = true;
    public List<cn.valririo.www.mo.Product> allProducts = new ArrayList<>();
    //是否从预约单恢复
    public boolean appointmentsLoaded = false;
    public boolean discountApplied = false;
    public boolean checkoutStarted = false;
    public boolean basketChanged = false;
    public boolean cancelled = false;
    public boolean couponApplied = false;
    public boolean combineDisabled = false;
    public long appointmentUid = -1L;
    /**
     * removeProduct reads a non-zero value here as the quantity to take off the matched line and
     * then sets it back to zero; at zero one click quantity is taken off instead.
     */
    public BigDecimal pendingDiscount = BigDecimal.ZERO;
    public boolean memberApplied = false;
    public boolean isSelfService = false;
    /**
     * Passed to ProductMatcher.matches in addProduct and to ProductMatcher.checkQty in
     * removeProduct when a line's quantity is checked.
     */
    public boolean allowZero = false;
    public boolean splitEnabled = false;
    public boolean hidden = false;
    public boolean exempt = false;
    /** The balance-pay row of the pay screen shows the member's balance. */
    public boolean showCustomerBalance = true;
    /** Surcharge pay methods are disabled on a sale of zero. */
    public boolean restrictSurcharge = true;
    /** The cashier chose the rounding (wipe-zero) by hand on the pay screen. */
    public boolean manualRounding;
    /** Pay-screen state of the sale: the screen is open, the sale is a deposit or a prepayment. */
    public boolean checkoutOpen;
    public boolean depositMode;
    public boolean isPrepay;
    /** The member changed while paying; the pay screen reloads the member's data. */
    public boolean customerChanged;
    /** An online payment waits for the customer's auth code. */
    public boolean authCodePending;
    /** The pick-up number was given to this sale (self-order mode), and the pay screen works online. */
    public boolean numberAssigned;
    public boolean online;
    /** The sale is an order placed again; its discounts stay as they were. */
    public boolean reorder;
    /** The sign of the amounts is kept as entered (a return stays negative). */
    public boolean keepSign;
    /** Simple mode pays at once with the default method. */
    public boolean simplePay;
    /** The small change may be wiped on this sale. */
    public boolean wipeEnabled = true;
    /** The sale's own number (sent with the ticket) and the ticket it replaces (0: none). */
    public String sellingNo;
    public long originalTicketUid;
    /** While set, a finished recalculation does not commit the payment by itself. */
    public static boolean autoCommitDisabled;

    /**
     * Set by recalculateDiscount from the engine's total without pass-product discounts, less any
     * prepayment; buildGroupedProducts subtracts the pass-product amounts from it to get
     * state.totalAmount. The chained assignment below also starts it at zero.
     */
    private BigDecimal subtotal;
    private BigDecimal discountTotal = subtotal = BigDecimal.ZERO;

    // endregion

    // region product tracking

    public List<Product> basket = new LinkedList<>();
    public LinkedHashMap<String, Product> productsByCode = new LinkedHashMap<>();

    // incremented whenever a calculation is started or cancelled
    private long counter = 0L;

    // sequence number of the latest calculation
    private volatile long sequenceNo = 0L;
    /**
     * Actions queued until the current calculation finishes. runPendingCallbacks and
     * cancelCalculation copy and clear the list under the lock and run the copies outside it.
     * Transient, so getPendingActions recreates it when it is null.
     */
    private transient List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Lines parked by saveSellingState and put back into the cart by restoreSellingState, which
     * then empties and replaces this list.
     */
    private List<Product> savedProducts = new ArrayList<>();
    //保存的客户信息
    public SdkCustomer savedCustomer = null;
    /**
     * The grouped display lines of the last finished calculation; buildGroupedProducts replaces
     * the whole list and notifyClientDisplay converts it for the customer display. Being
     * copy-on-write, readers can iterate while it is replaced.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    private List<Long> removedUids = new ArrayList<>();
    private List<SdkProduct> sdkProducts = new ArrayList<>();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();

    private List<Long> couponUids = new ArrayList<>();
    public CouponFlow couponFlow = new CouponFlow();

    // endregion

    public static Product findTraceCodeQtyError() {
            // Walks the shared manager's calculated lines and returns the first traceable line
            // whose quantity is larger than its number of recorded trace codes. Lines of products
            // without traceability codes are not checked.
            for (Product product : AppState.sellingManager.state.resultProducts) {
                if (!product.isEnableTraceabilityCode()) {
                    continue;
                }

                // 校验库存
                if (AppState.syncUserOption == null || AppState.syncUserOption.getStockBelowZero() == 0) {
                    // With selling below zero allowed (option 0 or no options loaded), a line
                    // whose quantity is above the product's stock is passed over here and not
                    // reported for its codes.
                    if (product.getQty().compareTo(product.getSdkProduct().getStock()) > 0) {
                        continue;
                    }
                }

                // 校验追溯码
                List<String> traceCodeList = product.getTraceCodeList();
                // Example: quantity 3 with codes [a, b] is returned since 3 > 2, while quantity 2
                // with the same codes passes. A line with no codes at all is returned whatever its
                // quantity.
                if (CollectionUtil.isEmpty(traceCodeList) || product.getQty().compareTo(new BigDecimal(traceCodeList.size())) > 0) {
                    return product;
                }
            }

        // null when no checked line is short of codes.
        return null;
    }

    public static boolean needInvoice(String shopNo) {
        // Starts true, so an order source that is neither empty nor a hang order, or an empty
        // invoice settings table, gives true without reading further.
        boolean invoiceEnable = true;
        if (TextUtils.isEmpty(shopNo) || HangOrderHelper.isHangOrder(shopNo)) {
            List<SyncInvoiceUserSetting> invoiceSettings = InvoiceSettingRepository.getInstance().query(null, null);
            if (CollectionUtil.isNotEmpty(invoiceSettings)) {
                // Only the first stored invoice setting is read.
                SyncInvoiceUserSetting invoiceSetting = invoiceSettings.get(0);
                Integer invoiceEnableTag = invoiceSetting.getInvoiceEnable();
                Integer placeOrderPrintTypeTag = invoiceSetting.getPlaceOrderPrintType();
                // Example: enable 1 with print type null or 0 gives true; enable 1 with print type
                // 2, or enable null, gives false.
                invoiceEnable = invoiceEnableTag != null
                        && invoiceEnableTag == 1
                        && (placeOrderPrintTypeTag == null || placeOrderPrintTypeTag == 0);
            }
        }

        return invoiceEnable;
    }

    /**
     * Writes the line's service fee from the rate in the user options; basketItemToProduct calls
     * it for every converted line.
     */
    public static void calculateServiceFee(Product product, BasketItem newTotalItems) {
        BigDecimal serviceFeeRate = null;
        if (AppState.syncUserOption != null) {
            serviceFeeRate = AppState.syncUserOption.getServiceFeeRate();
        }

        // A missing options object, a null rate or a rate of zero all give a fee of zero.
        if (serviceFeeRate == null || serviceFeeRate.compareTo(BigDecimal.ZERO) == 0) {
            product.setServiceFee(BigDecimal.ZERO);
        } else {
            BigDecimal serviceFee = BigDecimal.ZERO;
            // feeOnPaid picks the basis: the item's money after discounts, otherwise its original
            // money. The basis times the rate is divided by NumberUtil2.SCALE_BASE and kept to 5
            // decimals with half-even rounding.
            if (AppConfig.feeOnPaid) {
                serviceFee = newTotalItems.getTotalMoney(null, null, null).multiply(serviceFeeRate).divide(NumberUtil2.SCALE_BASE, 5, RoundingMode.HALF_EVEN);
            } else {
                serviceFee = newTotalItems.getTotalOriginalMoney(null, null, null).multiply(serviceFeeRate).divide(NumberUtil2.SCALE_BASE, 5, RoundingMode.HALF_EVEN);
            }

            product.setServiceFee(serviceFee);
        }
    }

    /**
     * True only when web orders are on, the ticket has an SdkTicket, the print type is 1 or 6, the
     * delivery type is TAKE and no web order number is set yet; dispatchPrintJobs then submits an
     * extra CouponPrintJob3.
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
     * Builds the attribute text shown under a product: size and colour (attribute1, attribute2),
     * an article label from attribute5 or attribute4, and attribute6 as an alternative, choosing
     * between them by shop kind.
     */
    public static String buildAttributeText(final SdkProduct sdkProduct, final boolean showWarehouseNumber) {
        // saleModeType 2 and barcode mode both let the article label show (showArt); saleModeType
        // 2 also reverses the choice at the end.
        final boolean isHairdresserShop = AppConfig.saleModeType == 2;
        final boolean isBarcodeEnabled = AppConfig.barcodeEnabled && FeatureSwitch.isBarcodeMode();
        final boolean isRestaurant = FeatureSwitch.isRestaurant();

        final boolean showArt = (isHairdresserShop || isBarcodeEnabled) ;
        // When set, this drops the colour value below, even when it holds a real value.
        final boolean showSize = isRestaurant || FeatureSwitch.hideColorAttribute();
        final String weight = sdkProduct.getAttribute6();
        String size = sdkProduct.getAttribute1();
        String color = sdkProduct.getAttribute2();
        final String artNum = sdkProduct.getAttribute4();
        final String warehouseNumber = sdkProduct.getAttribute5();

        // The values "y" and "n" (any case) are read as flags rather than sizes and dropped.
        if (size != null && (size.equalsIgnoreCase("y") || size.equalsIgnoreCase("n"))) {
            size = null;
        }

        // && binds tighter than ||, so showSize alone clears the colour; without it only a "y" or
        // "n" colour is cleared.
        if (color != null && (color.equalsIgnoreCase("y") || color.equalsIgnoreCase("n")) || showSize) {
            color = null;
        }

        final StringBuilder sb = new StringBuilder();
        // The built text is "size,colour" and then, when allowed, the article label; the block is
        // skipped when all four parts are empty.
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
            // The article part is only added when the shop kind allows it or the caller asks
            // through showWarehouseNumber; a comma separates it from size or colour when those
            // came first.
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

        // In a plain shop (unless a direct sale of a product whose attribute8 is "1") attribute6
        // wins over the built text; otherwise the built text wins and attribute6 is the fallback.
        // Example: size M and attribute6 500g give "500g" in a plain shop and "M" in a
        // saleModeType 2 shop.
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
        // Empty when neither the built text nor attribute6 has anything.
        return "";
    }

    /**
     * Returns attribute1 and attribute2 in a two-element array with "y" or "n" values (any case)
     * replaced by null; null attributes stay null.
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
     * Returns null when the uid is not in the local product table; otherwise a line of the
     * per-click quantity whose shown barcode is the first part of the product's barcode.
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
     * Walks the category tree depth-first from parent, putting each non-empty child list into
     * result under its parent's uid and linking each child to its parent option. A category
     * without children adds no entry and ends that branch.
     */
    private void collectCategoryOptions(Map<Long, List<SdkCategoryOption>> result, SdkCategoryOption parent, boolean includeChildren, boolean includeHidden) {
        CategoryRepository repo = CategoryRepository.getInstance();
        List<SdkCategoryOption> children = repo.listOptions(parent.getCategoryUid(), includeChildren, includeHidden);
        if (children.size() <= 0) {
            return;
        }
        result.put(parent.getCategoryUid(), children);
        for (SdkCategoryOption child : children) {
            child.setParentCategoryOption(parent);
            collectCategoryOptions(result, child, includeChildren, includeHidden);
        }
    }

    /**
     * Cuts the batch list so the batch quantities add up to the line quantity: batches are used in
     * order, the batch that crosses the quantity keeps only the remainder and every later batch is
     * removed. Batches summing to no more than the quantity are left as they are.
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
            // Example: quantity 5 with batches 3, 4, 2: the sum 3, then 7 > 5 gives excess 2, so
            // the second batch keeps 2 and the third is removed. A batch whose whole quantity is
            // excess (quantity 3, batches 3, 4) is removed rather than kept at 0.
            if (accumulator.compareTo(remaining) > 0) {
                BigDecimal excess = accumulator.subtract(remaining);
                BigDecimal keepQty = batch.getQty().subtract(excess);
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
     * Folds source's AI match keys into target, used when mergeSameProducts merges two lines;
     * nothing happens when either line or source's keys is null.
     */
    private void mergeAiMatchKeys(Product target, Product source) {
        if (target == null || source == null) {
            return;
        }

        if (source.getAiMatchKeys() == null) {
            return;
        }

        // Appended to target's data list when that list has entries; otherwise target is given
        // source's keys object.
        if (target.getAiMatchKeys() != null
                && CollectionUtil.isNotEmpty(target.getAiMatchKeys().getData())) {
            target.getAiMatchKeys().getData().addAll(source.getAiMatchKeys().getData());
        } else {
            target.setAiMatchKeys(source.getAiMatchKeys());
        }
    }

    /**
     * Rebuilds a cart line from a stored ticket item, copying quantity, amounts, discount types
     * and details, guiders, remarks, tags, fees, package, serial, trace codes and auxiliary units;
     * returns null when the item has no product.
     */
    public static final Product fromTicketItem(SdkTicketItem ticketItem) {
        SdkProduct sdkProduct = ticketItem.getSdkProduct();
        if (sdkProduct != null) {

            // 没有条码时用小票条目名称作为商品名
            if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(ticketItem.getName())) {
                sdkProduct.setName(ticketItem.getName());
            }

            // The line's uid and its ticket-item uid are both set to the ticket item's uid.
            Product product = new Product(sdkProduct, ticketItem.getQuantity());
            product.setTicketItemUid(ticketItem.getUid());
            product.setUid(ticketItem.getUid());

            product.setAmount(ticketItem.getTotalAmount());
            product.setSdkGuiders(ticketItem.getSdkGuiders());
            product.setManualCommissionForGuiders(buildCommissionMap(ticketItem.getSdkSaleGuiders()));

            List<String> discountTypes = ticketItem.getDiscountTypes();
            List<DiscountType> types = new ArrayList<>();
            if (discountTypes != null && discountTypes.size() > 0) {
                for (int i = 0; i < discountTypes.size(); ++i) {
                    // Each stored name is turned back into its DiscountType; a manual-gift type
                    // also marks the line as a manual gift.
                    DiscountType discountType = DiscountType.valueOf(discountTypes.get(i));
                    if (discountType != null) {
                        types.add(discountType);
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
                    // The rate of a manual-discount detail becomes the line's manual discount;
                    // when several exist the last one wins.
                    if (discountDetail.getDiscountType().equals(DiscountType.ITEM_MANUAL_DISCOUNT.name())) {
                        product.setManualDiscount(discountDetail.getDiscountRate());
                    }
                }
            }

            product.setDiscountTypes(types);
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
            List<SdkGuider> sdkGuiders = ticketItem.getSdkGuiders();
            // Full guider objects win. Otherwise the sale guiders, which carry only uids, are
            // matched against AppState.guiders, and a uid with no loaded guider is dropped; when
            // neither list has entries the line gets the item's own empty or null list.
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
            // Only the first serial number is kept on the line, and the line is marked as taking
            // serials.
            if (CollectionUtil.isNotEmpty(productSns)) {
                product.setEnableSn(1);
                product.setProductSn(productSns.get(0));
            }

            product.setSellAmount(ticketItem.getSellAmount());
            // A stored discounted price above zero is used; otherwise it is total amount divided
            // by quantity to 2 places, half-even. Example: 10.00 over 3 gives 3.33. A zero
            // quantity makes BigDecimal.divide throw ArithmeticException.
            if (ticketItem.getDiscountedSellPrice() != null && ticketItem.getDiscountedSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                product.setDiscountedSellPrice(ticketItem.getDiscountedSellPrice());
            } else {
                BigDecimal discountedSellPrice = ticketItem.getTotalAmount()
                        .divide(ticketItem.getQuantity(), 2, RoundingMode.HALF_EVEN);
                product.setDiscountedSellPrice(discountedSellPrice);
            }
            if (CollectionUtil.isNotEmpty(ticketItem.getTagWeighLogSns())){
                // Only the first weigh-log serial becomes the line's scale barcode.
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
            // Unit and quantity of the auxiliary unit are copied only when the item has them.
            if (auxiliaryUnitQuantity != null){
                product.setAuxiliaryProductUnitUid(auxiliaryUnitQuantity.getAuxiliaryProductUnitUid());
                product.setAuxiliaryQuantity(auxiliaryUnitQuantity.getAuxiliaryQuantity());
            }
            return product;
        }

        return null;
    }

    /**
     * Empties the item, discount, pay and guider lists of state and sets its five totals to zero;
     * clearSellingList calls it while resetting the sale.
     */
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
     * Like buildAttributeText without the shop options: "size,colour" from attribute1 and
     * attribute2 with "y"/"n" dropped, else attribute6, else empty. Example: M and red give
     * "M,red"; both blank with attribute6 500g gives "500g".
     */
    public static String buildAttributeSummary(SdkProduct sdkProduct) {
        String attr6 = sdkProduct.getAttribute6();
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
        } else if (!StringUtil.isBlank(attr6)) {
            return TextUtil.clean(attr6);
        } else {
            return "";
        }
    }

    /**
     * Returns a copy of l1 (empty when l1 is empty) when l2 is empty. Otherwise l1 comes first in
     * order, then l2 items not already present. Duplicates inside l1 are kept.
     */
    private ArrayList<String> mergeStringLists(List<String> l1, List<String> l2) {
        if (!CollectionUtil.isNotEmpty(l2)) {
            return CollectionUtil.isNotEmpty(l1) ? new ArrayList<String>(l1) : new ArrayList<String>();
        }
        ArrayList<String> codes = new ArrayList<String>();
        if (CollectionUtil.isNotEmpty(l1)) {
            codes.addAll(l1);
        }

        for (String code : l2) {
            // Example: l1 [a, a, b] and l2 [b, c] give [a, a, b, c]; each contains test scans the
            // list built so far.
            if (codes.contains(code)) {
                continue;
            }

            codes.add(code);
        }

        return codes;
    }

    /**
     * Moves coupon discount infos to a newly assigned combo batch uid. In the sale's prepared
     * coupons, each coupon's first info whose batch uid equals both childGroupHash and
     * parentGroupHash is rewritten, so a match needs those two to be equal.
     */
    private void updateCouponBatchUid(long batchUid, Long childGroupHash, Long parentGroupHash, Product product) {
        if (CollectionUtil.isNotEmpty(this.state.prepareCoupons)) {
            for (UsePrepareCouponV2 couponV2 : this.state.prepareCoupons) {
                List<ThirdPartyCouponDiscountInfoV2> couponDiscountInfo = couponV2.getPrepareCoupon().getDiscountInfo();
                if (CollectionUtil.isNotEmpty(couponDiscountInfo)) {
                    for (ThirdPartyCouponDiscountInfoV2 discountInfoV2 : couponDiscountInfo) {
                        // buildGroupedProducts passes the group uid and the line's old batch uid
                        // here.
                        if (Objects.equals(discountInfoV2.getPromotionComboGroupBatchUid(), childGroupHash) &&
                                Objects.equals(discountInfoV2.getPromotionComboGroupBatchUid(), parentGroupHash)) {
                            discountInfoV2.setPromotionComboGroupBatchUid(batchUid);
                            break;
                        }
                    }
                }
            }
        }

        // Every discount info of the line's own third-party coupon takes the new batch uid without
        // any comparison.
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
     * The name followed by attribute6 in parentheses, either part left out when empty. Example:
     * "Tea" and "500g" give "Tea(500g)".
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

    /**
     * Sets target's codes to its own followed by source's codes it lacks; nothing changes when
     * source has none, and target's list is replaced by a new one.
     */
    private void mergeTraceCodeList(Product target, Product source) {
        if (target == null || source == null) {
            return;
        }

        if (CollectionUtil.isNotEmpty(source.getTraceCodeList())) {
            ArrayList<String> result = mergeStringLists(target.getTraceCodeList(), source.getTraceCodeList());
            target.setTraceCodeList(result);
        }
    }

    /**
     * With the alternate display-name switch the shop display name path is used; otherwise the
     * cleaned name, plus formatSourceLabel of attribute6, attribute1 and attribute2 when showArt
     * is set.
     */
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
     * Merges target's codes into every line of existingProducts with the same product uid. When
     * target was itself just added to the list, merging with itself keeps its list as it was.
     */
    private void mergeTraceCodesInto(Product target, List<Product> existingProducts) {
        for (Product productx : existingProducts) {
            if (productx.getSdkProduct().getUid() == target.getSdkProduct().getUid()) {
                this.mergeTraceCodeList(productx, target);
            }
        }

    }

    /**
     * Removes from this instance's cart every line that is the same product with equal batches,
     * and in wholesale mode of the matching quantity sign when addingForEdit is given; null skips
     * the sign test. The lines are found in AppState.sellingManager's cart.
     */
    private void removeSameProducts(Product product, Boolean addingForEdit) {
        List<Product> existingPromoProducts = new ArrayList();

        for (Product productx : AppState.sellingManager.state.products) {
            if (productx.isSameProduct(product) && (addingForEdit == null || this.matchesQtySign(productx, addingForEdit)) && productx.isBatchEquals(product)) {
                existingPromoProducts.add(productx);
            }
        }

        if (CollectionUtil.isNotEmpty(existingPromoProducts)) {
            this.state.products.removeAll(existingPromoProducts);
        }
    }
    /**
     * Set by nextSequence when a calculation starts; cleared by runPendingCallbacks,
     * cancelCalculation and onCalculateDone. While set, delayRecalculate does not start a task in
     * sale mode 2 with async recalc on outside compact mode. Static, so it is shared by every
     * instance.
     */
    public static volatile boolean callbacksPending = false;
    /**
     * Set by delayRecalculate to whether an older task was replaced; findMatchingProduct writes
     * its value into the log of a line without batchAddUid.
     */
    static boolean dirty = false;
    public boolean active = false;

    /**
     * 延迟重算任务，新任务开始时取消旧任务。
     */
    transient volatile DiscountRecalcTask cacheStore;

    /**
     * 拼接商品的规格属性文本，按需附带货号。
     */
    public static String buildAttributeText2(SdkProduct updatedSdkProduct, boolean update) {
        // attr is true when the self-sale or self-retail feature is present; without them,
        // business types 0 and 7, or compact mode hiding attributes or specs, give an empty text.
        boolean attr = (!AppConfig.features.contains("selfSale") && !AppConfig.features.contains("selfRetail")) ? false : true;
        if ((AppConfig.businessType == 0 || AppConfig.businessType == 7 || (AppConfig.compactMode && (FeatureSwitch.hidesProductAttributes() || FeatureSwitch.hidesProductSpecs()))) && !attr) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String productAttribute1 = updatedSdkProduct.getAttribute1();
        String productAttribute2 = updatedSdkProduct.getAttribute2();

        // "y" and "n" values (any case) are read as flags and dropped, like null.
        productAttribute1 = productAttribute1 == null || "y".equalsIgnoreCase(productAttribute1) || "n".equalsIgnoreCase(productAttribute1) ? null : productAttribute1;
        productAttribute2 = productAttribute2 == null || "y".equalsIgnoreCase(productAttribute2) || "n".equalsIgnoreCase(productAttribute2) ? null : productAttribute2;

        if (!StringUtil.isBlank(productAttribute1) || !StringUtil.isBlank(productAttribute2)) {
            boolean hadFirstAttribute = false;
            if (!StringUtil.isBlank(productAttribute1)) {
                sb.append(TextUtil.nullToEmpty(productAttribute1));
                hadFirstAttribute = true;
            }
            if (!StringUtil.isBlank(productAttribute2)) {
                if (hadFirstAttribute) {
                    sb.append(",");
                }
                sb.append(TextUtil.nullToEmpty(productAttribute2));
            }
        }

        boolean showArtNo = false;
        // Business type 2, or compact mode with the article switch, allows the article label; it
        // is only added when the caller also passes update.
        if (AppConfig.businessType == 2) {
            showArtNo = true;
        }
        if (AppConfig.compactMode && FeatureSwitch.showsArtNo()) {
            showArtNo = true;
        }

        String attribute4 = updatedSdkProduct.getAttribute4();
        String attribute5 = updatedSdkProduct.getAttribute5();
        // Example: size M, colour blank and attribute5 W12 with update give "M," then the article
        // label, ": W12"; attribute4 is used only when attribute5 is empty.
        if (update && showArtNo && (!TextUtils.isEmpty(attribute5) || !TextUtils.isEmpty(attribute4))) {
            if (sb.length() > 0) {
                sb.append(",");
                sb.append(ManagerApp.getInstance().getString(StringRes2.art_no)).append(": ");
            } else {
                sb.append(ManagerApp.getInstance().getString(StringRes2.art_no)).append(": ");
            }

            if (!TextUtils.isEmpty(attribute5)) {
                sb.append(TextUtil.nullToEmpty(attribute5));
            } else {
                sb.append(TextUtil.nullToEmpty(attribute4));
            }
        }

        return sb.toString();
    }

    /**
     * Prints a stored ticket: the receipt itself by the chosen printer route, an extra job for
     * take-away web orders without a number, then kitchen and product jobs through PrintJobBuilder
     * when the settings ask for them.
     */
    public static void dispatchPrintJobs(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType, boolean singleTicket) {
        PrinterManager pm = AppConfig2.printerManager;
        // Print type 4 skips the receipt. Other types go to the category printers (ticket mode 4
        // with category printers on), the chain printer (chain mode 2), or one TicketPrinter whose
        // printable flag follows needInvoice for the order source.
        if (printType != 4) {
            if (AppConfig.ticketPrintMode == 4 && AppSettings2.isCategoryPrinterEnabled()) {
                printByCategoryPrinter(ticket, sdkTicketItems, printType);
            } else if (AppConfig.chainPrintMode == 2) {
                ChainPrintHelper.printChainTicket(ticket, sdkTicketItems, printType);
            } else {
                TicketPrinter ticketPrinter = new TicketPrinter(ticket, sdkTicketItems, printType, null);
                ticketPrinter.setPrintable(needInvoice(ticket.getOrderSource()));
                pm.submit(ticketPrinter);
            }
        }

        // Runs for every print type, 4 included, since needsWebOrderNo itself tests the type.
        if (needsWebOrderNo(ticket, printType)) {
            pm.submit(new CouponPrintJob3(ticket, sdkTicketItems, printType, null));
        }

        // configType and delivery are handed to PrintJobBuilder: type 1 gives -1 and 1, type 6 one
        // of two config values chosen by whether a web order number exists, type 9 a third value
        // with delivery 1, type 3 delivery 8, others 0 and 0.
        int configType = 0;
        int delivery = 0;
        if (printType == 1) {
            configType = -1;
            delivery = 1;
        } else if (printType == 6) {
            configType = !TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo()) ? -164135 : -164134;
            delivery = 1;
        } else if (printType == 9) {
            configType = -164133;
            delivery = 1;
        } else if (printType == 3) {
            delivery = 8;
        }

        // A single-ticket print builds ticket jobs (or chain items in chain mode) without
        // consulting the auto-print settings.
        if (singleTicket) {
            if (AppConfig.chainPrintMode > 0) {
                ChainPrintHelper.printChainItems(ticket, sdkTicketItems);
            } else {
                PrintJobBuilder.buildTicketJobs(ticket, sdkTicketItems, configType, delivery);
            }
        } else {
            // Otherwise the settings may stop here: types 1, 6 and 9 need autoPrintOrders, type 3
            // needs autoPrintLabels, types 0 and 5 never build jobs here, and a type-6 hung
            // receipt needs self-service order ids.
            if ((printType == 1 || printType == 6 || printType == 9) && !AppConfig.autoPrintOrders) {
                return;
            }
            if (printType == 3 && !AppConfig.autoPrintLabels) {
                return;
            }
            if (printType == 0 || printType == 5) {
                return;
            }
            if (printType == 6 && ticket.getIsHangReceipt() == 1) {
                if (ticket.getSelfServiceOrderIds() == null || ticket.getSelfServiceOrderIds().isEmpty()) {
                    return;
                }
            }

            PrintJobBuilder.buildTicketJobs(ticket, sdkTicketItems, configType, delivery);
            // Product jobs are built for types other than 1 and 6 from lines rebuilt by
            // fromTicketItem; an item without a product puts a null element into that list.
            if (printType != 1 && printType != 6) {
                List<Product> products = new ArrayList<>(sdkTicketItems.size());
                for (SdkTicketItem p : sdkTicketItems) {
                    products.add(fromTicketItem(p));
                }
                PrintJobBuilder.buildProductJobs(ticket, products, delivery);
            }
        }
    }

    /**
     * Copies each guider's manual commission into new objects in a new map, so the converted line
     * does not hold the matched line's objects. Null or empty input is returned as it is, and null
     * values are left out.
     */
    private static HashMap<Long, SdkSchemeCommission.CommissionForManual> copyCommissions(HashMap<Long, SdkSchemeCommission.CommissionForManual> commissions) {
        if (commissions == null || commissions.isEmpty()) {
            return commissions;
        }
        HashMap<Long, SdkSchemeCommission.CommissionForManual> res = new HashMap<>(commissions.size());
        for (Long key : commissions.keySet()) {
            SdkSchemeCommission.CommissionForManual commission = commissions.get(key);
            if (commission == null) {
                continue;
            }

            SdkSchemeCommission.CommissionForManual newCommission = new SdkSchemeCommission.CommissionForManual();
            newCommission.setPerformancePercent(commission.getPerformancePercent());
            newCommission.setPerformanceAmount(commission.getPerformanceAmount());
            newCommission.setCommionPercent(commission.getCommionPercent());
            newCommission.setCommionAmount(commission.getCommionAmount());

            res.put(key, newCommission);
        }
        return res;
    }

    /**
     * Groups ticket items by the printers bound to their categories and submits one TicketPrinter
     * per printer found in AppConfig2.localUserPrinters, named after that printer, each with the
     * printable flag from needInvoice.
     */
    private static void printByCategoryPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        CategoryDao categoryDao = CategoryDao.getInstance();

        Map<Long, List<SdkTicketItem>> printerProductsMap = new HashMap<>();

        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            // 按商品所在分类绑定的打印机分组
            List<SyncCate> syncCategories = categoryDao.query("productUid=?", new String[]{sdkTicketItem.getSdkProduct().getUid() + ""});
            if (syncCategories.size() > 0) {
                for (SyncCate sc : syncCategories) {
                    String printerUids = sc.getPrinterUids();
                    if (printerUids != null && !printerUids.equals("")) {
                        // printerUids holds comma-separated uids; each part must parse as a long.
                        String[] printerUidArr = printerUids.split(",");
                        for (String puid : printerUidArr) {
                            Long printerUid = Long.parseLong(puid);

                            List<SdkTicketItem> printProducts = printerProductsMap.get(printerUid);
                            if (printProducts == null) {
                                printProducts = new ArrayList<>(5);
                            }

                            // An item is added once per printer, so it can reach several
                            // printers but is listed once on a printer that several of its
                            // categories name. Items with no bound category or printer are not
                            // printed on this path.
                            if (!printProducts.contains(sdkTicketItem)) {
                                printProducts.add(sdkTicketItem);
                            }

                            printerProductsMap.put(printerUid, printProducts);
                        }
                    }
                }
            }
        }

        // A printer uid with no matching local printer prints nothing; only the first matching
        // printer is used.
        for (Long printerUid : printerProductsMap.keySet()) {
            List<SdkTicketItem> printProducts = printerProductsMap.get(printerUid);
            if (printProducts == null || printProducts.size() == 0) {
                continue;
            }

            for (LocalUserPrinter printer : AppConfig2.localUserPrinters) {
                if (printer.getUserPrinter().getUid() == printerUid) {
                    TicketPrinter ticketPrinter = new TicketPrinter(ticket, printProducts, printType, null, printer.getUserPrinter().getName());
                    ticketPrinter.setPrintable(needInvoice(ticket.getOrderSource()));
                    AppConfig2.printerManager.submit(ticketPrinter);
                    break;
                }
            }
        }
    }

    /**
     * 合并重复的商品
     */
    private void mergeSameProducts() {
        // Does nothing unless the merge-same-items setting is on.
        if (!AppSettings2.isMergeSameProductItem()) {
            return;
        }
        List<Product> newProducts = new LinkedList<>();

        for (Product salingProduct : state.products) {
            AppLog.info("XXXXXX salingPlu = " + salingProduct.getSdkProduct().getName());

            // Lines in a group (groupUid > 0) and lines marked not to merge or split are kept as
            // separate lines.
            if (salingProduct.getGroupUid() > 0) {
                newProducts.add(salingProduct);
            } else if (salingProduct.getDisableMergeAndSplit() == 1) {
                newProducts.add(salingProduct);
            } else {
                // indexOf uses Product.equals, so that method decides which lines count as the
                // same. The first equal line takes the quantity and AI match keys of later ones.
                // Example: A x2, B x1, A x3 become A x5, B x1.
                int sameIndex = newProducts.indexOf(salingProduct);
                if (sameIndex > -1) {
                    Product newProduct = newProducts.get(sameIndex);
                    newProduct.setQty(newProduct.getQty().add(salingProduct.getQty()));
                    mergeAiMatchKeys(newProduct, salingProduct);
                } else {
                    newProducts.add(salingProduct);
                }

                // Runs for every mergeable line, so its trace codes reach the kept line with the
                // same product uid.
                mergeTraceCodesInto(salingProduct, newProducts);
            }

        }

        // state.products becomes a new LinkedList, so a reference held to the old list no longer
        // sees the cart.
        state.products = newProducts;
    }

    /**
     * 按商品 uid 汇总数量。
     */
    private static Map<Long, BigDecimal> sumQtyByProduct(List<Product> products) {
        // A null list gives an empty map; otherwise the lines are summed by product uid.
        if (products == null) {
            return new LinkedHashMap<>();
        }
        return sumQtyByProductUid(products.toArray(new Product[0]));
    }

    /**
     * Prints a group-purchase redemption: the order becomes a ticket, with the customer when one
     * is given, and one receipt job and one label job with print type 0 are submitted for a single
     * line.
     */
    public static void printGroupPurchase(GroupPurchaseOrderDetail order, @Nullable SdkCustomer customer) {
        Ticket ticket = TextUtil.toTicket(order);
        if (customer != null) {
            ticket.getSdkTicket().setSdkCustomer(customer);
        }
        SdkProduct localProduct = ProductDao2.getInstance().findById(order.getProductUid());
        // The line uses the local product when found; otherwise one built from the order's product
        // fields, logged as a warning.
        if (localProduct == null) {
            // 本地库没有该商品时，使用订单中的商品字段兜底
            localProduct = new SdkProduct(order.getProductUid());
            localProduct.setName(order.getProductName());
            localProduct.setBarcode(order.getProductBarcode());
            localProduct.setCategoryUid(order.getProductCategoryUid());
            localProduct.setSellPrice(NumberUtil2.toBigDecimal(order.getSellPrice()));
            localProduct.setCustomerPrice(NumberUtil2.toBigDecimal(order.getPurchasePrice()));
            AppLogger.getLogger().warn("团购核销打印商品不存在本地库，使用网单商品信息兜底，productUid=" + order.getProductUid());
        }
        Product product = new Product(localProduct, NumberUtil2.toBigDecimal(order.getQuantity()));
        product.setAmount(NumberUtil2.toBigDecimal(order.getAmount()));
        product.setDiscountedSellPrice(NumberUtil2.toBigDecimal(order.getPurchasePrice()));
        ArrayList<Product> products = new ArrayList<>(1);
        products.add(product);

        PrinterManager pm = AppConfig2.printerManager;
        pm.submit(new TicketPrinter(ticket, products, 0, null));
        pm.submit(new ReceiptLabelJobAgent(ticket, products, 0L));
    }

    /**
     * 对单个金额按舍入模式执行 round。
     */
    public static BigDecimal roundByMode(int roundingMode, BigDecimal amount) {
        // null gives zero. Example for 12.345: mode 2 gives 12.3, mode 3 gives 12.3, mode 4 gives
        // 12.34, mode 5 gives 12, any other mode gives 12.35.
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        switch (roundingMode) {
            case 2:
                return amount.setScale(1, BigDecimal.ROUND_HALF_UP); // 四舍五入到角
            case 3:
                return amount.setScale(1, BigDecimal.ROUND_DOWN); // 舍去到角
            case 4:
                return amount.setScale(2, BigDecimal.ROUND_DOWN); // 舍去到分
            case 5:
                return amount.setScale(0, BigDecimal.ROUND_HALF_UP); // 四舍五入到元
            default:
                return amount.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * 按 productUid 累加商品数量。
     */
    private static Map<Long, BigDecimal> sumQtyByProductUid(Product... products) {
        // null lines and lines without a product are skipped; each quantity is merged by
        // PriceAllocator.merge into one map keyed by product uid, in first-seen order.
        Map<Long, BigDecimal> productQty = new LinkedHashMap<>();
        if (products == null) {
            return productQty;
        }
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            Map<Long, BigDecimal> qtyMap = new LinkedHashMap<>();
            qtyMap.put(product.getSdkProduct().getUid(), product.getQty());
            PriceAllocator.merge(productQty, qtyMap);
        }

        return productQty;
    }

    /**
     * A uid in the map gives its value, with null read as zero; any other uid is asked of the
     * stock checker with this session's hangUid.
     */
    private BigDecimal getQtyOrStock(long productUid, Map<Long, BigDecimal> productTotalQty) {
        if (productTotalQty != null && productTotalQty.containsKey(productUid)) {
            BigDecimal qty = productTotalQty.get(productUid);
            return qty == null ? BigDecimal.ZERO : qty;
        }
        return stockChecker.getQty(productUid, hangUid);
    }

    /**
     * The shop display name, or the plain name when that is empty, followed by formatSourceLabel
     * of attribute6, attribute1 and attribute2 when fillAttr2 is set.
     */
    public static String getDisplayName2(SdkProduct reference, boolean fillAttr2) {
        StringBuilder pn = new StringBuilder(16);
        if (!TextUtils.isEmpty(reference.getRShopDisplayName())) {
            pn.append(reference.getRShopDisplayName());
        } else {
            pn.append(TextUtil.nullToEmpty(reference.getName()));
        }
        if (fillAttr2) {
            pn.append(formatSourceLabel(TextUtil.nullToEmpty(reference.getAttribute6()), TextUtil.nullToEmpty(reference.getAttribute1()), TextUtil.nullToEmpty(reference.getAttribute2())));
        }
        return pn.toString();
    }

    /**
     * 按以下顺序查找购物篮项对应的商品：
     * <ol>
     *   <li>productUid 与 batchAddUid 都匹配的商品</li>
     *   <li>第一个 productUid 匹配的商品</li>
     *   <li>第一个 batchAddUid 匹配的商品</li>
     * </ol>
     */
    private static Product findMatchingProduct(BasketItem bi, List<Product> list) {
        Product productMatch = null;
        Product batchMatch = null;
        // Zero uids stand for a null basket item, and the loop then skips every line, so the
        // result is null.
        long biProductUid = 0;
        long biBatchUid = 0;
        if (bi != null) {
            biProductUid = bi.getProductUid();
            biBatchUid = bi.getBatchUid();
        }
        for (Product wd : list) {
            if (bi == null || wd == null) {
                continue;
            }
            // A line without batchAddUid is logged with its position, the list size and the dirty
            // flag, then left out of matching.
            Long batchAddUid = wd.getBatchAddUid();
            if (batchAddUid == null) {
                String name = wd.getSdkProduct().getName();
                String des = name + "的batchAddUid等于null，商品总数：" + list.size() + "，商品序号：" + list.indexOf(wd) + "，isCancelled：" + dirty;
                OperateLogUtil.logOperation(des, "9001", null, null);
                OperateLogUtil.logDebugIfEnabled(ClickGuard.stackTrace());
                continue;
            }

            SdkProduct sdkProduct = wd.getSdkProduct();
            long wdProductUid = sdkProduct != null ? sdkProduct.getUid() : 0;

            // The first line with the item's product uid is remembered; one whose batchAddUid also
            // matches is returned at once.
            if (biProductUid > 0 && biProductUid == wdProductUid) {
                if (productMatch == null) {
                    productMatch = wd;
                }
                if (biBatchUid == batchAddUid) {
                    return wd;
                }
            }
            if (biBatchUid == batchAddUid && batchMatch == null) {
                batchMatch = wd;
            }
        }
        // Example: lines P1 (batch 7) and P2 (batch 9) with an item for product P2, batch 7: P2 is
        // the product match, P1 the batch match, so P2 is returned and the mismatch logged.
        if (productMatch != null) {
            // 检查 batchUid 匹配的是否是同一个 product
            if (batchMatch != null && productMatch != batchMatch) {
                String logValue = "batchAddUid匹配到不同商品，改用productUid兜底，basketProductUid=" + biProductUid + "，basketBatchUid=" + biBatchUid;
                OperateLogUtil.logOperation(logValue, "9001", null, null);
            }
            return productMatch;
        }
        if (batchMatch != null) {
            // 检查 batchAddUid 匹配到的商品 uid 是否与流水的 productUid 一致，不一致时记录日志但仍返回
            if (biProductUid > 0 && batchMatch.getSdkProduct() != null && batchMatch.getSdkProduct().getUid() != biProductUid) {
                String logValue = "batchAddUid匹配商品uid不一致，使用batch兜底，basketProductUid=" + biProductUid + "，matchProductUid=" + batchMatch.getSdkProduct().getUid();
                OperateLogUtil.logOperation(logValue, "9001", null, null);
            }
            return batchMatch;
        }
        return null;
    }

    /**
     * 预约券抵扣总额与推广返现总额一致时，把返现折扣明细补到目标商品上。
     */
    private static void applyCashBackDiscount(Product noProductOnly, Product moneyToSave, List<Product> products) {

        // This reads the shared AppState.sellingManager instance rather than the instance this class
        // belongs to.
        List<PromotionCouponCodeUseByAppointmentLog> couponLogs = AppState.sellingManager.state.couponLogs;
        if (CollectionUtil.isNotEmpty(couponLogs)
                && CollectionUtil.isNotEmpty(moneyToSave.getDiscountDetails())) {
            BigDecimal discountTotalAmount = BigDecimal.ZERO;
            for (PromotionCouponCodeUseByAppointmentLog couponLog :
                    couponLogs) {
                if (couponLog.getDeductionAmount() != null) {
                    discountTotalAmount = discountTotalAmount.add(couponLog.getDeductionAmount());
                }
            }
            BigDecimal totalCashBackAmout = BigDecimal.ZERO;
            for (Product salingProduct : products) {
                if (CollectionUtil.isNotEmpty(salingProduct.getDiscountDetails())) {
                    for (SdkDiscountDetail detail : salingProduct.getDiscountDetails()) {
                        if (DiscountType.PROMOTION_CASH_BACK.name().equals(detail.getDiscountType()) &&
                                detail.getDiscountTotalAmount() != null) {
                            totalCashBackAmout = totalCashBackAmout.add(detail.getDiscountTotalAmount());
                        }
                    }
                }
            }
            // Only when coupon deductions are above zero and equal the cash-back total of all
            // lines: each cash-back detail of moneyToSave not yet on noProductOnly (same rule uid
            // and rule user id) is added, and its amount taken off noProductOnly's amount.
            // Example: deductions 5 against cash-back totalling 5 lower the amount by 5.
            if (discountTotalAmount.signum() > 0 && discountTotalAmount.compareTo(totalCashBackAmout) == 0) {
                List<SdkDiscountDetail> discountDetails;
                if (noProductOnly.getDiscountDetails() == null) {
                    discountDetails = new ArrayList<>();
                } else {
                    discountDetails = new ArrayList<>(noProductOnly.getDiscountDetails());
                }
                for (SdkDiscountDetail detail : moneyToSave.getDiscountDetails()) {
                    if (DiscountType.PROMOTION_CASH_BACK.name().equals(detail.getDiscountType()) && detail.getDiscountTotalAmount() != null) {
                        boolean exist = false;
                        for (SdkDiscountDetail existing : discountDetails) {
                            if (existing.getDiscountRuleUid() == detail.getDiscountRuleUid() && existing.getPromotionRuleUserId() == detail.getPromotionRuleUserId()) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            discountDetails.add(detail);
                            noProductOnly.setAmount(noProductOnly.getAmount().subtract(detail.getDiscountTotalAmount()));
                        }
                    }
                }
                noProductOnly.setDiscountDetails(discountDetails);
            }
        }
    }

    /**
     * Puts each line's remembered original sell price back on its SdkProduct, undoing the price
     * basketItemToProduct writes; lines without one are left as they are.
     */
    private void restoreOriginalPrices(List<Product> originalProducts) {
        if (CollectionUtil.isEmpty(originalProducts)) {
            return;
        }
        for (Product salingProduct : originalProducts) {
            if (salingProduct != null && salingProduct.getSdkProduct() != null) {
                BigDecimal op = salingProduct.getOriginalSellPrice();
                if (op != null) {
                    salingProduct.getSdkProduct().setSellPrice(op);
                }
            }
        }
    }

    /**
     * Starts the background recalculation for refresh (moveCheckout true) and refreshQuietly
     * (false); nothing happens while the manager is disabled.
     */
    private void delayRecalculate(boolean moveCheckout) {
        if (!this.enabled) return;

        DiscountRecalcTask task;
        AppLog.info("XXXXXX delayRecaculateDiscount");
        // In sale mode 2 with async recalc on, outside compact mode, no new task starts while an
        // earlier calculation's callbacks are pending.
        if (!AppConfig.compactMode
                && saleMode == 2
                && FeatureSwitch.isAsyncRecalcEnabled()
                && callbacksPending) return;
        DiscountRecalcTask old;
        // Swapping the task and taking the sequence number together under the lock means the task
        // that ends up stored carries the newest number; the old task is cancelled after the lock
        // is released.
        synchronized (this) {
            old = cacheStore;
            // 记录是否有旧任务被取消
            dirty = old != null;
            long targetVersion = nextSequence();
            task = cacheStore = new DiscountRecalcTask(this, moveCheckout, targetVersion);
        }
        // cancel(true) may interrupt the old task's thread; its result then fails isSessionCurrent
        // because the number moved on.
        if (old != null) {
            old.cancel(true);
        }
        task.execute();
    }

    /**
     * True only in sale mode 2 with async recalc on, while the shared manager is not frozen and
     * pricing is not locked; checkStockWithAssigned and checkLinkedStock then return a passing
     * result without checking.
     */
    public static boolean isRecalcAllowed() {
        return AppState.sellingManager.saleMode == 2
                && FeatureSwitch.isAsyncRecalcEnabled()
                && !AppState.sellingManager.frozen
                && !AppConfig.pricingLocked;
    }

    /**
     * Only for batch-enabled products: fails when qty is above the first batch's current stock,
     * otherwise sets that batch's quantity to qty. Other products, or ones without batches, pass
     * unchanged.
     */
    public static boolean checkBatchStock(Product product, BigDecimal qty) {
        if (AppConfig.batchEnabled && ProductAttributeManager.getInstance().isBatchEnabled(product.getSdkProduct().getUid())) {
            if (CollectionUtil.isNotEmpty(product.getProductBatches()) && qty.compareTo(product.getProductBatches()
                    .get(0).getProductBatch().getCurrentStock()) > 0) {
                return false;
            }
            if (CollectionUtil.isNotEmpty(product.getProductBatches())) {
                product.getProductBatches().get(0).setQty(qty);
            }
        }
        return true;
    }

    /**
     * Drops category options no product uses: positive uids need themselves or a descendant among
     * the product categories (which also prunes sdkNodeOptions), -996 entries need their parent
     * tag used by a product, and -994 needs products without tags. Other negative uids stay.
     */
    private void filterCategoryOptions(List<SdkCategoryOption> sdkCategoryOptions, Map<Long, List<SdkCategoryOption>> sdkNodeOptions) {
        Set<Long> syncRelationCategories = ProductDao2.getInstance().distinctCategoryUids();
        Set<Long> syncTagsUids = ProductDao2.getInstance().tagIds();
        boolean hasNoneTagProducts = ProductDao2.getInstance().hasNoneTagProducts();

        Iterator<SdkCategoryOption> it = sdkCategoryOptions.iterator();
        while (it.hasNext()) {
            SdkCategoryOption categories = it.next();
            long categoryUid = categories.getSdkCategory().getUid();
            if (categoryUid > 0) {
                if (!hasSelectedCategory(categories, sdkNodeOptions, syncRelationCategories)) {
                    it.remove();
                }
            } else if (categoryUid == -996) {
                if (!syncTagsUids.contains(categories.getSdkCategory().getParentUid())) {
                    it.remove();
                }
            } else if (categoryUid == -994) {
                if (!hasNoneTagProducts) {
                    it.remove();
                }
            }
        }
    }
    public boolean modified = false;
    public int orderChannel;
    /**
     * Amount typed for addProductByRemainingQty, which divides it by the product's price for the
     * quantity and then resets it to null.
     */
    public BigDecimal payableAmount;


    /**
     * Builds one GroupProduct per plain line and one per combo or promotion group from the
     * engine's basket items; basket items with no matching cart line are skipped, and a null
     * result gives an empty list.
     */
    private static CopyOnWriteArrayList<GroupProduct> buildGroupProducts(DiscountResult result, List<Product> source, SellingData state, PromotionEngine calculator) {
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
                // A line that kept a combo batch uid without a combo or group discount has it
                // reset to 0.
                if (current.getGroupBatchUId() != 0 && !current.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && !current.getDiscountTypes().contains(DiscountType.PROMOTION_GROUP)) {
                    current.setGroupBatchUId(0);
                }
                // groupProductFor returns null when the line joined a group made for an earlier
                // line, so each group is added once.
                GroupProduct groupProduct = groupProductFor(promotionComboGroupMap, productMap, current, group);
                if (groupProduct != null) {
                    groups.add(groupProduct);
                }
                // Lines are indexed by business uid to find uids used by more than one line; lines
                // without one are not indexed.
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
                        current.setBatchAddUid(NumberUtil2.generateUid());
                    }
                    // When a recalculation source is set, the engine is told to run again because
                    // the lines' uids changed.
                    if (AppState.sellingManager.state.recalcSource != null || AppState.sellingManager.state.extraRecalcSource != null) {
                        AppState.sellingManager.calculator.setNeedsRecalculation(true);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Only for the flavors tested here: the combo category (-998) stays only while comboGroups has
     * entries, the pass-product category (-997) is removed, and a normal category is dropped when
     * neither it nor a child has products in the current mode.
     */
    private void filterCategoryOptions(Map<Long, List<SdkCategoryOption>> childMap, Iterator<SdkCategoryOption> iterator, SdkCategoryOption option, List<SdkCategoryOption> children) {
        if (AppConfig.flavor.equalsIgnoreCase("elc") || (AppConfig.flavor.equalsIgnoreCase("tyro") && AppConfig.flavorVariantEnabled)) {
            long categoryUid = option.getSdkCategory().getUid();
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
                // Each cursor is closed on every path; only its row count is used, to learn
                // whether the category holds a product.
                Cursor cursor = ProductDao2.getInstance().cursorForIds(AppState.sellingManager.saleMode, isOrderMode(), new long[]{categoryUid}, true);
                if (cursor.getCount() > 0) {
                    isRoot = true;
                }
                cursor.close();
                if (CollectionUtil.isEmpty(children) && !isRoot) {
                    iterator.remove();
                    return;
                } else if (CollectionUtil.isNotEmpty(children)) {
                    // Children without products are removed from the front until one with products
                    // is found; children after it are not checked.
                    boolean childHasProducts = false;
                    Iterator<SdkCategoryOption> sdkOptionIterator = children.iterator();
                    while (sdkOptionIterator.hasNext()) {
                        SdkCategoryOption sdkOption = sdkOptionIterator.next();
                        Cursor childCursor = ProductDao2.getInstance().cursorForIds(AppState.sellingManager.saleMode, isOrderMode(), new long[]{sdkOption.getSdkCategory().getUid()}, true);
                        if (childCursor.getCount() <= 0) {
                            sdkOptionIterator.remove();
                            childMap.remove(sdkOption.getCategoryUid());
                            childCursor.close();
                        } else {
                            childCursor.close();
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
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        // Escaped "\n" sequences are turned into real line breaks first; null or empty input is
        // returned unchanged, and input of only blank lines gives "".
        String[] lines = value.replace("\\n", "\n").split("[\\r\\n]+");
        String firstLine = "";
        // Example: lines "a", blank, " b" and "c" return "a" and queue "b" then "c", each trimmed.
        for (String line : lines) {
            String trimmed = (line == null ? "" : line.trim());
            if (TextUtils.isEmpty(trimmed)) {
                continue;
            }
            if (TextUtils.isEmpty(firstLine)) {
                firstLine = trimmed;
            } else {
                pendingMessages.offer(trimmed);
            }
        }
        return firstLine;
    }

    /** Logs a product whose stock does not cover the sale, with the quantity already assigned to the cart. */
    private static void recordShortage(SdkProduct product, BigDecimal assignedQty) {
        AppLog.i("stock short: " + product.getName() + " (" + product.getUid() + "), assigned " + assignedQty.toPlainString());
    }

    /**
     * True when any coupon is of type 3 or 5 or has a third-party source on itself or its
     * promotion coupon; null entries are skipped and an empty list gives false.
     */
    private boolean hasThirdPartyCoupon(List<CustomerPromotionCoupon> coupons) {
        if (CollectionUtil.isEmpty(coupons)) return false;
        for (CustomerPromotionCoupon coupon : coupons) {
            if (coupon == null) continue;
            if (coupon.getType() == 3 || coupon.getType() == 5 || TextUtil.isThirdPartySource(coupon.getSourceType()) ||
                    (coupon.getPromotionCoupon() != null && TextUtil.isThirdPartySource(coupon.getPromotionCoupon().getThirdPartCouponSourceType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty text gives an empty string rather than "()".
     */
    public static String wrapInParentheses(String value) {
        StringBuilder sb = new StringBuilder(16);
        if (!StringUtil.isEmpty(value)) {
            sb.append("(");
            sb.append(value);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * True when the category or any descendant is in selectedCategoryUids. Children that return
     * false are removed from their list in categoriesMap, and a list left empty is removed, so the
     * map is pruned as it goes.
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
                // Every child is visited even after one matched, so the pruning reaches the whole
                // subtree. Example: A with children B (used) and C (unused) keeps A and B and
                // removes C.
                if (hasSelectedCategory(child, categoriesMap, selectedCategoryUids)) {
                    hasSelectedCategories = true;
                } else {
                    childIt.remove();
                }
            }

            // The parent's entry goes when none of its children survived.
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
        // Example: label "500g" gives "(500g)"; an empty label with M and red gives "(M,red)";
        // empty label with "y" and "n" gives "".
        StringBuilder builder = new StringBuilder(16);
        if (!StringUtil.isEmpty(label)) {
            builder.append("(");
            builder.append(label);
            builder.append(")");
        } else {
            boolean hideLabel2 = FeatureSwitch.isPrepaid() || FeatureSwitch.isModeFourVariant();
            if (label1 == null || label1.equalsIgnoreCase("y") || label1.equalsIgnoreCase("n")) {
                label1 = null;
            }

            if (label2 == null || label2.equalsIgnoreCase("y") || label2.equalsIgnoreCase("n") || hideLabel2) {
                label2 = null;
            }
            if (!StringUtil.isEmpty(label1) || !StringUtil.isEmpty(label2)) {
                boolean hasLabel1 = false;
                builder.append("(");
                if (!StringUtil.isEmpty(label1)) {
                    builder.append(label1);
                    hasLabel1 = true;
                }
                if (!StringUtil.isEmpty(label2)) {
                    if (hasLabel1) {
                        builder.append(",");
                    }
                    builder.append(label2);
                }
                builder.append(")");
            }
        }
        return builder.toString();
    }

    /**
     * Types 3 and 14 are accepted, 9 and 4 unless their variant switches are on, and all of them
     * only when not restricted (or exempt) and the sale type is not locked.
     */
    public static boolean isSupportedSaleType(int type) {
        return ((type == 9 && !FeatureSwitch.isModeNineVariant()) || (type == 4 && !FeatureSwitch.isModeFourVariant())
                || type == 3 || type == 14)
                && (!FeatureSwitch.isRestricted() || FeatureSwitch.isRestrictionExempt())
                && !FeatureSwitch.isSaleTypeLocked();
    }

    /**
     * Callers hold the lock on this object; the null check covers a deserialized manager.
     */
    private List<Runnable> getPendingActions() {
        if (pendingActions == null) {
            pendingActions = new ArrayList<>();
        }
        return pendingActions;
    }

    /**
     * Posts the shared manager's groups, converted for the customer display, with its total amount
     * on the event bus and forwards the same event; with no groups an empty list is sent.
     */
    public static void notifyClientDisplay() {
        ClientDisplayEvent event = new ClientDisplayEvent(0);
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.groupProducts)) {
            List<CDGroupProduct> cdGroupProducts = new ArrayList<>(AppState.sellingManager.groupProducts.size());
            for (int i = 0; i < AppState.sellingManager.groupProducts.size(); i++) {
                GroupProduct groupProduct = AppState.sellingManager.groupProducts.get(i);
                cdGroupProducts.add(groupProduct.convert2CDGroupProduct());
            }
            event.setCdGroupProducts(cdGroupProducts);
        } else {
            event.setCdGroupProducts(new ArrayList<>(0));
        }
        event.setTotalAmount(AppState.sellingManager.state.totalAmount);
        BusProvider.getInstance().post(event);
        ClientDisplayForwarder.forward(event);
    }

    /**
     * Turns one engine basket item back into a cart line: the cart line it came from supplies the
     * product and what the engine does not carry, and the item's property bag and prices supply
     * the rest. Returns null when no line or no product matches.
     */
    public static Product basketItemToProduct(
            BasketItem basketItem, List<Product> items,
            DiscountCompositeGroup group) {
        // The cast needs every basket item here to be a NormalBasketItem; another kind throws
        // ClassCastException.
        NormalBasketItem discountBasketItem = (NormalBasketItem) basketItem;
        Product matched = findMatchingProduct(discountBasketItem, items);
        if (matched == null) {
            return null;
        }
        SdkProduct product = matched.getSdkProduct();
        if (product == null) {
            return null;
        }

        // The original price is captured from the matched line, else from the product, before
        // setSellPrice below overwrites the product's price.
        BigDecimal originalPrice = product.getOriginalSellPrice();
        if (matched.getOriginalSellPrice() != null) {
            originalPrice = matched.getOriginalSellPrice();
        }
        // The engine's original goods price is written onto the matched line's SdkProduct, the
        // object the new line also gets; restoreOriginalPrices writes the remembered price back.
        product.setSellPrice(discountBasketItem.getTotalOriginalPrice(null, null, SubjectType.Goods));
        // 0 for a line outside any discount group.
        long promotionRuleUid = group == null ? 0 : group.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid();
        BigDecimal qty = discountBasketItem.getQuantity();
        Product converted = new Product(product, qty);
        converted.setProductUnitName(matched.getProductUnitName());
        converted.setProductUnitUid(matched.getProductUnitUid());

        applyTags(converted, discountBasketItem);
        final PropertyBag bag = discountBasketItem.getPropertyBag();
        // Hang, guider, flag and order batch values come from the item's property bag, with 0 as
        // the default for missing numbers.
        converted.setHangItemUid((Long) bag.getProperty("hang_item_uid", 0L));
        converted.setHangReceiptUid((Long) bag.getProperty("hang_ticket_uid", 0L));
        converted.setSdkGuiders((List) bag.getProperty("guider"));
        // The manual commissions are copied so the two lines do not hold the same objects.
        converted.setManualCommissionForGuiders(copyCommissions(matched.getManualCommissionForGuiders()));
        converted.setFlag((Integer) bag.getProperty("hang_item_flag", 0));
        converted.setOrderBatchUid((Long) bag.getProperty("chinese_food_order_batch_id", 0L));
        converted.setIsNoCode(matched.getIsNoCode());
        converted.setPromotionPassProductUid(matched.getPromotionPassProductUid());
        converted.setDiscountTypes(discountBasketItem.getDiscountTypes());
        applyDiscountDetails(converted, discountBasketItem);
        BigDecimal unitPrice = discountBasketItem.getTotalMoney(null, null, null);
        converted.setAmount(unitPrice);

        // Cash-back details are carried over only when a discount is applied, appointments are
        // loaded and cash-back discounts are on.
        if (AppState.sellingManager.discountApplied && AppState.sellingManager.appointmentsLoaded && AppConfig.cashBackDiscountEnabled) {
            applyCashBackDiscount(converted, matched, items);
        }

        converted.setPromotionUid(promotionRuleUid);
        converted.setPromotionDiscount(discountBasketItem.getDiscount());
        converted.setSubTotal(discountBasketItem.getSellMoneyAfterDiscount());
        final List<SdkProductBatch> oldBatches = (List<SdkProductBatch>) bag.getProperty("productBatches");
        // The line takes batches from the front of the bag's shared list until its quantity (as a
        // positive number) is covered; used batches leave that list and a partly used one keeps
        // the rest. Example: batches 3 and 4 for quantity 5 give 3 and a new 2, and the list keeps
        // the second at 2.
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
        Boolean packed = (Boolean) bag.getProperty("isPacked");
        // The bag's packed flag wins; the matched line's flag is used when the bag has none.
        converted.setPacked(packed != null ? packed : matched.isPacked());

        final List<DiscountType> types = converted.getDiscountTypes();
        // A manual discount keeps the item's manual rate; a pass-product discount records the
        // after-discount money with tax as the pass amount.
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

        // Computed after the tax fee so the line carries both from the same item.
        calculateServiceFee(converted, discountBasketItem);

        converted.setDisableMergeAndSplit(discountBasketItem.getDisableMergeAndSplit());
        // The line takes the item's batch uid as its batchAddUid, which findMatchingProduct
        // compares on the next calculation.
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
        converted.setBusinessUid(bag.getProperty("businessUid", Long.class));
        converted.setGroupBatchUId(bag.getProperty("combo_group_batch_uid_keep", Long.class));
        converted.setDiscountedSellPrice(discountBasketItem.getSellPriceAfterDiscount());
        converted.setOriginalSellPrice(originalPrice);
        converted.setSellAmount(discountBasketItem.getTotalOriginalMoney(null, null, null));
        // The last three calls fill the ext price, serial and auxiliary units from the same item.
        applyExtPrice(converted, discountBasketItem);
        applyProductSn(converted, discountBasketItem);
        copyAuxiliaryQuantity(converted, discountBasketItem);
        return converted;
    }

    /**
     * Marks the discount as set; a member whose category has a uid other than 0 gets the category
     * discount, one without gets their own, and no member gets NumberUtil2.defaultDiscount.
     */
    public static void applyCustomerDiscount(SellingData state, SdkCustomer customer) {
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
        return mode == 1 || mode == 3 || mode == 5 || mode == 6 ||
                mode == 8 || (mode == 4 && AppConfig.businessModeOptionEnabled) ||
                (FeatureSwitch.isExtendedVariant() && AppConfig.businessModeOptionEnabled) ||
                (FeatureSwitch.isModeNineVariant() && AppConfig.businessModeOptionEnabled)
                || AppConfig.isExtendedSpecialMode();
    }

    /**
     * A plain line becomes a group whose main product is that line; buildGroupedProducts tells
     * such groups apart by their non-null main product.
     */
    private static GroupProduct wrapInGroup(Product product) {
        GroupProduct groupProduct = new GroupProduct();
        groupProduct.setMainProduct(product);
        return groupProduct;
    }

    /**
     * False whenever the direct-sale switch is off; otherwise true in sale modes 1, 4 and 14 and
     * in wholesale mode.
     */
    public static boolean isDirectSale() {
        if (!FeatureSwitch.isDirectSaleEnabled()) {
            return false;
        }
        SellingManager manager = AppState.sellingManager;
        return (manager.saleMode == 1) || (manager.saleMode == 4) || (manager.saleMode == 14)
                || manager.isWholesaleMode();
    }

    /**
     * Groups lines of one combo discount model under its model key. The first line of a key builds
     * the group, with its SdkPromotionComboGroup looked up by rule uid (cached in comboGroupMap,
     * an empty one when the table has none), and returns it; later lines join and null is
     * returned.
     */
    private static GroupProduct buildComboGroupProduct(
            Map<Long, SdkPromotionComboGroup> comboGroupMap, Map<String, GroupProduct> groupProductMap,
            Product product, DiscountCompositeGroup compositeGroup) {
        DiscountModel model = compositeGroup.getDiscountModel();
        PromotionComboGroup comboGroup = (PromotionComboGroup) model.getPromotionRuleConfiguration();
        final String modelKey = model.getModelKey();
        GroupProduct groupProduct = groupProductMap.get(modelKey);
        if (groupProduct == null) {
            long ruleUid = comboGroup.getPromotionRule().getUid();
            SdkPromotionComboGroup sdkComboGroup = comboGroupMap.get(ruleUid);
            if (sdkComboGroup == null) {
                List<SdkPromotionComboGroup> comboGroups = PromotionComboGroupTable.getInstance()
                        .queryList("promotionRuleUid=?", new String[]{"" + ruleUid});
                if (comboGroups != null && !comboGroups.isEmpty()) {
                    sdkComboGroup = comboGroups.get(0);
                } else {
                    sdkComboGroup = new SdkPromotionComboGroup();
                }
                comboGroupMap.put(ruleUid, sdkComboGroup);
            }

            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(comboGroup.getUid());
            groupProduct.setGroupName(comboGroup.getComboName());
            groupProduct.setPromotionComboGroup(sdkComboGroup);
            groupProduct.setGroupType("PROMOTION_COMBO");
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
    public boolean needsRefresh = false;


    /**
     * Combo and promotion-group discounts gather lines into shared groups; any other line, or one
     * outside a group, is wrapped alone.
     */
    private static GroupProduct groupProductFor(Map<Long, SdkPromotionComboGroup> promotionComboGroupMap, Map<String, GroupProduct> groupProductsMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        if (discountCompositeGroup != null) {
            DiscountModelType discountModelType = discountCompositeGroup.getDiscountModel().getDiscountModelType();
            if (discountModelType == DiscountModelType.PROMOTION_COMBO) {
                return buildComboGroupProduct(promotionComboGroupMap, groupProductsMap, product, discountCompositeGroup);
            }
            if (discountModelType == DiscountModelType.PROMOTION_GROUP) {
                return buildPromotionGroupProduct(groupProductsMap, product, discountCompositeGroup);
            }
        }
        return wrapInGroup(product);
    }

    // Returns the newly created group, or null when the product joined an existing one
    private static GroupProduct buildPromotionGroupProduct(Map<String, GroupProduct> groupProductsMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        GroupProduct groupProduct;
        String modelKey = discountCompositeGroup.getDiscountModel().getModelKey();
        // Without a model key (null or "0") the line's group batch uid is the key, so lines of one
        // batch share one group.
        if (modelKey == null || "0".equals(modelKey)) {
            modelKey = String.valueOf(product.getGroupBatchUId());
        }
        GroupProduct existingGroup = groupProductsMap.get(modelKey);
        if (existingGroup == null) {
            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(0L);
            groupProduct.setGroupName(ManagerApp.getInstance().getString(StringRes2.standard_package_combo));
            groupProduct.setPromotionComboGroup(null);
            groupProduct.setGroupType("PROMOTION_GROUP");
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getExpectedQuantity()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            // The original price is the expected price of the first bind item of the first
            // expected rule, when one exists.
            Set<ExpectedMatchingBindItem> keySet = discountCompositeGroup.getExpectedRuleItems().get(0).getBindItemDict().keySet();
            if (keySet.iterator().hasNext()) {
                groupProduct.setGroupOriginalPrice(keySet.iterator().next().getExpectPrice());
            }
            groupProductsMap.put(modelKey, groupProduct);
            groupProduct.getGroupProducts().add(product);

        } else {
            existingGroup.getGroupProducts().add(product);
            groupProduct = null;
        }
        return groupProduct;
    }

    /**
     * Collects the distinct trace codes of every shared-cart line of the same product, in
     * wholesale mode only those of the matching sign when negate is given, in first-seen order; no
     * such line gives an empty list.
     */
    private List<String> traceCodesOf(Product item, Boolean negate) {
        List<Product> others = new ArrayList<>();
        for (Product other : AppState.sellingManager.state.products) {
            if (other.isSameProduct(item) && (negate == null || matchesQtySign(other, negate))) {
                others.add(other);
            }
        }
        if (CollectionUtil.isNotEmpty(others)) {
            List<String> codes = new ArrayList<>();
            for (Product other : others) {
                if (CollectionUtil.isNotEmpty(other.getTraceCodeList())) {
                    for (String code : other.getTraceCodeList()) {
                        if (!codes.contains(code)) {
                            codes.add(code);
                        }
                    }
                }
            }
            return codes;
        } else {
            return new ArrayList<>();
        }
    }

    // True when target has the same selling uid and uid as one of the given products
    private static boolean containsProduct(Product target, Product... toExclude) {
        if (toExclude == null) {
            return false;
        }
        for (Product ex : toExclude) {
            if (ex != null && ex.getSellingUid() == target.getSellingUid()
                    && ex.getUid() == target.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both values come from the property bag and may be null, which clears them on the line.
     */
    private static void copyAuxiliaryQuantity(Product target, BasketItem basket) {
        BigDecimal auxiliaryQuantity = (BigDecimal) basket.getPropertyBag().getProperty("auxiliaryQuantity");
        Long auxiliaryProductUnitUid = (Long) basket.getPropertyBag().getProperty("auxiliaryProductUnitUid");
        target.setAuxiliaryQuantity(auxiliaryQuantity);
        target.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
    }

    /**
     * Sums tag-linked quantities of the cart lines and the optional combo lines, keyed by product
     * uid, skipping any line that equals an excluded one by selling uid and uid;
     * PriceAllocator.tagQuantity turns each line's tags and quantity into those amounts.
     */
    private static Map<Long, BigDecimal> collectTagQuantities(List<Product> standalone, List<Product> grouped, Product... exclude) {
        Map<Long, BigDecimal> result = new LinkedHashMap<>();
        for (Product p : standalone) {
            if (!containsProduct(p, exclude)) {
                PriceAllocator.merge(result, PriceAllocator.tagQuantity(p.getTags(), p.getQty()));
            }
        }
        if (grouped != null) {
            for (Product p : grouped) {
                if (!containsProduct(p, exclude)) {
                    PriceAllocator.merge(result, PriceAllocator.tagQuantity(p.getTags(), p.getQty()));
                }
            }
        }
        return result;
    }

    /**
     * One SdkDiscountDetail per grouped composite, copying prices, money and rate; a null rule uid
     * or user id leaves that field unset. An item without composites leaves the line's details as
     * they were.
     */
    private static void applyDiscountDetails(Product product, BasketItem source) {
        List<DiscountComposite> composites = source.groupDiscountComposites();
        if (CollectionUtil.isNotEmpty(composites)) {
            List<SdkDiscountDetail> details = new ArrayList<>(composites.size());
            for (DiscountComposite composite : composites) {
                SdkDiscountDetail detail = new SdkDiscountDetail();
                detail.setDiscountAmount(composite.getDiscountPrice());
                detail.setDiscountTotalAmount(composite.getDiscountMoney());
                detail.setCredentialAmount(composite.getCredentialPrice());
                detail.setCredentialTotalAmount(composite.getCredentialMoney());
                detail.setDiscountRate(composite.getDiscount());
                detail.setDiscountType(composite.getDiscountType().name());
                if (composite.getPromotionRuleUid() != null) {
                    detail.setDiscountRuleUid(composite.getPromotionRuleUid());
                }
                if (composite.getPromotionRuleUserId() != null) {
                    detail.setPromotionRuleUserId(composite.getPromotionRuleUserId().intValue());
                }
                detail.setCustomerPrivilegeCardItemId(composite.getCustomerPrivilegeCardItemId());
                details.add(detail);
            }
            product.setDiscountDetails(details);
        }
    }

    /**
     * The tax price is zero and the with-tax and without-tax originals are both the item's
     * original price, so no tax is split out here.
     */
    public static void applyExtPrice(Product target, BasketItem source) {
        ProductExtPrice extPrice = new ProductExtPrice();
        extPrice.setTotalOriginalTaxPrice(BigDecimal.ZERO);
        extPrice.setTotalOriginalPriceWithTax(source.getTotalOriginalPrice(null, null, null));
        extPrice.setTotalOriginalPriceWithoutTax(source.getTotalOriginalPrice(null, null, null));
        extPrice.setOriginalSellPrice(target.getOriginalSellPrice());
        target.setProductExtPrice(extPrice);
    }

    /**
     * With the shop display-name switch the shop name is used; otherwise the name plus attribute6
     * in parentheses, or nothing extra when it is empty.
     */
    public static String buildProductName(SdkProduct sdkProduct) {
        if (FeatureSwitch.isShopDisplayNameEnabled()) {
            return buildShopDisplayName(sdkProduct);
        } else {
            StringBuilder builder = new StringBuilder(16);
            return builder.append(TextUtil.nullToEmpty(sdkProduct.getName())).append(wrapInParentheses(TextUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
        }
    }

    /**
     * Records which customer pass product paid for the line and how many uses it took; nothing is
     * set when no pass product applied.
     */
    private static void applyCustomerPassCost(Product target, BasketItem source, DiscountCompositeGroup composite) {
        DiscountCompositeGroup group = source.getAppliedCustomerPassProductGroup();
        if (group == null) {
            return;
        }
        SdkCustomerPassProductCost cost = new SdkCustomerPassProductCost();
        cost.setUid(group.getDiscountModel().getPromotionRuleConfiguration().getCustomerPassProduct().getUid());

        List<DiscountType> types = target.getDiscountTypes();
        // Combo lines count the combo's use count (0 without a group); others the quantity
        // truncated to an int, so 2.5 gives 2.
        if (types != null && types.contains(DiscountType.PROMOTION_COMBO)) {
            cost.setUseTime(composite == null ? 0 : composite.getUseCount());
        } else {
            cost.setUseTime(source.getQuantity().intValue());
        }
        target.setSdkCustomerPassProductCost(cost);
    }

    /**
     * The shop display name, or the plain name when it is empty, followed by attribute6 in
     * parentheses when set.
     */
    public static String buildShopDisplayName(SdkProduct sdkProduct) {
        StringBuilder builder = new StringBuilder(16);
        if (!TextUtils.isEmpty(sdkProduct.getRShopDisplayName())) {
            builder.append(sdkProduct.getRShopDisplayName());
        } else {
            builder.append(TextUtil.nullToEmpty(sdkProduct.getName()));
        }
        return builder.append(wrapInParentheses(TextUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
    }

    /**
     * A line with a serial number is marked not to merge or split, so each serial keeps its own
     * line.
     */
    private static void applyProductSn(Product target, BasketItem source) {
        String productSn = (String) source.getPropertyBag().getProperty("product_sn");
        if (StringUtil.isNotEmpty(productSn)) {
            target.setEnableSn(1);
            target.setProductSn(productSn);
            target.setDisableMergeAndSplit(1);
        }
    }

    /**
     * For each additional price of the item, the raw tag whose uid equals the price key (parsed as
     * a long) is copied with its value set to the per-unit price; tags without a price item are
     * dropped, and a bag without tags gives an empty list.
     */
    private static void applyTags(Product target, NormalBasketItem source) {
        List<SdkProductAttribute> rawTags = (List) source.getPropertyBag().getProperty("tags");
        List<SdkProductAttribute> result = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(rawTags)) {
            for (AdditionalPriceItem priceItem : source.getAdditionalPriceItems()) {
                long tagUid = Long.parseLong(priceItem.getKey());
                for (SdkProductAttribute rawTag : rawTags) {
                    if (rawTag.getUid() == tagUid) {
                        // Per unit is the item's additional money for that key over the price
                        // item's quantity, 2 places half-up. Example: 6.00 over 3 gives 2.00. The
                        // raw tag is changed before it is deep-copied.
                        BigDecimal perUnit = source.getTotalAdditionalMoney(null, null, priceItem.getKey()).divide(priceItem.getQuantity(), 2, RoundingMode.HALF_UP);
                        rawTag.setAttributeValue(NumberUtil.numberToString(perUnit));
                        result.add(rawTag.deepCopy());
                        break;
                    }
                }
            }
        }
        target.setTags(result);
    }

    // Copies the first manual commission of each guider, keyed by guider uid
    private static HashMap<Long, CommissionForManual> buildCommissionMap(List<SdkSaleGuider> guiders) {
        // Gives null, never an empty map, when there are no guiders or none has a manual
        // commission; only the first manual commission of each guider is copied.
        boolean hasGuiders = CollectionUtil.isNotEmpty(guiders);
        HashMap<Long, CommissionForManual> result = null;
        if (!hasGuiders) {
            return null;
        }
        HashMap<Long, CommissionForManual> map = new HashMap<>();
        for (SdkSaleGuider guider : guiders) {
            if (guider != null && guider.getGuiderUid() != 0L && CollectionUtil.isNotEmpty(guider.getSdkSchemeCommissions())) {
                for (SdkSchemeCommission commission : guider.getSdkSchemeCommissions()) {
                    if (commission != null && commission.hasCommissionForManual()) {
                        CommissionForManual source = commission.getCommissionForManual();
                        if (source == null) {
                            break;
                        }
                        CommissionForManual copy = new CommissionForManual();
                        copy.setPerformancePercent(source.getPerformancePercent());
                        copy.setPerformanceAmount(source.getPerformanceAmount());
                        copy.setCommionPercent(source.getCommionPercent());
                        copy.setCommionAmount(source.getCommionAmount());
                        map.put(guider.getGuiderUid(), copy);
                        break;
                    }
                }
            }
        }
        if (!map.isEmpty()) {
            return map;
        }
        return result;
    }

    /**
     * With serial search on, returns the first basket line with a serial number whose quantity is
     * above one; null otherwise.
     */
    public static Product findSerialProduct() {
        if (FeatureSwitch.isSerialSearchEnabled()) {
            for (Product product : AppState.sellingManager.state.basketProducts) {
                if (StringUtil.isNotEmpty(product.getProductSn()) && product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * A null or "0" mark number gets a fresh one from TicketSnUtil.build, which is not stored in
     * state.
     */
    public static String currentMarkNo() {
        String markNo = AppState.sellingManager.state.markNo;
        if (markNo == null || markNo.equals("0")) {
            return TicketSnUtil.build();
        }
        logging.AppLog.debug("chl", "markNo == " + AppState.sellingManager.state.markNo);
        return AppState.sellingManager.state.markNo;
    }

    /**
     * Adds a line, or replaces the line at pos when pos > -1; false when ProductMatcher refuses
     * it. Otherwise the line goes first or last by insertAtTop.
     */
    public boolean addProduct(Product product, int pos, boolean afterLog, boolean allowSkipMerge) {
        if (!ProductMatcher.matches(product, allowZero)) {
            return false;
        }
        trimProductBatches(product);
        if (allowSkipMerge) {
            // The product's ignore-merge flag becomes the line's disable-merge flag only when
            // allowSkipMerge is set.
            product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }
        currentProduct2 = product;
        logging.AppLog.info("QQQQQ pos = " + pos);

        List<Product> cartItems = state.products;
        if (pos > -1) {
            cartItems.set(pos, product);
        } else if (cn.valririo.www.app.AppConfig.insertAtTop) {
            cartItems.add(0, product);
        } else {
            cartItems.add(product);
        }
        // The total counts absolute quantities, so a return of 2 and a sale of 3 give 5.
        state.totalQty = BigDecimal.ZERO;
        for (Product cartItem : cartItems) {
            state.totalQty = state.totalQty.add(cartItem.getQty().abs());
        }
        basketChanged = true;
        cancelled = true;

        // The discount is worked out at once on this thread; afterLog also merges equal lines and
        // starts the background refresh.
        recalculate();
        if (afterLog) {
            mergeSameProducts();
            refreshSelling();
        }
        return true;
    }

    /**
     * Sums the final offset money of every discount group except third-party discounts; zero when
     * there are no basket lines or no result.
     */
    public BigDecimal getTotalDiscountOffset() {
        if (!CollectionUtil.isNotEmpty(state.basketProducts) || state.discountResult == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DiscountCompositeGroup group : state.discountResult.getTotalFinalOffset()) {
            if (group.getDiscountModel().getDiscountModelType() == DiscountModelType.THIRD_DISCOUNT) {
                continue;
            }
            total = total.add(group.getTotalFinaOffsetMoney());
        }
        if (total == null || total.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return total;
    }

    /**
     * The member's pass products usable for this product; empty without a member.
     */
    public List<PassProduct> getUsablePassProducts(SdkProduct sdkProduct) {
        List<PassProduct> matched = new ArrayList<>(4);
        if (state.customer != null) {
            List<CheckedPassProduct> passProducts = state.checkedPassProducts;
            if (passProducts != null && passProducts.size() > 0) {
                for (CheckedPassProduct checked : passProducts) {
                    PassProduct passProduct = checked.getPassProduct();
                    String expireDate = passProduct.getExpireDate();

                    // Same product, enabled, not expired (dates compared as text against today),
                    // not in sale mode 2, at least one use left and marked usable; a limited pass
                    // also needs fewer uses since its count start than its limit.
                    if (passProduct.getProductUid() == sdkProduct.getUid() && passProduct.getEnable() == 1
                            && (StringUtil.isEmpty(expireDate) || expireDate.compareTo(DateUtil.getToday()) >= 0)
                            && this.saleMode != 2 && passProduct.getAvailableTimes() >= 1
                            && checked.getCanUse() == 1) {
                        if (passProduct.getUsageLimitType().intValue() == 0) {
                            matched.add(passProduct);
                        } else if (checked.getUseTimesFromCountStartTime() < passProduct.getUsageLimitTimes().intValue()) {
                            matched.add(passProduct);
                        }
                    }

                }
            }
        }

        return matched;
    }

    /**
     * Rebuilds the sale screen's categories: buildCategoryOptions (with combos in a sale mode),
     * then the child map; the first flag lets the cached child map be rebuilt, and with
     * changeCustomer and the category helper on, categories without products are filtered out.
     */
    public void clearSaleFull(boolean fromDidi, long customerUid, boolean changeCustomer) {
        logging.AppLog.info("loadCategory");
        boolean discountableMode = isCurrentSaleMode();
        boolean isSpecialType = AppState.sellingManager.saleMode == 12 || AppState.sellingManager.saleMode == 9 || AppState.sellingManager.saleMode == 7 || AppState.sellingManager.saleMode == 4;
        List<SdkCategoryOption> categoryOptions = buildCategoryOptions(discountableMode, discountableMode, isSpecialType, customerUid, changeCustomer);
        AppState.discountCategories = getFilteredCategories(fromDidi, discountableMode, isSpecialType, categoryOptions);
        if (changeCustomer && app.settings.CategoryHelper.getInstance().isEnabled()) {
            filterCategoryOptions(categoryOptions, AppState.discountCategories);
        }
        AppState.categoryOptions = categoryOptions;
    }
    public HashMap<Long, List<Product>> SAVEPRODUCTDISPLAYLIST;
    public long selectedUid = -1L;
    public boolean printRequested = false;
    public boolean syncPending = false;
    private long lastActionTime = 0L;
    private List<SdkProduct> cachedSdkProducts = new ArrayList<>();

    /**
     * The cached promotions, gifts and coupons are dropped, so the next reader loads them again.
     */
    public void resetCachedLists() {
        state.cachedPromotions = null;
        state.cachedGifts = null;
        state.cachedCoupons = null;
    }

    /**
     * Empties the cart lists and the basket, resets the discount total and member discount, clears
     * the customer display and posts a clear event (type 4). It leaves the member, payments and
     * totals as they are.
     */
    public void clearShoppingCart() {
        AppLogger.getInstance().info("SellingMrg clearShoppingCardList");
        state.products.clear();
        state.tempProducts.clear();
        basket.clear();
        state.removedProducts = new LinkedList<>();
        state.discountTotal = BigDecimal.ZERO;
        state.memberDiscount = NumberUtil2.FULL_DISCOUNT;
        CustomerDisplay.send("cls", null, null);

        ClientDisplayEvent data = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(data);
        EventReporter.report(data);
    }

    /**
     * Tells whether countQty more of the product may be sold. assignedQtyMap, when given,
     * overrides what the stock checker reports as already taken for a uid.
     */
    public ProductStockCheckResult checkStockWithAssigned(SdkProduct sdkProduct, BigDecimal countQty, Map<Long, BigDecimal> assignedQtyMap) {
        ProductStockCheckResult productStockCheckResult = new ProductStockCheckResult(true);
        if (isRecalcAllowed()) {
            return productStockCheckResult;
        }
        if (stockChecker == null) {
            stockChecker = new StockChecker();
        }

        // The result starts as a pass; each early return keeps that pass, meaning the product is
        // not checked.
        if (sdkProduct.isTimeProduct()) {
            return productStockCheckResult;
        }

        // these two reserved product uids are never stock-checked
        if (sdkProduct.getUid() == 999912388869479999L || sdkProduct.getUid() == 88881238886947888L
                || StringUtil.isEmpty(sdkProduct.getBarcode())) {
            return productStockCheckResult;
        }

        boolean takeawaySelling = false;
        boolean skipStockBelowZero = false;
        SyncUserOption syncUserOption = AppState.syncUserOption;
        // With selling below zero allowed: a product already split from its case is not checked,
        // and a case item product is still checked through skipStockBelowZero. With it restricted,
        // a case product whose attribute9 is "5" and which has a case entry is checked through its
        // case item.
        if ((syncUserOption == null || syncUserOption.getStockBelowZero() == 0)) {
            if (sdkProduct.isHasCased()) {
                AppLogger.getInstance().warn("未开启库存小于0禁售的情况，拆包一次之后就不校验库存");
                return productStockCheckResult;
            }
            if (AppConfig.caseProductEnabled
                    && CaseProductDao.getInstance().exists("caseItemProductUid=?", new String[]{"" + sdkProduct.getUid()})
                    && !AppConfig.caseItemStockIgnored) {
                skipStockBelowZero = true;
            }
        } else if (AppConfig.caseProductEnabled && "5".equals(sdkProduct.getAttribute9())) {
            takeawaySelling = CaseProductDao.getInstance().exists("caseProductUid=?", new String[]{"" + sdkProduct.getUid()});
        }

        boolean sellStateRestricted = false;
        // A product with a sell state of 1 in sell-state mode or chain mode is checked too and
        // marked as restricted.
        if (!skipStockBelowZero && (AppConfig.sellStateMode == 1 || FeatureSwitch.isChainMode())
                && CategoryDao.getInstance().exists("productUid=? AND sellState=?", new String[]{"" + sdkProduct.getUid(), "1"})) {
            skipStockBelowZero = true;
            sellStateRestricted = true;
        }

        // The limit-stock setting picks a scope: every product except excluded ones, products of
        // included categories except excluded ones, or only included products. A product out of
        // scope passes unchecked.
        if (AppConfig.limitStockEnabled || FeatureSwitch.isFranchiseMode()) {
            if (AppState.syncUserOption != null && AppState.syncUserOption.getStockBelowZero() == 1) {
                if (FeatureSwitch.isDirectMode() || FeatureSwitch.isChainMode() || FeatureSwitch.isFranchiseMode()) {
                    SyncProductLimitStockSetting syncProductLimitStockSetting = ProductLimitSettingDao.INSTANCE.getSetting();

                    if (syncProductLimitStockSetting != null) {
                        int sellScopeSettingBastType;
                        if (syncProductLimitStockSetting.getIsIncludeAll() == 1) {
                            sellScopeSettingBastType = 0;
                        } else if (syncProductLimitStockSetting.getCategoryNum() > 0) {
                            sellScopeSettingBastType = 1;
                        } else {
                            sellScopeSettingBastType = 2;
                        }

                        boolean hasRightsToSell = false;
                        switch (sellScopeSettingBastType) {
                            case 0:
                                if (CategoryStockDao.INSTANCE.findExcludedProduct(String.valueOf(sdkProduct.getUid())) == null) {
                                    hasRightsToSell = true;
                                }
                                break;

                            case 1:
                                if (CategoryStockDao.INSTANCE.findIncludedCategory(String.valueOf(sdkProduct.getCategoryUid())) != null &&
                                        CategoryStockDao.INSTANCE.findExcludedProduct(String.valueOf(sdkProduct.getUid())) == null) {
                                    hasRightsToSell = true;
                                }
                                break;

                            case 2:
                                if (CategoryStockDao.INSTANCE.findIncludedProduct(String.valueOf(sdkProduct.getUid())) != null) {
                                    hasRightsToSell = true;
                                }
                                break;
                        }

                        if (!hasRightsToSell) {
                            return productStockCheckResult;
                        }
                    }
                }
            }
        }

        // Only sale modes 1 and 6, mode 2 with the wholesale stock check, and modes 14 and 4 with
        // the extended check go on; other modes pass.
        if (!(saleMode == 1 || saleMode == 6 ||
                (saleMode == 2 && AppState.syncUserOption != null && AppState.syncUserOption.wholesaleStockCheck) || ((saleMode == 14 || saleMode == 4) && AppConfig.extendedStockCheck))) {
            return productStockCheckResult;
        }

        // The check runs when selling below zero is restricted, attribute9 is "1" or "3", the
        // check is forced, or an earlier case set skipStockBelowZero.
        if ((AppState.syncUserOption != null && AppState.syncUserOption.getStockBelowZero() == 1)
                || "1".equals(sdkProduct.getAttribute9())
                || "3".equals(sdkProduct.getAttribute9())
                || AppConfig.forceStockCheck
                || skipStockBelowZero) {

            List<Product> caseProducts = null;
            BigDecimal currentProductQty = sumProductQty(sdkProduct);
            if (!sellStateRestricted) {
                caseProducts = sdkProduct.getCaseProducts();
            }

            // Each child needs per-case quantity times countQty plus what the stock list already
            // holds, which must fit in its selling stock less the assigned quantity. Example: 6
            // per case, 2 cases, 4 listed, stock 20, none assigned: 16 fits. Every short child is
            // added.
            if (CollectionUtils.isNotEmpty(caseProducts)) {
                for (Product childProduct : caseProducts) {
                    SdkProduct childSdkProduct = childProduct.getSdkProduct();
                    BigDecimal neededChildQty = childProduct.getQty().multiply(countQty).add(getSellingQty(childSdkProduct));

                    BigDecimal assignedChildQty = getQtyOrStock(childSdkProduct.getUid(), assignedQtyMap);
                    boolean enoughChildStock = neededChildQty.compareTo(childSdkProduct.getStockWhenSellCheck().subtract(assignedChildQty)) <= 0;
                    if (!enoughChildStock) {
                        recordShortage(sdkProduct, assignedChildQty);
                        productStockCheckResult.setResult(false);
                        productStockCheckResult.addCaseProduct(childSdkProduct);
                    }
                }
            } else if (takeawaySelling) {//散卖
                SdkCaseProductItemForRetail sdkCaseProductItemForRetail = CaseProductDao.getInstance().getRetailItem(sdkProduct.getUid());
                if (sdkCaseProductItemForRetail != null) {
                    SdkProduct caseSdkProduct = ProductDao2.getInstance().findOne("uid=?", new String[]{"" + sdkCaseProductItemForRetail.getCaseItemProductUid()});
                    BigDecimal addItemQty = sdkCaseProductItemForRetail.getCaseItemProductQuantity().multiply(countQty);

                    BigDecimal needCaseItemQty = addItemQty.add(countCaseItemQty(caseSdkProduct));
                    BigDecimal assignedCaseQty = getQtyOrStock(caseSdkProduct.getUid(), assignedQtyMap);
                    boolean enoughCaseItemStock = needCaseItemQty.compareTo(caseSdkProduct.getStockWhenSellCheck().subtract(assignedCaseQty)) <= 0;
                    if (!enoughCaseItemStock) {
                        recordShortage(sdkProduct, assignedCaseQty);
                        productStockCheckResult.setResult(false);
                        productStockCheckResult.addCaseProduct(caseSdkProduct);
                    }
                }
            } else {
                // A product with candidate products passes when any candidate is enabled and
                // either keeps no stock or has stock above zero, and fails otherwise.
                List<SdkProduct> assignedCandidates = sdkProduct.getCombSdkProducts();
                if (CollectionUtils.isNotEmpty(assignedCandidates)) {
                    boolean hasInStock = false;
                    for (SdkProduct p : assignedCandidates) {
                        if (p.getEnable() == 1 && (p.getNoStock() == 1 || p.getStockWhenSellCheck().signum() > 0)) {
                            hasInStock = true;
                            break;
                        }
                    }
                    if (!hasInStock) {
                        productStockCheckResult.setResult(false);
                    }
                    return productStockCheckResult;
                }

                // A product keeping no stock returns here, failing when sell-state restricted
                // (sell-state check off) and passing otherwise; with the check on and restricted
                // it goes on to the quantity test.
                if (sdkProduct.getNoStock() == 1 && (!AppConfig.sellStateStockCheck || !sellStateRestricted)) {
                    if (sellStateRestricted) {
                        productStockCheckResult.setResult(false);
                    }
                    return productStockCheckResult;
                }

                // Needed is what the cart holds plus countQty, failing above selling stock less
                // assigned. Example: 3 in the cart, 2 more, stock 6, 2 assigned: 5 > 4 fails. A
                // product without a selling stock value fails.
                currentProductQty = currentProductQty.add(countQty);
                BigDecimal assignedQtyToCheck = sdkProduct.getStockWhenSellCheck();
                if(assignedQtyToCheck == null){
                    productStockCheckResult.setResult(false);
                    return productStockCheckResult;
                }

                BigDecimal assignedSdkQty = getQtyOrStock(sdkProduct.getUid(), assignedQtyMap);
                if (currentProductQty.compareTo(sdkProduct.getStockWhenSellCheck().subtract(assignedSdkQty)) > 0) {
                    recordShortage(sdkProduct, assignedSdkQty);
                    productStockCheckResult.setResult(false);
                }
            }
        }

        return productStockCheckResult;
    }

    /**
     * Replaces AppState.comboCategoryOptions with one option per enabled combo category not hidden
     * from the client.
     */
    public void loadComboCategories() {
        AppLog.i("loadComboCategory");
        List<SyncPromotionComboCategory> comboCategories = ComboCategoryDao.INSTANCE.query("enable=1 AND (hideFromClient IS NULL OR hideFromClient=0)", null);
        AppState.comboCategoryOptions = new ArrayList<>(comboCategories.size());
        Iterator<SyncPromotionComboCategory> iterator = comboCategories.iterator();

        while(iterator.hasNext()) {
            SyncPromotionComboCategory comboCategory = iterator.next();
            SdkCategory sdkCategory = TextUtil.toSdkCategory(comboCategory);
            AppState.comboCategoryOptions.add(TextUtil.toCategoryOption(sdkCategory));
        }

    }

    /**
     * In wholesale mode (unless return splitting is off) copies each cart line into
     * returnProducts, with quantity and amount made positive, when negative, otherwise into
     * saleProducts. Both lists are cleared first and the cart is not changed.
     */
    public void splitReturnProducts() {
        if (!AppConfig.disableReturnSplit && this.isWholesaleMode()) {
            this.state.returnProducts.clear();
            this.state.saleProducts.clear();
            Iterator<Product> iterator = this.state.products.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    Product product = iterator.next();
                    Product copy = product.deepCopy();
                    if (copy.getQty().compareTo(BigDecimal.ZERO) < 0) {
                        copy.setQty(product.getQty().negate());
                        copy.setAmount(product.getAmount().negate());
                        this.state.returnProducts.add(copy);
                    } else {
                        this.state.saleProducts.add(copy);
                    }
                }

                return;
            }
        }
    }

    public AddProductResult checkLinkedStock(AddProductResult.AddProductOptions addProductOptions, SdkProduct sdkProduct, BigDecimal countQty, List<SdkProductAttribute> selectedAttributes,
                                             BigDecimal availableQty, List<Product> comboProducts, Product... additionalProducts) {
        // A product whose shortage the cashier confirmed (the options) is not checked again.
        AddProductResult addProductResult = new AddProductResult(addProductOptions != null && addProductOptions.confirmed.contains(sdkProduct)
                ? null : checkProductStock(sdkProduct, countQty), addProductOptions );
        // A failing main check returns at once; in the async recalc mode nothing more is checked.
        if (!addProductResult.isResult()) {
            return addProductResult;
        } else if (isRecalcAllowed()) {
            return addProductResult;
        } else if (availableQty != null && availableQty.signum() > 0) {
            Map<Long, BigDecimal> linkedStockMap = collectTagQuantities(state.products, comboProducts, additionalProducts);
            Map<Long, BigDecimal> productTagQtyMap = MapMerger.attributeQuantities(selectedAttributes, availableQty);
            MapMerger.mergeInto(linkedStockMap, productTagQtyMap);
            Map<Long, BigDecimal> additionalQtyMap = sumQtyByProductUid(additionalProducts);
            Map<Long, BigDecimal> comboQtyMap = sumQtyByProduct(comboProducts);
            ProductDao2 productDao = ProductDao2.getInstance();
            Iterator<Map.Entry<Long, BigDecimal>> iterator = linkedStockMap.entrySet().iterator();

            SdkProduct linkedProduct;
            // Ends at the first linked product that is short and not confirmed, recording it and
            // its quantity; uids not in the product table are skipped.
            do {
                if (!iterator.hasNext()) {
                    return addProductResult;
                }

                Map.Entry<Long, BigDecimal> entry = iterator.next();
                linkedProduct = productDao.findByUid(entry.getKey());
                if (linkedProduct == null) {
                    continue;
                }

                if (addProductOptions != null) {
                    // The options hear of every linked product that is checked.
                    addProductOptions.onCheck(linkedProduct);
                }

                BigDecimal checkQty = MapMerger.computeCheckQty(entry.getKey(), entry.getValue(), sdkProduct.getUid(), availableQty, comboQtyMap, additionalQtyMap);
                ProductStockCheckResult linkedResult = this.checkProductStock(linkedProduct, checkQty);
                if (!linkedResult.isResult() && (addProductOptions == null || !addProductOptions.confirmed.contains(linkedProduct))) {
                    addProductResult.setResult(false);
                    addProductResult.addCaseProduct(linkedProduct);
                    addProductResult.setShortage(linkedProduct, checkQty);
                    return addProductResult;
                }
            } while(true);
        } else {
            return addProductResult;
        }
    }

    /**
     * Takes one click of the product (or the pending quantity) off its cart line, or removes the
     * line, and starts the refresh.
     */
    public void removeProduct(SdkProduct sdkProduct, boolean removeAll) {
        BigDecimal qtyPerClick = AppState.getQtyPerClick(sdkProduct);
        Product targetProduct = new Product(sdkProduct, qtyPerClick);
        targetProduct.setShowBarcode(sdkProduct.getFirstPartBarcode());
        List<Product> basket = this.state.products;

        int foundIndex = -1;
        int firstIndex = -1;
        for (int index = 0; index < basket.size(); ++index) {
            Product current = basket.get(index);
            // && binds tighter than ||: a line matches by same product, or, when the target has
            // more barcodes, by its barcode containing the shown barcode. The first match without
            // remarks or tags is preferred.
            if (targetProduct.isHasMore() && current.getSdkProduct().getBarcode().contains(targetProduct.getShowBarcode()) || current.isSameProduct(targetProduct)) {

                if (StringUtil.isEmpty(current.getRemarks()) && (current.getTags() == null || current.getTags().size() == 0)) {
                    foundIndex = index;
                    AppLog.i("GGGGG delPosition = " + foundIndex);
                    break;
                } else if (firstIndex == -1) {
                    firstIndex = index;
                    AppLog.i("GGGGG firstPosition = " + firstIndex);
                }
            }

        }

        // without a plain matching line, fall back to the first matching one
        if (foundIndex == -1 && firstIndex != -1) {
            foundIndex = firstIndex;
        }
        AppLog.i("GGGGGG delPosition = " + foundIndex);
        if (foundIndex != -1) {
            Product targetBasketItem = basket.get(foundIndex);
            AppLog.i("GGGGGG delProduct = " + targetBasketItem.getQty());

            if (pendingDiscount.compareTo(BigDecimal.ZERO) == 0 && (sdkProduct.isTimeProduct() || targetBasketItem.getQty().compareTo(qtyPerClick) <= 0 || sdkProduct.isWeighting())) {
                basket.remove(foundIndex);
                if (removeAll) {
                    this.removeCurrentPrice(targetBasketItem.getSdkProduct());
                }

                OperateLogUtil.logProductRemoval(targetBasketItem.getSdkProduct().getName(), targetBasketItem.getQty(), true, targetBasketItem);
            } else {
                // A pending quantity is used once and reset before the quantity is checked.
                BigDecimal removeQty;
                if (pendingDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    removeQty = pendingDiscount;
                    pendingDiscount = BigDecimal.ZERO;
                } else {
                    removeQty = qtyPerClick;
                }

                BigDecimal newQty = targetBasketItem.getQty().subtract(removeQty);

                Product updatedProduct = targetBasketItem.deepCopy();
                updatedProduct.setQty(newQty);
                // The reduced copy is tested first; a refused quantity leaves the line untouched
                // and returns before the refresh.
                if (!ProductMatcher.checkQty(updatedProduct, allowZero)) {
                    return;
                }

                OperateLogUtil.logProductRemoval(targetBasketItem.getSdkProduct().getName(), removeQty, false, targetBasketItem);
                targetBasketItem.setQty(newQty);
                basket.set(foundIndex, targetBasketItem);
                trimProductBatches(targetBasketItem);
            }
        }

        this.refreshSelling();
    }

    /**
     * Drops the manual whole-order discount and its type, amount and remark, and clears
     * discountApplied and cancelled.
     */
    public void resetPending() {
        this.discountApplied = false;
        this.state.manualDiscount = null;
        this.state.manualDiscountType = null;
        this.state.manualDiscountAmount = null;
        this.state.manualDiscountRemark = null;
        this.cancelled = false;
    }

    /**
     * Drops the member, guiders, cards, coupons, pass-product payment, price type and point state
     * of the sale; the cart lines stay.
     */
    public void resetSellingData() {
        this.state.customer = null;
        this.state.customerCard = null;
        this.state.customerLevel = null;
        this.state.customerTags = null;
        this.state.guider = null;
        this.state.guiders = null;
        this.state.customerCoupon = null;
        this.state.passProduct = null;
        this.state.passProductCard = null;
        this.state.passProductPayment = null;
        this.state.shoppingCard = null;
        this.state.shoppingCardPayment = null;
        this.state.shoppingCardUsage = null;
        this.state.prepaidCard = null;
        this.state.giftCard = null;
        this.state.priceType = 0;
        this.state.priceLocked = false;
        this.state.pointMode = 0;
        this.state.pointUsed = 0;
    }

    /**
     * Stores the tag, cart size and current stack in note and logs them; called before the cart is
     * cleared or replaced so the change can be traced.
     */
    public void logMutation(String fromTag) {
        String trace = ClickGuard.stackTrace();
        this.note = fromTag + ", size=" + this.state.products.size() + ", trace=" + trace;
        AppLogger.getInstance().logValues("SellingMrg salingPlus mutate", fromTag, "size=", this.state.products.size());
    }

    /**
     * Like clearShoppingCart, but it empties removedProducts in place, also clears the applied
     * rules and leaves the member discount.
     */
    public void clearPassProducts() {
        AppLogger.getInstance().info("SellingMrg clearPassProductList");
        this.state.products.clear();
        this.state.tempProducts.clear();
        this.basket.clear();
        this.state.removedProducts.clear();
        this.state.discountTotal = BigDecimal.ZERO;
        this.state.appliedRules.clear();
        CustomerDisplay.send("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        EventReporter.report(event);
    }

    /**
     * parentUid -1 reads all categories, any other value the children of that parent.
     */
    public List<SdkCategoryOption> getCategoryOptions(boolean enabledOnly, boolean includeChildren, long parentUid) {
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        if (parentUid != -1L) {
            categoryOptions.addAll(CategoryRepository.getInstance().queryByParent(enabledOnly, includeChildren, parentUid));
        } else {
            categoryOptions.addAll(CategoryRepository.getInstance().queryAll(enabledOnly, includeChildren));
        }

        // In a sale mode with sell scope on, type 1 keeps only the configured sell categories and
        // type 2 replaces the list with the tags of the configured tag groups; an empty
        // configuration leaves the list as read.
        if (FeatureSwitch.isSellScopeEnabled() && AppConfig.sellScopeType != null && isCurrentSaleMode()) {
            int sellScopeType = AppConfig.sellScopeType;
            switch(sellScopeType) {
                case 1:
                    List<SdkCategoryOption> sellCategories = AppSettings2.getSellCategoryList();
                    if (CollectionUtils.isNotEmpty(sellCategories)) {
                        Iterator<SdkCategoryOption> iterator = categoryOptions.iterator();

                        while(iterator.hasNext()) {
                            SdkCategoryOption option = iterator.next();
                            if (!sellCategories.contains(option)) {
                                iterator.remove();
                            }
                        }
                    }
                    break;
                case 2:
                    List<SdkProductTagGroup> tagGroups = AppSettings2.getSellScopeProductTagGroupList();
                    if (CollectionUtils.isNotEmpty(tagGroups)) {
                        categoryOptions.clear();
                        for (SdkProductTag tag : ProductTagDao.getInstance().queryByGroups(tagGroups)) {
                            categoryOptions.add(ProductTagSource.INSTANCE.toCategoryOption(tag));
                        }
                    }
            }
        }

        return categoryOptions;
    }

    /**
     * Fills the shared AppState.categoryOptionMap in place when allowCached is set or it is empty;
     * otherwise returns it unchanged. The flavor filter may remove options from allCategoryOptions
     * through its iterator.
     */
    public Map<Long, List<SdkCategoryOption>> getFilteredCategories(boolean allowCached, boolean includeInactive, boolean excludeHidden, List<SdkCategoryOption> allCategoryOptions) {
        Map<Long, List<SdkCategoryOption>> childrenByParent = AppState.categoryOptionMap;
        if (allowCached || childrenByParent.isEmpty()) {
            Iterator<SdkCategoryOption> iterator = allCategoryOptions.iterator();
            while(iterator.hasNext()) {
                SdkCategoryOption option = iterator.next();
                collectCategoryOptions(childrenByParent, option, includeInactive, excludeHidden);

                List<SdkCategoryOption> children = childrenByParent.get(option.getCategoryUid());
                filterCategoryOptions(childrenByParent, iterator, option, children);
            }

            // combo categories are kept under a reserved parent key
            if (!AppState.comboCategoryOptions.isEmpty()) {
                childrenByParent.put(-998L, AppState.comboCategoryOptions);
            } else {
                childrenByParent.remove(-998L);
            }
        }

        return childrenByParent;
    }

    public void clearSellingList(boolean resetHelpers, boolean requestDisplayClear, String sourceTag, Boolean resetMode, boolean removeComboGroups) {
        // Resets the sale for the next customer: lines, totals, ticket, table, discounts, points,
        // guiders, group purchases, third-party data, scans, coupons and deposits, and cancels a
        // running calculation. resetHelpers also drops the member and cards; the clear event (type
        // 4) is posted in every case.
        AppLogger.getInstance().info(sourceTag + " clearSellingList");
        logMutation("clearSellingList fromTag=" + sourceTag + " beforeClear");
        this.modified = false;
        this.loadedFromTicket = false;
        this.closed = false;
        this.state.products.clear();

        this.state.tempProducts.clear();
        this.resetTotals();
        this.basket.clear();
        sharedProducts.clear();
        this.state.removedProducts.clear();
        this.state.extraProducts.clear();

        this.hangReceipt = null;
        this.state.totalAmount = this.state.payAmount = BigDecimal.ZERO;
        this.state.tableNumber = "0";
        this.orderUid = 0L;
        this.memo = "";
        this.hasChanged = false;
        if (removeComboGroups) {
            this.currentPrices.clear();
        }

        if (resetHelpers) {
            this.resetSellingData();
            this.state.memberDiscount = NumberUtil2.FULL_DISCOUNT;
            AppState.clearCache();
        }

        this.currentProduct2 = null;
        this.state.ticket = null;
        this.state.roundingAmount = this.state.changeAmount = BigDecimal.ZERO;
        this.lastProduct = null;
        this.selectedIndex = -1;
        this.state.priceType = 0;
        this.state.priceLocked = false;
        this.state.usePoints = false;
        this.state.pointMode = 0;
        this.state.pointUsed = 0;
        this.state.discountTotal = this.state.pointAmount = BigDecimal.ZERO;
        this.state.guider = null;
        this.state.guiders = null;
        this.state.discountRate = NumberUtil2.FULL_DISCOUNT;
        this.state.customAmount = null;
        this.state.freeOrder = false;
        this.state.serviceAmount = this.state.tipFee = BigDecimal.ZERO;
        this.state.remark = null;
        this.state.tableNumber = "0";
        this.state.deliveryInfo = null;
        this.createdAt = 0L;
        this.payments = new ArrayList<>(2);
        this.state.promotionResult = null;
        this.groupProducts.clear();
        this.state.discountResults.clear();
        this.state.expectedMatchingRule = new ExpectedMatchingRule();
        // resetMode is a Boolean unboxed here, so null throws NullPointerException; true resets
        // the order type to 0.
        if (resetMode) {
            this.state.orderType = 0;
        }

        this.state.orderSource = null;
        this.resetPending();
        this.state.appliedRules.clear();
        this.state.appointment = null;
        this.state.appointmentProducts = null;
        this.hangReceipts = null;
        this.state.webOrder = null;
        this.state.webOrderItems = null;
        this.state.returnMode = false;
        this.state.startTime = 0L;
        this.state.endTime = 0L;
        this.state.tableInfo = null;
        this.state.selectedTables.clear();
        // Cancelling moves the sequence number on, so a result of the old sale's calculation is
        // not applied afterwards, and queued actions run now.
        this.cancelCalculation();
        this.state.relatedTicket = null;
        this.state.groupBuyCode = null;
        this.state.groupBuyCoupon = null;
        this.state.groupBuyOrder = null;
        this.state.groupBuyInfo = null;
        CartCache.selectedItems.clear();
        CartCache.selectedGroups.clear();
        this.state.bundleProducts.clear();
        this.state.bundleRules.clear();
        this.state.thirdPartyOrder = null;
        this.state.thirdPartyPayment = null;
        this.state.thirdPartyCustomer = null;
        this.state.thirdPartyCoupon = null;
        this.state.thirdPartyRemark = null;
        this.state.thirdPartySource = null;

        for(Product product: this.state.products) {
            product.setBusinessUid(null);
        }

        this.state.scanCode = null;
        this.state.scanResult = null;
        this.state.scanPayment = null;
        if (this.state.paymethods != null) {
            this.state.paymethods.clear();
        }
        this.resetCachedLists();
        pendingMessages.clear();
        this.state.printCount = 0;
        // Only the customer display's clear is optional; the event bus and the report get the
        // clear event regardless.
        if (requestDisplayClear) {
            CustomerDisplay.send("cls", null, null);
        }

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        EventReporter.report(event);
        RequestLogger.INSTANCE.setRequest(null);
        this.state.shoppingCard = null;
        this.state.passProductPayment = null;
        this.state.shoppingCardPayment = null;
        this.state.shoppingCardUsage = null;
        CouponCache.setCoupons(null);
        CouponCache.setSelectedCoupon(null);
        this.state.serviceStartTime = 0L;
        this.state.depositUsed = false;
        this.state.depositAmount = this.state.depositBalance = BigDecimal.ZERO;
        this.hidden = false;
        this.exempt = false;
        this.state.verifyCode = null;
        this.state.usedCoupons.clear();
        this.state.promotionCoupons = new ArrayList<>();
    }

    // ──────────────────── Field Declarations ────────────────────
    public static List<Long> sharedUids = new ArrayList<>();
    /**
     * In wholesale mode, whether new batch lines are sales; false makes splitByBatch negate their
     * quantities.
     */
    public boolean positiveSale = false;
    public boolean suspended = false;
    public volatile String operationTag = "";
    /**
     * Also sets subtotal to zero again; buildGroupedProducts uses itemCount to count items.
     */
    private BigDecimal itemCount = subtotal = BigDecimal.ZERO;

    public static List<Product> pendingProducts = new LinkedList<>();
    public LinkedHashMap<String, Product> productsByKey = new LinkedHashMap<>();

    /**
     * How much of the product the cart uses: its own lines, lines of cases holding it (per-case
     * quantity times line quantity, first match only), and lines of a case it is sold from when
     * that case's attribute9 is "5".
     */
    public BigDecimal sumProductQty(SdkProduct sdkProduct) {
        BigDecimal sum = BigDecimal.ZERO;

        for (Product product : state.products) {
            SdkProduct itemSdkProduct = product.getSdkProduct();
            if (itemSdkProduct.equals(sdkProduct)) {
                sum = sum.add(product.getQty());
                continue;
            }
            // Example: 2 singles plus one line of 3 cases holding 6 each give 20.
            List<Product> caseProducts = itemSdkProduct
                    .getCaseProducts();
            if (CollectionUtil.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(sdkProduct)) {
                        sum = sum
                                .add(caseProduct.getQty().multiply(product.getQty()));
                        break;
                    }
                }
            }
            // A line of a case the product is retailed from adds its quantity times the item
            // quantity; only the first matching item counts.
            List<SdkCaseProductItemForRetail> subProducts = sdkProduct.getCaseProductItems();
            if (CollectionUtil.isNotEmpty(subProducts)) {
                for (SdkCaseProductItemForRetail subProduct : subProducts) {
                    if (subProduct.getCaseItemProductUid() == sdkProduct.getUid() && product.getSdkProduct().getUid() == subProduct.getCaseProductUid()) {
                        SdkProduct caseSdkProduct = ProductDao2.getInstance().findByUid(subProduct.getCaseProductUid());
                        if (caseSdkProduct != null) {
                            if ("5".equals(caseSdkProduct.getAttribute9())) {
                                sum = sum.add(product.getQty().multiply(subProduct.getCaseItemProductQuantity()));
                            }
                        }
                        break;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Replaces a cart line (retainIndex > -1 removes it first) by one line per batch, or one per
     * batch price when price grouping is on and the product is not weighed. Batches of zero or
     * less are left out.
     */
    public void splitByBatch(Product baseProduct, List<SdkProductBatch> batches, int retainIndex) {
        if (retainIndex > -1) {
            state.products.remove(retainIndex);
        }
        List<Product> toAdd = new ArrayList<Product>();
        // Refund lines are negated: in wholesale mode when positiveSale is off, otherwise in sale
        // mode 2.
        boolean isRefund = AppState.sellingManager.isWholesaleMode() ? !AppState.sellingManager.positiveSale : saleMode == 2;
        // Example: batches of 2 and 3 at 5.00 and one of 4 at 6.00 give lines of 5 and 4.
        if (AppConfig.groupBatchesByPrice && !baseProduct.getSdkProduct().isWeighting()) {
            // One line per batch price, holding all batches with that price
            Map<BigDecimal, List<SdkProductBatch>> priceGroups = new LinkedHashMap<BigDecimal, List<SdkProductBatch>>();
            if (CollectionUtil.isNotEmpty(batches)) {
                for (SdkProductBatch batch : batches) {
                    BigDecimal batchPrice = BigDecimal.ZERO;
                    SdkProductBatchPrice price = ProductPriceManager.getInstance().getBatchPrice(baseProduct.getSdkProduct(), batch.getProductBatch());
                    // A batch without a price is grouped at zero.
                    if (price != null && price.getBatchPrice() != null) {
                        batchPrice = price.getBatchPrice();
                    }
                    List<SdkProductBatch> groupBatches = priceGroups.get(batchPrice);
                    if (groupBatches == null) {
                        groupBatches = new ArrayList<SdkProductBatch>();
                    }
                    groupBatches.add(batch);
                    priceGroups.put(batchPrice, groupBatches);
                }
            }
            Iterator<Map.Entry<BigDecimal, List<SdkProductBatch>>> iter = priceGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<BigDecimal, List<SdkProductBatch>> entry = iter.next();
                BigDecimal totalQty = BigDecimal.ZERO;
                List<SdkProductBatch> group = entry.getValue();
                List<SdkProductBatch> positiveBatches = new ArrayList<SdkProductBatch>(group.size());
                for (SdkProductBatch batch : group) {
                    if (batch.getQty().signum() > 0) {
                        positiveBatches.add(batch);
                    }
                }
                for (SdkProductBatch batch : positiveBatches) {
                    totalQty = totalQty.add(batch.getQty());
                }
                // A price group whose positive batches sum to zero or less makes no line.
                if (totalQty.signum() <= 0) {
                    continue;
                }
                Product newProduct = baseProduct.deepCopy();
                if (isRefund) {
                    totalQty = totalQty.negate();
                }
                newProduct.setQty(totalQty);
                newProduct.setProductBatches(positiveBatches);
                newProduct.setDisableMergeAndSplit(1);
                toAdd.add(newProduct);
            }
        } else {
            for (int i = 0; i < batches.size(); ++i) {
                SdkProductBatch batch = batches.get(i);
                Product newProduct = baseProduct.deepCopy();
                BigDecimal qty;
                BigDecimal batchQty = qty = batch.getQty();
                if (isRefund) {
                    qty = qty.negate();
                }
                newProduct.setQty(qty);
                List<SdkProductBatch> batchList = Arrays.asList(batch);
                newProduct.setProductBatches(batchList);
                newProduct.setDisableMergeAndSplit(1);
                // Each per-batch line gets its own batch-add uid; the price-group lines keep the
                // base line's.
                newProduct.setBatchAddUid(NumberUtil.createUid());
                if (batchQty.signum() <= 0) {
                    continue;
                }
                toAdd.add(newProduct);
            }
        }
        // With no new lines the cart is refreshed as it stands, after the wholesale sign split.
        if (CollectionUtil.isNotEmpty(toAdd)) {
            AppState.sellingManager.addProducts(toAdd);
        } else {
            SellingManager mgr = AppState.sellingManager;
            mgr.basketChanged = true;
            mgr.cancelled = true;
            splitNegativeProducts();
            AppState.sellingManager.refreshSelling();
        }
    }

    /**
     * In wholesale mode without mixed signs and with no callbacks pending, the cart keeps one kind
     * of line; negativeProducts and positiveProducts hold the split.
     */
    public void splitNegativeProducts() {
        if (!AppConfig.mixedSignAllowed && isWholesaleMode()) {
            if (!callbacksPending) {
                // Keep either the positive lines or the (sign-flipped) negative lines
                state.negativeProducts.clear();
                state.positiveProducts.clear();
                for (Product product : state.products) {
                    if (product.getQty().signum() < 0) {
                        state.negativeProducts.add(product);
                        continue;
                    }
                    state.positiveProducts.add(product);
                }
                state.products.clear();
                // After a change the positive lines are kept; otherwise the negative lines are
                // kept, negated to positive with their amounts.
                if (basketChanged) {
                    state.products.addAll(state.positiveProducts);
                } else {
                    for (Product product : state.negativeProducts) {
                        product.setQty(product.getQty().negate());
                        if (product.getAmount() != null) {
                            product.setAmount(product.getAmount().negate());
                        }
                    }
                    state.products.addAll(state.negativeProducts);
                }
            }
        }
    }

    /**
     * Removes every line of the group and drops the expected match of its promotion; reorder also
     * merges and refreshes.
     */
    public void deleteGroup(int groupIndex, boolean reorder) {
        AppLog.info("delGroup = " + groupIndex);
        List<Integer> delIndexes = new ArrayList<Integer>();
        // Indices are gathered from the end, so removing them in that order does not shift indices
        // still to remove; the first gathered is the group's last line, whose promotion is used.
        for (int i = state.products.size() - 1; i > -1; --i) {
            if (state.products.get(i).getGroupIndex() != groupIndex) continue;
            delIndexes.add(i);
        }
        AppLog.info("delGroup delPositions = " + delIndexes.size());
        if (delIndexes.size() > 0) {
            currentProduct2 = state.products.get(delIndexes.get(0));
            long promotionUid = currentProduct2.getPromotionUid();
            state.expectedMatchingRule.removeExpectMatch(promotionUid);
            for (Integer idx : delIndexes) {
                // intValue makes this remove by index; passing the Integer would call
                // remove(Object).
                state.products.remove(idx.intValue());
            }
            if (reorder) {
                mergeSameProducts();
                refreshSelling();
            }
        }
    }

    /**
     * The promotion pass product uid of the first pass line for the product uid, or 0 when none
     * matches or there are none.
     */
    public long findPassProductUid(long productUid) {
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.passProducts)) {
            for (Product product : AppState.sellingManager.passProducts) {
                if (productUid != product.getSdkProduct().getUid()) continue;
                return product.getPromotionPassProductUid();
            }
        }
        return 0L;
    }

    /**
     * Runs the promotion engine on the cart and writes the result, the amount to pay and the
     * member's points into state; synchronized, so two calculations on one manager do not overlap.
     */
    public synchronized void recalculateDiscount(boolean forceRecalc) {
        // The engine works on a copy, and getReorderedProducts reads this copy again.
        productList = new LinkedList<Product>(state.products);
        // An empty cart only clears the groups and returns.
        if (productList.size() == 0) {
            groupProducts.clear();
            return;
        }
        // Outside the sale modes no discounts are worked out; the lines are copied to
        // calculatedProducts as they are.
        if (!isCurrentSaleMode()) {
            state.calculatedProducts.clear();
            state.calculatedProducts.addAll(productList);
            return;
        }
        state.discountResult = calculator.calculate(productList, state.customer, state.calculateOptions, forceRecalc);
        // the service fee the pay screen took from the lines' fees (calculateServiceFee) is charged by every calculation
        state.discountResult.setServiceFee(state.serviceAmount);
        // and the tip typed at the pay screen's tip key (TipHelper)
        state.discountResult.setTipFee(state.tipFee);
        state.discountResult.getDiscountContext().setPaymethods(new ArrayList<>(state.payMethodList));
        // subtotal is the engine's total without pass-product discounts; with appointments the
        // surcharge calculator works in the deposit and coupon logs, otherwise a prepayment is
        // taken off. Example: 100 with a prepayment of 30 gives 70.
        subtotal = state.discountResult.getTotalAmountWithoutPassDiscount();
        if (appointmentsLoaded) {
            BigDecimal tipAmount = BigDecimal.ZERO;
            if (state.prepayment != null) {
                tipAmount = state.prepayment.getAmount();
            }
            subtotal = SurchargeCalculator.calculate(subtotal, tipAmount, state.couponLogs);
        } else if (state.prepayment != null) {
            subtotal = subtotal.subtract(state.prepayment.getAmount());
        }
        // The amount to pay: the subtotal after the whole-order discount.
        state.amount = applyOrderDiscount(subtotal);
        AppLog.log("chl", "===point ===  " + NumberUtil2.format(state.discountResult.getCustomerRewardPoint()));
        // Without a member, points used and their money are reset to zero.
        if (state.customer != null) {
            state.appliedCustomerPoint = state.discountResult.getAppliedCustomerPoint();
            state.appliedMoneyFromPoint = state.discountResult.getAppliedMoneyFromCustomerPoint();
        } else {
            state.appliedCustomerPoint = BigDecimal.ZERO;
            state.appliedMoneyFromPoint = BigDecimal.ZERO;
        }
    }

    /**
     * For each line of the group, takes off qty over factor (9 places, half-up), leaving qty times
     * (1 minus 1/factor). Example: quantity 6 with factor 3 leaves 4. The division runs before the
     * group test, so factor must not be zero.
     */
    public void scaleGroupQty(int groupIndex, BigDecimal factor) {
        AppLog.info("delGroup = " + groupIndex);
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = state.products.size() - 1; i > -1; --i) {
            Product product = state.products.get(i);
            // Computed for every line, though only lines of the group are changed.
            BigDecimal scaledQty = product.getQty().divide(factor, 9, RoundingMode.HALF_UP);
            if (product.getGroupIndex() != groupIndex) continue;
            product.setQty(product.getQty().subtract(scaledQty));
        }
        refreshSelling();
    }

    /**
     * totalAmount less the discount offset, then through applyOrderDiscount.
     */
    public BigDecimal getNetAmount() {
        BigDecimal result = state.totalAmount;
        BigDecimal discountOffset = getTotalDiscountOffset();
        if (discountOffset.signum() != 0) {
            result = result.subtract(discountOffset);
        }
        return applyOrderDiscount(result);
    }

    /**
     * The amount after the whole-order discount: nothing for a free order, the typed after-discount amount, else the whole-order rate of the
     * amount, rounded as chosen. A sale restored from an order that carries no rate (null) is at 100, as the pay
     * screen reads it.
     */
    public BigDecimal applyOrderDiscount(BigDecimal amount) {
        if (state.freeOrder) {
            return BigDecimal.ZERO;
        }
        // Example: 80.00 at rate 90 gives 72.00 before AppState.roundingType rounds it; a typed
        // custom amount is rounded the same way and ignores the rate.
        BigDecimal rate = state.discountRate == null ? NumberUtil2.HUNDRED : state.discountRate;
        return AppState.roundingType.round(state.customAmount != null ? state.customAmount
                : amount.multiply(rate).divide(NumberUtil2.HUNDRED, 2, RoundingMode.HALF_UP));
    }

    /**
     * Turns the last calculation into ordered display lines: each group's lines get group index
     * and position, combo lines get package data, and the totals are written.
     */
    public List<Product> buildGroupedProducts(List<Product> products) {
        int size = products == null ? 0 : products.size();
        AppLog.info("sallingData.salingPlus.size() = " + size);
        List<Product> resultList = new LinkedList<Product>();
        // Null or empty input gives an empty list; outside the sale modes the result is null.
        if (products == null || products.size() == 0) {
            return resultList;
        }
        if (!isCurrentSaleMode()) {
            return null;
        }
        // A cancelled task makes the method return null, before the loop and again before writing,
        // so a superseded calculation writes no totals.
        CopyOnWriteArrayList<GroupProduct> groups = buildGroupProducts(state.discountResult, new LinkedList<Product>(products), state, calculator);
        if (cacheStore != null && cacheStore.isCancelled()) {
            return null;
        }
        BigDecimal totalDiscount = BigDecimal.ZERO;
        // totalDiscount and itemCount both start at zero here.
        itemCount = totalDiscount;
        int gpSize = groups.size();
        int gpIdx = 0;
        while (gpIdx < gpSize) {
            GroupProduct gp = groups.get(gpIdx);
            Product mainProduct = gp.getMainProduct();
            if (mainProduct != null) {
                mainProduct.setGroupIndex(gpIdx);
                mainProduct.setGroupPosition(0);
                resultList.add(mainProduct);
                // A weighed line counts as one item whatever its weight; others add their
                // quantity. Example: 2 apples and 0.35 kg of meat give 3.
                if (mainProduct.getSdkProduct() != null && mainProduct.getSdkProduct().isWeighting()) {
                    itemCount = itemCount.add(BigDecimal.ONE);
                } else {
                    itemCount = itemCount.add(mainProduct.getQty());
                }
                BigDecimal passDiscount = mainProduct.getPassProductAmount();
                if (passDiscount != null && passDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    totalDiscount = totalDiscount.add(passDiscount);
                }
            } else {
                List<Product> groupProductList = gp.getGroupProducts();
                // Each group gets one new batch uid and one package uid.
                long batchUid = NumberUtil2.generateUid();
                long packageUid = NumberUtil2.generateUid();
                for (int pi = 0; pi < groupProductList.size(); ++pi) {
                    Product product = groupProductList.get(pi);
                    Long groupUid = gp.getGroupUid();
                    long productBatchUid = product.getGroupBatchUId();
                    // The batch uid turns negative at the first line without a batch uid of its
                    // own; that line and those after it get the negative value.
                    if (productBatchUid <= 0 && batchUid > 0) {
                        batchUid = -batchUid;
                    }
                    product.setGroupIndex(gpIdx);
                    product.setGroupPosition(pi);
                    product.setGroupUid(groupUid);
                    product.setGroupBatchUId(batchUid);
                    // Promotion groups get a standard package with the group's quantity, subtotal
                    // and original price; combo groups get a package built from their combo group.
                    if (gp.getGroupType().equals("PROMOTION_GROUP")) {
                        TicketItemStandardPackage tisp = new TicketItemStandardPackage();
                        tisp.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
                        tisp.setQty(gp.getGroupQty());
                        tisp.setUid(packageUid);
                        tisp.setGroupBatchUId(batchUid);
                        tisp.setPrice(gp.getGroupSubtotal());
                        tisp.setSellPrice(gp.getGroupOriginalPrice());
                        product.setTicketItemStandardPackage(tisp);
                    } else {
                        String tag = "" + packageUid;
                        TicketItemPackage tip = TicketItemPackage.createTicketItemPackage(gp.getPromotionComboGroup(), gp.getGroupQty(), tag, gp.getGroupSubtotal());
                        tip.setGroupBatchUId(batchUid);
                        if (!CollectionUtil.isEmpty(product.getTags())) {
                            BigDecimal attributePrice = BigDecimal.ZERO;
                            for (SdkProductAttribute attr : product.getTags()) {
                                // Each attribute value is parsed as a number and charged per unit.
                                // For example, value "2" on qty 3 adds 6. A tag with no price adds nothing.
                                if (TextUtils.isEmpty(attr.getAttributeValue())) {
                                    continue;
                                }
                                attributePrice = attributePrice.add(new BigDecimal(attr.getAttributeValue()).multiply(product.getQty()));
                            }
                            tip.setAttributeTotalAmount(attributePrice);
                        }
                        product.setTicketItemPackage(tip);
                    }
                    // Coupon infos tied to the line's old batch move to the new batch uid.
                    this.updateCouponBatchUid(batchUid, groupUid, productBatchUid, product);
                    resultList.add(product);
                    if (product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
                        itemCount = itemCount.add(BigDecimal.ONE);
                    } else {
                        itemCount = itemCount.add(product.getQty());
                    }
                    BigDecimal passDiscount = product.getPassProductAmount();
                    if (passDiscount != null && passDiscount.compareTo(BigDecimal.ZERO) != 0) {
                        totalDiscount = totalDiscount.add(passDiscount);
                    }
                }
            }
            ++gpIdx;
        }
        if (cacheStore != null && cacheStore.isCancelled()) {
            return null;
        }
        // Groups, totalAmount (subtotal less pass-product discounts), totalQty and
        // passProductAmount are written; MarketingHub's merger then syncs the cart lines with the
        // new ones.
        groupProducts = groups;
        state.totalAmount = subtotal.subtract(totalDiscount);
        state.totalQty = itemCount;
        state.passProductAmount = totalDiscount;
        MarketingHub.merger.sync(state.products, resultList);
        return resultList;
    }

    /**
     * Deselects only the first cart line of the group.
     */
    public void removeGroupItem(int groupIndex, boolean removeFromProduct) {
        int size = state.products.size();
        for (int i = 0; i < size; ++i) {
            if (state.products.get(i).getGroupIndex() != groupIndex) continue;
            deselectItemAt(i, removeFromProduct);
            break;
        }
    }

    /**
     * Drops the first current-price entry of the product so its normal price applies again; null
     * or no entries do nothing.
     */
    public void removeCurrentPrice(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return;
        }
        if (!CollectionUtil.isNotEmpty(currentPrices)) {
            return;
        }
        int i = 0;
        while (i < currentPrices.size()) {
            if (currentPrices.get(i).getProductUid() == sdkProduct.getUid()) {
                currentPrices.remove(i);
                break;
            }
            ++i;
        }
    }

    /**
     * The product with that id from the local table, or null.
     */
    public SdkProduct findProductByUid(long productUid) {
        SdkProduct sdkProduct = ProductDao2.getInstance().findById(productUid);
        if (sdkProduct != null) {
            return sdkProduct;
        }
        return null;
    }

    /**
     * Removes the line at index and refreshes: the line is remembered, the changed flags set, the
     * wholesale sign split run, its current price dropped when fromDisplay, lines merged and the
     * refresh started; the cart display hears of the removal.
     */
    public void deselectItemAt(int index, boolean fromDisplay) {
        currentProduct2 = state.products.get(index);
        state.products.remove(index);
        basketChanged = true;
        cancelled = true;
        splitNegativeProducts();
        if (fromDisplay) {
            removeCurrentPrice(currentProduct2.getSdkProduct());
        }
        mergeSameProducts();
        refreshSelling();
        CartDisplay.updateProduct(currentProduct2, true);
    }

    /**
     * A fixed category option with uid -995 named from the fast-search resource, ordered first
     * (order -1) and shown to clients and the online shop.
     */
    public SdkCategoryOption createFastSearchCategory() {
        SdkCategory sdkCategory = new SdkCategory(-995L);
        sdkCategory.setEnable(1);
        String name = ManagerApp.getInstance().getString(R.string.fast_search);
        sdkCategory.setName(name);
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(sdkCategory);
        option.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
        option.seteShopDisplayName(name);
        option.setHideFromClient(false);
        option.setCategoryOrder(-1);
        option.setHideFromEShop(false);
        option.setCategoryUid(-995L);
        return option;
    }

    /**
     * The categories under parentUid, copied into a new list so callers can change it.
     */
    public List<SdkCategoryOption> loadCategoryOptions(long parentUid, boolean reverse) {
        LinkedList temp = new LinkedList();
        CategoryRepository categoryRepository = CategoryRepository.getInstance();
        List<SdkCategoryOption> list = categoryRepository.queryCategoryOptions(parentUid, reverse, false);
        temp.addAll(list);
        return temp;
    }

    /**
     * Recalculates on the thread pool instead of through a DiscountRecalcTask and hands the
     * grouped lines to the callback.
     */
    public void recalculateDiscountAsync(final SelectionUtil callback) {
        AsyncTask task;
        final long sessionId;
        // The running task is taken and a new sequence number drawn under the lock; the task is
        // cancelled outside it.
        synchronized (this) {
            task = cacheStore;
            cacheStore = null;
            sessionId = nextSequence();
        }
        if (task != null) {
            task.cancel(true);
        }
        // The runnable works on AppState.sellingManager, not on this object.
        ThreadPool.getInstance().execute(new Runnable(){

            @Override
            public void run() {
                List<Product> productList = null;
                try {
                    AppState.sellingManager.recalculateDiscount(true);
                    productList = AppState.sellingManager.getReorderedProducts();
                    // The cart and result lines are only replaced while this session is still the
                    // newest.
                    if (AppState.sellingManager.isSessionCurrent(sessionId) && productList != null) {
                        AppState.sellingManager.logMutation("delayRecaculateDiscount(listener) beforeReplace");
                        AppState.sellingManager.state.products.clear();
                        AppState.sellingManager.state.products.addAll(productList);
                        AppState.sellingManager.state.resultProducts.clear();
                        AppState.sellingManager.state.resultProducts.addAll(productList);
                    }
                }
                finally {
                    // The queued callbacks run in finally even on an exception, but
                    // runPendingCallbacks ignores a stale session.
                    AppState.sellingManager.runPendingCallbacks(sessionId);
                }
                if (AppState.sellingManager.isSessionCurrent(sessionId)) {
                    callback.onResult(productList);
                }
            }
        });
    }

    /**
     * Products whose total in the calculated lines is short of stock when selling below zero is
     * restricted; null when the switch is on, outside the sale modes or without that option.
     */
    public List<Product> getStockBelowZeroProducts() {
        if (FeatureSwitch.isOn()) {
            return null;
        }
        if (!isCurrentSaleMode()) {
            return null;
        }
        SyncUserOption userOption = AppState.syncUserOption;
        if (userOption == null || userOption.getStockBelowZero() != 1) {
            return null;
        }
        // Lines are deep-copied and merged by Product.equals; a case line adds each of its
        // contents at its own quantity.
        ArrayList<Product> stockBelowZeroList = new ArrayList<Product>(state.calculatedProducts.size() * 3 / 2);
        for (Product product : state.calculatedProducts) {
            List<Product> caseProducts = product.getSdkProduct().getCaseProducts();
            if (CollectionUtil.isEmpty(caseProducts)) {
                int position = stockBelowZeroList.indexOf(product);
                if (position > -1) {
                    Product existingProduct = stockBelowZeroList.get(position);
                    existingProduct.setQty(existingProduct.getQty().add(product.getQty()));
                    continue;
                }
                stockBelowZeroList.add(product.deepCopy());
                continue;
            }
            for (Product caseProduct : caseProducts) {
                int position = stockBelowZeroList.indexOf(caseProduct);
                if (position > -1) {
                    Product existingProduct = stockBelowZeroList.get(position);
                    existingProduct.setQty(existingProduct.getQty().add(caseProduct.getQty()));
                    continue;
                }
                stockBelowZeroList.add(caseProduct.deepCopy());
            }
        }
        // Walked from the end so removing an entry does not shift those still to check; products
        // with enough stock are removed.
        int j = stockBelowZeroList.size() - 1;
        while (j >= 0) {
            if (this.hasEnoughStock(stockBelowZeroList.get(j))) {
                stockBelowZeroList.remove(j);
            }
            --j;
        }
        return stockBelowZeroList;
    }

    /**
     * Undoes saveSellingState: the saved lines go back into the cart, the member, hang count,
     * discounts and cards are restored and the saved copies cleared, then a calculate event is
     * posted and the customer display updated.
     */
    public void restoreSellingState() {
        AppLogger.getInstance().write("SellingMrg restoreSellingState");
        state.products.clear();
        state.resultProducts.clear();
        if (savedProducts.size() > 0) {
            for (Product p : savedProducts) {
                state.products.add(p);
            }
            savedProducts.clear();
        }
        state.customer = savedCustomer;
        state.hangCount = hangCount;
        state.pending = false;
        state.memberDiscount = memberDiscount;
        state.cachedDiscount = cachedDiscount;
        state.memberDiscountSet = memberDiscountSet;
        state.shoppingCards = savedShoppingCards;
        cachedDiscount = BigDecimal.ZERO;
        state.shoppingCard = savedShoppingCard;
        savedProducts = new ArrayList<Product>();
        savedCustomer = null;
        cachedDiscount = null;
        savedShoppingCards = null;
        BusProvider.getInstance().post(new CaculateEvent(new ArrayList<>(state.products)));
        notifyClientDisplay();
    }

    /**
     * Adds the uid only once.
     */
    public void addDisabledUid(long uid) {
        boolean hasUid = state.disabledUids.contains(uid);
        if (!hasUid) {
            state.disabledUids.add(uid);
        }
    }

    /**
     * Builds the JSON for a third-party payment: the whole total as one payment of the named
     * method, the order uid as external number, the result's rounding, and one item per calculated
     * line with price, quantity, discount rates and tags.
     */
    public String buildThirdPayOrderJson(String paymentName) {
        ThirdPayOrderInfo info = new ThirdPayOrderInfo();
        info.setTicketStoreAppIdOrAccount(AppState.sdkUser.getAccount());
        info.setDateTime(DateUtil.getDateTimeStr());
        info.setTotalAmount(state.totalAmount);
        info.setExternalOrderNo("" + AppState.sellingManager.orderUid);
        DiscountResult discountResult = state.discountResult;
        if (discountResult != null) {
            info.setRounding(discountResult.getRounding());
        }
        info.setTicketType("SELL");
        info.setDiscount(state.discountRate);
        List<ThirdPayOrderInfo.ThirdPayment> payments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment payment = info.new ThirdPayment();
        payment.setAmount(state.totalAmount);
        payment.setName(paymentName);
        payments.add(payment);
        info.setThirdPayments(payments);
        List<ThirdPayOrderInfo.ThirdProductItem> items = new ArrayList<>(state.resultProducts.size());
        for (Product product : state.resultProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem item = info.new ThirdProductItem();
            item.setName(sdkProduct.getName());
            item.setSellPrice(sdkProduct.getSellPrice());
            item.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (CollectionUtil.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail detail : discountDetails) {
                    // A customer-discount detail sets the customer rate and flag; any other
                    // detail's rate goes to discount, the last one winning.
                    if (detail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        item.setCustomerDiscount(detail.getDiscountRate());
                        item.setIsCustomerDiscount(BigDecimal.ONE);
                        continue;
                    }
                    item.setDiscount(detail.getDiscountRate());
                }
            }
            item.setTotalAmount(product.getAmount());
            item.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            if (CollectionUtil.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute> attributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute tag : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute thirdAttribute = item.new ThirdProductAttribute();
                    thirdAttribute.setName(tag.getAttributeName());
                    thirdAttribute.setValue(tag.getAttributeValue());
                    attributes.add(thirdAttribute);
                }
                item.setThirdProductAttributes(attributes);
            }
            items.add(item);
        }
        info.setThirdProductItems(items);
        return JsonUtil.getGson().toJson(info);
    }

    public boolean webOrder;
    public boolean useSecondaryProducts = false;
    public boolean reloadRequested = false;


    //获取第三方折扣总价
    public BigDecimal getThirdDiscountTotal() {
        // Adds the money of every third-party composite in the result's groups; zero without a
        // result.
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
     * Replaces the cart with lines rebuilt from the ticket's items (fewer fields than
     * fromTicketItem), restores the member when asked, marks the sale as loaded from a ticket and
     * starts the refresh.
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
                for (String typeName : discountTypes) {
                    DiscountType discountType = DiscountType.valueOf(typeName);
                    if (discountType != null) {
                        list.add(discountType);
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

            // Batches are read back from ProductBatchTable with their quantity set from the item's
            // cost entry; uids not found are skipped.
            if (CollectionUtil.isNotEmpty(ticketItem.getBatchCosts())) {
                List<SdkProductBatch> batches = new ArrayList<>();
                for (ProductBatchCost b : ticketItem.getBatchCosts()) {
                    List<SdkProductBatch> batchTemp = ProductBatchTable.getInstance().query("uid=?", new String[]{"" + b.getBatchUid()});
                    if (!batchTemp.isEmpty()) {
                        SdkProductBatch batch = batchTemp.get(0);
                        batch.setQty(b.getCost());
                        batches.add(batch);
                    }
                }

                nProduct.setProductBatches(batches);
            }

            nProduct.setTicketItemPackage(ticketItem.getTicketItemPackage());
            productList.add(nProduct);
        }

        state.products = productList;
        // The member is only restored when the ticket has one with a uid other than 0.
        if (restoreCustomer) {
            SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
            if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
                state.customer = sdkCustomer;
            }
        }

        loadedFromTicket = true;
        // A hung receipt makes the sale closed; any other ticket clears it.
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

        refreshSelling();
    }

    //添加优惠券
    public void addPromotionCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        // Adds the coupon once; contains uses the coupon's equals, so an equal coupon is not added
        // twice.
        AppLogger.getInstance().log("SellingMrg 添加优惠券：" + customerPromotionCoupon);
        List<CustomerPromotionCoupon> promotionCoupons = state.promotionCoupons;
        if (promotionCoupons == null) {
            state.promotionCoupons = new ArrayList<>(4);
            state.promotionCoupons.add(customerPromotionCoupon);
        } else if (!promotionCoupons.contains(customerPromotionCoupon)) {
            state.promotionCoupons.add(customerPromotionCoupon);
        }
    }

    /**
     * Sale mode 3 with new items on top, outside bulk mode, adds every scan as a new first line;
     * otherwise an equal line gets the quantity added, else the line is appended. Example: 2 then
     * 3 of an item give one line of 5.
     */
    public void addOrMergeProduct(Product product) {
        AppLog.i("CCCCC funProduct.qty = " + product.getQty());
        if (AppConfig.newItemOnTop && saleMode == 3 && !AppState.sellingManager.bulkMode) {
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
     * Runs the queued actions only for the newest calculation: a stale number returns and leaves
     * them queued. They are copied and cleared under the lock and run outside it, so an action may
     * queue work or lock again without deadlock.
     */
    void runPendingCallbacks(long expectedSequenceNo) {
        List<Runnable> pendingActions;
        synchronized (this) {
            if (sequenceNo != expectedSequenceNo) {
                return;
            }

            // callbacksPending is static, so clearing it here unblocks callbacks for every
            // SellingManager, not just this one.
            callbacksPending = false;
            pendingActions = new ArrayList<>(getPendingActions());
            getPendingActions().clear();
        }

        for (Runnable action : pendingActions) {
            action.run();
        }

    }

    /**
     * Reverses a stored ticket: stock, cash totals, pass-product uses and statistics are put back
     * and the ticket is saved and uploaded as reversed.
     */
    public void reverseTicket(boolean directReverse, Ticket ticket, List<SdkTicketItem> ticketItems, @Nullable BigDecimal taxFee, @Nullable BigDecimal serviceFee) {
        //订单是否反结账
        if (ticket.getSdkTicket().getReversed() == 1) {
            // An already reversed ticket is left alone, so a second call changes nothing.
            return;
        }

        ticket.getSdkTicket().setReversed(1);
        AppLog.i("DDDDDD sdkTicketItems.size = " + ticketItems.size());
        // The stock is restored (or taken again for a refund ticket).
        AppStatisticHelper.updateStock(ticketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> ticketPayments = ticket.getSdkTicketpayments();
        BigDecimal totalReceipt = BigDecimal.ZERO;

        // Example: cash 50 and a pass-card payment of 20 give 50.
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
        // Tax and service fee default to the ticket's own when the caller passes null.
        if (taxFee == null) {
            taxFee = sdkTicket.getTaxFee();
        }

        if (serviceFee == null) {
            serviceFee = sdkTicket.getServiceFee();
        }

        // Saves the receipt data as a reversal; refund states 1 and 3 count as refunds.
        AppState.cashierData.saveReceiptData(true, refund == 1 || refund == 3, totalReceipt, ticketPayments, sdkTicket.getWebOrderNo(), taxFee, serviceFee, CheckoutOrder.collectPromotionPassItems(ticketItems), sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
        AppLog.i("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(AppState.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtil.getDateTimeStr());
        // A direct reverse gets sent state 4; otherwise an unsent ticket (0) gets 5 and any other
        // 1.
        if (directReverse) {
            ticket.setSentState(4);
        } else {
            ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        }

        TicketDao.getInstance().editTicket(ticket);
        // the reverse goes up to the server as the sale did
        TicketUploader.uploadUnsent();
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
                            // Reversing a sale gives the used times back and reversing a refund
                            // takes them off. Example: 3 left and 2 used give 5 after reversing a
                            // sale.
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
            // Not for a direct reverse: the statistics of reversed tickets with this number in
            // sent state 5 are refreshed.
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("reversed=? AND sn=? AND sentState=?", new String[]{"1", ticket.getSdkTicket().getSn(), "5"});
            if (CollectionUtil.isNotEmpty(tickets)) {
                StatisticsRefresher.refresh(tickets);
            }
        }

        // With product key sync on, the keys of every reversed product are deleted from the key
        // store and the display cache.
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

    /**
     * In bulk mode, with the authority checked here and a quantity equal to stock, the equal
     * basket line is dropped; otherwise the line replaces an equal one or is appended.
     */
    public void updateProduct(Product product) {
        AppLog.i("CCCCC funProduct.qty = " + product.getQty());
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
     * Marks the ticket reversed (sent state 4) with cashier and time, without the stock, payment
     * and pass-product updates of reverseTicket.
     */
    public void markTicketReversed(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }

        ticket.getSdkTicket().setReversed(1);
        AppLog.i("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
        ticket.setReverCashierUid(AppState.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtil.getDateTimeStr());
        ticket.setSentState(4);
        TicketDao.getInstance().editTicket(ticket);
    }

    //按输入金额换算数量添加商品
    public void addProductByRemainingQty(SdkProduct sdkProduct) {
        // Quantity is payableAmount over the sell price, 3 places, rounding mode 4 (HALF_UP among
        // BigDecimal's int constants). Example: 10.00 at 3.00 gives 3.333. payableAmount must be
        // set and the price non-zero.
        BigDecimal price = sdkProduct.getSellPrice();
        Product product = new Product(sdkProduct, payableAmount.divide(price, 3, 4));
        addOneProduct(product);
        payableAmount = null;
    }

    /**
     * A fixed category option with uid -992 named from the intelligent-identification resource,
     * full discount, ordered first and shown everywhere.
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

    /**
     * Saves or updates the line as a stock-check record with both extra uids null.
     */
    public void saveProductToCk(Product product) {
        AppLog.i("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        SdkProductCK ck = product.productConvert2Ck((Long) null, (Long) null);
        TableProductCheck.getInstance().saveOrUpdate(ck);
    }

    /**
     * Adds a product with batches as batch lines, folding in the batches and trace codes of the
     * same product already in the cart and removing those lines; a product without batches is
     * added as one line.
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
                            // A batch already on the new line takes the cart line's quantity on
                            // top, except for weighed products, where it is added as another
                            // batch.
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

            // Trace codes of the removed lines come first, the new line's own after them, and
            // every new line gets the merged list.
            ArrayList<String> traceCodes = mergeStringLists(traceCodesOf(product, isMinus), product.getTraceCodeList());
            // The old lines go before the new ones are added, so their quantities are not counted
            // twice.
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
                    for (SdkProductBatch batch : batches) {
                        productQuantity = productQuantity.add(batch.getQty());
                    }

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
            addOneProduct(product);
        }
    }

    /**
     * Saves or updates the line as a stock-check record with both extra uids -1.
     */
    public void saveProductToCkWithDefaults(Product product) {
        AppLog.i("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        Long uid = -1L;
        SdkProductCK ck = product.productConvert2Ck(uid, uid);
        TableProductCheck.getInstance().saveOrUpdate(ck);
    }

    /**
     * Moves the result lines, member, hang count, discounts and cards into the saved fields and
     * empties the cart, so another sale can use the state until restoreSellingState. savedProducts
     * is appended to, so it should be empty before a save.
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
     * Adds one line through ProductMatcher.match; copies go into the cart except in the wholesale
     * path below.
     */
    public boolean addProduct(Product product, boolean orderPrice, boolean allowModifyPrice) {
        ProductMatcher.match(this, product);
        currentProduct2 = product;
        // With new items on top or an order price: in wholesale mode the cart is rebuilt from the
        // primary or secondary list with the line appended; otherwise a copy goes first. Without
        // either, a copy is appended.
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

        // Equal lines are merged except in warehouse mode.
        if (!FeatureSwitch.isWarehouseMode()) {
            mergeSameProducts();
        }

        basketChanged = true;
        cancelled = true;
        notifyClientDisplay();
        TelvaRixConfig.onProductAdded(product);
        // allowModifyPrice also sets a new remark key and starts the refresh; without it the
        // totals are not worked out here.
        if (allowModifyPrice) {
            remark = ClickGuard.generateKey();
            refreshSelling();
        }

        if (TelvaRixConfig.isEnabled() && AppConfig.aiFreshEnabled && product.getFreshAiResponse() != null) {
            AiResultUtil.notifyRecognized(null, product.getSdkProduct().getName());
        }

        return true;
    }

    /**
     * Sums the original amounts of the calculated lines, skipping lines without one.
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
     * Synchronized so the read sees the number written under the same lock.
     */
    synchronized boolean isSessionCurrent(long expectedSequenceNo) {
        return sequenceNo == expectedSequenceNo;
    }

    /**
     * Copies of all lines are appended, then merged once and one refresh started; currentProduct2
     * ends as the last line passed in, not its copy.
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
        notifyClientDisplay();
        refreshSelling();
        return true;
    }

    /**
     * Sums quantities of weighed products whose lines were not weighed on the scale.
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
        // The list must not be empty, since its first entry becomes the sale's appointment.
        state.appointments = appointments;
        BigDecimal prepayAmount = BigDecimal.ZERO;
        String remarks = "";

        for (Appointment appointment : appointments) {
            if (appointment.getPrepayAount() != null) {
                prepayAmount = prepayAmount.add(appointment.getPrepayAount());
            }
            if (appointment.getRemarks() != null) {
                remarks += appointment.getRemarks() + "\n";
            }
        }

        // The prepaid amounts of all appointments become one deposit payment with code 54; remarks
        // are joined with line breaks.
        if (prepayAmount.compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment advanceAppointment = new SdkTicketPayment();
            advanceAppointment.setPayMethod("预定金");
            advanceAppointment.setName("预定金");
            advanceAppointment.setPayMethodCode(54);
            advanceAppointment.setAmount(prepayAmount);
            state.prepayment = advanceAppointment;
        }

        appointmentsLoaded = true;
        // Only the first appointment is kept; a remark text replaces the sale's remark.
        state.appointment = appointments.get(0);
        if (!TextUtils.isEmpty(remarks)) {
            state.remark = remarks;
        }

    }

    /**
     * How much of the case item the result lines use: retail lines whose case item is this product
     * count per-unit content times quantity, other lines count their own quantity.
     */
    public BigDecimal countCaseItemQty(SdkProduct caseProduct) {
        BigDecimal count = BigDecimal.ZERO;

        for (Product product : state.resultProducts) {
            SdkCaseProductItemForRetail caseItem = CaseProductDao.getInstance().getRetailItem(product.getSdkProduct().getUid());
            if (caseItem != null) {
                if (ProductDao2.getInstance().findOne("uid=?", new String[]{"" + caseItem.getCaseItemProductUid()}).equals(caseProduct)) {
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
        // True when exchange is enabled with type 2 or 3 and the member's points reach both the
        // rule's one-product minimum and the product's own exchange points; a product off the
        // exchange list or no member gives false.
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

    /**
     * Unlike setAppointments, one appointment's remark replaces the sale's remark and no remarks
     * are joined.
     */
    public void applyAppointment(Appointment appointment) {
        // a prepaid deposit becomes a payment of the ticket
        if (appointment.getPrepayAount().compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setAmount(appointment.getPrepayAount());
            payment.setPayMethod("预定金");
            payment.setName("预定金");
            payment.setPayMethodCode(54);
            state.prepayment = payment;
        }

        // appointmentsLoaded makes recalculateDiscount work the deposit in through the surcharge
        // calculator.
        appointmentsLoaded = true;
        state.appointment = appointment;
        if (!TextUtils.isEmpty(appointment.getRemarks())) {
            state.remark = appointment.getRemarks();
        }
    }

    /**
     * Business types 0 and 2, and type 1 in bulk mode 3, never use order mode; otherwise modes 7
     * and 3, and modes 5, 9 and 4 outside business type 1.
     */
    public boolean isOrderMode() {
        int businessType = AppConfig.businessType;
        if (businessType == 0 || businessType == 2 || (businessType == 1 && saleMode == 3 && AppState.sellingManager.bulkMode)) {
            return false;
        }
        return saleMode == 7
                || saleMode == 3
                || AppConfig.businessType != 1 && (
                saleMode == 5
                        || saleMode == 9
                        || saleMode == 4
        );
    }

    /**
     * Starts a new calculation session: bumps the counter, makes it current and marks callbacks
     * pending, so earlier sessions fail isSessionCurrent.
     */
    synchronized long nextSequence() {
        sequenceNo = ++counter;
        callbacksPending = true;
        return sequenceNo;
    }

    /**
     * Builds the cashier category list, adding the special combo (-998), pass product (-997)
     * and quick cash (-994) categories when needCombo is set.
     */
    public List<SdkCategoryOption> buildCategoryOptions(boolean needCombo,
                                                        boolean splitCategories,
                                                        boolean includeAll,
                                                        long categoryUid,
                                                        boolean combinedMode) {
        // Special entries are only built with needCombo; normal categories or tags are added after
        // them.
        List<SdkCategoryOption> options = new LinkedList<SdkCategoryOption>();

        if (needCombo) {
            List<Long> combgroupCatUids = new ArrayList<>(1);
            // categoryUid -1 means no category filter for the combo groups.
            if (categoryUid != -1L) {
                combgroupCatUids.add(categoryUid);
            }
            // comboGroups is replaced here; the flavor filter of getFilteredCategories reads it
            // later.
            comboGroups = loadSortedComboGroups(true, 0L, combgroupCatUids, combinedMode);
            loadComboCategories();

            boolean hasNormalOrCombo = comboGroups.size() > 0
                    || !AppState.combosOnSale.isEmpty();

            boolean needExclusive;
            // In combined mode the combo category needs groups left after the category helper's
            // filter.
            if (combinedMode && hasNormalOrCombo) {
                needExclusive = CollectionUtil.isNotEmpty(loadSortedComboGroups(true, null, combgroupCatUids, true));
            } else {
                needExclusive = hasNormalOrCombo;
            }

            if (needExclusive) {
                // The combo entry goes first; the quick-cash entry, added later at index 0, goes
                // in front of it.
                SdkCategory comboCategory = new SdkCategory(-998L);
                comboCategory.setEnable(1);
                comboCategory.setName(ManagerApp.getInstance().getString(StringRes2.combo_ctg));

                SdkCategoryOption comboOption = new SdkCategoryOption();
                comboOption.setSdkCategory(comboCategory);
                comboOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                comboOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.combo_ctg));
                comboOption.setHideFromClient(false);
                comboOption.setCategoryOrder(-1);
                comboOption.setHideFromEShop(false);
                comboOption.setCategoryUid(-998L);

                options.add(0, comboOption);
            }

            // productList holds the promotion products until recalculateDiscount replaces it.
            if (saleMode != 2) {
                productList = ProductDao2.getInstance().listPromotionProducts();
                if (productList.size() > 0) {
                    SdkCategory passCategory = new SdkCategory(-997L);
                    passCategory.setEnable(1);
                    passCategory.setName(ManagerApp.getInstance().getString(StringRes2.pay_type_pass_product));

                    SdkCategoryOption passOption = new SdkCategoryOption();
                    passOption.setSdkCategory(passCategory);
                    passOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                    passOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.pay_type_pass_product));
                    passOption.setHideFromClient(false);
                    passOption.setCategoryOrder(-1);
                    passOption.setHideFromEShop(false);
                    passOption.setCategoryUid(-997L);

                    options.add(passOption);
                }
            }

            // Quick cash needs its switch and at least one quick-cash product.
            if (FeatureSwitch.isQuickCashEnabled() && !NoBarcodeProductTable.getInstance().queryQuickCashProducts(null, null).isEmpty()) {
                SdkCategory quickCategory = new SdkCategory(-994L);
                quickCategory.setEnable(1);
                quickCategory.setName(ManagerApp.getInstance().getString(StringRes2.quick_cash_product));

                SdkCategoryOption quickOption = new SdkCategoryOption();
                quickOption.setSdkCategory(quickCategory);
                quickOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                quickOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.quick_cash_product));
                quickOption.setHideFromClient(false);
                quickOption.setCategoryOrder(-1);
                quickOption.setHideFromEShop(false);
                quickOption.setCategoryUid(-994L);

                options.add(0, quickOption);
            }
        }

        // product tags replace the normal categories when enabled
        if (ProductTagSource.INSTANCE.isEnabled() && needCombo) {
            List<SdkProductTag> tags = ProductTagSource.INSTANCE.getTags();
            if (tags.size() > 0) {
                for (SdkProductTag tag : tags) {
                    SdkCategoryOption tagOption = ProductTagSource.INSTANCE.toCategoryOption(tag);
                    options.add(tagOption);
                }
            }
        } else {
            List<SdkCategoryOption> categoryItems = getCategoryOptions(splitCategories, includeAll, categoryUid);
            options.addAll(categoryItems);
        }

        return options;
    }

    /**
     * Like applyCustomerDiscount on state, but also sets useCustomerDiscount, and no member gets
     * NumberUtil2.DEFAULT_DISCOUNT.
     */
    public void applyCurrentCustomerDiscount() {
        state.useCustomerDiscount = true;
        SdkCustomer customer = state.customer;
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0) {
                state.customerDiscount = category.getDiscount();
            } else {
                state.customerDiscount = state.customer.getDiscount();
            }
        } else {
            state.customerDiscount = NumberUtil2.DEFAULT_DISCOUNT;
        }
    }

    /**
     * Searches productList, the snapshot of the last calculation, for a line paid by this pass
     * product.
     */
    public boolean hasPassProduct(PassProduct product) {
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.productList)) {
            for (Product p : AppState.sellingManager.productList) {
                if (p.getPromotionPassProductUid() == product.getUid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads combo groups ordered by rule sort value, then rule id; groups without a rule go last.
     */
    public List<SdkPromotionComboGroup> loadSortedComboGroups(boolean enabledOnly, Long groupUid, List<Long> categoryUids,
                                                              boolean filter) {
        // The table returns the groups, then a stable sort orders them.
        List<SdkPromotionComboGroup> groups = PromotionComboGroupTable.getInstance()
                .queryByCategory(enabledOnly, groupUid, categoryUids);
        if (CollectionUtil.isNotEmpty(groups)) {
            Collections.sort(groups, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup lhs, SdkPromotionComboGroup rhs) {
                    // Groups without a rule sort after those with one; two without a rule compare
                    // equal.
                    if (lhs.getSdkPromotionRule() == null) {
                        return rhs.getSdkPromotionRule() == null ? 0 : 1;
                    }
                    if (rhs.getSdkPromotionRule() == null) {
                        return -1;
                    } else {
                        Integer leftSort = lhs.getSdkPromotionRule().getSortValue();
                        Integer rightSort = rhs.getSdkPromotionRule().getSortValue();
                        if (leftSort == null) {
                            if (rightSort == null) {
                                long leftId = lhs.getSdkPromotionRule().getId();
                                long rightId = rhs.getSdkPromotionRule().getId();

                                return leftId < rightId ? -1 : leftId > rightId ? 1 : 0;
                            } else {
                                return 1;
                            }
                        } else if (rightSort == null) {
                            return -1;
                        } else {
                            // Example: sort values 2 and 5 put the 2 first; a null sort value goes
                            // after any set one, and two nulls compare by rule id.
                            return leftSort - rightSort;
                        }
                    }
                }
            });
        }
        // filter hands the sorted list to the category helper to drop groups.
        return filter
                ? CategoryHelper.getInstance().filterComboGroups(groups) : groups;
    }

    /** The sale modes whose list is the cart (sale, refund, hang-add, other); the others list the stock-flow basket. */
    public static boolean isSellingMode() {
        int mode = AppState.sellingManager.saleMode;
        return mode == 1 || mode == 2 || mode == 6 || mode == 13;
    }

    /** Refund mode switched to exchange (checkoutStarted toggles it). */
    public boolean isExchangeMode() {
        return saleMode == 2 && checkoutStarted;
    }

    /**
     * Sale mode 2 counts as wholesale only with the wholesale switch on; matchesQtySign,
     * splitNegativeProducts and the batch splits depend on it.
     */
    public boolean isWholesaleMode() {
        return saleMode == 2 && FeatureSwitch.isWholesaleEnabled();
    }

    /**
     * Replaces the first line of the group with product through selectProduct; false when the
     * group has no line.
     */
    public boolean selectProductByGroup(Product product, int groupIndex) {
        int length = state.products.size();
        for (int i = 0; i < length; i++) {
            Product p = state.products.get(i);
            if (p.getGroupIndex() == groupIndex) {
                return selectProduct(product, i);
            }
        }

        return false;
    }

    /**
     * Replaces the line at that group and position through selectProduct; false when none matches.
     */
    public boolean selectProductByGroupPos(Product product, int index, int position) {
        AppLog.i("setGroupProduct groupIndex = " + index + ", position = " + position);
        int length = state.products.size();
        for (int i = 0; i < length; i++) {
            Product p = state.products.get(i);
            AppLog.i("product groupIndex = " + p.getGroupIndex() + ", groupPosition = " + p.getGroupPosition());
            if (p.getGroupIndex() == index && p.getGroupPosition() == position) {
                return selectProduct(product, i);
            }
        }

        return false;
    }

    /**
     * Groups the basket's combo items by their groupBatchUid, merging duplicate items of the same
     * combo instance into one.
     */
    public List<ComboPackageGroup> buildComboGroups(List<BasketItem> basketItems) {
        // Every combo item with a positive batch uid is grouped; items equal by batch, match key
        // and business uid merge into one item.
        List<ComboPackageGroup> result = new ArrayList<>();

        // Douyin coupons get diagnostic logging and do not merge items without a businessUid
        final boolean isDouYinCoupon = hasThirdPartyCoupon(state.coupons);

        if (isDouYinCoupon) {
            AppLogger.getInstance().log("套餐诊断-抖音券计算开始，商品数="
                    + basketItems.size() + ", shoppingCarCombined=" + AppConfig.shoppingCarCombined);
        }

        // key: groupBatchUid, value: the items of the same combo instance
        Map<Long, List<BasketItem>> groupItemMap = new LinkedHashMap<>();

        Iterator<BasketItem> iterator = basketItems.iterator();
        while (iterator.hasNext()) {
            BasketItem basketItem = iterator.next();
            // only combo items are grouped
            if (basketItem.getPropertyBag().getProperty("combo_group_package") != null) {
                // Items with a package but a batch uid of zero or less stay out of the groups.
                long groupBatchUid = (long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
                if (groupBatchUid <= 0) {
                    continue;
                }

                if (groupItemMap.containsKey(groupBatchUid)) {
                    // With cart combining on, every combo item's batch uid property is set to 0;
                    // the kept copy is what the merge compares.
                    if (AppConfig.shoppingCarCombined) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0L);
                    }

                    List<BasketItem> basketList = groupItemMap.get(groupBatchUid);
                    boolean found = false;
                    for (BasketItem groupedItem : basketList) {
                        long originalGroupBatchUid = (long) groupedItem.getPropertyBag().getProperty("combo_group_batch_uid_keep");

                        Long itemBizInstanceUid = groupedItem.getPropertyBag().getProperty("businessUid", Long.class);
                        Long currentBizInstanceUid = basketItem.getPropertyBag().getProperty("businessUid", Long.class);

                        // null and 0 both mean "no business instance"
                        boolean instanceUidMatch = Objects.equals(itemBizInstanceUid, currentBizInstanceUid)
                                || !((itemBizInstanceUid != null && itemBizInstanceUid != 0L)
                                || (currentBizInstanceUid != null && currentBizInstanceUid != 0L));
                        if (instanceUidMatch && isDouYinCoupon
                                && (itemBizInstanceUid == null || itemBizInstanceUid == 0L)
                                && (currentBizInstanceUid == null || currentBizInstanceUid == 0L)) {
                            AppLogger.getInstance().log("套餐诊断-抖音套餐businessUid丢失，已阻止合并，groupBatchUid="
                                    + groupBatchUid + ", itemProductUid=" + groupedItem.getProductUid()
                                    + ", basketProductUid=" + basketItem.getProductUid() + ", matchKeyMatched="
                                    + groupedItem.getMatchKey().equals(basketItem.getMatchKey()));
                            instanceUidMatch = false;
                        }

                        // merge when batch uid, match key and business instance agree
                        if (groupBatchUid == originalGroupBatchUid && groupedItem.getMatchKey().equals(basketItem.getMatchKey())
                                && instanceUidMatch) {
                            // The merged item leaves basketItems through the iterator, so the
                            // caller's list shrinks. Example: two equal items of quantity 1 in
                            // batch 9 become one of quantity 2.
                            groupedItem.setQuantity(groupedItem.getQuantity().add(basketItem.getQuantity()));
                            iterator.remove();
                            found = true;
                            break;
                        }
                    }
                    // An item that matched no grouped item joins the group as its own entry.
                    if (!found) {
                        groupItemMap.get(groupBatchUid).add(basketItem);
                    }
                } else {
                    List<BasketItem> basketList = new ArrayList<>();
                    if (AppConfig.shoppingCarCombined) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0L);
                    }
                    basketList.add(basketItem);
                    groupItemMap.put(groupBatchUid, basketList);
                }
            }
        }

        // A TicketItemPackage tag gives a combo group with its rule, integer quantity and combine
        // flag; a standard package gives one only while combining is enabled; other tags make no
        // group.
        for (List<BasketItem> basketList : groupItemMap.values()) {
            ComboPackageGroup comboPackageGroup = new ComboPackageGroup();
            Object tag = basketList.get(0).getPropertyBag().getProperty("combo_group_package");

            if (tag == null) {
                continue;
            }

            if (tag instanceof TicketItemPackage) {
                TicketItemPackage ticketItem = (TicketItemPackage) tag;
                BigDecimal qty = ticketItem.getQty();
                comboPackageGroup.setPromotionRuleUid(ticketItem.getGroupPromotionRuleUid());
                comboPackageGroup.setBasketItems(basketList);
                comboPackageGroup.setQuantity(qty.intValue());
                comboPackageGroup.setCombineSelect(ticketItem.isCombineSelect());
                result.add(comboPackageGroup);
            } else if (!combineDisabled && tag instanceof TicketItemStandardPackage) {
                TicketItemStandardPackage standardPackage = (TicketItemStandardPackage) tag;
                BigDecimal qty = standardPackage.getQty();
                comboPackageGroup.setPromotionRuleUid(standardPackage.getPromotionRuleUid());
                comboPackageGroup.setBasketItems(basketList);
                comboPackageGroup.setQuantity(qty.intValue());
                result.add(comboPackageGroup);
            }
        }
        return result;
    }

    /**
     * Cancels the running calculation and runs the queued actions outside the lock.
     */
    public void cancelCalculation() {
        AsyncTask<?, ?, ?> task;
        List<Runnable> actions;
        synchronized (this) {
            task = this.cacheStore;
            this.cacheStore = null;
            // The new sequence number makes any result of the cancelled task fail
            // isSessionCurrent; clearing callbacksPending lets delayRecalculate start again.
            sequenceNo = ++counter;
            callbacksPending = false;
            actions = new ArrayList<>(getPendingActions());
            getPendingActions().clear();
        }
        if (task != null) {
            task.cancel(true);
        }
        for (Runnable runnable : actions) {
            runnable.run();
        }
    }

    /**
     * The signed sum of the basket's quantities.
     */
    public BigDecimal getBasketQty() {
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : basket) {
            total = total.add(product.getQty());
        }
        return total;
    }

    /**
     * Checks changing the line to quantity: the product itself is checked for the difference only,
     * linked stock at the whole quantity with the line excluded. Example: 3 set to 5 checks 2.
     */
    public AddProductResult checkQuantityWithOptions(Product product, BigDecimal quantity,
                                                     AddProductResult.AddProductOptions options) {
        return checkLinkedStock(options, product.getSdkProduct(), quantity.subtract(product.getQty()), product.getTags(),
                quantity, null, product);
    }

    /**
     * Shows a message and returns true when the current account may not sell in the current mode.
     */
    public boolean isSaleForbidden() {
        if (isCurrentSaleMode() && AppState.valririoAccount.getIsMaster()) {
            ManagerApp.getInstance().showToast(StringRes2.manager_account_can_not_sale);
            return true;
        }
        if (isCurrentSaleMode() && !AppConfig.saleAllowed) {
            ManagerApp.getInstance().showToast(StringRes2.account_can_not_sale);
            return true;
        }
        return false;
    }

    /**
     * Quantity of the product in the selling list, counting products contained in cases.
     */
    public BigDecimal getSellingQty(SdkProduct product) {
        // Reads state.stockProducts, not the cart; a case line counts only its contents, never
        // itself.
        BigDecimal total = BigDecimal.ZERO;
        for (Product sellingProduct : state.stockProducts) {
            List<Product> caseProducts = sellingProduct.getSdkProduct().getCaseProducts();
            if (CollectionUtil.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(product)) {
                        total = total.add(caseProduct.getQty().multiply(sellingProduct.getQty()));
                        break;
                    }
                }
                continue;
            }
            if (product.equals(sellingProduct.getSdkProduct())) {
                total = total.add(sellingProduct.getQty());
            }
        }
        return total;
    }

    /**
     * No halving with a balance wipe type set. Self-service with balance wipe allowed accepts
     * modes 0 and 2, or no settings; otherwise only mode 2.
     */
    public boolean isWipeHalveAllowed(SyncUserOptionExt ext) {
        if (AppConfig.balanceWipeType > 0) {
            return false;
        }
        if (isSelfService && AppState.canWipeBalance()) {
            if (ext == null) {
                return true;
            }
            return ext.getBalanceWipeHalveMode() == 0 || ext.getBalanceWipeHalveMode() == 2;
        }
        return ext != null && ext.getBalanceWipeHalveMode() == 2;
    }

    /**
     * Only attribute mode 4 asks for a selection, and only for products with attribute packages.
     */
    public boolean needsAttributeSelection(SdkProduct product) {
        if (AppConfig.attributeMode != 4) {
            return false;
        }
        return product.getAttributePackages().size() > 0;
    }

    /**
     * Writes the first current price set for the product onto it and returns true; false leaves
     * its price as it was.
     */
    public boolean applyCurrentPrice(SdkProduct product) {
        for (SdkCurrentPrice price : currentPrices) {
            if (price.getProductUid() == product.getUid()) {
                product.setSellPrice(price.getCurrentPrice());
                return true;
            }
        }
        return false;
    }

    public static String buildDefaultAttributeText(SdkProduct product) {
        return buildAttributeText(product, false);
    }

    /** The first line whose product takes serial numbers with fewer entered than its quantity, or null. */
    public static Product findSnQtyError() {
        // Entered serials are the product's list, or one when only the line's serial is set;
        // quantity is compared as absolute, so a return of 2 with one serial is reported.
        for (Product product : AppState.sellingManager.state.resultProducts) {
            if (product.getEnableSn() == null || product.getEnableSn() != 1) {
                continue;
            }
            List<?> sns = product.getSdkProduct().getProductSns();
            int count = sns == null ? 0 : sns.size();
            if (count == 0 && StringUtil.isNotEmpty(product.getProductSn())) {
                count = 1;
            }
            if (product.getQty().abs().compareTo(new BigDecimal(count)) > 0) {
                return product;
            }
        }
        return null;
    }

    /** Colour/size products show one row per style, their specs grouped. */
    public static boolean isMultiSpecGrouping() {
        return FeatureSwitch.isColorSizeEnabled();
    }

    /** Products marked newly (isNewly 5, not yet on sale) stay out of the sale modes' lists while newly marks are used. */
    public static boolean isNewlyFilterMode(int mode) {
        return AppConfig.newlyMarkSetting > 0 && isSaleMode(mode);
    }

    /** Products that keep no stock are left out of the stock modes (stocktaking, flow in and out). */
    public boolean hideNoStockProducts() {
        return saleMode == 3 || saleMode == 4 || saleMode == 9 || saleMode == 14;
    }

    /** The screen has shown the last calculation's result. */
    public static void onCalculateDone() {
        callbacksPending = false;
    }

    public static void onProductUnselected() {
        AppState.sellingManager.currentProduct = null;
    }

    /** Picking a product in the list adds it to the sale at once instead of opening its details. */
    public static boolean isDirectAddMode() {
        return FeatureSwitch.isDirectMode();
    }

    /** The quick-cash screen's category row only exists where quick cash is on. */
    public static boolean hideQuickCashCategory() {
        return !FeatureSwitch.isQuickCashEnabled();
    }

    /** Discount rules can be picked by hand when the promotion engine runs. */
    public static boolean isDiscountRuleEnabled() {
        return AppConfig.allowRunPromotion;
    }

    /** Compact-mode builds keep the classic main menu bar. */
    public static boolean useClassicMenuBar() {
        return AppConfig.compactMode;
    }

    public static boolean isSpecialBusinessType() {
        int type = AppConfig.businessType;
        return type == 1 || type == 3 || type == 6 || type == 7 || type == 8;
    }

    public static String formatPriceShort(SdkProduct product) {
        return buildAttributeText2(product, true);
    }

    public static CopyOnWriteArrayList<GroupProduct> buildGroupProductsForCurrent(DiscountResult result, List<Product> products) {
        SellingManager manager = AppState.sellingManager;
        return buildGroupProducts(result, products, manager.state, manager.calculator);
    }

    public static boolean isExtraSaleMode(int mode) {
        return AppConfig.extraSaleModesEnabled && (mode == 9 || mode == 5);
    }

    public static void setCurrentCustomerDiscount(SdkCustomer customer) {
        applyCustomerDiscount(AppState.sellingManager.state, customer);
    }

    public static boolean isCurrentWholesaleSaleMode() {
        return AppState.sellingManager.saleMode == 2;
    }

    /**
     * Outside wholesale mode every line matches; in it, only lines whose sign agrees with
     * negative.
     */
    private boolean matchesQtySign(Product product, boolean negative) {
        if (!isWholesaleMode()) {
            return true;
        }
        boolean isNegative = product.getQty().signum() < 0;
        return isNegative == negative;
    }

    /**
     * The shared manager's mode decides, not this instance's.
     */
    public static boolean isCurrentSaleMode() {
        return isSaleMode(AppState.sellingManager.saleMode);
    }

    public static boolean isSaleMode(int mode) {
        return mode == 1 || mode == 2 || mode == 6 || mode == 13;
    }

    public void clearSaleWith(boolean force) {
        clearSaleForUid(force, -1L);
    }

    /**
     * True when the whole line quantity passes checkProductStock.
     */
    public boolean hasEnoughStock(Product product) {
        return checkProductStock(product.getSdkProduct(), product.getQty()).isResult();
    }

    public void clearSaleForUid(boolean force, long uid) {
        clearSaleFull(force, uid, false);
    }

    public boolean hasEnoughStockFor(SdkProduct product, BigDecimal quantity) {
        return checkProductStock(product, quantity).isResult();
    }

    /**
     * No assigned-quantity map, so holds come from the stock checker.
     */
    public ProductStockCheckResult checkProductStock(SdkProduct product, BigDecimal quantity) {
        return checkStockWithAssigned(product, quantity, null);
    }

    public void clearSaleWithFlag(boolean force, boolean flag) {
        clearSaleFull(force, -1L, flag);
    }

    public List<SdkCategoryOption> getAllCategoryOptions(boolean showAll, boolean forEShop) {
        return getCategoryOptions(showAll, forEShop, -1L);
    }

    /**
     * The first argument is passed as resetHelpers; display clear, order-type reset and
     * current-price clear are all on.
     */
    public void clearSellingListWithMessage(boolean silent, String message) {
        clearSellingList(silent, true, message, Boolean.TRUE, true);
    }

    public void refreshSelling() {
        refresh();
    }

    public List<Product> getGroupedProducts() {
        return buildGroupedProducts(new LinkedList<>(state.products));
    }

    public void removeGroupItemAt(int index) {
        removeGroupItem(index, true);
    }

    public void deselectItem(int index) {
        deselectItemAt(index, true);
    }

    public void restoreProductPrices() {
        restoreOriginalPrices(state.products);
    }

    /**
     * Starts the background recalculation with moveCheckout set.
     */
    public void refresh() {
        delayRecalculate(true);
    }

    public void refreshQuietly() {
        delayRecalculate(false);
    }

    public void reverseTicketItems(boolean flag, Ticket ticket, List<SdkTicketItem> items) {
        reverseTicket(flag, ticket, items, null, null);
    }

    public void setSearchPageShown(boolean searchPageShown) {
        this.searchPageShown = searchPageShown;
    }

    /** The customer display shows the sale again after the member changed (tag names who asked). */
    public void showNotice(boolean show, String tag) {
        AppLog.info("showNotice " + show + " " + tag);
        if (show) {
            notifyClientDisplay();
        }
    }

    /** A product picked inside the combo group being filled: one of that group's lines. */
    public void addComboProduct(SdkProduct sdkProduct) {
        // comboGroup must be set to the group being filled; the line has quantity one.
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        product.setGroupUid(comboGroup.getUid());
        addOneProduct(product);
    }

    public boolean addOneProduct(Product product) {
        return addProduct(product, false, true);
    }

    public List<SdkProduct> searchProducts(String keyword, int limit) {
        return ProductDao2.getInstance().listSearchDefault(keyword, 0, limit, AppState.sellingManager.saleMode);
    }

    public boolean isHiddenOrExempt() {
        return hidden || exempt;
    }

    public List<SdkCategoryOption> loadCategoryOptions(boolean needCombo, boolean splitCategories, boolean includeAll) {
        return loadCategoryOptionsIn(needCombo, splitCategories, includeAll, -1L);
    }

    public List<SdkCategoryOption> loadCategoryOptionsIn(boolean needCombo, boolean splitCategories, boolean includeAll,
                                                         long categoryUid) {
        return buildCategoryOptions(needCombo, splitCategories, includeAll, categoryUid, false);
    }

    public List<SdkPromotionComboGroup> loadComboGroups(boolean enabledOnly, Long groupUid, List<Long> categoryUids) {
        return loadSortedComboGroups(enabledOnly, groupUid, categoryUids, false);
    }

    public void setSessionId(long value) {
        hangUid = value;
    }

    public long getSessionId() {
        return hangUid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AddProductResult checkQuantity(Product product, BigDecimal quantity) {
        return checkQuantityWithOptions(product, quantity, null);
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void clearSale() {
        clearSaleWith(true);
    }

    public boolean selectProduct(Product product, int index) {
        return addProduct(product, index, true, true);
    }

    // The members below are the names some callers use for members written above.

    public volatile boolean frozen = false;
    public List<Product> passProducts;

    /**
     * Runs the calculation on the calling thread without forcing it.
     */
    public void recalculate() {
        recalculateDiscount(false);
    }

    /** A table order starts on the table; with clear its cart starts empty (the table's lines are loaded after). */
    public void startTableOrder(boolean clear, long tableUid) {
        // Without clear nothing changes besides the log.
        AppLog.info("startTableOrder tableUid = " + tableUid);
        if (clear) {
            clearShoppingCart();
            groupProducts.clear();
        }
    }

    /** The taste packages kept for the dishes are dropped; the product pages read them again. */
    public static void reloadTastes() {
        // The taste packages are dropped, so the next read loads them again.
        AppState.productAttributePackages.clear();
    }

    /** Checkout of the sale starts: the state is marked started and worked out again. */
    public void startCheckout() {
        state.isStarted = true;
        // Worked out in the background; its result goes to the sale screen, which tells the pay screen (RefreshEvent 19).
        refresh();
    }

    /** Checkout of a delivered sale (send or take-away) starts. */
    public void startDeliveryCheckout() {
        state.deliveryMode = 1;
        startCheckout();
    }

    /** The lines as the last calculation ordered them: grouped (groupProducts built), null when cancelled. */
    public List<Product> getReorderedProducts() {
        return buildGroupedProducts(productList);
    }

    public static CopyOnWriteArrayList<GroupProduct> createGroupProducts(DiscountResult result, List<Product> products) {
        return buildGroupProducts(result, new LinkedList<>(products), AppState.sellingManager.state, PromotionEngine.getInstance());
    }

    /** The tare taken off a weighed line's scale weight when tare deduction is on (kg, setting "tareWeight"). */
    public BigDecimal getTareWeight() {
        // Reads the setting as a BigDecimal; a stored value that is not a number throws
        // NumberFormatException.
        return new BigDecimal(app.settings.SettingStore.get("tareWeight", "0"));
    }

    /** The products of one style: type 1 those whose barcode starts with key (style prefix), type 5 those of style code key (attribute5). */
    public List<SdkProduct> findSpecProducts(String key, int type) {
        // key plus "%" goes into LIKE, so % or _ inside key also act as wildcards.
        if (type == 1) {
            return ProductDao2.getInstance().listWhere("enable=1 AND barcode LIKE ?", new String[]{key + "%"});
        }
        return ProductDao2.getInstance().listWhere("enable=1 AND attribute5=?", new String[]{key});
    }

    /** The edited line of a combo (group groupIndex, place position in the group) replaces it in the cart. */
    public void updateGroupProduct(Product product, int groupIndex, int position) {
        int place = 0;
        for (int i = 0; i < state.products.size(); i++) {
            if (state.products.get(i).getGroupIndex() == groupIndex && place++ == position) {
                product.setGroupIndex(groupIndex);
                addProduct(product, i, true, false);
                return;
            }
        }
    }
}
