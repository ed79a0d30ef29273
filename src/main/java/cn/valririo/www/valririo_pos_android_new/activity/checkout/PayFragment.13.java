package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import card.SerialCardPayResult;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.printer.PayResultPrinter;
import cn.valririo.www.http.pay.kpay.bean.KPayQuery;
import cn.valririo.www.http.pay.kpay.bean.KPayResponse;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.mo.palmLife.PalmLifeUploadOrderResponse;
import cn.valririo.www.mo.wanyou.WanYouCouponResponseData;
import cn.valririo.www.mo.wanyou.WanYouCustomerResponseData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.adyen.AdyenOrderDO;
import cn.valririo.www.vo.pay.PaymentPayResponse;
import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import event.ActivityEventBus;
import logger.AppLogger;
import logging.AppLog;
import checkout2.PaymentItem;
import api.DiscountHelper;
import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import selling.SellingSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Checkout payment screen. onActivityResult sends each returned screen to its own branch by
 * request code, and most success branches end in continueCheckoutAfterOnlinePaySuccess.
 */
public class PayFragment extends BaseFragment {

    private static long createTimeMillis;

    BigDecimal totalAmount;

    protected PalmLifeUploadOrderResponse palmLifeOrderResponse;

    public BigDecimal amountDue;

    private DiscountHelper discountHelper;

    protected List<CustomerPromotionCoupon> promotionCoupons;

    private Integer selectedIndex;

    protected boolean checkoutDone;

    private List<Product> products;

    List<SdkThirdPartyPayment> thirdPartyPayments;

    protected long customerId;

    BigDecimal originalAmount;

    private boolean amountEdited;

    private String ticketRemark;

    @BindView(R.id.after_amount_tv)
    TextView afterAmountTv;
    @BindView(R.id.discount_tv)
    TextView discountEt;

    protected String localOrderNo;
    protected String externalOrderNo;
    protected String thirdPartUserId;

    protected CheckoutOrder payCallback;

    @BindView(R.id.number_ll)
    LinearLayout numberLl;
    @BindView(R.id.out_customer_iv)
    ImageView outCustomerIv;
    @BindView(R.id.out_customer_iv2)
    ImageView outCustomerIv2;

    CheckoutKeyboardFragment keyboardFragment;

    SellingSession sellingSession;

    public boolean adyenPending;

    SellingData sellingData;

    String cardNo;
    String onlinePayCode;
    String pendingOnlineCode;

    boolean isVipCard;

    protected SdkCustomer customer;
    protected PalmLifeCustomer palmCustomer;

    BigDecimal debtOffset;
    BigDecimal payableAmount;
    BigDecimal cashAmount;
    BigDecimal extraDiscount;
    BigDecimal discountPercent;

    public ArrayList<PaymentItem> payItems;

    BigDecimal subsidyAmount;
    BigDecimal lowestPrice;

    protected SdkTicketDeliveryType deliveryType;

    private float discountRate;
    private BigDecimal inputAmount;

    protected boolean allowCredit;

    boolean customerSelected;
    boolean showNumber;
    boolean showDiscount;
    boolean isQrShown;

    protected boolean autoCheckout;

    BigDecimal surchargeAmount;

    SdkTicketPayment extraPayment;

    SdkCustomerPayMethod selectedPayMethod;
    SdkCustomerPayMethod currentPayMethod;

    private int payResultCode;

    protected SdkTicketPayment lastPayment;

    protected Integer payType;

    private boolean checkAutoPay;

    Handler uiHandler;

    final String pageName;

    protected BigDecimal bonusAmount;

    /**
     * Set while a scanned online pay code is being processed. The group-pay query error path
     * clears it.
     */
    private boolean payLocked;

    /**
     * In the outer-member branches, 0 means amountDue was set directly and sellingData.rate stays
     * at 100; 1 means a percentage rate in discountPercent is applied instead.
     */
    public int payMode;

    private boolean keyboardShown;

    boolean needRefresh;

    /**
     * Unless a branch checks for it, data is read straight away, so those branches expect the
     * returned screen to supply an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getInstance().log(tag, "onActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode + "; data = " + ClickGuard.intentToString(data));

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12356) {
            // Runs before resultCode is inspected, so every outcome of this screen restarts the
            // wait for pay status.
            waitForPayStatus();
            if (isQrShown) {
                PresentationKt.clearPresentationQrCode(this);
            }

            // 1 is a custom result code, apart from RESULT_OK (-1) and RESULT_CANCELED (0). It is
            // handled as a payment already completed on the presentation screen.
            if (resultCode == 1) {
                showToast(R.string.presentation_pay_success);
                applyDiscountHelper(discountHelper);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                // Locked before the asynchronous group-pay query starts. The error callback is the
                // only place here that unlocks it.
                payLocked = true;
                onlinePayCode = data.getStringExtra("code");
                AppLogger.getInstance().log(tag, "onActivityResult WaitOnlinePayScannerActivity onlinePayCode=", onlinePayCode);

                if (selectedPayMethod.isGroupPay()) {
                    AppLog.debug("chl", "---------------- onlinePayCode ------ " + onlinePayCode);

                    AppState.resolveMergedPayMethod(onlinePayCode, new SdkCustomerPayMethod.PayMethodMergeSettingListener() {
                        @Override
                        public void success(SdkCustomerPayMethod payMethod) {
                            selectedPayMethod = payMethod;
                            currentPayMethod = payMethod;

                            // startPay is posted to uiHandler instead of being called directly
                            // from the listener callback.
                            uiHandler.post(this::startPayOnUiThread);
                        }

                        private void startPayOnUiThread() {
                            startPay();
                        }

                        @Override
                        public void error(String errMsg) {
                            showWarning(errMsg);
                            payLocked = false;
                            pendingOnlineCode = null;
                            onlinePayCode = null;
                            resetPayState();
                        }
                    });
                } else {
                    uiHandler.post(this::finishPayFlow);
                }
                return;
            } else {
                pendingOnlineCode = null;
                resetPayState();
                return;
            }
        } else if (requestCode == 6030) {
            AppLogger.getInstance().log(tag + "PayActivity 回调:" + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // 在线支付返回
                PaymentPayResponse paymentPayResponse = (PaymentPayResponse) data.getSerializableExtra("paymentPayResponse");

                SdkOnlinePayResult sdkOnlinePayResult = paymentPayResponse.getSdkOnlinePayResult();
                applyOnlinePayResult(sdkOnlinePayResult);
                ActivityEventBus.notifyUpdate();

                // The payment remark is appended to any existing remark with no separator.
                // payCallback gets the remark and the force-complete flag only when the payment
                // returned a non-empty remark.
                if (!TextUtils.isEmpty(paymentPayResponse.getRemark())) {
                    if (TextUtils.isEmpty(AppState.sellingManager.state.remark)) {
                        AppState.sellingManager.state.remark = paymentPayResponse.getRemark();
                    } else {
                        AppState.sellingManager.state.remark += paymentPayResponse.getRemark();
                    }

                    if (payCallback != null) {
                        payCallback.setRemark(AppState.sellingManager.state.remark);
                        payCallback.setForceComplete(paymentPayResponse.isForceComplete());
                    }
                }
                customerSelected = true;

                // The pay views are disabled before the continuation is posted, so no further
                // payment input is taken before it runs.
                disablePayViews();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be gone by the time the posted runnable runs. In that
                        // case only the pay state is reset.
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付新界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            } else {
                // The local pre-order is cleared by default. Only a cancel that carries a response
                // can choose to keep it.
                boolean clearLocalPreOrder = true;
                if (resultCode == Activity.RESULT_CANCELED) {
                    PaymentPayResponse paymentPayResponse = (PaymentPayResponse) data.getSerializableExtra("paymentPayResponse");
                    if (paymentPayResponse != null) {
                        clearLocalPreOrder = paymentPayResponse.getClearLocalPreOrder();
                    }
                }
                onlinePayCode = null;
                resetPayState();
                initPreTicketUid();
                finishCheckout(clearLocalPreOrder);

                if (customer != null) {
                    // The customer event is sent 150 ms later, and only when a customer is
                    // attached.
                    AsyncTaskRunner.postDelayed(() -> postCustomerEvent(), 150L);
                }
            }
        } else if (requestCode == 6037) {
            AppLogger.getInstance().log(tag + "KPayActivity 回调:" + resultCode);

            KPayResponse kPayResponse = (KPayResponse) data.getSerializableExtra("KPayResponse");
            if (resultCode == Activity.RESULT_OK) {
                if (payCallback != null) {
                    payCallback.setRemark(AppState.sellingManager.state.remark);

                    if (kPayResponse != null) {
                        KPayQuery kPayQuery = kPayResponse.getKPayQuery();
                        String extInfo = JsonUtil.getGson().toJson(kPayQuery);
                        AppLog.info("jcs---->extInfo = " + extInfo);
                        payCallback.getOrCreateUpdateItem().setExtInfo(extInfo);
                        // The transaction number is preferred as the external order number, with
                        // the reference number as the fallback when it is empty.
                        if (TextUtils.isEmpty(kPayQuery.getTransactionNo())) {
                            payCallback.getOrCreateUpdateItem().setExternalOrderNo(kPayQuery.getRefNo());
                        } else {
                            payCallback.getOrCreateUpdateItem().setExternalOrderNo(kPayQuery.getTransactionNo());
                        }

                        payCallback.getOrCreateUpdateItem().setLocalOrderNo(kPayQuery.getOutTradeNO());
                    }
                }
                customerSelected = true;
                ActivityEventBus.notifyUpdate();

                disablePayViews();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付新界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            } else {
                boolean clearLocalPreOrder = true;
                // On cancel, the response may be missing, and then the pre-order is cleared.
                if (resultCode == Activity.RESULT_CANCELED && kPayResponse != null) {
                    clearLocalPreOrder = kPayResponse.getClearLocalPreOrder();
                }

                onlinePayCode = null;
                resetPayState();
                initPreTicketUid();
                finishCheckout(clearLocalPreOrder);
            }

        } else if (requestCode == 12357) {
            if (isQrShown) {
                PresentationKt.clearPresentationQrCode(this);

                if (resultCode == Activity.RESULT_CANCELED) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleOnlinePayFailure(0);
                        }
                    });
                }
            }
            if (resultCode == 1) {
                showToast(R.string.presentation_pay_success);
                applyDiscountHelper(discountHelper);
                waitForPayStatus();
            } else {
                cancelRequest("waitOnlinePayStatus");
            }
        } else if (requestCode == 8668) {
            AppLogger.getInstance().log(tag + "WaitSwingCardActivity 回调:" + resultCode);
            // adyenPending is cleared on any non-OK result or missing data. A missing card result
            // below also clears it.
            if (resultCode != Activity.RESULT_OK || data == null) {
                adyenPending = false;
            }

            // Pay state is reset on every return from this screen, before success is handled.
            resetPayState();
            if (resultCode == Activity.RESULT_OK && data != null) {
                SerialCardPayResult cardPayResult = (SerialCardPayResult) data.getSerializableExtra("cardPaySuccess");
                if (cardPayResult == null) {
                    adyenPending = false;
                    return;
                }

                if (cardPayResult.getPayMethod() != null
                        && SdkCustomerPayMethod.isLocalSerialCardPay(cardPayResult.getPayMethod().getPayMethodCode())) {
                    customerSelected = true;
                    // 本地
                    externalOrderNo = cardPayResult.getOrderNo();
                }

                StringBuffer stringBuffer = new StringBuffer();
                if (StringUtil.isNotEmpty(cardPayResult.getDisplayCardNo())) {
                    stringBuffer.append("卡号：" + cardPayResult.getDisplayCardNo() + ",");
                }
                stringBuffer.append("订单编号:").append(cardPayResult.getOrderNo());

                // The remark is replaced here, not appended. An example result is "订单编号:123" when
                // no display card number is present.
                AppState.sellingManager.state.remark = stringBuffer.toString();
                // A ticket uid of 0 from the card result is treated as absent, and a new uid is
                // generated.
                if (cardPayResult.getTicketUid() != 0L) {
                    AppState.sellingManager.ticketUid = cardPayResult.getTicketUid();
                } else {
                    AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
                }

                if (StringUtil.isNotEmpty(cardPayResult.getCardNo())) {
                    cardNo = cardPayResult.getCardNo();
                }

                disablePayViews();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付老界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            }
        } else if (requestCode == 16841) {
            AppLog.info("resultCode = " + resultCode);

            // SDK支付
            if (data == null) {
                AppLogger.getInstance().log(tag, "SDK支付异常data=null");
                initPreTicketUid();
                return;
            }

            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");

            AppLogger.getInstance().logStatus("返回Example收银界面，payResultCode=" + payResultCode);
            if (resultCode == Activity.RESULT_OK) {
                payResultCode = payResultData.getResultCode();
                // A result code of 0 is success. Any other code shows the message or an
                // unconfirmed warning, but the flow below still continues the checkout.
                if (payResultCode == 0) {
                    showToast(R.string.pay_success);
                } else {
                    String msg = payResultData.getMessage();
                    if (msg != null) {
                        showWarning(msg);
                    } else {
                        showToast(R.string.order_pay_unconfirm_warning);
                    }
                }
                lastPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");

                PaymentHelper.setPayBusy(false);

                thirdPartyPayments = payResultData.getThirdPartyPayments();
                if (CollectionUtil.isNotEmpty(thirdPartyPayments)) {

                    String thirdPayUid = "";

                    if (AppConfig.paymentSdk.equals("landiERP")) {
                        thirdPartyPayments.get(0).getSn();
                    }

                    // tyro adds an empty uid. Other SDKs prefix the pay uid with a trace label and
                    // append reserve2 when present, giving for example "Trace No.:123, 456" for
                    // pax.
                    if (AppConfig.paymentSdk.equals("tyro")) {
                        thirdPayUid = "";
                    } else {
                        thirdPayUid = thirdPartyPayments.get(0).getPayUid();
                        String traceNo = getString(R.string.platform_payment_no);
                        if (AppConfig.paymentSdk.equals("pax") || AppConfig.paymentSdk.equals("kybiopos")) {
                            traceNo = "Trace No.:";
                        }

                        thirdPayUid = traceNo + thirdPayUid;

                        String orderNo = thirdPartyPayments.get(0).getReserve2();
                        if (StringUtil.isNotEmpty(orderNo)) {
                            thirdPayUid += ", " + orderNo;
                        }
                    }

                    AppLog.debug("chl", "thirdPayUid >>> " + thirdPayUid);

                    // With an existing remark the uid is added in parentheses, so "abc" becomes
                    // "abc(Trace No.:123)". Without a remark the uid becomes the remark.
                    AppState.sellingManager.state.remark = AppState.sellingManager.state.remark != null ? AppState.sellingManager.state.remark + "(" + thirdPayUid + ")" : thirdPayUid;
                }

                // Surcharge and gratuity overwrite the current values only when the SDK returned
                // them.
                BigDecimal surcharge = (BigDecimal) data.getSerializableExtra("surchargeAmount");
                if (surcharge != null) {
                    surchargeAmount = surcharge;
                }
                customerSelected = true;

                AppLogger.getInstance().log(tag, "SDK支付成功返回...");

                BigDecimal bonus = (BigDecimal) data.getSerializableExtra("gratuityAmount");
                if (bonus != null) {
                    bonusAmount = bonus;
                }

                disablePayViews();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            // A false return means the checkout did not continue, so adyenPending
                            // is released.
                            if (!CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this)) {
                                adyenPending = false;
                            }
                        } else {
                            AppLogger.getInstance().log("在线支付老界面回到收银界面，收银界面被销毁");
                            resetPayState();
                            adyenPending = false;
                        }
                    }
                });
            } else {
                AppLogger.getInstance().log(tag, "SDK支付失败=" + payResultData.getMessage());
                WarningDialogFragment.newInstance(payResultData.getMessage()).show(this);

                initPreTicketUid();
            }
        } else if (requestCode == 22222) {
            // The feature switch hides the number row while online. Otherwise the config flags
            // decide.
            if (FeatureSwitch.isNumberHidden() && AppState.sellingManager.online) {
                numberLl.setVisibility(View.GONE);
            } else {
                numberLl.setVisibility((AppConfig.numberEnabled && !AppConfig.numberHidden) ? View.VISIBLE : View.GONE);
            }
            // Config may have changed on the returned screen, so pay methods, number, discount and
            // wipe-zero settings are all re-read.
            refreshPayMethods();
            showNumber = !AppConfig.hideNumber;
            showDiscount = !AppConfig.hideDiscount;
            showOrderNumber();
            refreshStartNumber();
            refreshWipeZero();
        } else if (requestCode == 22223) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                sellingData.outCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (sellingData.outCustomer != null) {
                    // isVipCard is only ever set to true here. Clearing the outer customer does
                    // not reset it.
                    isVipCard = true;
                    outCustomerIv.setSelected(true);
                } else {
                    outCustomerIv.setSelected(false);
                }
                OuterPriceKt.reload(this);
            }
        } else if (requestCode == 12306) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                WanYouCustomerResponseData wanYouCustomer = (WanYouCustomerResponseData) data.getSerializableExtra("OUT_CUSTOMER");
                PaymentHelper.setWanYouCustomer(wanYouCustomer);
                if (wanYouCustomer != null) {
                    outCustomerIv2.setSelected(true);
                } else {
                    outCustomerIv2.setSelected(false);
                }

                WanYouCouponResponseData wanYouCoupon = (WanYouCouponResponseData) data.getSerializableExtra("OUT_COUPON");
                if (wanYouCoupon != null) {
                    // Coupon type 2 is applied as a rate. A discount of 0.85 becomes a rate of 85
                    // after the multiplication by 100 and rounding.
                    if (wanYouCoupon.getCouponType() == 2) {
                        payMode = 1;
                        discountPercent = ClickGuard.roundDiscount(NumberUtil2.toBigDecimal(wanYouCoupon.getDiscount()).multiply(NumberUtil2.HUNDRED));
                        discountEt.setText(NumberUtil2.format(discountPercent));
                        sellingData.priceOverride = null;
                        sellingData.rate = discountPercent;
                        sellingData.payPoint = BigDecimal.ZERO;
                        AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                        recalculateAmounts();
                    } else {
                        payMode = 0;
                        final BigDecimal hundred = NumberUtil2.HUNDRED;
                        sellingData.rate = hundred;
                        final BigDecimal couponDiscount = NumberUtil2.toBigDecimal(wanYouCoupon.getDiscount());
                        // The amount due is clamped at zero. A total of 50 with a coupon of 60
                        // gives 0, not -10.
                        if (totalAmount.subtract(couponDiscount).signum() >= 0) {
                            amountDue = totalAmount.subtract(couponDiscount);
                        } else {
                            amountDue = BigDecimal.ZERO;
                        }
                        afterAmountTv.setText(NumberUtil2.format(amountDue));
                        // Rate = (amountDue - debtOffset) × 100 / payableAmount, at scale 9 with
                        // rounding mode 6 (HALF_EVEN). For example, 80, 0 and 100 give
                        // 80.000000000. payableAmount must be non-zero here, because divide throws
                        // ArithmeticException on zero.
                        discountPercent = amountDue.subtract(debtOffset).multiply(hundred).divide(payableAmount, 9, 6);
                        // compareTo ignores scale, so 10.0 and 10.00 count as equal and no price
                        // override is set.
                        if (amountDue.compareTo(totalAmount) != 0) {
                            sellingData.priceOverride = amountDue;
                        } else {
                            sellingData.priceOverride = null;
                        }
                        sellingData.payPoint = BigDecimal.ZERO;
                        recalculateAmounts();
                    }
                } else {
                    // No coupon came back but one was held from before, so the rate is reset to
                    // 100 and the previous coupon discount is dropped.
                    if (PaymentHelper.getWanYouCoupon() != null) {
                        payMode = 1;
                        discountPercent = NumberUtil2.HUNDRED;
                        discountEt.setText(NumberUtil2.format(discountPercent));
                        sellingData.priceOverride = null;
                        sellingData.rate = discountPercent;
                        sellingData.payPoint = BigDecimal.ZERO;
                        AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                        recalculateAmounts();
                    }
                }
                // Stored after the branch above, because that branch reads the previously held
                // coupon before it is replaced.
                PaymentHelper.setWanYouCoupon(wanYouCoupon);
            }
        } else if (requestCode == 12307) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                palmCustomer = (PalmLifeCustomer) data.getSerializableExtra("outCustomer");
                palmLifeOrderResponse = (PalmLifeUploadOrderResponse) data.getSerializableExtra("outData");

                if (palmCustomer != null) {
                    outCustomerIv2.setSelected(true);
                } else {
                    outCustomerIv2.setSelected(false);
                }
                if (palmCustomer != null) {
                    payMode = 0;
                    final BigDecimal hundred = NumberUtil2.HUNDRED;
                    sellingData.rate = hundred;
                    final BigDecimal payMoney = new BigDecimal(palmLifeOrderResponse.getMemberPayMoney());
                    // The member pay money is divided by 100, so 1250 becomes 12.5. The division
                    // is exact because dividing by 100 always terminates. Zero skips it.
                    amountDue = payMoney.signum() != 0 ? payMoney.divide(hundred) : payMoney;
                    amountDue = amountDue.add(BigDecimal.ZERO);
                    afterAmountTv.setText(NumberUtil2.format(amountDue));
                    // A zero payable amount would make the division throw, so the rate falls back
                    // to 100.
                    if (payableAmount.signum() != 0) {
                        discountPercent = amountDue.subtract(debtOffset).multiply(hundred).divide(payableAmount, 9, 6);
                    } else {
                        discountPercent = hundred;
                    }

                    if (amountDue.compareTo(totalAmount) != 0) {
                        sellingData.priceOverride = amountDue;
                    } else {
                        sellingData.priceOverride = null;
                    }
                    sellingData.payPoint = BigDecimal.ZERO;
                    recalculateAmounts();
                } else {
                    // Without a member, the rate is reset to 100 and any price override is
                    // removed.
                    payMode = 1;
                    discountPercent = NumberUtil2.HUNDRED;
                    discountEt.setText(NumberUtil2.format(discountPercent));
                    sellingData.priceOverride = null;
                    sellingData.rate = discountPercent;
                    sellingData.payPoint = BigDecimal.ZERO;
                    AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                    recalculateAmounts();
                }
            }
        } else if (requestCode == 6032) {
            if (resultCode == Activity.RESULT_OK) {
                SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("adyenPayResponse");
                AdyenOrderDO adyenOrderDO = sdkTicketPayment.getAdyenOrderDO();
                localOrderNo = adyenOrderDO.getAdyenOrderNo();

                // The surcharge is updated before the online result is applied to payCallback.
                PayFlowHelper.updateSurcharge(this, adyenOrderDO.getSurchargeAmount());
                if (payCallback != null) {
                    SdkOnlinePayResult sdkOnlinePayResult = new SdkOnlinePayResult();
                    sdkOnlinePayResult.setPaymentCode(sdkTicketPayment.getPayMethodCode());
                    sdkOnlinePayResult.setLocalOrderNo(sdkTicketPayment.getLocalOrderNo());
                    sdkOnlinePayResult.setExternalOrderNo(sdkTicketPayment.getExternalOrderNo());
                    sdkOnlinePayResult.setCouponFee(sdkTicketPayment.getCouponFee());
                    payCallback.applyOnlinePayResult(sdkOnlinePayResult, sdkTicketPayment.getPayMethodCode());
                    // The extra payment is added after the online result, so it sits beside the
                    // online payment.
                    if (extraPayment != null) {
                        payCallback.addExtraPayment(extraPayment);
                    }
                }

                customerSelected = true;
                disablePayViews();
                // The posted return handler runs only after this method finishes, so the receipt
                // below prints first.
                mainHandler.post(() -> handleAdyenReturn());

                if (AppConfig.printAdyenReceipt) {
                    PayResultPrinter printer = new PayResultPrinter(adyenOrderDO.getPayRes());
                    AppConfig2.printerManager.printReceipt(printer);
                }
            } else {
                // If the screen did not report deletion, finishCheckout receives false.
                finishCheckout(data.getBooleanExtra("adyenPayDel", false));

                resetPayState();
                initPreTicketUid();
                // The online order numbers and pay code are cleared so the next payment attempt
                // does not reuse them.
                localOrderNo = null;
                externalOrderNo = null;
                thirdPartUserId = null;
                onlinePayCode = null;
            }

        }
    }
}
