package cn.valririo.www.valririo_pos_android_new.activity.checkout;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncEmployee;
import cn.leapad.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

import logger.AppLogger;
import callback.ApiCallback;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import coupon.CouponChecker;
import app.db.DatabaseHelper;
import app.db.InvoiceSettingRepository;
import logging.AppLog;
import cardpay.PayRequest;
import app.belrero.SalesDataService;
import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function4;

/**
 * Pay screen of checkout. Instances come only from the static factories, which refuse while
 * createTimeMillis is nonzero.
 */
public class PayFragment extends BaseFragment {

    //用于控制可多次开启Pay窗口
    private static long createTimeMillis;

    SdkCustomerPayMethod selectedPayMethod;

    @BindView(R.id.discount_ll)
    LinearLayout discountLl;

    private boolean isVisibleReady = false;

    SellingManager checkoutState;

    public boolean adyenPending;

    public BigDecimal discountAmount;

    BigDecimal extraDiscount;

    CheckoutKeyboardFragment keyboardFragment;

    @Nullable
    PopupWindow popupWindow2;

    SellingData checkoutState2;

    protected boolean checkoutDone;

    BigDecimal totalAmount;

    boolean customerSelected;

    /**
     * Filled from the authorising cashier when the discount permission is granted through the auth
     * dialog.
     */
    Integer lowestDiscount;
    BigDecimal lowestPrice;

    protected BigDecimal bonusAmount;
    BigDecimal changeAmount;
    private BigDecimal cashback;
    BigDecimal remainAmount;
    BigDecimal extAmount;

    BigDecimal payableAmount;
    BigDecimal cashAmount;
    BigDecimal defaultLimit;

    protected boolean allowCredit;

    BigDecimal debtOffset;

    List<SdkThirdPartyPayment> thirdPartyPayments;

    //优惠券选中的值
    protected Integer couponSelectedIndex;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    /**
     * Last input mode chosen in the discount popup, whether applied or cancelled.
     */
    private Integer selectedIndex;

    private boolean autoPay;

    boolean autoSelectPay;

    private boolean checkboxChecked;
    protected boolean amountEdited;

    protected String localOrderNo;
    private String orderRemark;
    private boolean customerLoading;
    List<Long> hangOrderIds;

    private BigDecimal exchangeAmountA;
    private BigDecimal exchangeAmountB;
    private SdkTicketPayment exchangePayment;
    protected SdkTicketPayment lastPayment;
    private boolean cardPayPending;
    int freeOrderMode;
    public int payMode;

    int discountMode;

    int changeNoticeCount;

    private PayRequest payRequest;

    //支付后台同步等待弹框
    cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow loadingPopup;

    private boolean promotionRerunNeeded;

    RoundingType roundingType;

    protected boolean checkoutStarted;

    protected CustomerPrivilegeCard privilegeCard;

    @BindView(R.id.print_ll)
    LinearLayout printLl;

    @BindView(R.id.print_tv)
    TextView printTv;

    @BindView(R.id.more_operation_tv)
    TextView moreOperationTv;

    @BindView(R.id.start_number_tv)
    TextView startNumberTv;

    @BindView(R.id.original_amount_tv)
    TextView original_amount_tv;

    @BindView(R.id.pre_ticket_print_tv)
    TextView preTicketPrintTv;

    @BindView(R.id.out_customer_iv)
    ImageView outCustomerIv;

    @BindView(R.id.out_customer_iv2)
    ImageView outCustomerIv2;

    //初始化打印相关的勾选框显示隐藏等信息
    private void initPrintVisibility() {
        // Once checkout has started, the print options are left as they are.
        if (checkoutStarted) {
            return;
        }

        int isHaveInvoice = 0;
        if (!allowCredit) {
            ArrayList<SyncInvoiceUserSetting> invoiceUserSettings = InvoiceSettingRepository.getInstance().query(null, null);
            if (CollectionUtil.isNotEmpty(invoiceUserSettings)) {
                SyncInvoiceUserSetting invoiceUserSetting = invoiceUserSettings.get(0);
                Integer invoiceEnable = invoiceUserSetting.getInvoiceEnable();
                Integer placeOrderPrintType = invoiceUserSetting.getPlaceOrderPrintType();
                // A null invoiceEnable counts as disabled. Only the first settings row is used.
                // With no rows, isHaveInvoice stays 0 and checkboxChecked keeps its previous
                // value.
                boolean invoiceEnabled = invoiceEnable != null && invoiceEnable == 1;
                // Invoice enabled with print type 1 hides the print row and shows the
                // more-operations entry instead.
                if (invoiceEnabled && placeOrderPrintType != null && placeOrderPrintType == 1) {
                    isHaveInvoice = 1;
                } else {
                    isHaveInvoice = 0;
                }
                // A null placeOrderPrintType defaults the checkbox the same way as 0.
                if (invoiceEnabled && (placeOrderPrintType == null || placeOrderPrintType == 0)) {
                    checkboxChecked = true;
                } else {
                    checkboxChecked = false;
                }
            }

        } else {
            // With allowCredit the invoice settings are never queried and the checkbox is always
            // checked.
            checkboxChecked = true;
        }
        if (isHaveInvoice == 0) {
            printLl.setVisibility(View.VISIBLE);
            moreOperationTv.setVisibility(View.GONE);
        } else {
            printLl.setVisibility(View.GONE);
            moreOperationTv.setVisibility(View.VISIBLE);
        }

        if (FeatureSwitch.isEnabled() && !AppConfig.preTicketPrintDisabled && hasTableStatus()) {
            preTicketPrintTv.setVisibility(View.VISIBLE);
            printTv.setText(getString(R.string.print_cashier_receipt));
        }
    }

    private void checkPaymentMethod(final DataSyncCallback callback){
        List<SdkTicketPayment> sdkTicketPayments = collectPayments(lastPayment);
        if(CollectionUtil.isEmpty(sdkTicketPayments) || selectedPayMethod == null){
            callback.error(getString(R.string.payment_method_cannot_be_empty));
            return;
        }

        for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
            // A payment with method code -10004 is rejected outright, before the selected-method
            // check.
            if (sdkTicketPayment.getPayMethodCode() != null && sdkTicketPayment.getPayMethodCode() == -10004) {
                callback.error("支付方式不能是：" + sdkTicketPayment.getName() + ",code = " + sdkTicketPayment.getPayMethodCode());
                return;
            }
        }
        boolean isExist = false;
        for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
            // The selected method must match one of the collected payments. A null selected code
            // never matches and ends in the empty-method error.
            if(selectedPayMethod.getCode() != null && selectedPayMethod.getCode().equals(sdkTicketPayment.getPayMethodCode())){
                isExist =  true;
                break;
            }
        }

        if(isExist){
            List<SdkTicketPayment> oldPayments = filterPayments(sdkTicketPayments);
            buildProductList(oldPayments);
            startPayment(true, oldPayments, callback);
        }else {
           callback.error(getString(R.string.payment_method_cannot_be_empty));
       }
    }

    //弹出折扣/折让输入框
    private void showDiscountPopup(int mode){
        String lastNum = null;
        if (discountLl.getVisibility() == View.VISIBLE) {
            // The prefilled value comes from defaultLimit when either mode is 1 or 2, otherwise
            // from the current discountValue. This happens only while the discount row is visible.
            if(discountMode == 1 || discountMode == 2){
                lastNum = defaultLimit.toPlainString();
            }else if(changeNoticeCount == 1 || changeNoticeCount == 2){
                lastNum = defaultLimit.toPlainString();
            }else {
                lastNum = checkoutState2.discountValue.toPlainString();
            }
        }

        // With nothing to prefill, the input starts at "0" or "100" depending on ClickGuard.
        if (StringUtil.isEmpty(lastNum)) {
            if (ClickGuard.useZeroAsDefault()) {
                lastNum = "0";
            } else {
                lastNum = "100";
            }
        }

        freeOrderMode = payMode;
        BigDecimal tempLimit = checkoutState2.discountLimit;
        // Mode 3 opens the popup as mode 2. The base amount is totalAmount plus bonusAmount, e.g.
        // 90 + 10 gives 100.
        PopCheckoutDiscountInput dis = new PopCheckoutDiscountInput(mode == 3 ? 2 : mode, totalAmount.add(bonusAmount), NumberUtil2.toBigDecimal(lastNum), tempLimit, payableAmount, debtOffset, cashAmount, extraDiscount);

        dis.setCallBack(new Function4<Integer, Integer, String, String, Boolean>() {
            @Override
            public Boolean invoke(Integer operationHint, Integer inputMode, @Nullable String data, @Nullable String rewardPoint) {
                // The last input mode is recorded even when the popup is cancelled.
                selectedIndex = inputMode;
                // operationHint 1 applies the input with the final flag true and runs
                // afterDiscountSet. Mode 4 has no such follow-up and falls through to return true.
                if (operationHint == 1) {
                    if (inputMode == 3) {
                        CheckoutDiscountKt.resetDiscount(PayFragment.this);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return true;
                    } else if (inputMode == 0) {
                        boolean success = CheckoutDiscountKt.afterDiscountInput2(PayFragment.this, inputMode, data, rewardPoint, true);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return success;
                    } else if (inputMode == 1 || inputMode == 2) {
                        boolean success = CheckoutDiscountKt.afterAmountInput2(PayFragment.this, inputMode, data, rewardPoint, true);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return success;
                    } else if (inputMode == 4) {
                        CheckoutDiscountKt.freeDiscount(PayFragment.this, inputMode);
                    }
                } else {
                    // Any other hint resets rounding to the default before applying the input with
                    // the final flag false.
                    roundingType = AppState.defaultRoundingType;
                    if (inputMode == 0) {
                        CheckoutDiscountKt.afterDiscountInput2(PayFragment.this, inputMode, data, rewardPoint, false);
                    } else if (inputMode == 1 || inputMode == 2) {
                        CheckoutDiscountKt.afterAmountInput2(PayFragment.this, inputMode, data, rewardPoint, false);
                    }
                }
                return true;
            }
        });
        ((BaseActivity) requireActivity()).showDialogFragment(dis);
        return;
    }

    public static PayFragment createWithDeposit(boolean receiveTheDeposit, boolean needFullPay, BigDecimal prepayAmount, long appointmentUid, boolean fixedPrepayAmount, boolean receiveEvvoVelDeposit) {
        // A nonzero createTimeMillis means a pay window is already open. Every factory then
        // reports it and returns null, so callers must handle a null fragment.
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        // hidePromotionEntrance comes from FeatureSwitch here, not from a parameter.
        bundle.putBoolean("hidePromotionEntrance", FeatureSwitch.isEnabled());
        bundle.putSerializable("prepayAmount", prepayAmount);
        bundle.putLong("appointmentUid", appointmentUid);
        bundle.putBoolean("needFullPay", needFullPay);
        bundle.putBoolean("fixedPrepayAmount", fixedPrepayAmount);
        bundle.putBoolean("receiveEvvoVelDeposit", receiveEvvoVelDeposit);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    private static void postCustomerEvent() {
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(0);
        BusProvider.getInstance().post(customerEvent);
    }

    // 保存第二单
    private void saveSecondTicket(CheckoutOrder checkoutOrder) {
        AppLog.i("xxx-->保存第二单ticket");

        SellingData sellingData = this.checkoutState2;
        // The assignment inside the call runs first, so currentTicket becomes secondTicket before
        // its tax fee is read. The service fee on the next line then comes from the same second
        // ticket.
        checkoutOrder.setTaxFee((sellingData.currentTicket = sellingData.secondTicket).getTaxFee());
        checkoutOrder.setServiceFee(this.checkoutState2.currentTicket.getServiceFee());

        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
        sdkTicketPayments.add(exchangePayment);
        checkoutOrder.setSdkTicketPayments(sdkTicketPayments);

        if(amountEdited){
            checkoutOrder.setProducts(this.checkoutState2.editedProducts);
        }else {
            checkoutOrder.setProducts(this.checkoutState2.originalProducts);
        }

        // This must read amountEdited before the XOR below flips it. Edited picks exchangeAmountB;
        // unedited picks exchangeAmountA.
        discountAmount = amountEdited ? exchangeAmountB:exchangeAmountA;
        checkoutOrder.setChangePay(discountAmount);

        // The XOR flips amountEdited in place. setRefund gets the flipped value, and the field
        // keeps it for every later read in this fragment.
        checkoutOrder.setRefund(amountEdited ^= true);
        // The preceding ticket uid is initialised before it is read from AppState.sellingManager
        // on the next line.
        initPreTicketUid();
        checkoutOrder.setTicketUid(AppState.sellingManager.ticketUid);

        checkoutOrder.setSaving(false);
        checkoutOrder.setCustomerPaid(false);
        checkoutOrder.setPayDone(false);
        checkoutOrder.setChargeMoney(BigDecimal.ZERO);
        checkoutOrder.setNextConsumptionDays(RemarkHelper.getDefault());
        checkoutOrder.setSn(null);
        checkoutOrder.setCustomerRewardPoint(null);
        checkoutOrder.saveOrderNow();

    }

    /**
     * 通过权限 在弹出框
     *
     * @param type
     */
    private void showDiscountAfterAuth(final int type) {
        // Without the permission, an auth dialog is shown. On success, a non-null authorising
        // cashier's lowestDiscount and lowestPrice replace the current limits before the popup
        // opens. Cancel leaves everything unchanged.
        if (AppState.hasAuthority(1356752337446494220L)) {
            showDiscountPopup(type);
        } else {
            AuthDialogFragment adf = AuthDialogFragment.newInstance(1356752337446494220L);
            adf.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier sdkCashier) {
                    if (sdkCashier != null) {
                        lowestDiscount = sdkCashier.getLowestDiscount();
                        lowestPrice = sdkCashier.getLowestPrice();
                    }

                    showDiscountPopup(type);
                }

                @Override
                public void onCancel() {
                }
            });
            adf.show(this);
        }
    }

    public static PayFragment createWithCustomPayMethods(boolean receiveTheDeposit, boolean hidePromotionEntrance, ArrayList<SdkCustomerPayMethod> customPayMethods, String backTvName, boolean needFullPay) {
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        bundle.putBoolean("hidePromotionEntrance", hidePromotionEntrance);
        bundle.putSerializable("customPayMethods", customPayMethods);
        bundle.putString("backTvName", backTvName);
        bundle.putBoolean("needFullPay", needFullPay);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    /**
     * 处理Adyen支付界面返回主界面的逻辑
     */
    private void handleAdyenReturn() {
        if (isActive()) {
            // 支付界面返回，收银界面还在
           if (!CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this)){
               adyenPending = false;
           }
        } else {
            // 支付界面返回，收银界面已销毁
            AppLogger.getInstance().log("Adyen支付界面回到收银界面，收银界面被销毁");
            // When the fragment is no longer active, pay state is reset and the pending flag
            // cleared, so nothing further runs for this payment.
            resetPayState();
            adyenPending = false;
        }
    }

    private void loadCustomerPrivilegeCards(long customerUid) {
        showLoading();
        SalesDataService.loadPrivilegeCards(requireContext(), customerUid, new ApiCallback() {

            private void success2(ApiRespondData apiRespondData) {
                hideLoading();
                if (apiRespondData.isSuccess()) {
                    CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                    //获取客户享受到的有效的权益卡
                    AppState.sellingManager.state.privilegeCards = customerAttachedInfo.getPrivilegeCards();
                    List<CustomerPrivilegeCardDto> customerPrivilegeCards = AppState.sellingManager.state.privilegeCards;
                    // A customer whose only card is excluded has that card removed before the
                    // usable cards are refreshed.
                    if (CollectionUtil.isNotEmpty(customerPrivilegeCards) && customerPrivilegeCards.size() == 1 && PrivilegeCardKt.isExcluded(customerPrivilegeCards.get(0))) {
                        PrivilegeCardKt.removeExcluded(customerPrivilegeCards);
                    }
                    PrivilegeCardKt.refreshPrivilegeCards(PayFragment.this);
                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usablePrivilegeCards)) {
                        // The first usable privilege card becomes the selected one.
                        privilegeCard = AppState.sellingManager.state.usablePrivilegeCards.get(0);
                    }
                    // commitPay and the customerLoading reset run after a successful response and
                    // after a request error alike.
                    commitPay();
                    customerLoading = false;
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                hideLoading();
                commitPay();
                customerLoading = false;
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                success2(apiRespondData);
            }
        });
    }

    private void refreshStartNumber(){
        // The start number is hidden whenever the cart has been modified and still holds items.
        if (AppState.sellingManager.modified && CollectionUtil.isNotEmpty(AppState.sellingManager.state.items)) {
            startNumberTv.setVisibility(View.GONE);
        } else {
            if (StringUtil.isEmpty(AppConfig.startNumber)) {
                startNumberTv.setVisibility(View.GONE);
            } else {
                startNumberTv.setText("" + AppConfig.startNumber);
                startNumberTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public static PayFragment createFromDianDan() {
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromDianDanAndShouYin", true);

        payFragment.setArguments(bundle);
        return payFragment;
    }

    private void refreshPayView(){
        if (!isActive()) {
            return;
        }

        original_amount_tv.setText(NumberUtil2.formatAmount(totalAmount));
        // Taking focus on the root view lets it receive key input while in touch mode.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        if (AppConfig.outCustomerEntry > 0) {
            outCustomerIv.setVisibility(View.VISIBLE);
        } else {
            outCustomerIv.setVisibility(View.GONE);
        }

        if (AppConfig.companyCode.equals("Wanyouhaima") || AppConfig.companyCode.equals("palmLife") || AppConfig.companyCode.equals("palmLifeSx")) {
            outCustomerIv2.setVisibility(View.VISIBLE);
        } else {
            outCustomerIv2.setVisibility(View.GONE);
        }

        // Set before the promotion branch so that handlers run from here see the view as ready.
        isVisibleReady = true;

        if(promotionRerunNeeded) {
            // Cleared before the rerun so that a later refresh does not run it again.
            promotionRerunNeeded = false;
            RefreshEvent event = new RefreshEvent();
            event.setType(19);
            onRerunPromotion(event);
        } else {
            refreshPayState2();
            setPayData();

            if(checkoutStarted && CollectionUtil.isNotEmpty(promotionCoupons)) {
                CouponChecker.check(promotionCoupons, new CouponCheckCallback(PayFragment.this));
            }

            // Promotions are switched off only when they are not allowed and this is not a
            // combined payment.
            if (CheckoutPromotionKt.isNoAllowRunPromotion(this) && !confirmCombinePay()) {
                PaymentHelper.setPromotionEnabled(false);
            }

            calculateSubsidies(false, true);
        }

        ServerUrlProvider.refresh(this);

        showDebtRepayment();
    }

    private void loadShoppingCards() {
        // Without any shopping card rules, no request is made and no loading indicator is shown.
        long ruleCount = DatabaseHelper.count("shoppingcardrule", null, null);
        if (ruleCount <= 0) {
            return;
        }

        showLoading();

        SalesDataService.loadShoppingCards(getContext(), checkoutState.state.customer.getUid(), new ApiCallback() {

            private void success2(final ApiRespondData<?> apiRespondData) {
                PayFragment.this.hideLoading();
                if (apiRespondData.isSuccess()) {
                    final CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                    AppState.sellingManager.state.shoppingCards = customerAttachedInfo.getSdkShoppingCards();
                    ShoppingCardPayKt.initShoppingCard(PayFragment.this);
                }else {
                    showToast(apiRespondData.getAllErrorMessage());
                }
            }

            private void hideLoading() {
                PayFragment.this.hideLoading();
            }

            @Override
            public void error(final ApiRespondData apiRespondData) {
                // Both callbacks go through rootView.post so that view and toast work runs on the
                // UI thread.
                rootView.post(() -> hideLoading());
            }

            @Override
            public void success(final ApiRespondData apiRespondData) {
                rootView.post(() -> success2(apiRespondData));
            }
        });
    }

    private void showLoadingPopup(String msg, View mainView) {
        dismissPopup();
        if (loadingPopup == null) {
            View view = View.inflate(getActivity(), R.layout.pop_loading, null);
            TextView loadStrTv = (TextView) view.findViewById(R.id.load_str);
            loadStrTv.setText(msg);
            loadingPopup = new cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            View view = loadingPopup.getContentView();
            // The reused content view is detached from its old parent before the popup is shown
            // again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            TextView loadStrTv = (TextView) view.findViewById(R.id.load_str);
            loadStrTv.setText(msg);
        }

        // An empty ColorDrawable gives the full-screen popup a transparent background.
        loadingPopup.setBackgroundDrawable(new ColorDrawable());
        loadingPopup.showAtLocation(mainView, Gravity.TOP, 0, 0);
    }

    private long findGuiderUid(List<SyncEmployee> employees, long cashierUid) {
        for (SyncEmployee employee : employees) {
            // The first employee bound to this cashier with a guider wins. -1 means none was
            // found.
            if (employee.getCashierUid() != null && employee.getCashierUid() == cashierUid && employee.getGuiderUid() != null) {
                return employee.getGuiderUid();
            }
        }

        return -1;
    }
}
