package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.checkout.SellingManager;
import app.checkout.ThirdPartyCouponHelper;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.wanyou.WanYouCouponResponseData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopPersonDebtSubjectSelector;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import ticket.CouponCache;
import event.ActivityEventBus;
import feature.TipSettings;
import logging.AppLog;
import checkout2.PaymentItem;
import point.PointPayHelper;
import app.flowsearch.ShoppingCardSelector;
import app.settings.AppSettings2;
import logger.AppLogger;
import resource.ResourceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {

    private static long createTimeMillis;

    BigDecimal undiscountedAmount;
    BigDecimal undiscountedTotal;

    CheckoutKeyboardFragment keyboardFragment;

    SellingManager checkoutState;

    /**
     * 订单编号
     */
    private String orderNo;

    private String payTag;

    private String daySeq;

    private String webReservationTime;

    private String webInStoreTime;

    /**
     * 收款方式列表
     */
    PayMethodAdapter payMethodAdapter;

    protected List<SdkGuider> guiders;

    boolean amountChanged;
    protected BigDecimal prepayAmount;
    BigDecimal initialPrepayAmount;
    private boolean fixedPrepayAmount;
    boolean facePayInProgress;
    Integer savedPayIndex;

    protected boolean isReturnGoods;

    protected List<CustomerPromotionCoupon> promotionCoupons;

    protected List<PrepaidCardCost> prepaidCards;

    List<SdkThirdPartyPayment> thirdPartyPayments;

    private List<SdkCustomerPayMethod> customPayMethods;


    protected long appointmentUid;

    protected PersonDebtSubject debtSubject;
    protected String externalOrderNo;

    List<Long> hangOrderIds;

    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;

    private boolean couponsShown;

    @BindView(R.id.no_need_reward_point_cb)
    CheckBox notNeedRewardPointCb;

    @BindView(R.id.no_need_reward_point_ll)
    LinearLayout notNeedRewardPointLl;
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;
    @BindView(R.id.number_ll)
    LinearLayout numberLl;
    @BindView(R.id.fun_ll)
    LinearLayout funLl;
    @BindView(R.id.guider_str_tv)
    TextView guider_str_tv;
    @BindView(R.id.guider_tv)
    TextView guiderTv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.after_amount_ll)
    LinearLayout afterAmountLl;
    @BindView(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    @BindView(R.id.change_tv)
    TextView changeTv;

    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.combine_pay_ll)
    LinearLayout combinePayLl;

    @BindView(R.id.first_pay_ll)
    LinearLayout first_pay_ll;
    @BindView(R.id.ex_point_ll)
    LinearLayout exPointLl;

    @BindView(R.id.ex_point_tv)
    TextView exPointTv;
    @BindView(R.id.combine_pay_method_ll)
    public LinearLayout combinePayMethodLl;
    @BindView(R.id.combine_pay_method_dv)
    View combinePayMethodDv;

    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;

    @BindView(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;

    @BindView(R.id.coupon_btn)
    Button couponBtn;

    @BindView(R.id.coupon_tv)
    TextView couponEt;

    @BindView(R.id.out_customer_iv2)
    ImageView outCustomerIv2;

    private PopPointExMoneyFragment.Callback pointExMoneyListener;

    private BigDecimal shippingFee;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both early exits return no view and leave createTimeMillis and the shared state below
        // untouched.
        if (finished) {
            return null;
        }

        if (AppState.isNotReady()) {
            return null;
        }
        // Thread CPU time from SystemClock.currentThreadTimeMillis(), not wall-clock time. The
        // field is static, so every new instance overwrites the value for all of them.
        createTimeMillis = SystemClock.currentThreadTimeMillis();

        rootView = inflater.inflate(R.layout.fragment_pay_new, container, false);

        ButterKnife.bind(this, rootView);

        setupViews();

        AppLogger.getInstance().log(logTag, "打开收银页面" + this.toString());
        // Clears helper and event-bus state before the arguments are read, so values left by an
        // earlier pay screen are not picked up by this one.
        PaymentHelper.clear();
        ActivityEventBus.reset();

        if (getArguments() != null) {
            isFromTakeout = getArguments().getBoolean("isFromTakeout");
            orderNo = getArguments().getString("webOrderNo");
            payTag = getArguments().getString("sourceRemark");
            webReservationTime = getArguments().getString("webReservationTime");

            // getSerializable returns null when the key is absent, so shippingFee may stay null.
            shippingFee = (BigDecimal) getArguments().getSerializable("shippingFee");

            webInStoreTime = getArguments().getString("webInStoreTime");
            daySeq = getArguments().getString("daySeq");
            SdkTicketDeliveryType sdkTicketDeliveryType = (SdkTicketDeliveryType) getArguments().getSerializable("webDeliveryType");
            // deliveryType is overwritten only when the argument is present; otherwise its
            // existing value is kept.
            if (sdkTicketDeliveryType != null) {
                deliveryType = sdkTicketDeliveryType;
            }
            isReceiveDeposit = getArguments().getBoolean("receiveTheDeposit", false);
            //中餐预点餐
            payDelegate.setEvvoVelDeposit(getArguments().getBoolean("receiveEvvoVelDeposit", false));
            hidePromotionEntrance = getArguments().getBoolean("hidePromotionEntrance", false);
            customPayMethods = (List<SdkCustomerPayMethod>) getArguments().getSerializable("customPayMethods");
            changeRemarkHolder = getArguments().getString("backTvName");
            // Takeout orders and callers that hide promotions get no discount/coupon row, and the
            // amount area stops taking clicks.
            if (isFromTakeout || hidePromotionEntrance) {
                discountCouponLl.setVisibility(View.GONE);
                afterAmountLl.setClickable(false);
            }

            needFullPay = getArguments().getBoolean("needFullPay");
            prepayAmount = (BigDecimal) getArguments().getSerializable("prepayAmount");
            // Falls back to the session default when the caller passed no prepay amount.
            if (prepayAmount == null) {
                prepayAmount = AppState.sellingManager.data.defaultPrepayAmount;
            }
            // BigDecimal is immutable, so later reassignments of prepayAmount leave this opening
            // value unchanged.
            initialPrepayAmount = prepayAmount;

            appointmentUid = getArguments().getLong("appointmentUid");
            fixedPrepayAmount = getArguments().getBoolean("fixedPrepayAmount");
            isFromDianDanAndShouYin = getArguments().getBoolean("isFromDianDanAndShouYin");
            // Deposit mode hides the function, help and print rows. The discount row stays only if
            // the feature switch allows it. Combine pay uses INVISIBLE rather than GONE, so its
            // space is kept.
            if (isReceiveDeposit) {
                funLl.setVisibility(View.GONE);
                if (!FeatureSwitch.allowDepositDiscount()) {
                    discountCouponLl.setVisibility(View.GONE);
                }
                helpTv.setVisibility(View.GONE);
                printLl.setVisibility(View.GONE);
                if (canCombinePay()) {
                    combinePayLl.setVisibility(View.VISIBLE);
                } else {
                    combinePayLl.setVisibility(View.INVISIBLE);
                }
            }
            // Set only when arguments exist; without arguments the field keeps its previous value.
            hasSaleItems = CollectionUtil.isNotEmpty(AppState.sellingManager.data.items);
        }
        setupAmountArea();

        setupCustomerArea();

        setupDiscountArea();

        keyboardFragment = new CheckoutKeyboardFragment();
        // commit() only schedules the transaction, so the keyboard fragment is not attached when
        // this line returns.
        getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        // Title priority: explicit backTvName argument, then the deposit text (which also relabels
        // the total), then return-goods or checkout.
        if (!TextUtils.isEmpty(changeRemarkHolder)) {
            backTv.setText(changeRemarkHolder);
        } else if (isReceiveDeposit) {
            int backText = payDelegate.isEvvoVelDeposit() ? R.string.str_receive_deposit : R.string.receive_prepayAount;
            backTv.setText(backText);
            totalAmountV.setText(backText);
        } else {
            backTv.setText(isReturnGoods ? R.string.return_goods : R.string.check_out);
        }

        //营业员相关
        if (AppState.guiders.size() > 1 && AppConfig.guiderMode != 4) {
            guiderTv.setText(AppState.guiders.get(0).getName());
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            guiderLl.setVisibility(View.GONE);
        }
        // A guider already on the session wins: the list then holds exactly that one entry.
        if (AppState.sellingManager.data.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(AppState.sellingManager.data.guider);
            showGuiders();
        }

        showOrderNumber();

        // In self-order mode an already assigned number hides the row whatever the take-number
        // config says.
        if (FeatureSwitch.isSelfOrderMode() && AppState.sellingManager.numberAssigned) {
            numberLl.setVisibility(View.GONE);
        } else {
            numberLl.setVisibility((AppConfig.takeNumberEnabled && !AppConfig.takeNumberHidden) ? View.VISIBLE : View.GONE);
        }

        // On reorder the number row can still be visible but is disabled.
        if (checkoutState.reorder) {
            numberLl.setEnabled(false);
        }

        if (cardPayPending) {
            // Discounting is blocked only when both the discount and the exchange item lists are
            // non-empty.
            boolean disableDiscount = checkoutState2.discountItems.size() != 0 && checkoutState2.exchangeItems.size() != 0;
            discountSwitchBtn.setEnabled(!disableDiscount);
            afterAmountLl.setClickable(!disableDiscount);
        }

        // A pay-method list passed in the arguments wins over the app-wide lists.
        if (CollectionUtil.isNotEmpty(customPayMethods)) {
            payMethods = customPayMethods;
        } else {
            if ("tyro".equals(AppConfig.company)) {
                List<Integer> excludePayMethodIds = null;
                // For this company, -501 is excluded only when receiving a deposit; otherwise no
                // exclusion list is built.
                if (isReceiveDeposit) {
                    excludePayMethodIds = new ArrayList<>();
                    excludePayMethodIds.add(-501);
                }
                payMethods = AppState.getPayMethodsExcluding(isReturnGoods, excludePayMethodIds);
            } else {
                // With a card payment pending, the refund-style list is chosen when refundAmount
                // exceeds receiveAmount; otherwise the return-goods flag decides.
                payMethods = AppState.getCustomerPayMethods(cardPayPending ? refundAmount.compareTo(receiveAmount) > 0 : isReturnGoods);
            }
        }
        // The three filters run in this order, and each result replaces payMethods.
        payMethods = filterPayMethods(payMethods);
        payMethods = payDelegate.adjustPayMethods(payMethods);
        payMethods = filterValidPayMethods(payMethods);
        resetState();

        if (FeatureSwitch.useEmployeeTerm()) {
            guider_str_tv.setText(R.string.employee);
        }

        AppLog.info("payFragment onCreateView");

        // Runs after all filters, so card-only mode always ends with the single -2009 method in
        // the list.
        if (CardOnlyMode.isEnabled()) {
            payMethods.clear();
            payMethods.add(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(-2009));
        }

        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PayMethodListener() {
            // Holds payItems.size() as recorded by onItemClick. canSelect uses it to tell whether
            // two methods were already chosen when the item was clicked.
            private int selectCount = 1;

            @Override
            public boolean canSelect(int pos) {
                if (isPayMethodLocked) {
                    return false;
                }
                ShoppingCardPayKt.checkShoppingCardPay(PayFragment.this);
                if (!hasCardPayment()) {
                    resetCouponState();
                }
                AppLogger.getInstance().log(logTag, "afterItemClick paymethod=", payMethods.get(pos).getCode());

                // Requires at least one pay item; get(0) throws on an empty list.
                PaymentItem firstPay = payItems.get(0);
                if (combinePayCb.isChecked()) {
                    // One item in combine mode: coupon and MeiTuan methods show their own views.
                    // Any other method takes the calculator amount while saving, or the prepay
                    // amount otherwise.
                    if (payItems.size() == 1) {
                        SdkCustomerPayMethod sdkPayMethod = firstPay.getPayMethod();
                        if (sdkPayMethod.isCouponPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                            payMethod1NameTv.setText(sdkPayMethod.getDisplayName());
                            if (sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod, first_pay_ll, true);
                            } else {
                                CouponPayViews.showCouponView(PayFragment.this, first_pay_ll, sdkPayMethod.getCode());
                            }
                        } else {
                            payMethod1NameTv.setText(sdkPayMethod.getDisplayName());
                            payAmountSet = true;
                            BigDecimal prepayAmount = getPrepayAmount();
                            setPaymentAmount(firstPay, isSaveRunning() ? amountCalculator.getAmount() : prepayAmount);
                            payMode = 6;
                            payMethod2Ll.setVisibility(View.INVISIBLE);
                            CouponPayViews.removeCouponView(PayFragment.this, first_pay_ll);
                        }
                        if (sdkPayMethod.isPointPay()) {
                            PointPayHelper.showPointPay(PayFragment.this, sdkPayMethod);
                        }
                        updatePayUi("s2");
                        // The keyboard gets a "0" only for plain methods outside saving, deposit
                        // and takeout.
                        if (!isSaveRunning() && !isReceiveDeposit && !isFromTakeout && !sdkPayMethod.isCouponPay() && !sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                            postKeyboardInput("0");
                        }

                        // A tap on a different position than the first item resets the second
                        // coupon view and switches point pay off.
                        if (firstPay.getIndex() != pos) {
                            CouponPayViews.resetCouponView(PayFragment.this, second_pay_ll,
                                    !(sdkPayMethod.isCouponPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()));
                            if (payMethods.get(pos).isPointPay()) {
                                PointPayHelper.setPointPayActive(false);
                            }
                        }

                        // isLocked is true only when the first method carries a surcharge
                        // promotion rule.
                        isLocked = sdkPayMethod.getSurchargePromotionRule() != null;
                    } else if (payItems.size() == 2) {
                        PaymentItem secondPay = payItems.get(1);

                        final SdkCustomerPayMethod sdkPayMethod1 = firstPay.getPayMethod();
                        payMethod1NameTv.setText(sdkPayMethod1.getDisplayName());
                        final SdkCustomerPayMethod sdkPayMethod2 = secondPay.getPayMethod();
                        payMethod2NameTv.setText(sdkPayMethod2.getDisplayName());
                        payMethod2Ll.setVisibility(View.VISIBLE);

                        // selectCount == 2 means two methods were already selected before this
                        // tap.
                        if (selectCount == 2) {
                            isSettled = sdkPayMethod1.getSurchargePromotionRule() != null
                                    && sdkPayMethod1.getCode().intValue() == startTime;

                            payMode = 6;
                            if (sdkPayMethod1.isCouponPay() || sdkPayMethod1.isMeiTuanMaiDanPayMethod()) {
                                // A View can have only one parent, so the layout is removed from
                                // the second container before being added to the first. addView
                                // would throw otherwise.
                                if (second_pay_ll.getChildCount() == 2) {
                                    currentPayLayout = (LinearLayout) second_pay_ll.getChildAt(1);
                                    //原来的优惠券移出
                                    second_pay_ll.removeViewAt(1);
                                    //移到第一个优惠券
                                    first_pay_ll.addView(currentPayLayout);
                                }
                                if (sdkPayMethod1.isMeiTuanMaiDanPayMethod()) {
                                    MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod1, first_pay_ll, true);
                                }
                            } else if (sdkPayMethod2.isCouponPay()) {
                                CouponPayViews.showCouponView(PayFragment.this, second_pay_ll, sdkPayMethod2.getCode());
                            } else if (sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod2, second_pay_ll, true);
                            } else {
                                CouponPayViews.removeCouponView(PayFragment.this, first_pay_ll);
                                CouponPayViews.removeCouponView(PayFragment.this, second_pay_ll);
                                updatePayUi("s2");
                            }
                        } else {
                            if (sdkPayMethod2.isCouponPay()) {
                                CouponPayViews.showCouponView(PayFragment.this, second_pay_ll, sdkPayMethod2.getCode());
                            } else if (sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod2, second_pay_ll, true);
                            }
                        }
                        if (sdkPayMethod2.isPointPay()) {
                            PointPayHelper.showPointPay(PayFragment.this, sdkPayMethod2);
                        }

                        // Change is read back from the displayed text; a negative value means the
                        // first payment is still short.
                        BigDecimal change = NumberUtil2.parse(changeTv.getText().toString());
                        if (isSaveRunning()) {
                            payMode = 6;
                            updatePayUi("s2");
                            setSelectedViews(payMethod2Et, payMethod2Cursor);
                            payMode = 4;
                        } else {
                            // Example: prepay 100, first 70, change -30 gives the second payment
                            // 30. Coupon and MeiTuan second methods always get 0.
                            if (change.signum() == -1) {

                                if (secondPay.getPayMethod().isCouponPay() || secondPay.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                    setPaymentAmount(secondPay, BigDecimal.ZERO);
                                } else {
                                    setPaymentAmount(secondPay, change.abs());
                                }
                                updatePayUi("s2");
                            } else {
                                BigDecimal prepayAmount = getPrepayAmount();
                                AppLog.info("firstPay = " + firstPay.getAmount() + ", compareAmount = " + prepayAmount);
                                // Example: prepay 100 and first 120 caps the first at 100 unless
                                // keepFirstPayAmount is set, and the second gets 0. First 60
                                // instead gives the second 100 - 60 = 40.
                                if (firstPay.getAmount().compareTo(prepayAmount) > 0) {
                                    if (!AppConfig.keepFirstPayAmount) {
                                        setPaymentAmount(firstPay, prepayAmount.add(BigDecimal.ZERO));
                                    }
                                    setPaymentAmount(secondPay, BigDecimal.ZERO);
                                } else {
                                    if (secondPay.getPayMethod().isCouponPay() || secondPay.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                        setPaymentAmount(secondPay, BigDecimal.ZERO);
                                    } else {
                                        setPaymentAmount(secondPay, prepayAmount.subtract(firstPay.getAmount()));
                                    }
                                }

                                AppLog.info("secondPay = " + secondPay.getAmount());

                                // updatePayUi runs while payMode is 6; the field is then left at 4
                                // with the second amount field selected.
                                payMode = 6;
                                updatePayUi("s2");
                                setSelectedViews(payMethod2Et, payMethod2Cursor);
                                payMode = 4;
                            }
                        }

                        //美团支付
                        if (sdkPayMethod1.isMeiTuanMaiDanPayMethod() || sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                            MeiTuanPayViews.syncMeiTuanAmounts(PayFragment.this);
                        }
                    }
                    // Deposit and takeout flows do not commit here; the amounts are only laid out.
                    if (!isReceiveDeposit && !isFromTakeout) {
                        checkCustomerPay();
                        isPaying = true;
                        commitPay();
                    }
                } else {
                    SdkCustomerPayMethod sdkPayMethod = payMethods.get(pos);
                    // Coupon, point and MeiTuan methods start at 0. Other methods take the full
                    // amount in priority: save calculator, then deposit prepay, then total.
                    if (sdkPayMethod.isCouponPay() || sdkPayMethod.isPointPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                        setPaymentAmount(firstPay, BigDecimal.ZERO);
                        realTakeEt.setText("0.00");
                    } else {
                        if (isSaveRunning()) {
                            BigDecimal amount = amountCalculator.getAmount();
                            setPaymentAmount(firstPay, amount);
                            realTakeEt.setText(NumberUtil2.format(amount));
                        } else if (isReceiveDeposit) {
                            setPaymentAmount(firstPay, prepayAmount);
                            // In deposit mode the balance is applied to discount coupons right
                            // after the prepay amount is set.
                            applyBalanceToDiscountCoupons();
                            realTakeEt.setText(NumberUtil2.format(prepayAmount));
                        } else {
                            setPaymentAmount(firstPay, totalAmount);
                            realTakeEt.setText(NumberUtil2.format(totalAmount));
                        }
                    }
                    changeTv.setText("0");
                    singlePayTv.setText(sdkPayMethod.getDisplayName());
                    payMode = 3;

                    // A partial deposit (needFullPay false) puts focus on the prepay field with
                    // payMode 7; all other cases focus the real-take field.
                    if (isReceiveDeposit && !needFullPay && !sdkPayMethod.isCouponPay() && !sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                        payMode = 7;
                        setSelectedViews(prepayAmountTv, prepayAmountCursor);
                    } else {
                        setSelectedViews(realTakeEt, realTakeCursor);
                    }

                    // Deposit (session mode not 13) and takeout skip surcharge and commit. Among
                    // them, only code 2 outside session mode 2 triggers a balance check.
                    if ((isReceiveDeposit && AppState.sellingManager.mode != 13) || isFromTakeout) {
                        if (isReceiveDeposit && AppState.sellingManager.mode != 2 && payMethods.get(pos).getCode().intValue() == 2) {
                            checkCustomerBalance();
                        }
                    } else {
                        // Surcharge is always reassigned, to the method's own value or to zero, so
                        // a previous method's surcharge does not carry over.
                        if (sdkPayMethod.hasSurcharge()) {
                            checkoutState2.surcharge = sdkPayMethod.getSurcharge();
                        } else {
                            checkoutState2.surcharge = BigDecimal.ZERO;
                        }
                        checkCustomerPay();
                        isPaying = true;
                        commitPay();
                    }

                    //封装美团支付
                    if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod, singlePayLl, true)) {
                        CouponPayViews.bindPayView(PayFragment.this, sdkPayMethod, singlePayLl, true);
                    }
                    PointPayHelper.onSinglePayMethodSelected(PayFragment.this, sdkPayMethod);
                }
                // Runs after both branches: a card method with an existing card payment is passed
                // on to onPayMethodSelected.
                SdkCustomerPayMethod foodsPayMethod = payMethods.get(pos);
                if (foodsPayMethod.isCardPay() && hasCardPayment()) {
                    onPayMethodSelected(foodsPayMethod);
                }
                return true;
            }

            private void setDebtSubject(PersonDebtSubject subject) {
                // Null clears both copies and falls back to the default method.
                if (subject == null) {
                    debtSubject = null;
                    checkoutState2.debtSubject = null;
                    selectDefaultPayMethod();
                } else {
                    // The fragment and the checkout state each get their own deep copy, so neither
                    // shares an instance with the selector's subject.
                    debtSubject = subject.deepCopy();
                    checkoutState2.debtSubject = debtSubject.deepCopy();
                }
            }

            @Override
            public boolean onItemClick(int pos) {
                if (isPayMethodLocked) {
                    return false;
                }
                if (adyenPending) {
                    return false;
                }
                if (isPayLoading()) {
                    return false;
                }
                SdkCustomerPayMethod method = payMethods.get(pos);

                AppLogger.getInstance().log(logTag, "点击支付方式=", method.getCode());

                if (method.isMeiTuanMaiDanPayMethod() && MeiTuanPayViews.isMeiTuanUnavailable(PayFragment.this)) {
                    MeiTuanPayViews.showMeiTuanUnavailable(PayFragment.this);
                    return false;
                }

                if (method.isMeiTuanMaiDanPayMethod()) {
                    if (MeiTuanPayViews.isMeiTuanLocked(PayFragment.this)) {
                        MeiTuanPayViews.showMeiTuanLocked(PayFragment.this);
                        return false;
                    }
                }

                //收定金和预约时不能用积分支付
                if (method.isPointPay()) {
                    if (isReceiveDeposit) {
                        showToast(R.string.deposit_can_not_use_customer_point);
                        return false;
                    }

                    if (checkoutState.appointment) {
                        showToast(R.string.appoint_can_not_use_customer_point);
                        return false;
                    }
                }

                // Per-tap resets run before any method-specific handling, so a rejected point or
                // MeiTuan tap above leaves them untouched.
                bonusEnabled = false;

                appliedCouponIndex = 0;
                updatePayUi("s2");

                selectCount = payItems.size();

                wantToPay = false;

                // With a zero total and a third-party coupon on the order, the tap is accepted
                // with no further handling.
                if (totalAmount.signum() == 0 && ThirdPartyCouponHelper.find(checkoutState2.order) != null) {
                    return true;
                }

                // Codes 2 and 19 need a customer. Quick card login is used only for position 0
                // with the setting on; otherwise the card selector opens.
                if (method.getCode().intValue() == 2 || method.getCode().intValue() == 19) {
                    if (checkoutState2.customer == null) {
                        if (pos == 0 && AppSettings2.isQuickCardLoginEnabled()) {
                            quickSelectCustomer();
                        } else {
                            ShoppingCardSelector.open((BaseActivity) getActivity());
                        }
                    } else if (method.getCode().intValue() == 19) {
                        queueIndex = pos;
                        // In combine mode the shopping card picker opens only if no pay item
                        // already uses code 19.
                        if (combinePayCb.isChecked()) {
                            boolean isCardPaySelected = false;
                            for (PaymentItem payItem : payItems) {
                                if (payItem.getPayMethod() != null && payItem.getPayMethod().getCode().intValue() == 19) {
                                    isCardPaySelected = true;
                                }
                            }
                            if (!isCardPaySelected) {
                                ShoppingCardPayKt.selectShoppingCard(PayFragment.this);
                            }
                        } else {
                            ShoppingCardPayKt.selectShoppingCard(PayFragment.this);
                        }
                    } else if (!combinePayCb.isChecked()) {
                        wantToPay = true;
                    }
                } else if (method.getCode().intValue() == 48) {
                    // Code 48 acts as a toggle: existing prepaid cards are cleared and the payment
                    // recommitted, otherwise the picker opens. Either way the tap returns false.
                    if (prepaidCards != null && prepaidCards.size() > 0) {
                        debtSettled = false;
                        prepaidCardAmount = BigDecimal.ZERO;
                        prepaidCards.clear();
                        checkoutState2.prepaidCardCosts.clear();
                        payMethodAdapter.setCashPreselected(false);
                        payMethodAdapter.notifyItemChanged(pos);
                        isPaying = true;
                        commitPay();
                        PrepaidCardHelper.refresh(PayFragment.this);
                    } else {
                        queueIndex = pos;
                        showPrepaidCardPicker();
                    }
                    return false;
                } else if (method.isCardPay()) {
                    queueIndex = pos;
                } else if (AppConfig.company.equals("Wanyouhaima") && "会员余额".equals(method.getName())) {
                    // Company-specific member balance cannot be combined. Without a customer it
                    // triggers the customer button; a canBalance of 0 is refused.
                    if (combinePayCb.isChecked()) {
                        showToastMessage(getString(R.string.third_party_payment_can_not_combine));
                        return false;
                    }
                    if (PaymentHelper.getCustomer() == null) {
                        outCustomerIv2.performClick();
                    } else {
                        WanYouCouponResponseData wy = PaymentHelper.getCouponData();
                        if (wy != null && wy.getCanBalance() == 0) {
                            showToast(R.string.can_no_choose_wanyou_customer);
                            return false;
                        }
                    }

                } else if (method.isDebtPay() && !checkoutState.isRestricted()) {
                    PopPersonDebtSubjectSelector selector = new PopPersonDebtSubjectSelector();
                    ((BaseActivity) getActivity()).showFragment(selector);
                    selector.setOnSelectedListener(subject -> setDebtSubject(subject));
                } else if (method.getCode().intValue() == -1296) {
                    payDelegate.onPayMethodClick(pos);
                    return false;
                }

                return true;
            }
        });

        payMethodAdapter.setCombinePayListener(new PayMethodAdapter.CombinePayListener() {
            @Override
            public void onCombinePayChanged(boolean isEnter) {
                AppLog.info("onlinePayEnter");
                // The combine row is hidden on both enter and exit; entering also unchecks it.
                combinePayLl.setVisibility(View.INVISIBLE);
                if (isEnter) {
                    combinePayCb.setChecked(false);
                    combinePayLl.setSelected(false);
                }
            }

            @Override
            public void onCombinePayRequested() {
                AppLog.info("onlinePayExit");
                // After exit the row returns only when config allows, and is visible only if
                // canCombinePay().
                if (AppConfig.canShowCombinePay()) {
                    combinePayLl.setVisibility(canCombinePay() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        payMethodAdapter.setSelectedItems(payItems);
        payMethodAdapter.setFilterEnabled(isReturnGoods);
        payMethodRv.setAdapter(payMethodAdapter);
        payMethodRv.addItemDecoration(new PayMethodAdapter.Decoration(payMethods));

        // Posted so refreshPayMethods runs after this method returns and the views are attached.
        if (rootView != null)
            rootView.post(() -> refreshPayMethods());


        payDelegate.prepare();
        combinePayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before OnClickListener runs, so isChecked is already the new
                // state. Every rejection below resets it to unchecked.
                if (payItems.size() == 0) return;

                if (!canCombinePay()) {
                    combinePayCb.setChecked(false);
                    return;
                }

                boolean isChecked = combinePayCb.isChecked();
                combinePayCb.setChecked(isChecked);
                AppLog.info("combinePayCb setOnClickListener isChecked = " + isChecked);
                if (isChecked && hasMeiTuanPayMethod()) {
                    showToast(R.string.third_party_payment_can_not_combine);
                    combinePayCb.setChecked(false);
                    return;
                }

                if (isChecked && AppConfig.company.equals("Wanyouhaima")) {
                    if (PaymentHelper.isCombineBlocked(PayFragment.this)) {
                        showToast(R.string.third_party_payment_can_not_combine);
                        combinePayCb.setChecked(false);
                        return;
                    }
                }

                // Appointments with a payAmount of zero or less cannot be combined.
                if (isChecked && checkoutState.appointment && checkoutState2.payAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    showToast(R.string.appointment_refund_money_can_not_combine);
                    combinePayCb.setChecked(false);
                    return;
                }

                if (isChecked) {
                    AppLog.info("combinePayMethodLl.getHeight() = " + combinePayMethodLl.getHeight());

                    combinePayLl.setSelected(true);
                    payMethodAdapter.setCombinePay(true);
                    combinePayMethodLl.setVisibility(View.VISIBLE);
                    combinePayMethodDv.setVisibility(View.VISIBLE);
                    ResourceHelper.crossFade(null, combinePayMethodLl, 0.8f, View.INVISIBLE);

                    singlePayLl.setVisibility(View.GONE);

                    alipayBrushFaceIv.setEnabled(false);

                    realTakeHintTv.setVisibility(View.VISIBLE);
                    realTakeLl.setEnabled(false);
                    setSelectedViews(payMethod1Et, payMethod1Cursor);
                    payMode = 3;
                    // Auto-selection applies only with no items or a NULL placeholder first item;
                    // if no method matches, nothing is selected.
                    if (payItems.size() <= 0 || payItems.get(0).getPayMethod().equals(SdkCustomerPayMethod.NULL())) {
                        // 有会员时选第一个编码为2的支付方式，否则选第一个编码不为48的
                        int localPayMethodIndex = -1;
                        for (int payMethodIndex = 0; payMethodIndex < payMethods.size(); ++payMethodIndex) {
                            int code = payMethods.get(payMethodIndex).getCode();
                            if (checkoutState2.customer != null ? code == 2 : code != 48) {
                                localPayMethodIndex = payMethodIndex;
                                break;
                            }
                        }
                        if (localPayMethodIndex > -1) {
                            setPayMethodIndex(localPayMethodIndex);
                        }
                    } else {
                        final SdkCustomerPayMethod leftSdkPayMethod = getPayMethod(0);
                        if (payItems.size() == 1) {
                            isLocked = leftSdkPayMethod.getSurchargePromotionRule() != null;
                        }
                        if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, leftSdkPayMethod, first_pay_ll, true)) {
                            CouponPayViews.bindPayView(PayFragment.this, leftSdkPayMethod, first_pay_ll, true);
                        }

                        payMethod1NameTv.setText(leftSdkPayMethod.getDisplayName());
                        payMethod1Et.setText(formatAmount(payItems.get(0).getAmount()));

                        // Simulates a tap on the first row to focus its amount field.
                        payMethod1Ll.performClick();
                    }
                } else {
                    combinePayLl.setSelected(false);
                    payMethodAdapter.setCombinePay(false);
                    if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, payItems.get(0).getPayMethod(), singlePayLl, true)) {
                        CouponPayViews.bindPayView(PayFragment.this, payItems.get(0).getPayMethod(), singlePayLl, true);
                    }

                    ResourceHelper.crossFade(combinePayMethodLl, null, 0.8f, View.GONE);
                    combinePayMethodDv.setVisibility(View.INVISIBLE);

                    SdkCustomerPayMethod payMethod = getPayMethod(0);

                    singlePayTv.setText(payMethod.getDisplayName());
                    singlePayLl.setVisibility(View.VISIBLE);

                    alipayBrushFaceIv.setEnabled(true);

                    // TextView.length() is the text length; hint text longer than 16 characters is
                    // hidden and the method label greyed.
                    if (realTakeHintTv.length() > 16) {
                        realTakeHintTv.setVisibility(View.GONE);
                        singlePayTv.setTextColor(ResourceHelper.getColor(R.color.checkout_hint));
                    } else {
                        realTakeHintTv.setVisibility(View.VISIBLE);
                        singlePayTv.setTextColor(ResourceHelper.getColor(R.color.themeRed));
                    }
                    realTakeLl.setEnabled(true);
                    // Posted so the click runs after the visibility changes above. It is skipped
                    // for a coupon method with coupons selected, or for MeiTuan.
                    realTakeLl.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((payItems.get(0).getPayMethod().isCouponPay() && !CouponCache.selected.isEmpty())
                                    || payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                return;
                            }
                            realTakeLl.performClick();
                        }
                    });

                    // Plain methods are reset to the shopping card remainder when one applies,
                    // otherwise to the prepay amount.
                    if (!payMethod.isCouponPay() && !payMethod.isMeiTuanMaiDanPayMethod()) {
                        if (ShoppingCardPayKt.checkShoppingCardPay(PayFragment.this)) {
                            setPaymentAmount(payItems.get(0), remainAmount);
                        } else {
                            BigDecimal prepayAmount = getPrepayAmount();
                            setPaymentAmount(payItems.get(0), prepayAmount);
                        }
                    }
                    payMode = 6;
                    updatePayUi("s2");
                }
                // isPaying is set only when checkCustomerPay() returns true.
                if (checkCustomerPay()) {
                    isPaying = true;
                }
            }
        });


        pointExMoneyListener = new PopPointExMoneyFragment.Callback() {
            @Override
            public void onCancel() {
                exPointTv.setText(R.string.use_point);
                exPointLl.setActivated(false);
                pointEditIv.setVisibility(View.GONE);
                usePointTv.setVisibility(View.GONE);
                // Cancelling during face pay keeps usePointState at 1 and suppresses the point
                // tip; otherwise points are switched off.
                if (facePayInProgress) {
                    checkoutState2.usePointState = 1;
                    checkoutState2.showPointTip = false;
                } else {
                    checkoutState2.usePointState = 0;
                }
                needRecalculate = true;
                commitPay();
            }

            @Override
            public void onExchange(boolean forceUpdate, float discountRate) {
                if (discountRate > 0.0f) {
                    // Building from the float's string keeps its decimal form, e.g. 0.5f becomes
                    // 0.5, instead of the binary expansion new BigDecimal(double) would give.
                    checkoutState2.exchangePoint = new BigDecimal("" + discountRate);
                    BigDecimal discount = checkoutState2.exchangeMoney.add(BigDecimal.ZERO);
                    StringBuilder builder = new StringBuilder(10)
                            .append('-')
                            .append(CurrencyConfig.symbol)
                            .append(NumberUtil2.format(discount));
                    exPointTv.setText(builder.toString());
                    exPointLl.setActivated(true);
                    pointEditIv.setVisibility(View.VISIBLE);
                    usePointTv.setVisibility(View.VISIBLE);
                    checkoutState2.usePointState = 1;
                } else {
                    exPointTv.setText(R.string.use_point);
                    exPointLl.setActivated(false);
                    pointEditIv.setVisibility(View.GONE);
                    usePointTv.setVisibility(View.GONE);
                    checkoutState2.usePointState = 0;
                }

                // Only a forced update stores the rate on the fragment and as the fixed exchange
                // point.
                if (forceUpdate) {
                    PayFragment.this.discountRate = discountRate;
                    checkoutState2.fixedExchangePoint = new BigDecimal("" + discountRate);
                }

                needRecalculate = true;
                commitPay();
            }
        };

        printCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                printLl.setSelected(isChecked);
            }
        });
        // Set after the listener is attached. The listener fires only when the state actually
        // changes, so an unchanged default leaves printLl as laid out.
        printCb.setChecked(AppConfig.printByDefault);

        // 按折扣反算折前金额
        if (checkoutState2.discount != null && checkoutState2.discount.compareTo(NumberUtil2.BASE_RATE) != 0) {
            defaultLimit = checkoutState2.discount;

            // Example: payable 80 with a discount equal to 80% of BASE_RATE gives 80 × BASE_RATE /
            // discount = 100, rounded half-up to amountScale. debtOffset is then added.
            if (payableAmount.compareTo(BigDecimal.ZERO) > 0) {
                undiscountedAmount = payableAmount.multiply(NumberUtil2.BASE_RATE).divide(defaultLimit, AppConfig.amountScale, BigDecimal.ROUND_HALF_UP);
                undiscountedAmount = undiscountedAmount.add(debtOffset);
                undiscountedTotal = undiscountedAmount.add(BigDecimal.ZERO);
            }
        }

        // Posted so the pay view refresh runs after the layout above is attached.
        rootView.post(() -> refreshPayView());

        if (AppSettings2.isGuiderRequired() && CollectionUtil.isEmpty(guiders)) {
            initGuiders();
        }

        AppState.payScreenShown = true;
        if (AppConfig.noRewardPointOptionEnabled) {
            notNeedRewardPointLl.setVisibility(View.VISIBLE);
        } else {
            notNeedRewardPointLl.setVisibility(View.GONE);
        }
        notNeedRewardPointCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notNeedRewardPointLl.setSelected(isChecked);
            }
        });

        initPrintVisibility();

        // Split bill and tips appear only for a plain sale: no return, pending card payment,
        // deposit, appointment, takeout or restriction. Otherwise they keep their layout
        // visibility.
        if (AppConfig.splitBillEnabled && !isReturnGoods && !cardPayPending && !isReceiveDeposit && !checkoutState.appointment && !isFromTakeout && !checkoutState.isRestricted()) {
            splitBtn.setVisibility(View.VISIBLE);
        }

        if (TipSettings.instance.isEnabled() && !isReturnGoods && !cardPayPending && !isReceiveDeposit && !checkoutState.appointment && !isFromTakeout && !checkoutState.isRestricted()) {
            tipBtn.setVisibility(View.VISIBLE);
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                renderGeneralCoupons();
            }
        });

        // This company never shows the coupon button or field.
        if ("jpJiYong".equals(AppConfig.company)) {
            couponBtn.setVisibility(View.GONE);
            couponEt.setVisibility(View.GONE);
        }
        return rootView;
    }
}
