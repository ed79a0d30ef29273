/*
 * Collects a checkout's lines, payments, member, fees and options through setters, then turns them
 * into a Ticket with SdkTicketItem lines and stores them. prepare builds the ticket and its lines
 * from the current fields and keeps them in ticket and ticketItems. saveOrderNow builds them only
 * when ticket is null, writes the lines and then the ticket, and on success updates the cashier's
 * shift data and the local stock and calls TicketUploader.uploadUnsent. clearCurrentTicket and
 * updateAndPrint drop the built ticket, so the next save rebuilds it from fields changed since.
 * The payments list is kept as the caller passed it, so additions made here reach the caller's
 * list.
 */
package app.checkout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;

import app.db.TicketDao;
import app.db.TicketExtPrintInfo;
import app.db.TicketItemTable;
import settings.AppStatisticHelper;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkOnlinePayResult;
import config.AppConfig2;
import resource.ResourceHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import pay.PayMethodCodes;

/**
 * The order the pay screen is saving: what it collected (lines, payments, member, amounts, options),
 * turned into a ticket with its lines (prepare) and written to the database (saveOrderNow).
 */
public class CheckoutOrder {
    /**
     * Uid of the ticket prepare builds; the no-argument constructor takes it from the current
     * sale, and setTicketUid can replace it before prepare.
     */
    private long ticketUid;
    /**
     * payAmount, amountDue and orderAmount are fixed at construction; prepare uses orderAmount as
     * the ticket's amount and falls back to payAmount only when orderAmount is null.
     */
    private final BigDecimal payAmount;
    private final BigDecimal amountDue;
    private final BigDecimal orderAmount;
    /**
     * Change from the payments; prepare adds it to the sum of the payment amounts to get the taken
     * total and hands it to the Ticket unchanged.
     */
    private BigDecimal changeMoney;
    /**
     * Held as the list the caller passed, not a copy, so addExtraPayment and getOrCreateUpdateItem
     * add to the caller's list; a null list makes those two methods throw.
     */
    private List<SdkTicketPayment> payments;
    private SdkCashier cashier;
    /**
     * Starts as an empty list, so prepare builds a ticket with no lines when setProducts is never
     * called; setting null makes prepare throw.
     */
    private List<Product> products = new ArrayList<>();
    private SdkCustomer customer;
    private BigDecimal customerBalance;
    private BigDecimal gratuity;
    private BigDecimal customerPoint;
    private BigDecimal extraGratuity;
    private SdkTicketDeliveryType deliveryType;
    private List<SdkGuider> guiders;
    private List<SdkRestaurantTable> restaurantTables;
    private List<ShoppingCardCost> shoppingCardCosts;
    private List<PrepaidCardCost> prepaidCardCosts;
    private List<SubsidyAmount> subsidyAmounts;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * Maps a line key to that line's RFID tag strings; getEpcList flattens all the values into one
     * list.
     */
    private Map<Long, List<String>> epcMap;
    private TicketExtPrintInfo ticketExtPrintInfo;
    private TicketExt ticketExt;
    private String sn;
    private String datetime;
    private String remark;
    private String orderNo;
    private String orderSn;
    private String sourceOrderNo;
    private String localOrderNo;
    private String externalOrderNo;
    private String cardNo;
    private String customerName;
    /**
     * The fee and adjustment amounts start at zero, so prepare hands no null to the ticket unless
     * a setter passes one.
     */
    private BigDecimal taxFee = BigDecimal.ZERO;
    private BigDecimal serviceFee = BigDecimal.ZERO;
    private BigDecimal rounding = BigDecimal.ZERO;
    private BigDecimal tipAmount = BigDecimal.ZERO;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    private BigDecimal customerRewardPoint;
    /**
     * Null means no member discount was set; prepare then uses NumberUtil2.HUNDRED as the ticket's
     * discount.
     */
    private BigDecimal customerDiscount;
    private BigDecimal singlePayAmount;
    private BigDecimal depositAmount;
    private boolean refund;
    /**
     * Receipts print by default; updateAndPrint skips the printer only after
     * setPrintTicket(false).
     */
    private boolean printTicket = true;
    private boolean printKitchenTicket;
    private int noRewardPoint;
    /**
     * ticket and ticketItems hold the built result: null until prepare runs, and null again after
     * clearCurrentTicket or the reset in updateAndPrint.
     */
    private Ticket ticket;
    private List<SdkTicketItem> ticketItems;
    private boolean allowCredit;
    private boolean receiveTheDeposit;
    private boolean manualMode;
    private boolean autoPay;
    private boolean online;
    private boolean saving;
    private boolean customerPaid;
    private boolean payDone;
    private boolean forceComplete;
    private String sessionId;
    private String sellingNo;
    private String tradeInfo;
    private Object orderSource;
    private int orderType;
    private int payResultCode;
    private BigDecimal changeDeduction;
    private BigDecimal remainAmount;
    private BigDecimal bonusAmount;
    private BigDecimal chargeMoney;
    private MutiCodeToCustomer multiCodeInfo;
    private List<Long> pendingOrderUids;
    private BigDecimal packageFee;
    private int orderChannel;
    private String extraCode;
    private String extraInfo;
    private Object deliveryInfo;
    private Object deliveryAddress;
    private Object tableInfo;
    private String invoiceNo;
    private SdkCashier operator;
    private Object device;
    private long storeId;
    private String storeName;
    private String storeAddress;
    private int nextConsumptionDays;

    /** An order with nothing collected yet, for the coupons the current sale uses. */
    public CheckoutOrder() {
        // Reads the ticket uid of AppState.sellingManager, so it throws when no sale is under way;
        // the fresh ArrayList lets getOrCreateUpdateItem and addExtraPayment add payments.
        this(AppState.sellingManager.ticketUid, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>());
    }

    public CheckoutOrder(long ticketUid, BigDecimal payAmount, BigDecimal amountDue, BigDecimal orderAmount,
                         BigDecimal changeMoney, List<SdkTicketPayment> payments) {
        this.ticketUid = ticketUid;
        this.payAmount = payAmount;
        this.amountDue = amountDue;
        this.orderAmount = orderAmount;
        this.changeMoney = changeMoney;
        this.payments = payments;
    }

    public void setCashier(SdkCashier cashier) {
        this.cashier = cashier;
    }

    /**
     * Every line needs an SdkProduct and a quantity, since prepare reads both for each line to
     * build the ticket item and its profit.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setPayments(List<SdkTicketPayment> payments) {
        this.payments = payments;
    }

    /**
     * Same effect as setPayments: both replace the whole list rather than merge into it.
     */
    public void setSdkTicketPayments(List<SdkTicketPayment> payments) {
        this.payments = payments;
    }

    public void addExtraPayment(SdkTicketPayment payment) {
        payments.add(payment);
    }

    /** The member, with the balance and points the receipt shows and the tips given on top. */
    public void setCustomer(SdkCustomer customer, BigDecimal customerBalance, BigDecimal gratuity, BigDecimal customerPoint,
                            BigDecimal extraGratuity) {
        this.customer = customer;
        this.customerBalance = customerBalance;
        this.gratuity = gratuity;
        this.customerPoint = customerPoint;
        this.extraGratuity = extraGratuity;
    }

    public void setDeliveryType(SdkTicketDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> restaurantTables) {
        this.restaurantTables = restaurantTables;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public void setSubsidyAmounts(List<SubsidyAmount> subsidyAmounts) {
        this.subsidyAmounts = subsidyAmounts;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setEpcMap(Map<Long, List<String>> epcMap) {
        this.epcMap = epcMap;
    }

    public void setTicketExtPrintInfo(TicketExtPrintInfo ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setSourceOrderNo(String sourceOrderNo) {
        this.sourceOrderNo = sourceOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public void setSinglePayAmount(BigDecimal singlePayAmount) {
        this.singlePayAmount = singlePayAmount;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        this.depositAmount = depositAmount;
    }

    /**
     * Writes the same field the constructor's changeMoney sets and getChangePay returns.
     */
    public void setChangePay(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setPrintTicket(boolean printTicket) {
        this.printTicket = printTicket;
    }

    public void setPrintKitchenTicket(boolean printKitchenTicket) {
        this.printKitchenTicket = printKitchenTicket;
    }

    /** 1: the order earns the member no reward points. */
    public void setNoRewardPoint(int noRewardPoint) {
        this.noRewardPoint = noRewardPoint;
    }

    public void setAllowCredit(boolean allowCredit) {
        this.allowCredit = allowCredit;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReceiveTheDeposit(boolean receiveTheDeposit) {
        this.receiveTheDeposit = receiveTheDeposit;
    }

    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    public void setOrderSource(Object orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setSellingNo(String sellingNo) {
        this.sellingNo = sellingNo;
    }

    public void setPayResultCode(int payResultCode) {
        this.payResultCode = payResultCode;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public void setChangeDeduction(BigDecimal changeDeduction) {
        this.changeDeduction = changeDeduction;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public void setBonusAmount(BigDecimal bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public void setMultiCodeInfo(MutiCodeToCustomer multiCodeInfo) {
        this.multiCodeInfo = multiCodeInfo;
    }

    public void setTradeInfo(String tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public void setPendingOrderUids(List<Long> pendingOrderUids) {
        this.pendingOrderUids = pendingOrderUids;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setCustomerPaid(boolean customerPaid) {
        this.customerPaid = customerPaid;
    }

    public void setPayDone(boolean payDone) {
        this.payDone = payDone;
    }

    public void setChargeMoney(BigDecimal chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public void setOrderChannel(int orderChannel) {
        this.orderChannel = orderChannel;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDeliveryInfo(Object deliveryInfo, Object deliveryAddress) {
        this.deliveryInfo = deliveryInfo;
        this.deliveryAddress = deliveryAddress;
    }

    public void setTableInfo(Object tableInfo) {
        this.tableInfo = tableInfo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setOperator(SdkCashier operator) {
        this.operator = operator;
    }

    public void setDevice(Object device) {
        this.device = device;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setNextConsumptionDays(int nextConsumptionDays) {
        this.nextConsumptionDays = nextConsumptionDays;
    }

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return payments;
    }

    /** The change kept from this order (put on the member's account, or paid against a debt). */
    public BigDecimal getChangePay() {
        return changeMoney;
    }

    /** What the pay devices reported, kept as the ticket's remark after the order's own. */
    public void setPayRemark(String payRemark) {
        // Appends with one space: for remark "Paid" and pay remark "ref 42" the remark becomes
        // "Paid ref 42", and with no remark yet it is just the pay remark.
        this.remark = remark == null ? payRemark : remark + " " + payRemark;
    }

    public void setForceComplete(boolean forceComplete) {
        this.forceComplete = forceComplete;
    }

    /** The built ticket is dropped, so the next save builds it again from what was collected. */
    public void clearCurrentTicket() {
        // Needed because saveOrderNow calls prepare only when ticket is null; without this it
        // would store the earlier build again.
        ticket = null;
        ticketItems = null;
    }

    /** The online payment of this method takes the pay result's order numbers and coupon fee. */
    public void applyOnlinePayResult(SdkOnlinePayResult result, Integer payMethodCode) {
        // Every payment whose code equals payMethodCode is updated, so two payments of the same
        // method both take the result; a null code matches none.
        for (SdkTicketPayment payment : payments) {
            if (payMethodCode != null && payMethodCode.equals(payment.getPayMethodCode())) {
                payment.setLocalOrderNo(result.getLocalOrderNo());
                payment.setExternalOrderNo(result.getExternalOrderNo());
                payment.setCouponFee(result.getCouponFee());
            }
        }
    }

    /** The payment an online pay result updates: the last one, or a new one when there is none. */
    public SdkTicketPayment getOrCreateUpdateItem() {
        // The blank payment goes into the list itself, so it is saved with the ticket at the next
        // build.
        if (payments.isEmpty()) {
            payments.add(new SdkTicketPayment());
        }
        return payments.get(payments.size() - 1);
    }

    /** Pays from the member's balance: the order is saved with the balance payment. */
    public void payByCustomer(PaymentCallback callback) {
        // The balance is not charged here: success depends only on saveOrderNow storing both the
        // lines and the ticket, and a failure reaches the callback with no message.
        customerPaid = saveOrderNow();
        if (customerPaid) {
            callback.success();
        } else {
            callback.error(null);
        }
    }

    /** Face pay needs the face-pay device, which this terminal lacks: refused. */
    public void payByFace(PaymentCallback callback, int faceType, String tag) {
        // Nothing is saved and no device is called; the callback always receives the
        // face_pay_unavailable string.
        callback.error(ResourceHelper.getString(R.string.face_pay_unavailable));
    }

    /** Writes the order again (it changed after a pay result) and queues its receipt when asked. */
    public void updateAndPrint() {
        // The reset comes first so saveOrderNow rebuilds the ticket from the fields as they are
        // now; the printer then receives the rebuilt ticket with the current products.
        ticket = null;
        saveOrderNow();
        if (printTicket) {
            AppConfig2.printerManager.submit(new TicketPrinter(ticket, products, 0, null));
        }
    }

    /** The coupons the current sale used, one row a coupon name with how many (and, for one, the money it took off). */
    public List<TicketUsedCoupon> buildUsedCoupons() {
        List<TicketUsedCoupon> usedCoupons = new ArrayList<>();
        // Needs AppState.sellingManager to be set; a null coupon list yields no rows.
        List<CustomerPromotionCoupon> coupons = AppState.sellingManager.state.promotionCoupons;
        for (CustomerPromotionCoupon coupon : coupons == null ? new ArrayList<CustomerPromotionCoupon>() : coupons) {
            String name = coupon.getPromotionCoupon() == null ? null : coupon.getPromotionCoupon().getName();
            TicketUsedCoupon row = null;
            // Rows are matched by coupon name with TextUtils.equals, so coupons without a name
            // share one row; for coupons A, A, B the result is A with count 2 and B with count 1,
            // each with a zero total.
            for (TicketUsedCoupon used : usedCoupons) {
                if (TextUtils.equals(used.getName(), name)) {
                    row = used;
                }
            }
            if (row == null) {
                row = new TicketUsedCoupon();
                row.setName(name);
                row.setTotalDiscountPrice(BigDecimal.ZERO);
                usedCoupons.add(row);
            }
            row.setCount(row.getCount() + 1);
        }
        // one coupon: what the calculation took off with its rules
        if (usedCoupons.size() == 1 && AppState.sellingManager.state.discountResult != null) {
            // Only when every coupon shares one name does that row get the calculation's
            // used-coupon money, e.g. A, A gives one row of count 2 carrying the whole amount;
            // with two or more rows each keeps zero.
            usedCoupons.get(0).setTotalDiscountPrice(AppState.sellingManager.state.discountResult.getUsedCouponDiscountMoney());
        }
        return usedCoupons;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    /** Paid (at least partly) from what the member holds: balance, shopping card or prepaid card. */
    public boolean isCustomerPay() {
        // Returns at the first payment drawn from what the member holds; a null or empty list
        // gives false.
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                Integer code = payment.getPayMethodCode();
                if (PayMethodCodes.isCustomerBalance(code) || PayMethodCodes.isShoppingCard(code)
                        || PayMethodCodes.isPrepaidCard(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The RFID tags of the lines sold. */
    public List<String> getEpcList() {
        // Tags are appended in the map's value order and duplicates are kept; a null map gives an
        // empty list.
        List<String> epcs = new ArrayList<>();
        if (epcMap != null) {
            for (List<String> lineEpcs : epcMap.values()) {
                epcs.addAll(lineEpcs);
            }
        }
        return epcs;
    }

    /**
     * The TicketExt of the latest build; null before prepare and replaced by a new one on each
     * rebuild.
     */
    public TicketExt getTicketExt() {
        return ticketExt;
    }

    /**
     * Null until prepare runs; after updateAndPrint or saveOnline it is the freshly rebuilt
     * ticket.
     */
    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Builds the ticket and its lines from what was collected. The sale's number and time are set
     * here when the screen gave none.
     */
    public void prepare() {
        // Summed with the same profitOf used for each line, so the ticket's profit equals the sum
        // of its lines' profits.
        BigDecimal totalProfit = BigDecimal.ZERO;
        for (Product product : products) {
            totalProfit = totalProfit.add(profitOf(product));
        }
        // The number falls back from orderSn to sn to a new one from TicketSnUtil.build(); a
        // missing member becomes SdkCustomer(0L); the payment method name is the first payment's,
        // or null without payments; refund maps to 1 or 0.
        SdkTicket sdkTicket = new SdkTicket(ticketUid, cashier, customer != null ? customer : new SdkCustomer(0L), deliveryType,
                orderSn != null ? orderSn : (sn != null ? sn : TicketSnUtil.build()),
                datetime != null ? datetime : DateUtil.getDateTimeStr(),
                orderAmount != null ? orderAmount : payAmount, totalProfit,
                customerDiscount != null ? customerDiscount : NumberUtil2.HUNDRED, rounding,
                payments == null || payments.isEmpty() ? null : payments.get(0).getPayMethod(),
                refund ? 1 : 0, 0, 0, orderNo, null);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        // packageFee has no default and stays null unless setPackageFee was called, unlike the
        // fees above it. Just below, the gratuity is the member tip plus tipAmount, e.g. 2 + 1 =
        // 3, or tipAmount alone when no member tip was set.
        sdkTicket.setPackageFee(packageFee);
        // the tip typed at the pay screen goes on the ticket's gratuity, as an after-sale tip does (history)
        sdkTicket.setGratuity(gratuity == null ? tipAmount : gratuity.add(tipAmount));
        // what was taken: the payments collected (net of the change) plus the change
        BigDecimal take = BigDecimal.ZERO;
        // Payments without an amount add nothing; for payments of 50 and 30 with change 5, take is
        // 85.
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                take = payment.getAmount() == null ? take : take.add(payment.getAmount());
            }
        }
        // Null change adds nothing to take and reaches the Ticket as null.
        if (changeMoney != null) {
            take = take.add(changeMoney);
        }
        // saved unsent (sentState 1) until TicketUploader has put it on the server
        ticket = new Ticket(sdkTicket, take, changeMoney, customerBalance, customerPoint, 1, 0);
        // The ticket takes payments, remark, tables, card costs and order numbers as the fields
        // hold them at this call; a setter called afterwards reaches the ticket only after
        // clearCurrentTicket or updateAndPrint.
        ticket.setSdkTicketpayments(payments);
        ticket.setRemark(remark);
        ticket.setSdkRestaurantTables(restaurantTables);
        ticket.setShoppingCardCostList(shoppingCardCosts);
        ticket.setPrepaidCardCostList(prepaidCardCosts);
        ticket.setSubsidyAmoutList(subsidyAmounts);
        ticket.setTicketExtPrintInfo(ticketExtPrintInfo);
        ticket.setSurchargeAmount(surchargeAmount);
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setNotNeedRewardPoint(noRewardPoint);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setExternalOrderNo(externalOrderNo);
        // the table's pending orders paid here are the server's hang orders (HangOrderApi.payHangOrders completes them)
        ticket.setHangOrderTempUids(pendingOrderUids);
        // the coupons the sale used, which TicketDao keeps with the ticket (ticketUsedCoupon)
        ticket.setTicketUsedCoupons(new ArrayList<>(buildUsedCoupons()));
        // A new, empty TicketExt on every build, which getTicketExt returns until the next
        // prepare.
        ticketExt = new TicketExt();
        ticket.setTicketExt(ticketExt);

        // Each build asks NumberUtil2.generateUid() for every line's uid, so saveOnline's forced
        // rebuild gives the lines uids of their own, separate from any earlier build.
        ticketItems = new ArrayList<>(products.size());
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Each line carries the ticket's discount, the same guiders list for all lines, the
            // product's buy, sell and member prices, and the amount and profit from amountOf and
            // profitOf.
            ticketItems.add(new SdkTicketItem(NumberUtil2.generateUid(), sdkTicket, guiders, sdkProduct, null, sdkProduct.getName(),
                    sdkProduct.getBuyPrice(), sdkProduct.getSellPrice(), sdkProduct.getCustomerPrice(), product.getQty(),
                    product.getManualDiscount(), sdkTicket.getDiscount(), amountOf(product), profitOf(product),
                    sdkProduct.getIsCustomerDiscount(), null, null));
            // the line's discounts by type (names, as tickets store them) and their amounts, which the handover sums
            SdkTicketItem ticketItem = ticketItems.get(ticketItems.size() - 1);
            // Enum::name stores the constant names, so renaming a discount type constant changes
            // what later tickets store.
            ticketItem.setDiscountTypes(product.getDiscountTypes().stream().map(Enum::name).collect(java.util.stream.Collectors.toList()));
            ticketItem.setDiscountDetails(product.getDiscountDetails());
        }
    }

    private static BigDecimal amountOf(Product product) {
        // A line with no amount counts as zero, both in its ticket item and in the profit worked
        // out from it.
        return product.getAmount() == null ? BigDecimal.ZERO : product.getAmount();
    }

    /** The line's amount less what its goods cost (buy price times quantity). */
    private static BigDecimal profitOf(Product product) {
        // Example: amount 10, buy price 3 and quantity 2 give 10 - 6 = 4; without a buy price the
        // whole amount counts as profit.
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        return amountOf(product).subtract(buyPrice == null ? BigDecimal.ZERO : buyPrice.multiply(product.getQty()));
    }

    /**
     * Writes the ticket and its lines to the database, building them first when not yet done. A
     * ticket stored for the first time is added to the cashier's shift and sent to the server.
     */
    public boolean saveOrderNow() {
        // Builds only when nothing is built yet, so a second call without a reset writes the same
        // ticket and lines again.
        if (ticket == null) {
            prepare();
        }
        // Lines are inserted before the ticket and a failed line insert does not stop the ticket
        // insert; the method returns true only when both succeed.
        boolean itemsSaved = TicketItemTable.getInstance().insertTicketItems(ticketItems);
        boolean saved = TicketDao.getInstance().insertTicket(ticket) != -1;
        // Shift data, stock and upload follow a stored ticket even when the line insert failed.
        if (saved) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            // Without cashier data the shift totals are skipped, but the stock update and upload
            // still run.
            if (AppState.cashierData != null) {
                // Refund codes 1 and 3 count as refunds for the shift, while the stock call below
                // treats every code other than 0 as putting goods back.
                boolean isRefund = sdkTicket.getRefund() == 1 || sdkTicket.getRefund() == 3;
                AppState.cashierData.saveReceiptData(false, isRefund, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(),
                        sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), collectPromotionPassItems(ticketItems),
                        sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
            }
            // a sale takes its goods out of the local stock, a refund puts them back (a reverse gives them back:
            // SellingManager.reverseTicket)
            AppStatisticHelper.updateStock(ticketItems, sdkTicket.getRefund() == 0);
            TicketUploader.uploadUnsent();
        }
        return saved && itemsSaved;
    }

    /** Saves the order before its online payment completes; the callback hears whether it was stored. */
    public void saveOnline(DataSyncCallback callback) {
        // prepare runs unconditionally here and replaces any ticket already built; saveOrderNow
        // then finds a ticket and does not build again.
        prepare();
        if (saveOrderNow()) {
            callback.success();
        } else {
            callback.error(null);
        }
    }

    /** The lines of a ticket that were paid with a promotion pass product. */
    public static List<SdkTicketItem> collectPromotionPassItems(List<SdkTicketItem> items) {
        List<SdkTicketItem> passItems = new ArrayList<>();
        if (items != null) {
            for (SdkTicketItem item : items) {
                // Lines whose pass product uid is 0 are left out; a null list gives an empty list,
                // which saveOrderNow hands to the shift data.
                if (item.getPromotionPassProductUid() != 0) {
                    passItems.add(item);
                }
            }
        }
        return passItems;
    }

    /** Payments stored as JSON; a single payment without an amount pays the whole receipt amount. */
    public static List<SdkTicketPayment> parsePayments(String paymentInfo, BigDecimal amount) {
        List<SdkTicketPayment> payments;
        try {
            // Malformed JSON makes the method return null rather than throw.
            payments = new Gson().fromJson(paymentInfo, new TypeToken<List<SdkTicketPayment>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
        // Only a lone payment is filled in: one payment with no amount and a receipt amount of
        // 12.50 becomes 12.50, while two payments missing amounts are left as they are.
        if (payments != null && payments.size() == 1 && payments.get(0).getAmount() == null) {
            payments.get(0).setAmount(amount);
        }
        return payments;
    }
}
