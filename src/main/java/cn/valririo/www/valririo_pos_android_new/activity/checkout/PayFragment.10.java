package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.coupon.BaseCouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.KeyUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.ShoppingCardCost;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import app.settings.ErrorMessages;

import checkout2.PaymentItem;

import app.payment.TableLinkedPayments;
import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.belrero.OnlinePayApi;
import app.belrero.SalesDataService;

import coupons.CardCouponSelection;
import coupons.CouponSelection;

import logging.AppLog;

import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import logger.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {
    private static long createTimeMillis;

    public ArrayList<PaymentItem> payItems;
    SellingManager checkoutState;
    SellingData checkoutState2;
    CheckoutKeyboardFragment keyboardFragment;

    ArrayList<ShoppingCardCost> cardCosts;

    List<SdkThirdPartyPayment> thirdPartyPayments;

    protected List<SdkGuider> guiders;

    LoadingDialog loadingDialog;

    @BindView(R.id.change_tv)
    TextView changeTv;

    @BindView(R.id.split_btn)
    Button splitBtn;

    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;

    @BindView(R.id.coupon_btn)
    Button couponBtn;

    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;

    @BindView(R.id.back_tv)
    TextView backTv;

    @BindView(R.id.after_amount_symbol_tv)
    TextView afterAmountSymbolTv;

    @BindView(R.id.prepaid_card_amount_tv)
    TextView prepaidCardAmountTv;

    @BindView(R.id.after_amount_tv)
    TextView afterAmountTv;

    @BindView(R.id.pay_method_1_et)
    public TextView payMethod1Et;

    @BindView(R.id.pay_method_2_et)
    public TextView payMethod2Et;

    @BindView(R.id.pay_method_2_ll)
    LinearLayout payMethod2Ll;

    @BindView(R.id.real_take_et)
    public TextView realTakeEt;

    @BindView(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;

    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;

    @BindView(R.id.prepay_amount_cursor)
    ImageView prepayAmountCursor;

    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;

    @BindView(R.id.privilege_card_ll)
    LinearLayout privilegeCardLl;

    @BindView(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;

    @BindView(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;

    @BindView(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;

    private boolean cardPayPending2;

    BigDecimal discountRate;

    public BigDecimal discountAmount;

    BigDecimal subsidyAmount;

    BigDecimal prepaidCardAmount;

    BigDecimal totalAmount2;

    BigDecimal totalAmount;

    protected BigDecimal prepayAmount;

    protected BigDecimal changeBase;

    private BigDecimal lastTipFee;

    protected Integer couponSelectedIndex;

    public int payMode;

    protected boolean isEnableBackfill;

    protected boolean checkoutStarted;

    private Integer selectedIndex;

    boolean autoSelectPay;

    private final OnlyPayHelper amountCalculator;

    private final EvvoVelDepositPayHelper loadingEventHandler;

    private PopupWindow popupWindow;

    protected boolean checkoutDone;

    boolean customerSelected;

    boolean debtSettled;

    private boolean hasPendingCoupon;

    private BigDecimal customerDiscount;

    boolean isPrepaying;

    private boolean cardPayPending;

    private boolean promotionRerunNeeded;

    private boolean discountApplied;

    private boolean isVisibleReady;

    private boolean balanceWiped;

    protected final List<CardPayFragment.CardPayItem> cardPayItems;

    protected boolean allowCredit;

    protected List<CustomerPromotionCoupon> promotionCoupons;

    protected long customerId;

    SdkCustomerPayMethod selectedPayMethod;

    protected CheckoutOrder payCallback;

    public BaseCouponSelectFragment.Callback couponSelectListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.i("PayFragment onKeyDown = " + keyCode);

        // && binds tighter than ||, so isPrepaying alone lets keys through even while loading,
        // inactive or not resumed; otherwise every key falls to the final return and is swallowed.
        if (!isPayLoading() && isActive() && isVisibleReady && resumed && !CollectionUtil.isEmpty(payItems) || isPrepaying) {
            if (keyboardFragment != null && keyboardFragment.isVisible()) {
                // While the keyboard input is locked, every key is consumed; only input keys pass,
                // and only once discountApplied is set.
                if (keyboardFragment.isInputLocked() && (!discountApplied || !KeyUtil.isInputKey(keyCode))) {
                    return true;
                }
                // A key the keyboard handles also closes any open popup, so the popup never
                // outlives the edit that made it.
                if (keyboardFragment.handleKey(keyCode)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
            }

            // Back and Enter close an open popup first; only when none is showing do they act as a
            // click on backTv.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    onClick(backTv);
                }

                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        // Keys are consumed here rather than passed on, so nothing reaches the activity while the
        // pay screen is busy or not ready.
        return true;
    }

    boolean useSelectedPayMethod() {
        if (customerSelected && selectedPayMethod != null) {
            handleOnlinePayFailure(2);
            return true;
        }
        return false;
    }

    /**
     * Zero unless a save is running; only then is the table-linked amount summed.
     */
    public BigDecimal getPayAmount() {
        if (!isSaveRunning())
            return BigDecimal.ZERO;

        return TableLinkedPayments.sumTableLinkedAmount(checkoutState2);
    }

    /**
     * Checks run in order: credit or backfill leave the views untouched, a hidden state resets
     * them, no-promotion hides the whole coupon row, and any selected coupon swaps the button for
     * the count row.
     */
    public void updateCouponViews() {
        if (allowCredit || isEnableBackfill)
            return;

        if (checkoutState.hidden) {
            resetCouponViews();
        } else if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
            discountCouponLl.setVisibility(View.GONE);
        } else if (CollectionUtil.isNotEmpty(promotionCoupons) || !CouponSelection.items.isEmpty() || !CardCouponSelection.items.isEmpty()) {
            couponBtn.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            couponBtn.setVisibility(View.VISIBLE);
            couponAmountOperateLl.setVisibility(View.GONE);
        }
    }

    public void updatePayUi(String tag) {
        if (!resumed)
            return;

        AppLog.i("updatePayUI originalAmount = " + totalAmount);
        AppLog.i("updatePayUI discountAmount = " + discountAmount);
        AppLog.i("updatePayUI discount = " + discountRate);
        if (payItems.size() > 0) {
            AppLog.i("updatePayUI firstPay = " + payItems.get(0).getMoney());

        }
        if (payItems.size() > 1) {
            AppLog.i("updatePayUI secondPay = " + payItems.get(1).getMoney());
        }
        AppLog.i("updatePayUI inputType = " + payMode);

        // compareTo ignores scale, so 100.00 and 100 count as equal. When the payable amount
        // differs from discountAmount, the after-amount stays enabled only if payable equals
        // discount + prepaid card + subsidy, e.g. 100 = 80 + 15 + 5.
        if (checkoutState2.payableAmount.abs().compareTo(discountAmount) != 0) {
            if (checkoutState2.payableAmount.compareTo(discountAmount.add(prepaidCardAmount).add(subsidyAmount)) == 0) {
                afterAmountSymbolTv.setEnabled(true);
                afterAmountTv.setEnabled(true);
            } else {
                afterAmountSymbolTv.setEnabled(false);
                afterAmountTv.setEnabled(false);
            }
            AppLog.i("updatePayUI del = " + afterAmountTv.isEnabled());
        } else {
            afterAmountSymbolTv.setEnabled(true);
            afterAmountTv.setEnabled(true);
            AppLog.i("updatePayUI no");
        }

        if (payItems.size() == 1) {
            payMethod2Ll.setVisibility(View.INVISIBLE);
        } else {
            payMethod2Ll.setVisibility(View.VISIBLE);
        }

        // Each payMode leaves one field unwritten: 0 skips afterAmountTv, 7 skips prepayAmountTv,
        // 3 skips payMethod1Et and realTakeEt, 4 skips payMethod2Et.
        if (payMode != 0 && !checkoutState.isBusy()) {
            afterAmountTv.setText(NumberUtil2.formatMoney(discountAmount));
        }

        if (payMode != 7) {
            prepayAmountTv.setText(NumberUtil2.formatMoney(prepayAmount));
        }

        // payItems must hold at least one item here; unlike the size-checked logging above, an
        // empty list throws.
        BigDecimal firstPay = payItems.get(0).getMoney();
        if (payMode != 3) {
            AppLog.i("updatePayUI 111 firstPay = " + firstPay);
            payMethod1Et.setText(formatAmount(firstPay));

        }

        BigDecimal secondPay;
        if (payMode != 4 && payItems.size() > 1) {
            secondPay = payItems.get(1).getMoney();
            AppLog.i("updatePayUI 111 secondPay = " + secondPay);
            payMethod2Et.setText(formatAmount(secondPay));

        }

        BigDecimal realTake;
        // With combined pay and two items, the amount taken is their sum, e.g. 30 + 70 = 100;
        // while a save runs, the shown value is read back instead of recomputed.
        if (combinePayCb.isChecked() && payItems.size() > 1) {
            if (isSaveRunning()) {
                realTake = NumberUtil2.parseMoney(realTakeEt.getText().toString());
            } else {
                realTake = firstPay.add(payItems.get(1).getMoney());
                realTakeEt.setText(formatAmount(realTake));
            }
        } else {
            realTake = firstPay;
            if (payMode != 3) {
                realTakeEt.setText(payMethod1Et.getText());
            }

        }

        AppLog.i("realTake = " + realTake);

        BigDecimal changeAmount;
        // Change is the amount taken minus the shown prepay amount once checkout has started, else
        // minus the remaining amount, e.g. 100 - 85.50 = 14.50.
        if (checkoutStarted) {
            changeAmount = realTake.subtract(NumberUtil2.parseMoney(prepayAmountTv.getText().toString()));
        } else {
            changeAmount = realTake.subtract(getRemainAmount());
        }

        // While a save runs, change is always shown as zero.
        if (isSaveRunning()) {
            changeAmount = BigDecimal.ZERO;
        }

        String formattedChange = NumberUtil2.formatMoney(changeAmount);
        AppLogger.getInstance().log(fragmentTag, "更新找零：", formattedChange, "总额：", NumberUtil2.formatMoney(totalAmount2), "实收：",
                NumberUtil2.formatMoney(realTake));
        changeTv.setText(formattedChange);

        updateCustomerDisplay(changeAmount, realTake, getRemainAmount(), tag);
        PresentationKt.showPresentationPayData(this, tag);

        CheckoutViewsKt.refreshViews(this);

        refreshWipeZero();
        if (FeatureSwitch.isEnabled()) {
            SellingManager.notifyClientDisplay();
            PresentationKt.showPresentationPayData(this, "s2");
        }
        refreshSurchargeView();
        CheckoutHooksKt.onPayUiUpdated(this);
        resetState();
    }

    /**
     * Both status requests are cancelled by tag; nothing waits here.
     */
    public void waitForPayStatus() {
        cancelRequest("waitOnlinePayStatus");
        cancelRequest("waitForUserPayingStatus");
    }

    /**
     * A new point-exchange dialog is shown only if one is not already the current fragment, so
     * repeated calls do not stack dialogs.
     */
    public void showPopPointExMoney(float newRemainAmount, BigDecimal newSpareMoney,
                                    BigDecimal newAddPointMoney, BigDecimal abandonPoint, boolean allowSpareOverConsumeMoney,
                                    PopPointExMoneyFragment.Listener listener) {
        BaseFragment curFragment = this.currentFragment;
        if (curFragment == null || !(curFragment instanceof PopPointExMoneyFragment)) {
            PopPointExMoneyFragment popPointExMoneyFragment = PopPointExMoneyFragment.newInstance(newRemainAmount);
            popPointExMoneyFragment.setSpareMoney(newSpareMoney);
            popPointExMoneyFragment.setAddPointMoney(newAddPointMoney);
            popPointExMoneyFragment.setAbandonPoint(abandonPoint);
            popPointExMoneyFragment.setAllowSpareOverConsumeMoney(allowSpareOverConsumeMoney);
            popPointExMoneyFragment.setListener(listener);

            ((BaseActivity) getActivity()).showFragment(popPointExMoneyFragment);
        }
    }

    void clearPayStatus() {
        AppSettings2.setCustomerBalanceNotEnoughWarning(false);
        AppConfig.customerBalanceChecked = false;
        PaymentHelper.resetPayment(this);
    }

    /**
     * Returns true whenever the order has a customer. With customerPayMethodRequired, only a
     * single pay method with code 2 keeps customerDiscount as change and auto-prints; any other
     * mix uses the default amount without printing.
     */
    boolean checkCustomerPay() {
        SdkCustomer closeTagSdkCustomer = checkoutState2.customer;
        if (closeTagSdkCustomer != null) {
            applyCustomerDiscount(closeTagSdkCustomer);
            if (AppConfig.customerPayMethodRequired) {
                List<SdkCustomerPayMethod> payMethods = new ArrayList<>(2);
                for (PaymentItem en : payItems) {
                    payMethods.add(en.getPayMethod());
                }

                if (payMethods.size() == 1 && payMethods.get(0).getCode().equals(2)) {
                    setChangeAmount(customerDiscount);
                    setAutoPrint(true);
                    return true;
                } else {
                    setChangeAmount(NumberUtil2.DEFAULT_AMOUNT);
                    setAutoPrint(false);
                    return true;
                }
            } else {
                setChangeAmount(customerDiscount);
                setAutoPrint(true);
                return true;
            }
        }

        return false;
    }

    /**
     * This tag is the same one useCouponWithDiscount uses, so a response tagged with it cannot
     * show which of the two calls made it.
     */
    protected void useCoupon(CustomerPromotionCoupon coupon) {
        String tag = fragmentTag + "use_coupon";
        SalesDataService.useCoupon(coupon, tag);
        addPendingTag(tag);
        showLoading();
    }

    /**
     * 检查网络状态
     */
    protected boolean checkNetworkAvailable() {
        if (ErrorMessages.isNetworkAvailable()) {
            return true;
        }

        NetWarningDialogFragment.newInstance().show(this);
        return false;
    }

    protected void useCouponWithDiscount(CustomerPromotionCoupon coupon) {
        String tag = fragmentTag + "use_coupon";
        SalesDataService.useDiscountCoupon(coupon, checkoutState.state.discountResult.getUsedCouponDiscountMoney(), customerId, tag);
        addPendingTag(tag);
        showLoading();
    }

    void resetCouponState() {
        cardPayItems.clear();
        changeBase = BigDecimal.ZERO;
        couponSelectedIndex = null;
        autoSelectPay = false;
    }

    void restartPay() {
        checkoutDone = false;
        resetPayState();
    }

    /**
     * 禁用金额修改的按钮和支付按钮
     */
    protected void disablePayViews() {
        // Does nothing unless the fragment is active.
        if (!isActive()) {
            return;
        }
        lockPayMethods();
        keyboardFragment.setInputEnabled(false);
        couponBtn.setEnabled(false);
        discountSwitchBtn.setEnabled(false);
        privilegeCardLl.setEnabled(false);
        amountCalculator.setLocked(true);
        resetState();
        guiderLl.setEnabled(false);
        alipayBrushFaceIv.setEnabled(false);
        splitBtn.setEnabled(false);
    }

    /**
     * Order matters: the order is updated and printed, the second ticket is saved at most once
     * because balanceWiped is cleared first, pending hangs are flushed, and only then is the save
     * finished.
     */
    void onLoadingEvent2(LoadingEvent event) {
        if (payCallback != null) {
            payCallback.updateAndPrint();
            if (balanceWiped) {
                balanceWiped = false;
                saveSecondTicket(payCallback);
            }
        }

        ManagerHangReceipt.flushPendingHangs();

        if (resumed) {
            finishSaveTicket();
        } else {
            // When not resumed, the event is kept so the save can be finished later instead of
            // being lost.
            pendingLoadingEvent = event;
        }
    }

    /**
     * The loading dialog carries the same tag as the recharge request.
     */
    protected void saveCustomerChange(SdkCustomerPayMethod appraisalpayMethod, SdkCustomer closeTagSdkCustomer, BigDecimal fillingMoney) {
        String tag = fragmentTag + "customerRecharge";
        OnlinePayApi.submitCustomerRecharge(guiders, appraisalpayMethod, closeTagSdkCustomer, fillingMoney, 2, tag);

        addPendingTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, ResourceHelper.getString(R.string.customer_change_save));
        loadingDialog.show(this);
    }

    public void setPayData() {
        AppLog.i("setPayData originalAmount = " + totalAmount);

        loadingEventHandler.refreshAfterChange();
        updateSurchargeText();
        BigDecimal afterAmount = discountAmount;
        afterAmountTv.setText(NumberUtil2.formatMoney(afterAmount));
        applyBalanceToDiscountCoupons();

        realTakeEt.setText(formatAmount(getTotalAmount()));
        payMethod1Et.setText(formatAmount(payItems.get(0).getMoney()));
        payMethod2Et.setText(formatAmount(payItems.size() > 1 ? payItems.get(1).getMoney() : BigDecimal.ZERO));
        changeTv.setText(NumberUtil2.formatMoney(BigDecimal.ZERO));

        if (checkoutStarted) {
            prepaidCardAmountTv.setVisibility(View.VISIBLE);
            afterAmountTv.setVisibility(View.GONE);
            prepayAmountTv.setVisibility(View.VISIBLE);
            prepayAmountCursor.setVisibility(View.VISIBLE);
            prepayAmountTv.setText(NumberUtil2.formatMoney(prepayAmount));
            realTakeEt.setText(NumberUtil2.formatMoney(prepayAmount));

            // The prepay total and prepaid card text are filled only while the surcharge view is
            // still hidden, so later calls keep the first text.
            if (surchargeAmountTv.getVisibility() == View.GONE) {
                surchargeAmountTv.setVisibility(View.VISIBLE);
                BigDecimal totalAmount = getPrepayTotal();
                String prepayTotalAmount = getString(R.string.prepay_total_amount, CurrencyConfig.symbol + totalAmount);
                surchargeAmountTv.setText(prepayTotalAmount);

                // The prepaid card line is shown only for a positive amount; zero or negative
                // clears it.
                if (prepaidCardAmount.signum() > 0) {
                    String prepaidCardAmountStr = getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.formatMoney(prepaidCardAmount));
                    prepaidCardAmountTv.setText(prepaidCardAmountStr);
                } else {
                    prepaidCardAmountTv.setText("");
                }
            }

        }

        CheckoutDiscountKt.setFreeDiscountResult(this);

        refreshPayMethodViews();

        // While checkout is busy the coupon count is always hidden.
        if (checkoutState.isBusy()) {
            useCouponTv.setVisibility(View.GONE);
        } else {
            if (!CollectionUtil.isEmpty(cardCosts)) {
                useCouponTv.setVisibility(View.VISIBLE);
                useCouponTv.setText(getString(R.string.coupon_use_cnt, cardCosts.size()));
            } else {
                useCouponTv.setVisibility(View.GONE);
            }
        }

        updateCustomerDisplay(BigDecimal.ZERO, getTotalAmount(), getRemainAmount(), "s2");

        PresentationKt.showPresentationPayData(this, "s2");

        CheckoutViewsKt.refreshViews(this);

        CheckoutHooksKt.onPayDataSet(this);
    }

    /**
     * The order of steps below matters: the early returns, cancelling a pending card pay, keeping
     * the old extra amount, setting the new one, filling pay methods and only then starting
     * checkout.
     */
    public void commitPay() {
        if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
            refreshSurchargeView();
            return;
        }

        // A second commit is ignored while a card pay and its callbacks are both still pending.
        if (cardPayPending && SellingManager.callbacksPending)
            return;

        showLoading();

        if (cardPayPending) {
            AppState.sellingManager.cancelled = true;
            AppState.sellingManager.basketChanged = true;
            AppState.sellingManager.refresh();
        }

        // The previous extra amount is kept in lastTipFee before being overwritten with
        // prepaidCardAmount; null is kept as zero.
        BigDecimal previousAmount = AppState.sellingManager.state.extraAmount;
        if (previousAmount != null) {
            lastTipFee = previousAmount;
        } else {
            lastTipFee = BigDecimal.ZERO;
        }
        AppState.sellingManager.state.extraAmount = prepaidCardAmount;
        fillPaymethods();
        // A null deliveryType is treated like the current type and takes the normal checkout path.
        if (deliveryType != null && !deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
            checkoutState.startDeliveryCheckout();
        } else {
            checkoutState.startCheckout();
        }
    }

    public boolean hasCouponsSelected() {
        return CollectionUtil.isNotEmpty(promotionCoupons) || CollectionUtil.isNotEmpty(checkoutState2.usedCoupons) || !CouponSelection.items.isEmpty() || !CardCouponSelection.items.isEmpty();
    }

    /**
     * finished is set before the listener and the bus see the event.
     */
    public void onPrepayEvent(PrepayEvent event) {
        finished = true;
        if (listener != null) {
            listener.onPrepayEvent(event);
        }
        BusProvider.getInstance().post(event);
    }

    void setPayMethodIndex(int index) {
        if (!isActive())
            return;
        if (payMethodAdapter != null) {
            payMethodAdapter.onPayMethodClick(index);
        }
    }

    /**
     * Deselects the previous views first and stops their cursor animations on frame 0; a null
     * argument leaves nothing selected.
     */
    void setSelectedViews(@Nullable View... views) {
        if (selectedViews != null && selectedViews.size() > 0) {
            for (View view : selectedViews) {
                view.setSelected(false);

                // Only ImageViews tagged "cursor" carry the animation.
                if (view instanceof ImageView && view.getTag() != null && view.getTag().equals("cursor")) {
                    Drawable bg = ((ImageView) view).getBackground();
                    if (bg instanceof AnimationDrawable) {
                        AppLog.i("setSelectedViews 111 stop");
                        AnimationDrawable ad = (AnimationDrawable) bg;
                        ad.stop();
                        ad.selectDrawable(0);
                    }
                }
            }
            selectedViews.clear();
            amountInput = null;
        }

        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setSelected(true);
            selectedViews.add(view);
            if (view instanceof TextView) {
                // If several TextViews are passed, the last one becomes amountInput.
                amountInput = (TextView) view;
            }

            if (view instanceof ImageView && view.getTag() != null && view.getTag().equals("cursor")) {
                firstInputIcon = (ImageView) view;
                Drawable bg = firstInputIcon.getBackground();
                if (bg instanceof AnimationDrawable) {
                    AppLog.i("setSelectedViews 222 stop");
                    AnimationDrawable ad = (AnimationDrawable) bg;
                    ad.stop();
                    ad.selectDrawable(0);
                }
            }
        }

        // Reached only when views is non-null, so clearing the selection alone does not set
        // isFirstInput.
        isFirstInput = true;
    }
}
