package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.wanyou.WanYouCustomerResponseData;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import checkout2.PaymentItem;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import logging.AppLog;

import app.checkout.SellingData;
import app.checkout.SellingManager;

import logger.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {

    BigDecimal totalAmount;
    BigDecimal changeAmount;
    LoadingDialog loadingDialog;
    public BigDecimal discountAmount;
    protected WarningDialogFragment warningDialog;
    private PopupWindow popupWindow;
    protected boolean amountEdited;
    BigDecimal couponAmount;
    protected BigDecimal prepayAmount;
    boolean amountChanged;
    protected List<SdkGuider> guiders;
    private boolean hasPendingPay;
    protected List<PrepaidCardCost> prepaidCards;
    private boolean isRefreshing;

    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.debt_repayment_et)
    TextView debtRepaymentEt;

    private BigDecimal remainAmount;
    protected String externalOrderNo;
    private TextView amountInput;

    @BindView(R.id.prepaid_card_amount_tv)
    TextView prepaidCardAmountTv;

    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;

    PayMethodAdapter payMethodAdapter;

    CheckoutKeyboardFragment keyboardFragment;

    SellingManager sellingManager;
    public boolean adyenPending;
    SellingData checkoutState2;

    String onlinePayCode;

    BigDecimal debtOffset;
    BigDecimal payableAmount;
    BigDecimal originalAmount;

    public ArrayList<PaymentItem> payItems;

    BigDecimal totalAmount2;
    BigDecimal prepaidCardAmount;

    protected SdkTicketDeliveryType deliveryType;

    private BigDecimal inputAmount;
    boolean customerSelected;
    RoundingType roundingType;

    private final EvvoVelDepositPayHelper loadingEventHandler;

    protected boolean isLocalMode;
    protected BigDecimal changeAmount2;
    private BigDecimal extraAmount;
    protected BigDecimal bonusAmount;
    private boolean needRecalculate;
    private boolean payLocked;

    private boolean isSettled;
    private boolean isLocked;

    protected boolean bonusEnabled;

    public int payMode;

    private boolean cardPayPending2;

    private int lastPayIndex;

    boolean backPending;

    public interface PayCallback {
        void onAmountChanged(long amount);
        void onPrepayEvent(PrepayEvent event);
    }

    /**
     * Handles keyboard, scan and key-type input for the pay screen, then spreads the typed amount
     * over payItems according to payMode.
     */
    @de.h_2
    public void onKeyboardEvent(InputEvent inputEvent) {
        AppLog.i("onKeyboardEvent isFront = " + isFront);
        AppLog.i("onKeyboardEvent isVisible = " + isVisible());
        AppLog.i("onKeyboardEvent isCalculating = " + SellingManager.callbacksPending);

        if (inputEvent.getData() == null) {
            return;
        }

        if (inputEvent.getData().equals("OK")) {
            AppLogger.getInstance().log("onKeyboardEvent Ok Key trace = " + ClickGuard.getCallTrace());
        }

        if (KeyEventHelper.handleKeyboardEvent(this, inputEvent)) {
            return;
        }

        // Input is processed only when customerSelected is set, or when the fragment is visible
        // and in front. It is also dropped while selling callbacks are pending or a pay is
        // loading, so amounts are not changed during recalculation.
        if (!(customerSelected || (isVisible() && isFront)) || SellingManager.callbacksPending || isPayLoading()) {
            return;
        }

        // The keyboard fragment gets the first chance to consume the key for the current items.
        if (keyboardFragment != null && keyboardFragment.interceptInput(payItems, inputEvent.getData())) {
            return;
        }

        // Scanned code results go through the same path as a scan activity result
        if (inputEvent.getResultType() == 2) {
            Intent intent = new Intent();
            intent.putExtra("code", inputEvent.getData());
            // A result code of -1 is Activity.RESULT_OK, so a scan is treated as a successful scan
            // result.
            onActivityResult(12356, -1, intent);
            return;
        }

        int inputEventType = inputEvent.getType();
        // Only types 4, 11 and 12 continue. Types 11 and 12 skip onKeyInput and always trigger the
        // amount recalculation below.
        if (inputEventType != 4 && inputEventType != 11 && inputEventType != 12) {
            return;
        }

        if (getActivity() != null) {
            BaseFragment currentFragment = ((BaseActivity) getActivity()).currentFragment;
            // Another non-pay fragment in front of the activity owns the input.
            if (currentFragment != null
                    && !(currentFragment instanceof PayFragment)) {
                return;
            }
        }

        // Every branch below reads payItems.get(0), so an empty list returns here.
        if (payItems.size() == 0) {
            return;
        }

        String data = inputEvent.getData();

        // OK is handled here but does not return, so the amounts below are still recomputed. The
        // data.equals("OK") checks further down keep a confirm from reshuffling a combined-pay
        // split.
        if (TextUtils.equals(data, "OK")) {
            handleInputEvent(inputEvent);
        }

        AppLog.i("onKeyboardEvent = " + data);

        if (data.equals("REMARK")) {
            RemarkHelper.showRemarkDialog(this, 2, 0);
            return;
        }

        // Any accepted key clears the settled and locked flags before amounts change.
        isSettled = false;
        isLocked = false;

        boolean triggleKeyInput = false;

        if (inputEventType == 11 || inputEventType == 12) {
            triggleKeyInput = true;
        } else {
            boolean keyHandled = onKeyInput(data);

            if (keyHandled) {
                triggleKeyInput = true;
            }
        }

        if (triggleKeyInput) {
            if (payMode == 0) {
                BigDecimal t = discountAmount;
                String text = amountInput.getText().toString();
                // discountAmount is reassigned inside the compareTo, so the old value is compared
                // before it is overwritten. For example, a previous 10.00 and typed "12" give
                // amountChanged true and a new discountAmount of 12 before afterAmountInput2 runs.
                amountChanged = t.compareTo(discountAmount = NumberUtil2.parseDecimal(text)) != 0;
                CheckoutDiscountKt.afterAmountInput2(this, 1, null, text, false);
            }

            // Types 11 and 12 skip prepay handling; only typed keys change the prepay amount.
            if (payMode == 7 && inputEventType != 11 && inputEventType != 12) {
                BigDecimal prepayAmount = NumberUtil2.parseDecimal(prepayAmountTv.getText().toString());
                // Changing the prepay amount drops the selected prepaid cards and returns their
                // sum to discountAmount. For example, discount 80 and card 20 become discount 100,
                // totalAmount2 100 and card amount 0.
                if (prepayAmount.compareTo(this.prepayAmount) != 0) {
                    this.prepayAmount = prepayAmount;

                    if (prepaidCards != null && prepaidCards.size() > 0) {
                        discountAmount = discountAmount.add(prepaidCardAmount);
                        totalAmount2 = discountAmount.add(BigDecimal.ZERO);

                        prepaidCardAmount = BigDecimal.ZERO;
                        prepaidCards.clear();
                        payMethodAdapter.setCashPreselected(false);
                        payMethodAdapter.notifyDataSetChanged();
                        prepaidCardAmountTv.setText("");

                        backPending = false;
                    }
                }

                // performClick toggles the box, and since it is checked this unchecks combined
                // pay.
                if (this.prepayAmount.compareTo(couponAmount) != 0 && combinePayCb.isChecked() && payItems.size() == 2) {
                    // 选择了组合支付
                    combinePayCb.performClick();
                }

                CheckoutPromotionKt.setPayInfoMoneyAfterPromotion(this);
                applyBalanceToDiscountCoupons();

                updatePayUi("s2");
            }

            boolean isSelectShopCard = ShoppingCardPayKt.checkSelectShoppingCardPay(this);
            boolean hasCoupon = PaymentHelper.hasShoppingCardCoupon(this);
            BigDecimal customerMoney = PaymentHelper.getCustomerMoney(this);

            // With a shopping card selected and a shopping-card coupon present, caps compare
            // against the shopping card money instead of the customer money.
            if (isSelectShopCard && hasCoupon) {
                customerMoney = PaymentHelper.getShoppingCardMoney(this);
            }

            if (payMode == 3) {
                AppLog.i("payAfterPointEx = " + totalAmount2);

                SdkCustomerPayMethod sdkCustomerPayMethod = getPayMethod(0);
                if (AppConfig.payAmountModeV2) {
                    BigDecimal retailAmount = getRemainAmount();
                    BigDecimal amount = NumberUtil2.parseDecimal(amountInput.getText().toString());
                    int payMethodCode = sdkCustomerPayMethod.getCode();

                    // Code-2 cap: a positive amount above customerMoney is lowered to the
                    // customer's money. This happens only with no shopping card selected, the
                    // balance limit not skipped, and the amount not edited by hand. For example,
                    // typed 50 with money 30 shows 30.
                    if (payMethodCode == 2
                            && checkoutState2.customer != null
                            && amount.compareTo(BigDecimal.ZERO) > 0
                            && amount.compareTo(customerMoney) > 0
                            && !isSelectShopCard
                            && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                        amount = checkoutState2.customer.getMoney();
                        amountInput.setText(NumberUtil2.formatDecimal(amount));
                    }

                    // An amount above the remainder is clamped unless isChangePayMethod accepts
                    // the method, which may exceed it. For example, remaining 45.50 and typed 50
                    // show 45.50.
                    if (amount.compareTo(retailAmount) > 0 && payItems.size() > 0) {
                        if (!CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod)) {
                            amount = retailAmount;
                            amountInput.setText(NumberUtil2.formatDecimal(amount));
                        }
                    }

                    PaymentItem payItem = payItems.get(0);
                    setPaymentAmount(payItem, amount);

                    // Combined pay: the second item gets the remainder after the first, or zero
                    // when the first covers it all. For example, remaining 100 and first 60 give a
                    // second of 40. If the second uses code 2 and the customer balance is 25, it
                    // gets 25 instead.
                    if (!data.equals("OK") && combinePayCb.isChecked() && payItems.size() > 1) {
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = payItems.get(1).getPayMethod();
                        // In this mode the split is redone while a save is running, or when
                        // neither method passes isChangePayMethod. Otherwise the second item keeps
                        // its amount.
                        if (isSaveRunning()
                                || (!CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod)
                                && !CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod2))) {
                            if (!sdkCustomerPayMethod2.isCouponPay() && !sdkCustomerPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                BigDecimal otherAmount = retailAmount;

                                if (amount.compareTo(otherAmount) < 0) {
                                    otherAmount = otherAmount.subtract(amount);

                                    if (sdkCustomerPayMethod2.getCode() == 2) {
                                        if (checkoutState2.customer != null
                                                && otherAmount.compareTo(BigDecimal.ZERO) > 0
                                                && otherAmount.compareTo(customerMoney) > 0
                                                && !isSelectShopCard
                                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                            otherAmount = checkoutState2.customer.getMoney();
                                        }
                                    }

                                    setPaymentAmount(payItems.get(1), otherAmount);
                                } else {
                                    setPaymentAmount(payItems.get(1), BigDecimal.ZERO);
                                }
                            }
                        }
                    }

                    updatePayUi("s3");
                } else {
                    BigDecimal amount = NumberUtil2.parseDecimal(amountInput.getText().toString());
                    int payMethodCode = sdkCustomerPayMethod.getCode();

                    // Unlike the V2 branch, the cap also applies when a shopping card is selected
                    // together with a coupon.
                    if (payMethodCode == 2
                            && checkoutState2.customer != null
                            && amount.compareTo(BigDecimal.ZERO) > 0
                            && amount.compareTo(customerMoney) > 0
                            && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                            && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                        amount = checkoutState2.customer.getMoney();
                        amountInput.setText(NumberUtil2.formatDecimal(amount));
                    }

                    BigDecimal retailAmount = getRemainAmount();
                    if (amount.compareTo(retailAmount) > 0 && payItems.size() > 0) {
                        if (!CheckoutDebtKt.isChangePayMethod(this, getPayMethod(0))) {
                            amount = retailAmount;
                            amountInput.setText(NumberUtil2.formatDecimal(amount));
                        }
                    }

                    // On that one channel and method name, the amount is also capped to the
                    // balance from getWanYouCustomer. No cap applies when that call returns null.
                    if (AppConfig.channelName.equals("Wanyouhaima") && "\u4f1a\u5458\u4f59\u989d".equals(sdkCustomerPayMethod.getName())) {
                        WanYouCustomerResponseData customerResponseData = PaymentHelper.getWanYouCustomer();
                        if (customerResponseData != null) {
                            BigDecimal balance = NumberUtil2.parseDecimal(customerResponseData.getBalance());
                            if (amount.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(balance) > 0 && !this.amountEdited) {
                                amount = balance;
                                amountInput.setText(NumberUtil2.formatDecimal(amount));
                            }
                        }
                    }

                    PaymentItem payItem = payItems.get(0);
                    setPaymentAmount(payItem, amount);

                    if (!data.equals("OK") && combinePayCb.isChecked() && payItems.size() > 1) {
                        // When the first amount meets or exceeds the remainder, the second item is
                        // set to zero.
                        if (amount.compareTo(retailAmount) < 0) {
                            BigDecimal otherAmount = retailAmount.subtract(amount);

                            SdkCustomerPayMethod sdkCustomerPayMethod2 = payItems.get(1).getPayMethod();
                            if (sdkCustomerPayMethod2.getCode() == 2) {
                                if (checkoutState2.customer != null
                                        && otherAmount.compareTo(BigDecimal.ZERO) > 0
                                        && otherAmount.compareTo(customerMoney) > 0
                                        && !isSelectShopCard
                                        && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                    otherAmount = checkoutState2.customer.getMoney();
                                }
                            } else {
                                if (AppConfig.channelName.equals("Wanyouhaima") && "\u4f1a\u5458\u4f59\u989d".equals(sdkCustomerPayMethod.getName())) {
                                    WanYouCustomerResponseData customerResponseData = PaymentHelper.getWanYouCustomer();
                                    if (customerResponseData != null) {
                                        BigDecimal balance = NumberUtil2.parseDecimal(customerResponseData.getBalance());
                                        if (otherAmount.compareTo(BigDecimal.ZERO) > 0 && otherAmount.compareTo(balance) > 0 && !this.amountEdited) {
                                            otherAmount = balance;
                                        }
                                    }
                                }
                            }

                            if (!sdkCustomerPayMethod2.isCouponPay() && !sdkCustomerPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                setPaymentAmount(payItems.get(1), otherAmount);
                            }

                        } else {
                            setPaymentAmount(payItems.get(1), BigDecimal.ZERO);
                        }
                    }

                    updatePayUi("s3");
                }
            }

            // Pay mode 4 edits the second item through amountInput, and the first item takes the
            // rest. For example, remaining 100 and typed 30 give 70 and 30. Typed 120 gives 0 for
            // the first and 100 for the second, and the input shows 100.
            if (payMode == 4) {
                SdkCustomerPayMethod sdkCustomerPayMethod = getPayMethod(0);
                if (AppConfig.payAmountModeV2) {
                    if (payItems.size() == 2) {
                        PaymentItem paymentItem1 = payItems.get(0);
                        BigDecimal paymentItem1Money = paymentItem1.getMoney();

                        PaymentItem paymentItem2 = payItems.get(1);
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = paymentItem2.getPayMethod();
                        BigDecimal paymentItem2Money = NumberUtil2.parseDecimal(amountInput.getText().toString());
                        BigDecimal remainAmount = getRemainAmount();

                        int paymentItem2Code = sdkCustomerPayMethod2.getCode();
                        if (paymentItem2Code == 2
                                && this.checkoutState2.customer != null
                                && paymentItem2Money.compareTo(BigDecimal.ZERO) > 0
                                && paymentItem2Money.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            paymentItem2Money = this.checkoutState2.customer.getMoney();
                            amountInput.setText(NumberUtil2.formatDecimal(paymentItem2Money));
                        }

                        // When either method passes isChangePayMethod and no save runs, only the
                        // second item is updated. If the typed amount exceeds the remainder, it is
                        // clamped unless the second method itself passes, in which case typed 120
                        // stays 120.
                        if (!isSaveRunning()
                                && (CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod) || CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod2))) {
                            if (paymentItem2Money.compareTo(remainAmount) > 0) {
                                if (CheckoutDebtKt.isChangePayMethod(this, sdkCustomerPayMethod2)) {
                                    remainAmount = paymentItem2Money;
                                }

                                setPaymentAmount(paymentItem2, remainAmount);
                                amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                            } else {
                                setPaymentAmount(paymentItem2, paymentItem2Money);
                            }
                        } else {
                            if (paymentItem2Money.compareTo(remainAmount) > 0) {
                                paymentItem1Money = BigDecimal.ZERO;
                                amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                            } else {
                                paymentItem1Money = remainAmount.subtract(paymentItem2Money);

                                int code = sdkCustomerPayMethod.getCode();
                                if (code == 2
                                        && this.checkoutState2.customer != null
                                        && paymentItem1Money.compareTo(BigDecimal.ZERO) > 0
                                        && paymentItem1Money.compareTo(customerMoney) > 0
                                        && !isSelectShopCard
                                        && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                    paymentItem1Money = this.checkoutState2.customer.getMoney();
                                }

                                remainAmount = paymentItem2Money;
                            }

                            if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                                setPaymentAmount(paymentItem1, paymentItem1Money);
                            }
                            setPaymentAmount(paymentItem2, remainAmount);
                        }
                    } else {
                        // With a single item, the typed text is ignored and the amount comes from
                        // getPrepayAmount, still subject to the code-2 cap.
                        BigDecimal retailAmount = getPrepayAmount();
                        int payMethodCode = sdkCustomerPayMethod.getCode();
                        if (payMethodCode == 2
                                && checkoutState2.customer != null
                                && retailAmount.compareTo(BigDecimal.ZERO) > 0
                                && retailAmount.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            retailAmount = checkoutState2.customer.getMoney();
                        }

                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(payItems.get(0), retailAmount);
                        }
                    }

                    updatePayUi("s3");
                } else {
                    if (payItems.size() == 2) {
                        PaymentItem paymentItem1 = payItems.get(0);
                        BigDecimal paymentItem1Money = paymentItem1.getMoney();

                        PaymentItem paymentItem2 = payItems.get(1);
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = paymentItem2.getPayMethod();
                        BigDecimal paymentItem2Money = NumberUtil2.parseDecimal(amountInput.getText().toString());

                        int paymentItem2Code = sdkCustomerPayMethod2.getCode();
                        if (paymentItem2Code == 2
                                && this.checkoutState2.customer != null
                                && paymentItem2Money.compareTo(BigDecimal.ZERO) > 0
                                && paymentItem2Money.compareTo(customerMoney) > 0
                                && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            paymentItem2Money = this.checkoutState2.customer.getMoney();
                            amountInput.setText(NumberUtil2.formatDecimal(paymentItem2Money));
                        }

                        BigDecimal remainAmount = getRemainAmount();
                        if (paymentItem2Money.compareTo(remainAmount) > 0) {
                            paymentItem1Money = BigDecimal.ZERO;
                            amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                        } else {
                            paymentItem1Money = remainAmount.subtract(paymentItem2Money);

                            int code = sdkCustomerPayMethod.getCode();
                            if (code == 2
                                    && this.checkoutState2.customer != null
                                    && paymentItem1Money.compareTo(BigDecimal.ZERO) > 0
                                    && paymentItem1Money.compareTo(customerMoney) > 0
                                    && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                                    && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                paymentItem1Money = this.checkoutState2.customer.getMoney();
                            }

                            remainAmount = paymentItem2Money;
                        }

                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(paymentItem1, paymentItem1Money);
                        }
                        setPaymentAmount(paymentItem2, remainAmount);
                    } else {
                        BigDecimal retailAmount = getPrepayAmount();
                        int code = sdkCustomerPayMethod.getCode();
                        if (code == 2
                                && this.checkoutState2.customer != null
                                && retailAmount.compareTo(BigDecimal.ZERO) > 0
                                && retailAmount.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            retailAmount = this.checkoutState2.customer.getMoney();
                        }
                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(payItems.get(0), retailAmount);
                        }
                    }

                    updatePayUi("s3");
                }
            }

            if (payMode == 8) {
                BigDecimal repaymentAmount = NumberUtil2.parseDecimal(debtRepaymentEt.getText().toString());

                // Totals are rebuilt only when the typed repayment differs from discountAmount.
                // For example, typed 200 against 150 sets totals and payAmount to 200, with no
                // promotion result, the default rate and debtOffset zero.
                if (discountAmount.compareTo(repaymentAmount) != 0) {
                    totalAmount = repaymentAmount.add(BigDecimal.ZERO);
                    changeAmount = totalAmount.add(BigDecimal.ZERO);
                    // The payable amount is never negative even if the repayment text parses below
                    // zero.
                    payableAmount = totalAmount.max(BigDecimal.ZERO);
                    debtOffset = BigDecimal.ZERO;
                    checkoutState2.payAmount = totalAmount.add(debtOffset);
                    checkoutState2.promotionResult = null;
                    checkoutState2.discountRate = NumberUtil2.DEFAULT_RATE;

                    discountAmount = repaymentAmount;
                    totalAmount2 = repaymentAmount.add(BigDecimal.ZERO);

                    setPaymentAmount(payItems.get(0), discountAmount);
                    updatePayUi("s3");
                }
            }
        }

        {
            // Both checks run as separate ifs, so a type-11 event can adjust the shopping card and
            // also apply the prepaid-card remainder. The block runs for every accepted event, not
            // just those that set triggleKeyInput. Only event type 11 can set either flag.
            boolean needScanShopCard = false, needScanPrepaidCard = false;

            if (inputEventType == 11
                    && ShoppingCardPayKt.adjustShoppingCardByCouponPay(this)) {
                needScanShopCard = true;
            }

            if (inputEventType == 11
                    && payWithPrepaidCardRemainder()) {
                needScanPrepaidCard = true;
            }

            if (needScanShopCard || needScanPrepaidCard) {
                updatePayUi("s2");
            }
        }

        // The pending flag is cleared last so the handlers above still see it during this OK.
        if (data.equals("OK")) {
            adyenPending = false;
        }
    }

    /**
     * Routes loading callbacks by tag: a callback code of 1 means success and 2 means failure. An
     * action code of 1, checked only otherwise, is a user request.
     */
    @de.h_2
    public void onLoadingEvent(LoadingEvent callBack) {
        // 若当前Loading Tag 为空，则不处理
        String tag = callBack.getTag();
        int code = callBack.getCallBackCode();
        int locState = callBack.getActionCode();

        AppLogger.getInstance().log(tagPrefix, "PayFragment onLoadingEvent tag: " + tag + "; code: " + code + "; actionCode: " + locState);

        if (tag == null) {
            return;
        }

        // Events the deposit helper handles never reach the tag checks below.
        if (loadingEventHandler.handleLoadingEvent(callBack)) {
            return;
        }

        // For waitPay, any code other than 1 or 2 is ignored.
        if (tag.equals(tagPrefix + "waitPay")) {
            if (code == 1) {
                onWaitPaySuccess(callBack);
            } else if (code == 2) {
                restartPay();
            }
        } else if (tag.equals(tagPrefix + "AdyenCardPayV2") ||
                tag.equals(tagPrefix + "AdyenScanPayV2") ||
                tag.equals(tagPrefix + "AdyenQrCodePayV2") ||
                tag.equals(tagPrefix + "onlinePayScanCancel")) {
            if (code == 1) {
                customerSelected = true;

                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag1 ...", tag);

                // The first item with method code -501 gets the bonus, and discountAmount and the
                // selling payAmount rise with it. Only that item is changed. For example, an item
                // of 50 with a bonus of 5 becomes 55.
                if (bonusEnabled) {
                    for (int i = 0; i < payItems.size(); i++) {
                        PaymentItem payItem = payItems.get(i);
                        SdkCustomerPayMethod payMethod = payItem.getPayMethod();
                        if (payMethod != null && payMethod.getCode() == -501) {
                            BigDecimal amount = payItem.getMoney().add(this.bonusAmount);
                            setPaymentAmount(payItem, amount);

                            discountAmount = discountAmount.add(this.bonusAmount);
                            totalAmount2 = discountAmount.add(BigDecimal.ZERO);
                            AppState.sellingManager.state.payAmount = discountAmount.add(BigDecimal.ZERO);

                            break;
                        }
                    }
                }

                // The pay flags are released only when continuing the checkout reports no debt
                // repayment. Otherwise they stay set for that flow.
                boolean hasDebtRepayment = CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this);

                if (!hasDebtRepayment) {
                    adyenPending = false;
                    payLocked = false;
                }
            } else if (code == 2) {
                onlinePayCode = null;
                resetPayState();
            } else if (locState == 1) {
                ManagerApp.getRequestQueue().cancelAll(tag);
                loadingTags.remove(tag);

                warningDialog = WarningDialogFragment.newInstance(R.string.online_cancel_warning);
                // Outside touches cannot close the dialog, and every exit goes through
                // onCancelDialogClosed.
                warningDialog.setCancelableOnTouchOutside(false);
                warningDialog.setNegativeText(getString(R.string.online_pay_cancel));
                warningDialog.setPositiveText(getString(R.string.online_pay_continue));
                warningDialog.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                    @Override
                    public void onConfirm() {
                        PayFlowHelper.onCancelDialogClosed(PayFragment.this);
                    }

                    @Override
                    public void onCancel() {
                        PayFlowHelper.onCancelDialogClosed(PayFragment.this);
                    }

                    @Override
                    public void onResult(Intent data) {
                        PayFlowHelper.onCancelDialogClosed(PayFragment.this);
                    }
                });
                warningDialog.setAutoDismiss(true);
                warningDialog.show(this);
            }
        } else if (tag.equals(tagPrefix + "onlinePayCancel")) {
            AppLog.i("TAG_ONLINE_PAY_CANCEL = " + callBack);

            // The cancel succeeded: a new pre-ticket uid is taken and checkout finishes. If
            // lastPayIndex was 1, OK is reposted to pay again.
            if (code == 1) {
                initPreTicketUid();
                resetPayState();
                onlinePayCode = null;
                this.finishCheckout(true);
                if (lastPayIndex == 1) {
                    postKeyboardInput("OK");
                }
                lastPayIndex = 0;
            } else if (code == 2) {
                resetPayState();
                this.finishCheckout(false);
                onlinePayCode = null;
                lastPayIndex = 0;
            } else if (code == 4) {
                customerSelected = true;
                onlinePayCode = null;
                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag2 ...", tag);
                postKeyboardInput("OK");
            }
        } else if (tag.equals(tagPrefix + "customerRecharge")) {
            if (code == 1) {
                // Recharge success raises the local customer money by changeAmount2. The customer
                // must be non-null here because it is dereferenced.
                SdkCustomer customer = checkoutState2.customer;
                customer.setMoney(customer.getMoney().add(changeAmount2));

                SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                payMethod.setName("\u73b0\u91d1");
                payMethod.setDisplayNameId(R.string.pay_type_cash);
                payMethod.setApiName("\u73b0\u91d1");
                payMethod.setCode(1);

                AppState.saveAmountManager.addChangeSaveAmount(changeAmount2);
                this.isLocalMode = true;
                RechargeHelper.afterChangeSaved(this);
            }
        } else if (tag.equals("AllInHKPay")) {
            // Code 0 counts as success only while the warning dialog is showing and the status is
            // 1. The dialog is closed after continuing.
            boolean isConfirmTimes0 = (code == 0 && warningDialog != null && warningDialog.isShowing() && callBack.getStatus() == 1);

            if (code == 1 || isConfirmTimes0) {
                customerSelected = true;

                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag1 ...", tag);

                boolean hasDebtRepayment = CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this);

                if (!hasDebtRepayment) {
                    adyenPending = false;
                    payLocked = false;
                }

                if (isConfirmTimes0) {
                    // dismissAllowingStateLoss avoids an IllegalStateException if the fragment
                    // state was already saved.
                    warningDialog.dismissAllowingStateLoss();
                }
            } else if (code == 2) {
                onlinePayCode = null;
                resetPayState();
            } else if (locState == 1) {
                scheduleRefresh();
            }
        }
    }
}
