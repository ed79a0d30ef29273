package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.sync.entity.SyncPosShowCustomCodeRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.LoadingPopupWindow;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import app.settings.OperateLogUtil;

import checkout2.PaymentItem;

import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import db.CustomCodeRuleDao;
import app.db.PromotionCouponTable;
import logging.AppLog;
import resource.ResourceHelper;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import display.CustomerDisplay;
import promotion.PromotionPassUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PayFragment extends BaseFragment {

    private boolean pendingPayDataRefresh;
    private boolean cardPayPending;

    @BindView(R.id.debt_repayment_ll)
    LinearLayout debtRepaymentLl;
    @BindView(R.id.guider_tv)
    TextView guiderTv;
    @BindView(R.id.number_tv)
    TextView numberTv;
    @BindView(R.id.general_coupon_ll)
    LinearLayout generalCouponLl;
    @BindView(R.id.discount_ll)
    LinearLayout discountLl;
    @BindView(R.id.discount_dv)
    View discountDv;
    @BindView(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @BindView(R.id.coupon_tv)
    TextView couponEt;
    @BindView(R.id.coupon_btn)
    Button couponBtn;
    @BindView(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;
    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @BindView(R.id.use_coupon_tv)
    TextView useCouponTv;
    @BindView(R.id.recommended_recharge_ll)
    LinearLayout recommendedRechargeLl;
    @BindView(R.id.pay_ll)
    LinearLayout payLl;

    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;

    public ArrayList<PaymentItem> payItems;

    private PayCallback listener;
    private boolean finished;
    List<SdkCustomerPayMethod> payMethods;
    PayMethodAdapter payMethodAdapter;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    SellingData checkoutState2;
    SellingManager checkoutState;
    private List<Product> products;
    public int payMode;
    BigDecimal totalAmount2;
    protected List<SdkGuider> guiders;
    protected SdkTicketDeliveryType deliveryType;
    protected long customerId;
    private boolean couponsShown;
    private float discountRate;
    private BigDecimal couponAmount2;
    private BigDecimal amountDue;
    protected boolean autoPayMode;
    protected boolean checkoutStarted;
    AtomicInteger requestCounter;
    protected CheckoutOrder payCallback;
    private long lastActionTime;
    protected boolean amountEdited;
    protected boolean allowCredit;
    boolean autoSelectPay;

    private static long createTimeMillis;
    private BigDecimal customerDiscount;
    protected BigDecimal changeAmount;
    private boolean balanceWiped;
    private BigDecimal originalAmount;
    private boolean amountLocked;

    private BigDecimal exchangeAmountA;
    private BigDecimal exchangeAmountB;
    private SdkTicketPayment exchangePayment;

    private int orderType;

    LoadingPopupWindow loadingPopup;

    private Integer lastSelectedIndex;

    /**
     * Moves the debt repayment row up so it sits just before the first discount-related view in
     * the shared parent. The anchor is discountDv, falling back to discountLl, then
     * discountCouponLl. Nothing happens if the two rows have different parents, no anchor is
     * found, or debt is already above it. Example: anchor at 2 and debt at 5 means debt is removed
     * and re-added at 2, and the anchor shifts to 3. Removing first is harmless because debt comes
     * after the anchor, so the anchor index does not move.
     */
    private void reorderDebtRepaymentView() {
        ViewParent debtParent = debtRepaymentLl.getParent();
        ViewParent couponParent = discountCouponLl.getParent();
        if (!(debtParent instanceof LinearLayout)) return;
        if (debtParent != couponParent) return;

        LinearLayout parent = (LinearLayout) debtParent;
        int discountIndex = parent.indexOfChild(discountDv);
        if (discountIndex < 0) {
            discountIndex = parent.indexOfChild(discountLl);
        }
        if (discountIndex < 0) {
            discountIndex = parent.indexOfChild(discountCouponLl);
        }
        int debtIndex = parent.indexOfChild(debtRepaymentLl);
        if (discountIndex >= 0 && debtIndex > discountIndex) {
            parent.removeView(debtRepaymentLl);
            parent.addView(debtRepaymentLl, discountIndex);
        }
    }


    /**
     * Builds products from the current selling data and may append an exchange payment to the
     * caller's list. For an exchange receipt, the note gets a prefix and the product list depends
     * on which side is empty. If both sides have items, a payment for the smaller of the two
     * exchange amounts is added.
     */
    private void fillProducts(List<SdkTicketPayment> payments) {
        List<Product> sourceProducts = checkoutState2.productList;

        if (cardPayPending) {
            if (AppState.sellingManager.state.note == null) {
                AppState.sellingManager.state.note = getString(R.string.exchange_receipt);
            } else {
                AppState.sellingManager.state.note = getString(R.string.exchange_receipt) + ", " + AppState.sellingManager.state.note;
            }

            if (AppState.sellingManager.state.oldProducts.size() == 0) {
                amountEdited = false;
                sourceProducts = checkoutState2.newProducts;
            } else if (AppState.sellingManager.state.newProducts.size() == 0) {
                amountEdited = true;
                sourceProducts = checkoutState2.oldProducts;
            } else {
                balanceWiped = true;
                exchangePayment = new SdkTicketPayment();
                // Ties take the else branch, using the new products and swapping the discount
                // results.
                if (exchangeAmountA.compareTo(exchangeAmountB) > 0) {
                    exchangePayment.setAmount(exchangeAmountB);
                    amountEdited = true;
                    sourceProducts = checkoutState2.oldProducts;
                } else {
                    exchangePayment.setAmount(exchangeAmountA);
                    amountEdited = false;
                    sourceProducts = checkoutState2.newProducts;
                    // 交换两组折扣结果
                    DiscountResult dr = checkoutState2.discountResult;
                    checkoutState2.discountResult = checkoutState2.savedDiscountResult;
                    checkoutState2.savedDiscountResult = dr;
                }
                exchangePayment.setPayMethod("退换货");
                exchangePayment.setName("退换货");
                exchangePayment.setPayMethodCode(-119);
                payments.add(exchangePayment);
            }
        }

        // Rebuilt on every call from the same Product objects, so setting the promotion-pass uid
        // changes the shared items.
        products = new ArrayList<>(sourceProducts.size());
        for (Product p : sourceProducts) {
            if (allowCredit && checkoutState2.promotionPass != null) {
                p.setPromotionPassProductUid(PromotionPassUtil.getPromotionPassUid(p.getSdkProduct().getUid()));
            }
            products.add(p);
            AppLog.i("product = " + p.getSdkProduct().getName() + ", amount = " + p.getAmount());
        }
    }

    /**
     * Returns true at the first non-null entry whose amount is not zero, negatives included.
     * compareTo treats 0.00 as zero. An empty list gives false.
     */
    private boolean hasValidPayment(List<SdkTicketPayment> payments) {
        for (SdkTicketPayment payment : payments) {
            if (payment != null && payment.getAmount() != null && payment.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Joins names with commas and drops the trailing one, so "A,B," becomes "A,B". A null or empty
     * guider list shows null_str.
     */
    private void setGuiderTv() {
        String guiderStr = "";
        if (CollectionUtil.isNotEmpty(guiders)) {
            for (SdkGuider g : guiders) {
                guiderStr += g.getName() + ",";
            }
        }
        if (guiderStr.length() > 0) {
            guiderStr = guiderStr.substring(0, guiderStr.length() - 1);
        } else {
            guiderStr = getString(R.string.null_str);
        }
        guiderTv.setText(guiderStr);
    }

    /**
     * 第一个桌台是否带有桌台状态
     */
    private boolean hasTableStatus() {
        // Only the first table is checked, and a null first entry counts as no status.
        return checkoutState2 != null && CollectionUtil.isNotEmpty(checkoutState2.tableList) && checkoutState2.tableList.get(0) != null && checkoutState2.tableList.get(0).getTableStatus() != null;
    }

    private void setNumberTv() {
        String numberStr = SellingManager.currentMarkNo();
        numberTv.setText(numberStr);
    }


    /**
     * Uses only the first custom code rule. The coupon strip appears only when that rule is
     * enabled for the POS and lists coupon uids. It also requires that the sale is not hidden,
     * promotions are allowed, and coupons have not already been shown.
     */
    private void initGeneralCoupon() {
        List<SyncPosShowCustomCodeRule> rules = CustomCodeRuleDao.instance.queryRules(null, null);
        boolean showGeneralCoupon = false;
        SyncPosShowCustomCodeRule rule = null;
        if (CollectionUtil.isNotEmpty(rules)) {
            rule = rules.get(0);
            showGeneralCoupon = rule.getShowCodeForPos() == 1 && !TextUtils.isEmpty(rule.getPromotionCouponUserIdUids()) && !checkoutState.hidden && !PayPromotionKt.isNoAllowRunPromotion(this) && !couponsShown;
        }
        if (showGeneralCoupon) {
            generalCouponLl.setVisibility(View.VISIBLE);
            String[] uids = rule.getPromotionCouponUserIdUids().split(",");

            List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCouponsByIds(uids);

            // 顾客扫码充值推荐界面是否在显示
            boolean rechargeRecommendedShow = recommendedRechargeLl.getVisibility() == View.VISIBLE;
            // 如果没有顾客扫码充值推荐界面
            int sePayLlWidth = payLl.getWidth();
            // Default layout fits four coupons per row across the pay area with three gaps.
            // Example: 800px wide with 8dp = 16px gives (800 - 48) / 4 = 188px. getWidth is 0
            // before layout, which makes the widths 0 or negative.
            int itemSpec = ResourceHelper.dpToPx(getContext(), 8);
            int generalCoupesW = (sePayLlWidth - 3 * itemSpec) / 4;
            // 如果顾客扫码充值推荐界面在显示
            if (rechargeRecommendedShow) {
                // With the recharge panel visible, up to two coupons each take half the strip, and
                // more share it evenly. Example: 3 coupons, 300px, 4dp = 8px gives (300 - 16) / 3
                // = 94px.
                int recLlWidth = generalCouponLl.getWidth();
                itemSpec = ResourceHelper.dpToPx(getContext(), 4);
                int couponCount = coupons.size();
                generalCoupesW = couponCount <= 2 ? (recLlWidth - itemSpec) / 2 : (recLlWidth - (couponCount - 1) * itemSpec) / couponCount;
            }

            for (int index = 0; index < coupons.size(); index++) {
                SdkPromotionCoupon sdkPromotionCoupon = coupons.get(index);

                View tmpView = getLayoutInflater().inflate(R.layout.item_comment_coupon_full, generalCouponLl, false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
                // The last item gets no right margin so the items and gaps add up to the computed
                // width.
                if (index < coupons.size() - 1) {
                    layoutParams.rightMargin = itemSpec;
                } else {
                    layoutParams.rightMargin = 0;
                }
                layoutParams.width = generalCoupesW;
                tmpView.setLayoutParams(layoutParams);

                TextView nameTv = tmpView.findViewById(R.id.name_tv);
                nameTv.setText(sdkPromotionCoupon.getName());
                // The lambda needs an effectively final copy because rule is reassigned above.
                SyncPosShowCustomCodeRule clickRule = rule;
                tmpView.setOnClickListener(view -> useCoupon(clickRule, sdkPromotionCoupon, view));
                generalCouponLl.addView(tmpView);
            }
        } else {
            generalCouponLl.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the customer pay check and card or discount state come first, then payments
     * are reset. After that, combine pay is switched off, subsidies are recalculated, and the
     * refresh is posted so it runs after the current UI work.
     */
    private void resetCheckout() {
        checkCustomerPay();

        if (checkoutState2.promotionPass != null) {
            ShoppingCardPayKt.initShoppingCard(this);
        } else {
            // Without a promotion pass, amounts are cleared and the discount goes back to 100,
            // meaning no discount.
            amountDue = couponAmount2 = BigDecimal.ZERO;
            customerDiscount = NumberUtil2.ONE_HUNDRED;
            discountRate = 0;
        }

        PayPaymentsKt.resetPayments(this);

        autoPayMode = true;
        PayPaymentsKt.setPaymentsReset(true);
        if (combinePayCb.isChecked()) {
            // performClick runs the checkbox's own click handling, as if the user had unchecked
            // it.
            combinePayCb.performClick();
        }
        payMethodAdapter.setCombinePay(false);
        checkoutState2.pendingAmount = BigDecimal.ZERO;

        calculateSubsidies(false, false);
        PrivilegeCardKt.setPrivilegeCardCountTv(this);

        if (rootView != null) {
            rootView.post(() -> refreshPay());
        }
    }

    private boolean hasCardPayment() {
        if (CollectionUtil.isEmpty(payItems)) {
            return false;
        }
        for (PaymentItem item : payItems) {
            if (item == null || item.getPayMethod() == null) {
                continue;
            }
            if (item.getPayMethod().isCardPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null amount is stored as zero. Only card payments react. autoSelectPay is cleared only on
     * a real change, and compareTo treats 1.0 and 1.00 as equal.
     */
    private void updatePayItemAmount(PaymentItem item, BigDecimal amount) {
        if (item == null) {
            return;
        }
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal oldAmount = item.getMoney() == null ? BigDecimal.ZERO : item.getMoney();
        item.setMoney(amount);
        SdkCustomerPayMethod method = item.getPayMethod();
        if (method != null && method.isCardPay()) {
            // 金额变动后不再自动选择支付方式
            if (oldAmount.compareTo(amount) != 0) {
                autoSelectPay = false;
            }
            CardPayKt.onCardPayAmountChanged(this, amount);
        }
    }

    private void resetCouponViews() {
        discountCouponLl.setVisibility(View.VISIBLE);
        couponAmountOperateLl.setVisibility(View.GONE);
        couponBtn.setVisibility(View.GONE);
        couponEt.setText("");
        useCouponTv.setVisibility(View.GONE);
        generalCouponLl.setVisibility(View.GONE);
        if (AppConfig.isDiscountSwitchEnabled()) {
            discountSwitchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the input list itself when it is empty or no filtering applies. Otherwise it returns
     * a new list with null entries removed.
     */
    private List<SdkCustomerPayMethod> filterPayMethods(List<SdkCustomerPayMethod> payMethods) {
        if (CollectionUtil.isEmpty(payMethods)) {
            return payMethods;
        }
        SellingManager state = getPayContext();
        // Debt payment is hidden once the amount was edited, checkout started, or appointments are
        // loaded.
        boolean hideSpecialPayMethods = amountEdited || checkoutStarted || (state != null && state.appointmentsLoaded);
        if (!isFilterRequired() && !hideSpecialPayMethods) {
            return payMethods;
        }
        List<SdkCustomerPayMethod> filtered = new ArrayList<>(payMethods.size());
        for (SdkCustomerPayMethod method : payMethods) {
            if (method == null) {
                continue;
            }
            if (hideSpecialPayMethods && method.isDebtPay()) {
                continue;
            }
            int code = method.getCode();
            boolean isHidden = state != null && state.hidden;
            boolean isExempt = state != null && state.exempt;
            // 隐藏或豁免时去掉这些支付方式和券类支付
            if ((isHidden || isExempt) && (code == 2
                    || code == 19
                    || code == 48
                    || code == -700
                    || (isExempt && code == -701)
                    || method.isCouponPay())) {
                continue;
            }
            filtered.add(method);
        }
        return filtered;
    }

    /**
     * The display is cleared first. The value whose light is lit last is the one left active. On
     * posin LCD displays the other two values are written before it. An unknown mode shows the
     * change. A missing property counts as "lcd".
     */
    private void updateCustomerDisplay(BigDecimal amount, BigDecimal paid, BigDecimal change, String mode) {
        CustomerDisplay.send("cls", null, null);
        boolean isLcd = false;
        if (AppConfig.deviceModel.startsWith("posin")) {
            isLcd = ClickGuard.getSystemProperty("ro.customerdisplay.type", "lcd").equals("lcd");
        }
        if ("s4".equals(mode)) {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s3");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
                CustomerDisplay.send("light", null, "s2");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
            }
            CustomerDisplay.send("light", null, "s4");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
        } else if ("s3".equals(mode)) {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s4");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
                CustomerDisplay.send("light", null, "s2");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
            }
            CustomerDisplay.send("light", null, "s3");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
        } else {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s4");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
                CustomerDisplay.send("light", null, "s3");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
            }
            CustomerDisplay.send("light", null, "s2");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
        }
        CustomerDisplay.showTotals(paid, amount);
    }

    private void dismissPopup() {
        final PopupWindow popup = loadingPopup;
        if (popup != null && popup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Synchronized, and payCallback is nulled so a repeat call does not rebuild the ticket code.
     * The face-pay result and pay-closed hook run on every call.
     */
    private synchronized void finishCheckout(boolean pendingResume) {
        if (payCallback != null) {
            if (pendingResume) {
                // The current ticket is cleared only when a resume is pending.
                payCallback.clearCurrentTicket();
            }
            buildTicketCode();
            payCallback = null;
        }
        onWxFacePayResult(false);
        PayLifecycle.onPayClosed(this);
    }

    /**
     * 显示折扣或附加费
     */
    private void showDiscountRate(TextView discountRateTv, TextView titleTv, BigDecimal customerDiscount) {
        if (customerDiscount.compareTo(BigDecimal.ZERO) >= 0) {
            //附加费显示
            titleTv.setText(R.string.surcharge_amount);
            discountRateTv.setText(NumberUtil2.formatPercent(customerDiscount) + "%");
        } else {
            titleTv.setText(R.string.discount);
            discountRateTv.setText(NumberUtil2.formatPercent(NumberUtil2.ONE_HUNDRED.add(customerDiscount)) + "%");
        }
    }

    /**
     * Guarded so the listener is told at most once per fragment.
     */
    private void notifyFinish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onAmountChanged(customerId);
        }
    }

    private static void reportDuplicateWindow() {
        ManagerApp.getInstance().recordEvent("已经打开一个收银页面");
        OperateLogUtil.logDebugMessage("同时打开了两个付款界面，时间=" + createTimeMillis);
    }

    private void updatePayMethodSelection(int position) {
        // Negative positions are clamped to 0 and stored even when there is no adapter yet.
        orderType = Math.max(0, position);
        if (payMethodAdapter == null) {
            return;
        }
        payMethodAdapter.setBadgeCount(orderType);
        int cardIndex = -1;
        if (CollectionUtil.isNotEmpty(payMethods)) {
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                if (payMethod != null && payMethod.getCode() == 48) {
                    cardIndex = i;
                    break;
                }
            }
        }
        // Redraws only the first code 48 method, falling back to a full refresh if none exists.
        if (cardIndex >= 0) {
            payMethodAdapter.notifyItemChanged(cardIndex);
        } else {
            payMethodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when the shop service fee rate is above zero or a service fee applies.
     * pendingPayDataRefresh is set before recalculating.
     */
    private void applyServiceFee() {
        AppLog.logWithTag("chl", "serviceFeeRate >>> " + AppState.syncUserOption.getServiceFeeRate());
        boolean needRecalcAll = ServiceFeeKt.isServiceFeeApplicable(this);
        if (AppState.syncUserOption.getServiceFeeRate().compareTo(BigDecimal.ZERO) > 0 || needRecalcAll) {
            pendingPayDataRefresh = true;
            recalculateServiceFee();
            // For an exchange, the basket is marked changed and fully recalculated before payment
            // methods are refilled.
            if (cardPayPending) {
                SellingManager manager = AppState.sellingManager;
                manager.cancelled = true;
                manager.basketChanged = true;
                manager.recalcAll();
            }
            fillPaymethods();
            // deliveryType must be non-null here. Only the current delivery type triggers a full
            // refresh, and the others refresh quietly.
            if (deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                checkoutState.refreshSale();
            } else {
                checkoutState.refreshSaleQuiet();
            }
        }
    }

    public interface PayCallback {
        void onAmountChanged(long customerId);

        void onPrepayEvent(PrepayEvent event);
    }
}
