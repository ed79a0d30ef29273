package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.HangWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.traveler.PopTravelerToCustomerFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DropDownPopupWindow;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import display.DisplayHelper;

import logger.AppLogger;

import checkout2.PaymentItem;

import pendingorder.PendingOrderStore;

import prefs.AppPreferences;

import resource.ResourceHelper;

import route.PageRouter;

import app.belrero.SalesDataService;
import sales.ScanPayResult;

import app.checkout.CheckoutOrder;
import selling.CouponHelper;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Payment screen fragment. The static createTimeMillis is shared by all instances, and while it is
 * non-zero both factory methods refuse to build a new one.
 */
public class PayFragment extends BaseFragment {

    /**
     * Zero means no pay window is open. Any other value makes newInstance and newTakeoutInstance
     * return null.
     */
    private static long createTimeMillis;
    BigDecimal totalAmount;
    public BigDecimal discountAmount;
    boolean isSplitPayment;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    BigDecimal couponAmount;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    protected long appointmentUid;
    private boolean couponsShown;
    protected List<SdkGuider> guiders;
    private boolean finished;
    private PopPointExMoneyFragment.OnExchangeListener pointExMoneyListener;
    protected List<PrepaidCardCost> prepaidCards;

    @BindView(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;

    @BindView(R.id.coupon_tv)
    TextView couponEt;

    @BindView(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;

    @BindView(R.id.delivery_ll)
    LinearLayout deliveryLl;

    @BindView(R.id.delivery_send_tv)
    TextView deliverySendTv;

    @BindView(R.id.delivery_take_tv)
    TextView deliveryTakeTv;

    @BindView(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;

    protected String localOrderNo;
    private BigDecimal discountRate;
    protected String externalOrderNo;

    @BindView(R.id.more_operation_tv)
    TextView moreOperationTv;

    ArrayList<ShoppingCardCost> shoppingCardCosts;

    @BindView(R.id.real_take_et)
    public TextView realTakeEt;

    CheckoutKeyboardFragment keyboardFragment;

    @BindView(R.id.total_amount_v)
    TextView totalAmountV;

    SellingManager checkoutState;
    SellingData checkoutState2;
    protected SdkCustomer customer;
    protected PalmLifeCustomer palmCustomer;
    BigDecimal cashAmount;
    BigDecimal extraDiscount;
    BigDecimal discount;
    public ArrayList<PaymentItem> payItems;
    BigDecimal defaultLimit;
    List<SdkCustomerPayMethod> payMethods;
    private List<SdkRestaurantTable> restaurantTables;
    protected SdkTicketDeliveryType deliveryType;
    private float scaleRatio;
    private BigDecimal couponAmount2;
    private BigDecimal amountDue2;
    protected boolean checkoutDone;
    protected boolean couponsDone;
    boolean couponsLoaded;
    protected boolean allowCredit;
    SdkCustomerPayMethod selectedPayMethod;
    protected boolean checkoutStarted;
    protected final List<CardPayFragment.CardPayItem> cardPayItems;
    private BigDecimal remainAmount;
    private long cardQueryCustomerUid;
    final String clientTag;
    protected BigDecimal tipAmount;
    private boolean stateSaved;
    private boolean customerChanged;
    private boolean printReceipt;
    private boolean printInvoiceBarcode;
    private MutiCodeToCustomer multiCodeInfo;
    private boolean travelerPopupShowing;
    private boolean paying;
    protected boolean autoPayMode;
    private Integer lastSelectedIndex;

    private void updateTotalAmountLabel() {
        // Once checkout has started the label is left as it is.
        if (!checkoutStarted) {
            // Shows the tip only when it is strictly positive. tipAmount must not be null, because
            // compareTo would throw.
            if (BigDecimal.ZERO.compareTo(tipAmount) < 0) {
                String string = getString(R.string.amount_and_tip,
                        CurrencyConfig.symbol + NumberUtil2.format(tipAmount));
                SpannableString text = new SpannableString(string);
                // grey label part, highlighted amount part
                text.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.gray02)),
                        0, 9, 33);
                text.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.privilege_card_active_color)),
                        9, string.length(), 33);
                totalAmountV.setText(text);
            } else {
                totalAmountV.setText(getString(R.string.takeout_order_receivable_amount));
            }
        }
    }

    private BigDecimal getPayingAmount() {
        BigDecimal payingAmount;
        // The coupon amount is used only while coupons are shown and it is set. Otherwise the net
        // amount is used.
        if (couponsShown && couponAmount != null) {
            payingAmount = couponAmount;
        } else {
            payingAmount = checkoutState.getNetAmount();
        }

        return payingAmount;
    }

    private void loadShoppingCards() {
        // An inactive fragment returns without touching cardQueryCustomerUid or the pay method
        // selection.
        if (!isActive()) {
            return;
        }

        // Records which customer the card query was sent for. It is 0 whenever no query is made.
        if (AppConfig.shoppingCardEnabled && checkoutState2 != null && checkoutState2.sdkCustomer != null) {
            cardQueryCustomerUid = checkoutState2.sdkCustomer.getUid();
            PayFragment currentPayFragment = PayFragment.this;
            SalesDataService.queryShoppingCards(checkoutState2.sdkCustomer,
                    shoppingCardCosts -> currentPayFragment.updatePrepaidCardCount(shoppingCardCosts));
        } else {
            cardQueryCustomerUid = 0;
            // With no shopping-card query, the first pay method is selected straight away.
            updatePayMethodSelection(0);
        }
    }

    private void initDeliveryViews() {
        // In simple mode with simplePay, the delivery row is hidden whatever the delivery settings
        // are.
        if (FeatureSwitch.isSimpleMode() && AppState.sellingManager.simplePay) {
            deliveryLl.setVisibility(View.GONE);
        } else {
            deliveryLl.setVisibility(AppConfig.deliveryTypeEnabled && !allowCredit ? View.VISIBLE : View.GONE);
        }

        this.refreshDeliveryTypeface();
        deliveryCurrentTv.setVisibility(AppConfig.deliveryCurrentEnabled ? View.VISIBLE : View.GONE);
        deliveryTakeTv.setVisibility(AppConfig.deliveryTakeEnabled ? View.VISIBLE : View.GONE);
        deliverySendTv.setVisibility(AppConfig.deliverySendEnabled ? View.VISIBLE : View.GONE);
        // Preselects the first enabled type in the order current, take, send. performClick runs
        // that view's click listener.
        if (AppConfig.deliveryTypeEnabled) {
            if (AppConfig.deliveryCurrentEnabled) {
                deliveryCurrentTv.performClick();
            } else if (AppConfig.deliveryTakeEnabled) {
                deliveryTakeTv.performClick();
            } else if (AppConfig.deliverySendEnabled) {
                deliverySendTv.performClick();
            }
        }
    }

    private boolean isPayHiddenOrExempt() {
        SellingManager payContext = this.getPayContext();
        // A null pay context counts as neither hidden nor exempt.
        return payContext != null && (payContext.hidden || payContext.exempt);
    }

    private BigDecimal getRealTakeAmount() {
        BigDecimal payingAmount;
        // Uses the typed real-take amount when that input is active, and otherwise the prepay
        // amount.
        if (isRealTakeInput()) {
            payingAmount = NumberUtil2.parse(realTakeEt.getText().toString());
        } else {
            payingAmount = getPrepayAmount();
        }

        return payingAmount;
    }

    private void removeZeroPayments(List<SdkTicketPayment> payments) {
        // Walks backwards so that removing index i does not shift the next item under the loop and
        // skip it.
        for (int i = payments.size() - 1; i >= 0; i--) {
            SdkTicketPayment payment = payments.get(i);
            // Null entries and table-linked-only payments are always kept, even at zero.
            if (payment != null && !payment.isTableLinkedOnlyPayPayment() && isZeroPayment(payment)) {
                payments.remove(i);
            }
        }
    }

    /**
     * All coupon state is cleared before the type-3 sale event is posted and commitPay runs, so
     * both see no coupon.
     */
    private void resetCoupons() {
        AppLogger.getInstance().info("PayFragment \u91cd\u7f6e\u4f18\u60e0\u5238\uff1a" + ClickGuard.getDateTimeStr());

        couponsLoaded = false;
        couponsDone = false;
        RechargeHelper.setCouponsApplied(false);

        // Coupons are loaded again after the reset.
        autoPayMode = true;
        couponEt.setText("");
        this.promotionCoupons = new ArrayList<>();
        checkoutState2.promotionCoupon = null;
        checkoutState2.couponAmount = BigDecimal.ZERO;
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(3);
        BusProvider.getInstance().i(saleEvent);

        commitPay();
    }

    private void showCouponAmountOperate() {
        // With no promotion coupons, both coupon rows are left unchanged.
        if (CollectionUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            refreshCouponAmount();
        }
    }

    private boolean isAppointmentTableArrived() {
        // This is false when appointments are off or there is no selling data.
        if (!FeatureSwitch.isAppointmentEnabled() || this.checkoutState2 == null) {
            return false;
        }
        Appointment appointment = this.checkoutState2.appointment;
        if (appointment == null) {
            return false;
        }
        Integer tableState = appointment.getTableState();
        // A null table state is not arrived. Only state 20 counts.
        return (tableState != null && tableState.intValue() == 20);
    }

    private BigDecimal getCouponPayAmount() {
        BigDecimal couponMoney = BigDecimal.ZERO;
        // Returns zero when there are no pay items.
        if (!CollectionUtil.isNotEmpty(payItems)) {
            return couponMoney;
        }

        // Only non-null items whose pay method is a coupon pay and whose money is set are summed.
        for (PaymentItem item : payItems) {
            if (item != null
                    && item.getPayMethod() != null
                    && item.getPayMethod().isCouponPay()
                    && item.getMoney() != null) {
                couponMoney = couponMoney.add(item.getMoney());
            }
        }

        return couponMoney;
    }

    private boolean isZeroPayment(SdkTicketPayment payment) {
        // Uses compareTo rather than equals so that 0, 0.0 and 0.00 all count as zero whatever
        // their scale.
        return payment != null && payment.getAmount() != null && payment.getAmount().compareTo(BigDecimal.ZERO) == 0;
    }

    private BigDecimal getDiscountedAmount() {
        BigDecimal result;

        // A set entire price overrides the total and the discount completely.
        if (checkoutState2.entirePrice != null) {
            result = checkoutState2.entirePrice;
        } else {
            BigDecimal total = totalAmount == null ? BigDecimal.ZERO : totalAmount.add(BigDecimal.ZERO);
            // The discount is a percentage, and null means 100, which is no discount. For example,
            // total 200 at discount 85 gives 200 × 85 / 100 = 170.00, rounded half up to
            // amountScale.
            BigDecimal discount = checkoutState2.discount == null ? NumberUtil2.HUNDRED : checkoutState2.discount;
            result = total.multiply(discount).divide(NumberUtil2.HUNDRED, AppConfig.amountScale, BigDecimal.ROUND_HALF_UP);
        }

        // A negative result is clamped to zero.
        result = result.max(BigDecimal.ZERO);

        return result;
    }

    private boolean isPayAllowed() {
        SellingManager payContext = getPayContext();
        if (isPayHiddenOrExempt()) {
            return false;
        }
        // Before checkout starts, paying is allowed unless hidden or exempt. After it starts, it
        // is allowed only when saleMode is 13.
        return checkoutStarted ? (payContext != null && payContext.saleMode == 13) : true;
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback. A chosen customer triggers a
     * recalculation. Otherwise the traveler code info is kept and payment starts directly. paying
     * is cleared in both cases.
     */
    private Unit onTravelerConverted(MutiCodeToCustomer multiCodeCustomer, SdkCustomer sdkCustomer) {
        travelerPopupShowing = false;
        if (sdkCustomer != null) {
            this.customer = sdkCustomer;
            AppState.sellingManager.state.sdkCustomer = sdkCustomer;
            refreshCustomer();
            customerChanged = true;
            checkoutState.recalculate();
        } else {
            multiCodeInfo = multiCodeCustomer;
            startPay();
            DisplayHelper.refresh(false, true);
        }
        paying = false;
        return null;
    }

    /**
     * Acts only when there is exactly one pending order that is not Paid. It copies that order's
     * discount, entire price, tip fee and coupons into the selling data.
     */
    private void applyPendingOrderDiscount() {
        SellingData sellingData = this.checkoutState2;
        if (sellingData != null) {
            List<PendingOrder> pendingOrders = sellingData.pendingOrders;
            if (pendingOrders != null) {
                int size = pendingOrders.size();
                boolean needRefresh = true;
                if (size == 1) {
                    List<PendingOrder> orders = this.checkoutState2.pendingOrders;
                    boolean discountApplied = false;
                    PendingOrder order = orders.get(0);
                    if (order.getState() != null && order.getState().equals(PendingOrderState.Paid)) {
                        return;
                    }
                    BigDecimal originalAmount = BigDecimal.ZERO;
                    for (Product product : this.checkoutState2.products) {
                        // Every product must have a non-null original amount, or add throws.
                        originalAmount = originalAmount.add(product.getOriginalAmount());
                    }
                    // A discount other than 100 takes precedence over an entire price.
                    // lastSelectedIndex is 0 for a discount and 1 for an entire price.
                    if (order.getDiscount() != null && !order.getDiscount().equals(NumberUtil2.HUNDRED)) {
                        this.checkoutState2.discount = order.getDiscount();
                        this.checkoutState2.entirePrice = null;
                        discount = order.getDiscount();
                        totalAmount = originalAmount;
                        lastSelectedIndex = 0;
                        discountApplied = true;
                    } else if (order.getEntirePrice() != null) {
                        SellingData data = this.checkoutState2;
                        data.discount = NumberUtil2.HUNDRED;
                        data.entirePrice = order.getEntirePrice();
                        discount = this.checkoutState2.discount;
                        totalAmount = originalAmount;
                        lastSelectedIndex = 1;
                        discountApplied = true;
                    }
                    // A positive tip fee zeroes tipPercent. needRefresh stays true when a tip is
                    // set, and otherwise follows whether a discount was applied.
                    if (order.getTipFee() != null && order.getTipFee().compareTo(BigDecimal.ZERO) > 0) {
                        this.checkoutState2.tipFee = order.getTipFee();
                        this.checkoutState2.tipPercent = BigDecimal.ZERO;
                    } else {
                        needRefresh = discountApplied;
                    }
                    // With coupon costs, commitPay is left to the query callback, which receives
                    // the refresh flag. Without them, commit happens here only if something
                    // changed.
                    List couponCosts = new PendingOrderStore().getCouponCosts(order);
                    if (!couponCosts.isEmpty()) {
                        List couponCodes = new ArrayList<>();
                        for (PendingOrderCouponCost cost : (List<PendingOrderCouponCost>) couponCosts) {
                            couponCodes.add(JsonUtil.getInstance().fromJson(cost.getPromotionCouponStr(), SdkPromotionCoupon.class)
                                    .getPromotionCouponCode());
                        }
                        showLoading();
                        PayFragment fragment = this;
                        boolean refresh = needRefresh;
                        CouponHelper.queryCoupons(couponCodes, result -> fragment.onPendingCouponsLoaded(couponCosts, refresh, result));
                    } else if (needRefresh) {
                        commitPay();
                    }
                }
            }
        }
    }

    private void showCustomerSettingWarning() {
        HangWarningDialogFragment dialog = HangWarningDialogFragment.newInstance(R.string.customer_setting_desc);
        dialog.setNeutralText(getString(R.string.no_longer_prompt));
        dialog.setNegativeText(getString(R.string.use_other_pay));
        dialog.setPositiveText(getString(R.string.set_now));
        dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {
                // Each exit except "set now" falls back to the second pay method, which needs at
                // least two methods to exist.
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.selectPayMethod(1);
                }
            }

            @Override
            public void onNeutral() {
                // Turns off the customer-setting prompt before falling back.
                AppPreferences.setShowCustomerSetting(false);
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.selectPayMethod(1);
                }
            }

            @Override
            public void onConfirm(Intent intent) {
                PageRouter.openCustomerSetting((BaseActivity) PayFragment.this.getActivity());
            }
        });
        dialog.setOnCloseListener(new HangWarningDialogFragment.OnCloseListener() {
            @Override
            public void onClose() {
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.selectPayMethod(1);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * A null result is reported as a failure. A traveler prompts conversion only when
     * travelerToCustomerEnabled is set. Any other result looks the customer up by uid as a string.
     */
    private Unit onMultiCodeCustomerQueried(MutiCodeToCustomer multiCodeCustomer, String message) {
        if (multiCodeCustomer == null) {
            onCustomerQueryFailed("\u6563\u5ba2\u7684\u652f\u4ed8\u7801 \u67e5\u8be2\u4f1a\u5458\u4fe1\u606f\u4e3a\u7a7a");
        } else {
            AppLogger.getInstance().debug("\u6563\u5ba2\u7684\u652f\u4ed8\u7801 \u67e5\u8be2\u4f1a\u5458\u4fe1\u606f\uff1a"
                    + JsonUtil.getInstance().toJson(multiCodeCustomer));
            if (AppConfig.travelerToCustomerEnabled && multiCodeCustomer.isTravel()) {
                hideLoading();
                // This flag stays set until onTravelerConverted runs.
                travelerPopupShowing = true;
                PayFragment fragment = this;
                PopTravelerToCustomerFragment travelerFragment = PopTravelerToCustomerFragment.Companion.newInstance(multiCodeCustomer,
                        sdkCustomer -> fragment.onTravelerConverted(multiCodeCustomer, sdkCustomer));
                ((BaseActivity) getActivity()).showFragment(travelerFragment);
            } else {
                queryCustomerByUid("" + multiCodeCustomer.getUid());
            }
        }
        return null;
    }

    private void showMoreOperationPopup() {
        DropDownPopupWindow popupWindow = new DropDownPopupWindow();
        View view = getLayoutInflater().inflate(R.layout.layout_more_operation, null);
        CompoundButton printReceiptCb = (CheckBox) view.findViewById(R.id.print_receipt_cb);
        TextView printReceiptTv = (TextView) view.findViewById(R.id.print_receipt_tv);
        CheckBox printInvoiceBarcodeCb = (CheckBox) view.findViewById(R.id.print_invoice_barcode_cb);
        printReceiptCb.setChecked(printReceipt);
        PayFragment fragment = this;
        // The invoice-barcode box is passed in so the receipt handler can reach it.
        printReceiptCb.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onPrintReceiptChecked(printInvoiceBarcodeCb, buttonView, isChecked));
        printInvoiceBarcodeCb.setChecked(printInvoiceBarcode);
        printInvoiceBarcodeCb.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onPrintInvoiceBarcodeChecked(buttonView, isChecked));
        if (FeatureSwitch.isCashierReceiptMode() && !AppConfig.receiptAsInvoice) {
            printReceiptTv.setText(getString(R.string.print_cashier_receipt));
        }
        int popupWidth = ResourceHelper.dpToPx(260);
        popupWindow.setContentView(view);
        popupWindow.setWidth(popupWidth);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        popupWindow.setHeight(-2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        // The transparent background and outside-touchable setting let a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        // right-align the popup with the "more" button
        int xOffset = moreOperationTv.getWidth() - popupWidth;
        popupWindow.showAsDropDown(moreOperationTv, xOffset, 0);
    }

    /**
     * Callers must handle a null return.
     */
    public static PayFragment newInstance() {
        // an open pay window blocks creating another one
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }
        return new PayFragment();
    }

    private void continueSelectedPay() {
        // Code -502 opens shopping card pay and every other code starts the normal pay.
        // selectedPayMethod must be set, and paying is cleared after the dispatch.
        if (selectedPayMethod.getCode().intValue() == -502) {
            ShoppingCardPayHelper.showShoppingCardPay(this);
        } else {
            startPay();
        }
        paying = false;
    }

    /**
     * checkoutDone is set and the pay views are disabled first so the same order cannot be paid
     * twice. Every pay item must have non-null money.
     */
    private void onScanPaySaved(ScanPayResult callback) {
        AppLogger.getInstance().info(logTag, " \u4e3b\u626b\u5b8c\u6210\u4fdd\u5b58\u5355\u636e\uff01\uff01");
        checkoutDone = true;

        disablePayViews();

        String text = callback.result;
        BigDecimal saleAmount = BigDecimal.ZERO;
        for (PaymentItem item : payItems) {
            saleAmount = saleAmount.add(item.getMoney());
        }

        // The customer display shows the sum of the pay items minus discountAmount as the amount
        // due. For example, 50 paid with 5 discount shows 45.
        updateCustomerDisplay(saleAmount.subtract(discountAmount), saleAmount, discountAmount, "s4");

        List<SdkTicketPayment> salePayments = collectPayments(null);

        if (checkoutStarted) {
            PrepayEvent prepayEvent = new PrepayEvent();
            prepayEvent.setType(0);
            prepayEvent.setTicketUid(AppState.sellingManager.ticketUid);
            prepayEvent.setAppointmentUid(appointmentUid);
            prepayEvent.setSdkTicketPayments(salePayments);
            SdkCustomer sdkCustomer = checkoutState2.sdkCustomer;
            prepayEvent.setCustomerUid(sdkCustomer == null ? 0L : sdkCustomer.getUid());
            prepayEvent.setTicketUsedCoupons(new CheckoutOrder().buildUsedCoupons());
            prepayEvent.setProducts(new ArrayList<>());
            // The products go into a new list, so later adds or removes on the selling list do not
            // change the event's list.
            prepayEvent.getProducts().addAll(AppState.sellingManager.state.products);
            prepayEvent.setExternalOrderNo(externalOrderNo);
            prepayEvent.setLocalOrderNo(localOrderNo);
            prepayEvent.setPrepaidCardCosts(prepaidCards);
            onPrepayEvent(prepayEvent);
            // After the prepay event is handed over, the screen is closed.
            getActivity().onBackPressed();
        } else {
            // The save is deferred to the handler and rechecks isActive when it runs, because the
            // fragment may be destroyed by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!PayFragment.this.isActive()) {
                        AppLogger.getInstance().info("saveFinishTicket\uff0c\u6536\u94f6\u754c\u9762\u88ab\u9500\u6bc1");
                        return;
                    }

                    RechargeHelper.saveFinishTicket(PayFragment.this);
                }
            });
        }
    }

    /**
     * Same single-window guard as newInstance. The takeout fields travel as fragment arguments,
     * with the delivery type, shipping fee and in-store time stored as serializables.
     */
    public static PayFragment newTakeoutInstance(String webOrderNo, String sourceRemark, SdkTicketDeliveryType webDeliveryType,
            String webReservationTime, BigDecimal shippingFee, String webInStoreTime, String daySeq) {
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTakeout", true);
        bundle.putString("webOrderNo", webOrderNo);
        bundle.putString("sourceRemark", sourceRemark);
        bundle.putSerializable("webDeliveryType", webDeliveryType);
        bundle.putString("webReservationTime", webReservationTime);
        bundle.putSerializable("shippingFee", shippingFee);
        bundle.putSerializable("webInStoreTime", webInStoreTime);
        bundle.putString("daySeq", daySeq);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The unchecked list replaces guiders and the view is refreshed.
     */
    private void onGuidersLoaded(List list) {
        guiders = list;
        refreshGuiders();
    }
}
