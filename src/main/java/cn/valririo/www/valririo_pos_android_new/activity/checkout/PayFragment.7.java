package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;

import app.checkout.CheckoutOrder;
import sale.PayPolicy;
import app.checkout.PaymentCallback;
import app.checkout.PaymentDiscountCalculator;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;

import checkout2.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.ProductOrderPackageTable;
import app.db.TicketExtPrintInfo;

import logger.AppLogger;

import callback.DataSyncCallback;
import deposit.DepositCalculator;
import env.DeviceHolder;
import env.OperatorHolder;
import app.belrero.HangOrderHelper;
import pay.PayMethodCodes;
import remark.RemarkBuilder;
import rfid.EpcMapper;
import rfid.EpcRecorder;
import store.StoreContext;

/**
 * 结算
 */

public class PayFragment extends BaseFragment {
    /**
     * Static, so one value is shared by every PayFragment. Any non-zero value makes newInstance
     * refuse to create another.
     */
    private static long createTimeMillis;
    BigDecimal payableAmount;
    BigDecimal totalAmount;
    LoadingDialog loadingDialog;
    public BigDecimal payAmount;
    boolean facePay;
    private String sourceOrderNo;
    Boolean autoPrint;
    private String orderDatetime;
    boolean splitPayment;
    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;
    private List<SdkCustomerPayMethod> customPayMethods;
    protected boolean allowCredit;
    BigDecimal cashAmount;
    private List<Product> products;
    protected BigDecimal prepayAmount;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    protected long startTime;
    private boolean payLocked;
    /**
     * 服务员信息
     */
    protected List<SdkGuider> guiders;
    private PayCallback listener;
    private boolean finished;
    BigDecimal cashback;
    BigDecimal discountAmount;
    protected List<PrepaidCardCost> prepaidCards;
    private String changePriceRemarks;
    private BigDecimal customerDiscount;
    private BigDecimal surchargeAmount;
    protected SdkTicketPayment ticketPayment;
    @BindView(R.id.change_tv)
    TextView changeTv;
    protected String localOrderNo;
    private BigDecimal remainAmount;
    protected String externalOrderNo;
    List<Long> hangOrderIds;
    AtomicInteger requestCounter;
    protected CheckoutOrder payCallback;
    @BindView(R.id.no_need_reward_point_cb)
    CheckBox notNeedRewardPointCb;
    @BindView(R.id.number_tv)
    TextView numberTv;
    private String orderNo;
    ArrayList<ShoppingCardCost> shoppingCardCosts;
    private String orderRemark;
    private String customerName;
    BigDecimal couponDeduct;
    TicketExtPrintInfo ticketExtPrintInfo;
    PayMethodAdapter payMethodAdapter;
    CheckoutKeyboardFragment keyboardFragment;
    SellingManager checkoutState;
    @Nullable
    PopupWindow popupWindow;
    public boolean showingDialog;
    SellingData checkoutState2;
    String cardNo;
    String payCode;
    boolean autoSelectPay;
    String faceMethod;
    BigDecimal amountDue;
    BigDecimal totalAmount2;
    BigDecimal totalAmount3;
    BigDecimal changeAmount;
    public ArrayList<PaymentItem> payItems;
    BigDecimal defaultLimit;
    BigDecimal cardPayAmount;
    BigDecimal subsidyAmount;
    private List<SdkRestaurantTable> restaurantTables;
    protected SdkTicketDeliveryType ticketDeliveryType;
    private BigDecimal exchangeAmount;
    protected boolean checkoutVip;
    boolean amountEdited;
    boolean discountVisible;
    protected boolean receiveTheDeposit;
    BigDecimal tipAmount;
    SdkTicketPayment lastPayment;
    SdkCustomerPayMethod selectedPayMethod;
    boolean isPrepaying;
    private int payResultCode;
    private boolean autoPay;
    private final OnlyPayHelper amountCalculator;
    protected SdkTicketPayment extraPayment;
    protected boolean checkoutStarted;
    protected boolean isLocalMode;
    protected boolean checkoutDone;
    private boolean balanceWiped;
    protected BigDecimal changeBase;
    protected Integer couponSelectedIndex;
    boolean cbUsePoint;
    protected boolean bonusEnabled;
    protected BigDecimal changeDeduction;
    private BigDecimal residueStock;
    private boolean checkAutoPay;
    private int queueIndex;
    final String clientTag;
    protected BigDecimal bonusAmount;
    ArrayList<ShoppingCardCost> cardCosts;
    private boolean couponsShown;
    private int defaultMethodIndex;
    private String changeRemarkHolder;
    private boolean isCouponSelected;
    private boolean printTicket;
    private boolean printKitchenTicket;
    private boolean combineChecked;
    private MutiCodeToCustomer multiCodeInfo;
    private boolean paying;
    protected String serviceAreaCode;
    protected List<Product> productList;
    SdkCashier cashier;
    protected CustomerPrivilegeCard privilegeCard;
    private long customerUid;
    private boolean isSettled;
    private boolean checkboxChecked;
    String invoiceNoExtra;
    protected boolean isNeedSms;
    protected PaymentDiscountCalculator discountCalculator;
    protected int bonusEnable;
    protected boolean isLocalPrint;
    protected boolean isNeedPrint;
    public int saveWithOriginalPath;
    private boolean roundingPending;
    private BigDecimal exchangeAmountA;
    private BigDecimal exchangeAmountB;
    private boolean epcMode;

    public interface PayCallback {
        public void onAmountChanged(long clientPayMode);

        public void onPrepayEvent(PrepayEvent prepayEvent);
    }

    private void submitPayment(boolean isOnlinePay, List<SdkTicketPayment> payments, String orderSn, DataSyncCallback saveCallback) {
        // A fresh CheckoutOrder is built only for online pay or when none exists yet. An offline
        // call that finds an order already built reuses it unchanged, so products, remark, amounts
        // and customer are not recomputed; only orderSn and payments are updated below.
        if (isOnlinePay || payCallback == null) {
            discountCalculator.setProducts(products);
            discountCalculator.calculate();
            BigDecimal discountedAmount = discountCalculator.getResultAmount();
            // A null result keeps the previous payAmount.
            if (discountedAmount != null) {
                payAmount = discountedAmount;
            }
            BigDecimal change = NumberUtil2.toBigDecimal(changeTv.getText().toString());
            // In only-pay mode the change shown on screen is ignored in favour of the helper's pay
            // amount.
            if (isOnlyPayMode()) {
                change = amountCalculator.getPayAmount();
            }
            // The deduction is taken off only when it is positive. Example: change 10.00 with
            // deduction 0.50 gives 9.50. A zero or negative deduction leaves change as it is.
            BigDecimal netChange = changeDeduction.compareTo(BigDecimal.ZERO) > 0 ? change.subtract(changeDeduction) : change;
            BigDecimal currentPayAmount = payAmount;
            // in EPC mode the larger of the two exchange amounts is used
            BigDecimal baseAmount = epcMode ? exchangeAmountA.compareTo(exchangeAmountB) > 0 ? exchangeAmountA : exchangeAmountB : currentPayAmount;
            // payAmount plus subsidy is used only when the calculator gave no result and the
            // subsidy is positive; this bypasses the EPC exchange choice. Example: payAmount
            // 20.00, subsidy 5.00 gives 25.00. In every other case it is baseAmount.
            BigDecimal orderAmount = discountedAmount == null && subsidyAmount.compareTo(BigDecimal.ZERO) > 0 ? payAmount.add(subsidyAmount) : baseAmount;
            List<Product> payProducts = new ArrayList<>();
            Map<Long, List<String>> epcMap = new HashMap<>();
            // In EPC mode the EPC mapping walks the recognized product lists, while setProducts
            // below still receives the cart's products.
            if (epcMode) {
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.recognizedProducts)) {
                    payProducts.addAll(AppState.sellingManager.state.recognizedProducts);
                }
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.extraRecognizedProducts)) {
                    payProducts.addAll(AppState.sellingManager.state.extraRecognizedProducts);
                }
            } else {
                payProducts.addAll(products);
            }
            if (AppSettings2.isEpcLogEnabled()) {
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6\u8bc6\u522bEPC:", JsonUtil.getGson().toJson(AppState.epcService.getRecognizedEpcs()));
            }
            StringBuilder mappingLog = new StringBuilder();
            if (CollectionUtil.isNotEmpty(payProducts)) {
                for (Product product : payProducts) {
                    // When epcEnabled is off, epcMap stays empty even in EPC mode.
                    if (AppConfig.epcEnabled) {
                        List<String> localEpcs = EpcMapper.getEpcs(product);
                        if (AppSettings2.isEpcLogEnabled()) {
                            mappingLog.append(product.getSdkProduct().getName());
                            mappingLog.append(product.getSdkProduct().getUid());
                            mappingLog.append("\u672c\u5730\u6620\u5c04EPC");
                            mappingLog.append(JsonUtil.getGson().toJson(localEpcs));
                            mappingLog.append('\n');
                        }
                        List<String> recognizedEpcs = AppState.epcService.filterRecognized(localEpcs);
                        if (CollectionUtil.isNotEmpty(recognizedEpcs)) {
                            // Keyed by product uid: a second entry with the same uid overwrites
                            // the first one's EPCs. Products with no recognized EPC get no key at
                            // all, not an empty list.
                            epcMap.put(product.getSdkProduct().getUid(), recognizedEpcs);
                        }
                    }
                }
            }
            if (AppSettings2.isEpcLogEnabled()) {
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6\u5546\u54c1\u6620\u5c04:", mappingLog);
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6EPC\u6620\u5c04\u7ed3\u679c:", JsonUtil.getGson().toJson(epcMap));
            }
            (payCallback = new CheckoutOrder(AppState.sellingManager.ticketUid, payableAmount, amountDue, orderAmount, netChange, payments)).setCashier(cashier);
            payCallback.setCardNo(cardNo);
            payCallback.setAllowCredit(allowCredit);
            payCallback.setSessionId(AppState.getSessionId());
            payCallback.setReceiveTheDeposit(receiveTheDeposit);
            payCallback.setManualMode(false);
            payCallback.setProducts(products);
            payCallback.setEpcMap(epcMap);
            payCallback.setThirdPartyPayments(thirdPartyPayments);
            payCallback.setOrderNo(orderNo);
            payCallback.setSourceOrderNo(sourceOrderNo);
            // The first pending ticket's time wins over orderDatetime whenever any pending tickets
            // exist.
            if (CollectionUtil.isNotEmpty(checkoutState.pendingTickets)) {
                payCallback.setDatetime(checkoutState.pendingTickets.get(0).getDatetime());
            } else {
                payCallback.setDatetime(orderDatetime);
            }
            // With && binding tighter than ||, a single prepaid or shopping card payment
            // qualifies, and so does a list whose first payment is customer balance, whatever its
            // length. In both cases the first payment's amount becomes the single pay amount.
            if (CollectionUtil.isNotEmpty(payments) && (payments.size() == 1
                    && (PayMethodCodes.isPrepaidCard(payments.get(0).getPayMethodCode()) || PayMethodCodes.isShoppingCard(payments.get(0).getPayMethodCode()))
                    || PayMethodCodes.isCustomerBalance(payments.get(0).getPayMethodCode()))) {
                payCallback.setSinglePayAmount(payments.get(0).getAmount());
            }
            SdkCustomer sellingCustomer = checkoutState2.customer;
            if (sellingCustomer != null) {
                SdkCustomer customer;
                try {
                    customer = (SdkCustomer) sellingCustomer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    customer = null;
                }
                if (customer != null) {
                    // Both gratuity fields must be non-null here. The customer is a clone, and
                    // when cloning fails no customer is set on the order.
                    BigDecimal gratuity = checkoutState2.gratuity.add(BigDecimal.ZERO);
                    BigDecimal extraGratuity = checkoutState2.extraGratuity.add(BigDecimal.ZERO);
                    payCallback.setCustomer(customer, BigDecimal.ZERO, gratuity, BigDecimal.ZERO, extraGratuity);
                }
            }
            payCallback.setRestaurantTables(restaurantTables);
            payCallback.setGuiders(guiders);
            payCallback.setDeliveryType(ticketDeliveryType);
            boolean printTicketChecked = printTicket;
            // The print choice is persisted only when it differs from the current setting, so it
            // carries over to later checkouts.
            if (AppConfig.printTicket != printTicketChecked) {
                AppSettings2.savePrintTicket(printTicketChecked);
                AppConfig.printTicket = printTicketChecked;
            }
            payCallback.setPrintTicket(printTicketChecked);
            payCallback.setPrintKitchenTicket(printKitchenTicket);
            payCallback.setOrderSource(checkoutState.orderSource);
            payCallback.setOrderChannel(checkoutState.orderChannel);
            payCallback.setOrderType(checkoutState.orderType);
            String remark;
            // The two remarks are joined with two spaces. Example: "A" and "B" give "A  B". With
            // no order remark, the selling remark is used alone and may be null.
            if (!TextUtils.isEmpty(orderRemark)) {
                remark = new StringBuilder().append(orderRemark).append(AppState.sellingManager.state.remark == null ? "" : "  " + AppState.sellingManager.state.remark).toString();
            } else {
                remark = AppState.sellingManager.state.remark;
            }
            OuterCustomer outerCustomer = checkoutState2.outerCustomer;
            if (outerCustomer != null) {
                int displayMode = AppConfig.outerCustomerDisplayMode;
                String mobile;
                // Mode 1 shows the mobile and mode 2 the code. The bracketed value is appended
                // even when remark is null, which starts a new remark.
                if (displayMode == 1) {
                    mobile = outerCustomer.getMobile();
                } else if (displayMode == 2) {
                    mobile = outerCustomer.getCode();
                } else {
                    mobile = null;
                }
                if (remark != null) {
                    remark = remark + "[" + mobile + "]";
                } else {
                    remark = "[" + mobile + "]";
                }
            }
            String ticketRemark = RemarkBuilder.build(remark, payItems);
            // The electronic invoice counts when both its number and code are present. The tax
            // invoice counts when it has a number and is issued. A non-empty electronic number is
            // preferred when picking which one to print.
            if (!TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceNo()) && !TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceCode())
                    || !TextUtils.isEmpty(TaxInvoiceHelper.getInvoiceNo()) && TaxInvoiceHelper.isIssued()) {
                String invoiceNo;
                if (!TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceNo())) {
                    invoiceNo = ElectronicInvoiceHelper.getInvoiceNo();
                } else {
                    invoiceNo = TaxInvoiceHelper.getInvoiceNo();
                }
                if (TextUtils.isEmpty(ticketRemark)) {
                    ticketRemark = getString(R.string.invoice_no, invoiceNo);
                } else {
                    ticketRemark = ticketRemark + "," + getString(R.string.invoice_no, invoiceNo);
                }
            }
            // The extra invoice text is joined with a comma after any invoice number, or is used
            // alone when the remark is still empty.
            if (!TextUtils.isEmpty(invoiceNoExtra)) {
                if (TextUtils.isEmpty(ticketRemark)) {
                    ticketRemark = invoiceNoExtra;
                } else {
                    ticketRemark = ticketRemark + "," + invoiceNoExtra;
                }
            }
            payCallback.setRemark(ticketRemark);
            payCallback.setSellingNo(checkoutState.sellingNo);
            DiscountResult discountResult = checkoutState2.discountResult;
            if (discountResult != null) {
                payCallback.setTaxFee(discountResult.getTaxFee());
                payCallback.setServiceFee(checkoutState2.discountResult.getServiceFee());
                // While roundingPending is set, rounding is held back here. It is applied through
                // applyRounding just before waiting for payment, and the flag is cleared at that
                // point.
                if (!roundingPending) {
                    payCallback.setRounding(checkoutState2.discountResult.getRounding());
                }
            }
            payCallback.setCustomerDiscount(customerDiscount);
            payCallback.setSurchargeAmount(surchargeAmount);
            payCallback.setExtraCode(CheckoutExtras.getExtraCode());
            payCallback.setTipAmount(tipAmount);
            payCallback.setPayResultCode(payResultCode);
            payCallback.setAutoPay(autoPay);
            payCallback.setPrepaidCardCosts(prepaidCards);
            payCallback.setChangeDeduction(changeDeduction);
            payCallback.setRemainAmount(remainAmount);
            payCallback.setBonusAmount(bonusAmount);
            if (!TextUtils.isEmpty(localOrderNo)) {
                payCallback.setLocalOrderNo(localOrderNo);
            }
            payCallback.setExternalOrderNo(externalOrderNo);
            payCallback.setShoppingCardCosts(cardCosts);
            payCallback.setExtraInfo(CheckoutExtras.getExtraInfo());
            DeliveryInfoFiller.fill(this, payCallback);
            TableInfoFiller.fill(this, payCallback);
            CartVersionChecker.check(this);
            payCallback.setTicketExtPrintInfo(ticketExtPrintInfo);
            if (AppState.invoiceEnabled) {
                TaxInvoiceHelper.applyTo(this, payCallback);
                ElectronicInvoiceHelper.applyTo(this, payCallback);
            }
            if (receiveTheDeposit) {
                payCallback.setDepositAmount(checkoutState2.depositAmount);
            }
            // This runs after the receiveTheDeposit branch, so in deposit mode the computed
            // deposit replaces checkoutState2.depositAmount.
            if (checkoutState.depositMode) {
                BigDecimal depositAmount = DepositCalculator.calculate(AppState.sellingManager.state.customer, products);
                payCallback.setDepositAmount(depositAmount);
            }
            // 1 marks the order as earning no reward points; when unchecked nothing is set.
            if (notNeedRewardPointCb.isChecked()) {
                payCallback.setNoRewardPoint(1);
            }
            payCallback.setOperator(OperatorHolder.current);
            payCallback.setDevice(DeviceHolder.current);
            CustomerAttachedInfo.SubsidyAmountStatitis statistics = subsidyStatistics;
            if (statistics != null) {
                // Only the first statistics entry is read, so the list must hold at least one. The
                // subsidy amount comes from this fragment, not from the entry.
                CustomerAttachedInfo.SubsidyAmountStatitis.SubsidyAmountStatistics firstStatistics = statistics.subsidyAmountStatitis.get(0);
                SubsidyAmount amount = new SubsidyAmount();
                amount.setTicketUid(AppState.sellingManager.ticketUid);
                amount.setSubsidyRuleUid(firstStatistics.subsidyRuleUid);
                amount.setSubsidyRuleType(firstStatistics.subsidyRuleType);
                amount.setSubsidyRuleUserId(firstStatistics.subsidyRuleUserId);
                amount.setSubsidyAmount(subsidyAmount);
                amount.setSubsidyDateTime(subsidyStatistics.subsidyDateTime);
                List<SubsidyAmount> subsidyAmounts = new ArrayList<>(1);
                subsidyAmounts.add(amount);
                payCallback.setSubsidyAmounts(subsidyAmounts);
            }
            payCallback.setMultiCodeInfo(multiCodeInfo);
            if (!TextUtils.isEmpty(orderNo)) {
                ProductOrderPackageTable table = ProductOrderPackageTable.instance;
                payCallback.setOrderPackage(table.queryByOrderNo(orderNo));
                payCallback.setOrderPackages(table.query("orderNo=?", new String[]{orderNo}));
            }
            payCallback.setCustomerName(customerName);
            payCallback.setTradeInfo(checkoutState2.tradeInfo);
            if (CollectionUtil.isNotEmpty(checkoutState2.pendingOrders)) {
                List<Long> pendingOrderUids = new ArrayList<>();
                for (PendingOrder order : checkoutState2.pendingOrders) {
                    pendingOrderUids.add(Long.valueOf(order.getUid()));
                }
                payCallback.setPendingOrderUids(pendingOrderUids);
            }
            payCallback.setOnline(!isLocalMode);
            payCallback.setStoreId(StoreContext.getStoreId());
            payCallback.setStoreName(StoreContext.getStoreName());
            payCallback.setStoreAddress(StoreContext.getStoreAddress());
        }
        // An empty orderSn leaves any previous value on the order.
        if (!TextUtils.isEmpty(orderSn)) {
            payCallback.setOrderSn(orderSn);
        }
        // The online path only saves the order through saveCallback. It takes no lock and does not
        // mark EPCs as sold.
        if (isOnlinePay) {
            payCallback.setPayments(payments);
            payCallback.saveOnline(saveCallback);
        } else {
            payCallback.setPayments(payments);
            payCallback.prepare();
            // The lock is taken before the payment is dispatched, so the checkout cannot be
            // changed while paying.
            if (PayPolicy.needLock(payCallback.isCustomerPay(), facePay)) {
                lockCheckout();
            }
            String terminalCode = ManagerApp.terminalCode;
            if (!PayInterceptor.intercept(this)) {
                if (AppConfig.company.equals("Wanyouhaima") && AppConfig.externalPayConfig != null) {
                    ExternalPayHelper.pay(this, payCallback, products, payableAmount, payments, ExternalPayConfig.getMerchantId(), ExternalPayConfig.getTerminalId());
                    if (roundingPending) {
                        roundingPending = false;
                        applyRounding(payCallback);
                    }
                    ManagerHangReceipt.reset();
                    // When not direct, the wait-pay loading event is kept with callback code 1
                    // instead of being posted now.
                    if (isDirect) {
                        onWaitPay();
                    } else {
                        (pendingLoadingEvent = new LoadingEvent()).setTag(tag + "waitPay");
                        pendingLoadingEvent.setCallBackCode(1);
                    }
                } else if (!payCallback.isCustomerPay() && !facePay) {
                    if (QuickPayHelper.isEnabled()) {
                        QuickPayHelper.start(this, payCallback.getPayAmount(), tag);
                    } else {
                        if (roundingPending) {
                            roundingPending = false;
                            applyRounding(payCallback);
                        }
                        ManagerHangReceipt.reset();
                        if (isDirect) {
                            onWaitPay();
                        } else {
                            (pendingLoadingEvent = new LoadingEvent()).setTag(tag + "waitPay");
                            pendingLoadingEvent.setCallBackCode(1);
                        }
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PayFragment.this.loadingDialog = LoadingDialog.newInstance(PayFragment.this.tag + "waitPay",
                                    PayFragment.this.getString(R.string.paying));
                            PayFragment.this.loadingDialog.show(PayFragment.this);
                            PaymentCallback resultCallback = new PaymentCallback() {
                                @Override
                                public void error(String errorMsg) {
                                    // Clearing payCallback on failure makes the next offline
                                    // submission rebuild the whole order instead of reusing this
                                    // one.
                                    PayFragment.this.payCallback = null;
                                    PayFragment.this.onPayFailed();
                                }

                                @Override
                                public void success() {
                                    // The checkout is locked again on success even if
                                    // PayPolicy.needLock did not lock it earlier.
                                    PayFragment.this.lockCheckout();
                                    PayFragment.this.onPaySucceeded();
                                }
                            };
                            if (PayFragment.this.payCallback.isCustomerPay()) {
                                PayFragment.this.payCallback.payByCustomer(resultCallback);
                            } else {
                                // After starting face pay, a type 16 client display event is
                                // posted with the card number. The second field is set only when
                                // faceMethod is non-null.
                                PayFragment.this.payCallback.payByFace(resultCallback, 1, "abcpFacePay");
                                ClientDisplayEvent event = new ClientDisplayEvent();
                                event.setType(16);
                                event.setReverse1(PayFragment.this.cardNo);
                                if (PayFragment.this.faceMethod != null) {
                                    event.setReverse2("AlipayFace");
                                }
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }
            }
            // This clearing and the EPC marking below run for every offline submission:
            // intercepted ones, and ones whose customer or face pay result is still pending on the
            // handler.
            payCode = null;
            if (AppState.epcService != null) {
                CheckoutOrder order = payCallback;
                if (order != null && CollectionUtil.isNotEmpty(order.getEpcList())) {
                    EpcRecorder.Companion.getInstance().markSold(payCallback.getEpcList());
                }
            }
        }
    }

    /**
     * Returns null while createTimeMillis is non-zero, so callers must handle a null fragment.
     */
    public static PayFragment newInstance(boolean receiveTheDeposit) {
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }

        PayFragment newFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * changePriceRemarks is assigned inside the loop, so it stays unchanged when the product list
     * is null or empty.
     */
    private void applyChangePriceRemarks(String changePriceRemark) {
        List<Product> sellingProducts = checkoutState2.products;
        if (sellingProducts != null) {
            for (Product p : sellingProducts) {
                changePriceRemarks = changePriceRemark;
                p.setChangePriceRemarks(changePriceRemark);
            }
        }
    }

    /**
     * An offline retry with an order already built skips the order-limit query and passes an empty
     * orderSn, so no orderSn is set. Every other case waits for the query's callback before
     * continuing.
     */
    private void startPayment(boolean isOnlinePay, List<SdkTicketPayment> payments, DataSyncCallback saveCallback) {
        if (!isOnlinePay && payCallback != null) {
            submitPayment(isOnlinePay, payments, "", saveCallback);
        } else {
            HangOrderHelper.queryOrderLimitBySn(numberTv.getText().toString(), cardNo, orderNo, CollectionUtil.isNotEmpty(restaurantTables),
                    orderSn -> onOrderLimitChecked(isOnlinePay, payments, saveCallback, orderSn));
        }
    }

    /**
     * Only the most recent deferred event is kept; an earlier one not yet posted is replaced.
     */
    private void postLoadingEvent(LoadingEvent loadingEvent) {
        if (isDirect) {
            BusProvider.getInstance().post(loadingEvent);
        } else {
            pendingLoadingEvent = loadingEvent;
        }
    }

    /**
     * paying is reset last, after the view refresh, so a new payment can begin.
     */
    private void onPayError(String message) {
        hideLoading();
        AppLogger.getInstance().log(message);
        refreshPayView();
        paying = false;
    }

    /**
     * Loading is hidden on both outcomes, and online pay starts only after the order is saved.
     */
    private void saveOrderThenPay() {
        AppLogger.getInstance().log(tag, "saveOrderBeforeOnlinePay");
        checkPaymentMethod(new DataSyncCallback() {
            @Override
            public void error(String errorMsg) {
                PayFragment.this.hideLoading();
                PayFragment.this.showToast(errorMsg);
                AppLogger.getInstance().log(PayFragment.this.tag, "saveOrderBeforeOnlinePay error: " + errorMsg);
            }

            @Override
            public void success() {
                PayFragment.this.hideLoading();
                PayFragment.this.startOnlinePayAfterSaveOrder(AppConfig.directScanPay);
            }
        });
    }
}
