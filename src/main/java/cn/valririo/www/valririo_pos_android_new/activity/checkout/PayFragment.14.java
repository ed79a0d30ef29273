package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.flowsearch.ShoppingCardSelector;
import checkout2.PaymentItem;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.mo.palmLife.PalmLifeUploadOrderResponse;
import cn.valririo.www.otto.AuthCodeToCustomerResultEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.customer.coupon.BaseCouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PaySettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.wanyou.PalmLifeCustomerActivity;
import cn.valririo.www.valririo_pos_android_new.wanyou.WanYouCustomerOrCouponActivity;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.PointUtils;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import com.squareup.otto.Subscribe;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import navigation.ActivityNavigator;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import logger.AppLogger;

/**
 * Checkout payment screen: routes every click on the pay panel and applies customer lookups that
 * arrive on the event bus. payMode records which input field is active (3 real-take or first
 * method, 4 second method, 5 number, 7 prepay, 8 debt repayment).
 */
public class PayFragment extends BaseFragment {
    private static long createTimeMillis;
    protected PalmLifeUploadOrderResponse palmLifeOrderResponse;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    protected long customerId;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.debt_repayment_cursor)
    ImageView debtRepaymentCursor;
    @BindView(R.id.debt_repayment_et)
    TextView debtRepaymentEt;
    @BindView(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;
    @BindView(R.id.delivery_send_tv)
    TextView deliverySendTv;
    @BindView(R.id.delivery_take_tv)
    TextView deliveryTakeTv;
    @BindView(R.id.first_pay_ll)
    LinearLayout first_pay_ll;
    @BindView(R.id.no_need_reward_point_cb)
    CheckBox notNeedRewardPointCb;
    @BindView(R.id.number_cursor)
    ImageView numberCursor;
    @BindView(R.id.number_tv)
    TextView numberTv;
    @BindView(R.id.pay_method_1_cursor)
    ImageView payMethod1Cursor;
    @BindView(R.id.pay_method_1_et)
    public TextView payMethod1Et;
    @BindView(R.id.pay_method_2_cursor)
    ImageView payMethod2Cursor;
    @BindView(R.id.pay_method_2_et)
    public TextView payMethod2Et;
    @BindView(R.id.prepay_amount_cursor)
    ImageView prepayAmountCursor;
    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;
    @BindView(R.id.print_cb)
    CheckBox printCb;
    @BindView(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @BindView(R.id.real_take_et)
    public TextView realTakeEt;
    @BindView(R.id.second_pay_ll)
    LinearLayout second_pay_ll;
    @BindView(R.id.single_pay_ll)
    LinearLayout singlePayLl;
    LinearLayout currentPayLayout;
    SellingManager checkoutState;
    SellingData checkoutState2;
    String cardNo;
    String onlinePayCode;
    @BindView(R.id.wipe_zero_tv)
    TextView wipeZeroTv;
    protected SdkCustomer customer;
    protected PalmLifeCustomer palmCustomer;
    public ArrayList<PaymentItem> payItems;
    List<SdkCustomerPayMethod> payMethods;
    protected SdkTicketDeliveryType deliveryType;
    private BigDecimal couponAmount2;
    private BigDecimal amountDue;
    protected boolean checkoutDone;
    private boolean isVisibleReady;
    protected boolean allowCredit;
    protected boolean checkoutStarted;
    private boolean isReplaceTypeOrder;
    private boolean customerLoaded;
    private boolean combineChecked;
    private boolean isCouponSelected;
    protected CustomerPrivilegeCard privilegeCard;
    public int payMode;
    int freeOrderMode;
    int discountMode;
    public BaseCouponSelectFragment.CouponSelectListener couponSelectListener;
    private Integer lastSelectedIndex;

    @OnClick({2131362221, 2131364153, 2131363520, 2131363865, 2131363515, 2131366214, 2131364078, 2131365539,
            2131365544, 2131362841, 2131365302, 2131362953, 2131362996, 2131361964, 2131365260, 2131363302, 2131363317,
            2131363316, 2131363662, 2131365876, 2131365444, 2131361999, 2131365445, 2131365146, 2131365792, 2131365012,
            2131365942, 2131365943, 2131365936, 2131367002, 2131367531, 2131368021, 2131365771, 2131367832, 2131363243,
            2131367231})
    public void onClick(View v) {
        // Clicks are dropped only when both readiness flags are false; either one alone is enough
        // to let the click through.
        if (!isFragmentReady() && !isVisibleReady) {
            return;
        }

        AppLogger.getLogger().debug(TAG, "onClick: " + TextUtil.describeView(v));
        switch (v.getId()) {
            case R.id.combine_pay_ll:
                combinePayCb.performClick();
                break;
            case R.id.only_pay_paid_amount_ll:
                clearCache();
                break;
            case R.id.back_tv:
                // When backAfterCheckout returns true it has handled the back press itself.
                // Otherwise a chosen coupon is discarded on leaving, so the user is warned and a
                // type 3 SaleEvent is posted before the activity goes back.
                if (!backAfterCheckout()) {
                    if (isCouponSelected) {
                        showToast(R.string.re_select_coupon_warning);
                        SaleEvent event = new SaleEvent();
                        event.setType(3);
                        BusProvider.getInstance().post(event);
                    }
                    getActivity().onBackPressed();
                }

                break;
            case R.id.out_customer_iv:
                ActivityNavigator.openOutCustomer(this, checkoutState2.outCustomer);
                break;
            case R.id.coupon_tv:
            case R.id.coupon_btn:
                // In mode 2 with support mode on, coupon selection is refused before any selector
                // opens.
                if (AppState.sellingManager.mode == 2 && FeatureSwitch.isSupportMode()) {
                    showToastMessage(getString(R.string.error_support_mode));
                    return;
                }
                ShoppingCardSelector.openCouponSelect((BaseActivity) requireActivity(), 1, couponSelectListener, cardNo);
                break;
            case R.id.real_take_ll:
                AppLog.info("real_take_ll");
                // A card-pay method in the first slot goes straight to onPayMethodSelected and
                // skips the field selection below.
                if (!CollectionUtil.isEmpty(payItems)) {
                    SdkCustomerPayMethod payMethod = payItems.get(0).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethod);
                        return;
                    }
                }

                payMode = 3;
                setSelectedViews(realTakeEt, realTakeCursor);

                // The MeiTuan maidan check comes before the coupon-pay check, so a method matching
                // both starts only the MeiTuan flow.
                if (payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(0).getPayMethod().getCode());
                } else if (payItems.get(0).getPayMethod().isCouponPay()) {
                    // currentPayLayout is set before coupon pay starts, so the field points at the
                    // row that began the coupon payment.
                    currentPayLayout = (LinearLayout) singlePayLl.getChildAt(1);
                    if (currentPayLayout != null) {
                        CouponPayHelper.startCouponPay(this, payItems.get(0).getPayMethod().getCode());
                    }
                }
                break;
            case R.id.pay_method_1_ll:
                AppLog.info("pay_method_1_ll");
                if (!CollectionUtil.isEmpty(payItems)) {
                    SdkCustomerPayMethod payMethod = payItems.get(0).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethod);
                        return;
                    }
                }

                payMode = 3;
                setSelectedViews(payMethod1Et, payMethod1Cursor);
                if (payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(0).getPayMethod().getCode());
                } else if (payItems.get(0).getPayMethod().isCouponPay()) {
                    currentPayLayout = (LinearLayout) first_pay_ll.getChildAt(1);
                    CouponPayHelper.startCouponPay(this, payItems.get(0).getPayMethod().getCode());
                }
                break;
            case R.id.pay_method_2_ll:
                // A second slot exists only when payItems holds at least two entries. Every access
                // to index 1 below repeats that size check.
                if (payItems.size() > 1) {
                    SdkCustomerPayMethod payMethod = payItems.get(1).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethod);
                        return;
                    }
                }

                payMode = 4;
                setSelectedViews(payMethod2Et, payMethod2Cursor);
                if (payItems.size() > 1 && payItems.get(1).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(1).getPayMethod().getCode());
                } else if (payItems.size() > 1 && payItems.get(1).getPayMethod().isCouponPay()) {
                    currentPayLayout = (LinearLayout) second_pay_ll.getChildAt(1);
                    CouponPayHelper.startCouponPay(this, payItems.get(1).getPayMethod().getCode());
                }
                break;
            case R.id.prepay_amount_tv:
                // Once checkout has started on a replace-type order, the prepay amount is locked.
                // The message depends on whether a customer id is set (greater than 0).
                if (checkoutStarted && isReplaceTypeOrder) {
                    showToast(customerId > 0L
                            ? R.string.delivery_type_cant_discount_price
                            : R.string.replace_type_cant_discount_price);
                    return;
                }

                payMode = 7;
                setSelectedViews(prepayAmountTv, prepayAmountCursor);
                break;
            case R.id.number_ll:
                setSelectedViews(numberTv, numberCursor);
                payMode = 5;
                break;
            case R.id.no_need_reward_point_ll:
                notNeedRewardPointCb.setChecked(!notNeedRewardPointCb.isChecked());
                break;
            case R.id.print_ll:
                // combineChecked holds the print checkbox's new state after the toggle.
                combineChecked = !printCb.isChecked();
                printCb.setChecked(combineChecked);
                break;
            case R.id.out_customer_iv2:
                Intent intent;
                // Both palmLife types open the PalmLife customer screen, and every other type
                // opens the WanYou screen. The two request codes, 12307 and 12306, keep their
                // results apart when they come back.
                if (AppConfig.type.equals("palmLife") || AppConfig.type.equals("palmLifeSx")) {
                    intent = new Intent(getActivity(), PalmLifeCustomerActivity.class);
                    intent.putExtra("outCustomer", palmCustomer);
                    intent.putExtra("outData", palmLifeOrderResponse);
                    startActivityForResult(intent, 12307);
                } else {
                    // The Wanyouhaima type cannot continue without its config, so the WanYou
                    // screen is never opened without it.
                    if (AppConfig.type.equals("Wanyouhaima") && AppConfig.wanyouConfig == null) {
                        showToast(R.string.wanyou_config_error);
                        return;
                    }

                    intent = new Intent(getActivity(), WanYouCustomerOrCouponActivity.class);
                    intent.putExtra("OUT_COUPON", PaymentHelper.getOutCoupon());
                    intent.putExtra("OUT_CUSTOMER", PaymentHelper.getOutCustomer());
                    startActivityForResult(intent, 12306);
                }
                break;
            case R.id.split_btn:
                onSplitClick();
                break;
            case R.id.help_tv:
                startActivityForResult(new Intent(getActivity(), PaySettingActivity.class), 22222);
                break;
            case R.id.guider_ll:
                showGuiderSelect();
                break;
            case R.id.more_operation_tv:
                showMoreOperation();
                break;
            case R.id.privilege_card_ll:
            case R.id.privilege_card_operate_ll:
                PrivilegeCardHelper.go2PrivilegeCardUseFragment(this);
                break;
            case R.id.privilege_card_clear_ib:
                PrivilegeCardHelper.clearPrivilegeCards(this);
                break;
            case R.id.tip_btn:
                TipHelper.showTip(this);
                break;
            case R.id.discount_tv:
            case R.id.free_order_tv:
                // Discount entry is refused whenever promotions are not allowed. The toast shows
                // only when appointments are loaded; otherwise the click is ignored without a
                // message. These buttons use the current discountMode, the switch button forces 0
                // and the after-amount row forces 1.
                if (PromotionHelper.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(discountMode);
                break;
            case R.id.discount_switch_btn:
                if (PromotionHelper.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(0);
                break;
            case R.id.after_amount_ll:
                if (PromotionHelper.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(1);
                break;
            case R.id.ex_point_ll:
                // couponAmount2 is logged as the maximum point amount. Point exchange is offered
                // only when it is above zero and exchange is allowed right now.
                if (couponAmount2.compareTo(BigDecimal.ZERO) > 0) {
                    AppLog.info("ex_point_ll maxPoint = " + couponAmount2);
                    if (!PointUtils.isPointExchangeAllowed()) {
                        showToast(R.string.can_not_exchange_point_now);
                        return;
                    }

                    handlePointExchangeWarning();
                } else {
                    showToast(R.string.this_order_can_not_use_point);
                }
                break;
            case R.id.delivery_take_tv:
                // Each delivery button acts only when the type actually changes, so tapping the
                // current choice again does not reapply the service fee. The fee is applied only
                // when credit is not allowed. The deliveryMode values are 1 current, 2 take and 3
                // send.
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(false);
                    deliveryTakeTv.setSelected(true);
                    deliverySendTv.setSelected(false);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 2;
                }
                break;
            case R.id.delivery_send_tv:
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(false);
                    deliveryTakeTv.setSelected(false);
                    deliverySendTv.setSelected(true);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 3;
                }
                break;
            case R.id.delivery_current_tv:
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(true);
                    deliveryTakeTv.setSelected(false);
                    deliverySendTv.setSelected(false);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 1;
                }
                break;
            case R.id.debt_repayment_ll:
                payMode = 8;
                setSelectedViews(debtRepaymentEt, debtRepaymentCursor);
                break;
            case R.id.use_coupon_tv:
                ShoppingCardPayHelper.goShoppingCardPay(this);
                break;
            case R.id.wipe_zero_tv:
                showWipeZeroPopup(wipeZeroTv);
                break;
            case R.id.pre_ticket_print_tv:
                printPreTicket();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAuthCodeToCustomerResult(final AuthCodeToCustomerResultEvent event) {
        // Events on the bus carry a tag, and only those addressed to this fragment's TAG are
        // handled.
        if (!TextUtils.equals(TAG, event.tag)) {
            return;
        }
        // 特权卡
        boolean showPrivilegeCard = false;
        // Type -1 is a full reset: customer, online pay code, pay state and pre-ticket uid are all
        // cleared. Type 0 clears only the customer. Type 1 opens the privilege card list and picks
        // the first card the POS holds, if there is one.
        switch (event.type) {
            case -1:
                customerLoaded = false;
                customer = null;
                onlinePayCode = null;

                resetPayState();
                initPreTicketUid();
                clearCustomerData();

                break;
            case 0:
                customer = null;

                clearCustomerData();
                break;
            case 1:
                PrivilegeCardHelper.go2PrivilegeCardListFragment(this);
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.posInfo.privilegeCards)) {
                    privilegeCard = AppState.sellingManager.posInfo.privilegeCards.get(0);
                }
                break;
            default:
                break;
        }

        // A member lookup that returns a card amount rebuilds payItems around the pay method with
        // code 2.
        if (event.type == 1 && event.customerPayMoney != null) {
            //添加会员卡金额支付方式
            showPrivilegeCard = true;
            // With no online amount, the member card pays alone. With one, the existing first item
            // carries the online amount and the card is appended as a second item.
            boolean isOnlyVipPay = event.onlinePayMoney == null;

            PaymentHelper.clearPayItems(this);

            SdkCustomerPayMethod vipCardPayMethod = null;
            int position = -1;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod temp = payMethods.get(i);
                if (temp.getCode() == 2) {
                    vipCardPayMethod = temp;
                    position = i;
                    break;
                }
            }

            // When no code-2 method is configured, nothing is added here and showPrivilegeCard
            // still stays true.
            if (vipCardPayMethod != null) {
                if (!isOnlyVipPay) {
                    // Example: card 30 and online 20 give payItems = [first method 20, member card
                    // 30].
                    setPaymentAmount(payItems.get(0), event.onlinePayMoney);
                } else {
                    payItems.clear();
                }

                // position is the method's index in payMethods, not in payItems.
                PaymentItem paymentItem = new PaymentItem(vipCardPayMethod, event.customerPayMoney, position);
                payItems.add(paymentItem);
            }

        }

        // A type 1 event carrying neither amount falls back to a single zero-amount item. Type 1
        // with only an online amount matches neither branch, leaves payItems as they were and
        // hides the privilege card.
        if (event.type == 1 && event.customerPayMoney == null && event.onlinePayMoney == null) {
            // 从支付方式中添加编码为 1 的支付方式
            SdkCustomerPayMethod mainPayMethod = null;
            int position = -1;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod temp = payMethods.get(i);
                if (temp.getCode() == 1) {
                    mainPayMethod = temp;
                    position = i;
                    break;
                }
            }

            if (mainPayMethod != null) {
                payItems.clear();
                PaymentItem paymentItem = new PaymentItem(mainPayMethod, BigDecimal.ZERO, position);
                payItems.add(paymentItem);

                showPrivilegeCard = true;
            }
        }

        // Commit and view refresh run for every event type that passes the tag check, including
        // resets. The privilege card stays visible only if one of the type 1 branches above built
        // pay items for it.
        commitPay();
        updateCouponViews();
        refreshPayViews();
        if (!showPrivilegeCard) {
            hidePrivilegeCard();
        }
    }
}
