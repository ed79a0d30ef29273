package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtils;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import app.checkout.SellingData;
import app.checkout.SellingManager;

import checkout2.PaymentItem;

import resource.ResourceHelper;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

public class PayFragment extends BaseFragment {

    BigDecimal payableAmount;

    SellingData checkoutState2;

    private BigDecimal remainAmount;

    public ArrayList<PaymentItem> payItems;

    protected boolean allowCredit, checkoutStarted, isEnableBackfill;

    protected boolean amountEdited;

    @BindView(R.id.real_take_et)
    public TextView realTakeEt;

    @BindView(R.id.pay_method_rv)
    RecyclerView payMethodRv;

    List<SdkCustomerPayMethod> payMethods;

    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;

    @BindView(R.id.ex_point_ll)
    LinearLayout exPointLl;

    @BindView(R.id.use_point_tv)
    TextView usePointTv;

    @BindView(R.id.use_coupon_tv)
    TextView useCouponTv;

    private boolean discountApplied;

    public BigDecimal discountAmount;

    BigDecimal cashAmount;

    private float discountRate;

    private int defaultMethodIndex;

    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;

    BigDecimal defaultLimit;

    SellingManager checkoutState;

    LoadingDialog loadingDialog;

    private BigDecimal amountDue, couponAmount2;

    protected List<SdkGuider> guiders;

    protected SdkTicketDeliveryType deliveryType;

    boolean confirmPending;

    /**
     * Point usage, the discount rate and the point and coupon tags are cleared first, so a
     * repeated refresh never keeps an earlier point deduction.
     */
    protected void refreshPayState2() {
        discountRate = 0;
        checkoutState2.usedPointAmount = BigDecimal.ZERO;
        usePointTv.setVisibility(View.GONE);
        useCouponTv.setVisibility(View.GONE);

        CustomerPointRule customerPointRule = AppState.customerPointRule;
        // The exchange panel shows only when every check passes: exchange is enabled with type 1
        // or 3, the rule has a positive exchange amount or a nonempty exchange list, the customer
        // has positive points, and the amount was not edited by hand. None of the blocking states
        // may apply either: checkout started, credit allowed, backfill on, app mode 4, or a
        // promotion that disables exchange.
        if (!this.amountEdited
                && customerPointRule != null
                && customerPointRule.getEnablePointExchange() == 1
                && (customerPointRule.getPointExchangeType() == 1 || customerPointRule.getPointExchangeType() == 3)
                && (customerPointRule.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0 || CollectionUtils.isNotEmpty(AppState.pointExchangeProducts))
                && (checkoutState2.customer != null && checkoutState2.customer.getPoint().signum() > 0)
                && !checkoutStarted
                && !allowCredit
                && !isEnableBackfill
                && AppConfig.appMode != 4
                && !CheckoutPromotionKt.disablesPointExchange(this)
        ) {
            exPointLl.setVisibility(View.VISIBLE);
        } else {
            exPointLl.setVisibility(View.GONE);
        }

        // A nonzero original ticket uid makes the pay method follow the original ticket's first
        // payment. ticketPayments must then hold at least one entry, or get(0) throws.
        if (checkoutState.originalTicketUid != 0) {
            SdkTicketPayment currentTicketPayment = checkoutState.ticketPayments.get(0);
            // Codes are matched with equals. If no method matches, the current selection stays as
            // it is, but the list is still locked below.
            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode().equals(currentTicketPayment.getPayMethodCode())) {
                    setPayMethodIndex(i);
                    break;
                }
            }
            // 锁定支付方式
            payMethodRv.setEnabled(false);
            combinePayCb.setEnabled(false);
        } else {
            // Default selection runs when the external-customer handler returns false, or when a
            // customer is already set.
            if (!CheckoutCustomerKt.handleExternalCustomer(this, true) || checkoutState2.customer != null) {

                // 选择默认的支付方式
                if (checkoutState2.customer != null) {
                    PaymentHelper.selectCustomerPayMethod(this);
                } else {
                    if (payMethods != null && payMethods.size() > 0) {
                        // When a preset method is applied, the refresh ends here and the default
                        // index below is ignored.
                        if (CheckoutDebtKt.applyPresetPayMethod(this)) {
                            return;
                        }

                        // A value of -1 means no stored default index.
                        if (defaultMethodIndex > -1) {
                            setPayMethodIndex(defaultMethodIndex);
                        } else {
                            AppLog.i("resetDefault = " + payMethods.get(0).getCode());
                            // 默认选第一个，第一个的编码为48时选第二个
                            if (payMethods.get(0).getCode().intValue() == 48) {
                                // When code 48 is the only method, nothing can be selected, so
                                // every way out of the dialog leaves this screen.
                                if (payMethods.size() > 1) {
                                    setPayMethodIndex(1);
                                } else {
                                    // 没有可选的支付方式，提示后返回
                                    payMethodRv.setVisibility(View.INVISIBLE);
                                    WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.payment_null_toast);
                                    dialogFragment.setSingleButton(true);
                                    // Outside taps cannot close the dialog, so it always ends
                                    // through one of the callbacks.
                                    dialogFragment.setCancelableOnTouchOutside(false);
                                    dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onDismiss() {
                                            getActivity().onBackPressed();
                                        }

                                        @Override
                                        public void onConfirm(Intent intent) {
                                            getActivity().onBackPressed();
                                        }

                                        @Override
                                        public void onCancel() {
                                            getActivity().onBackPressed();
                                        }
                                    });
                                    dialogFragment.show(PayFragment.this);
                                }
                            } else {
                                setPayMethodIndex(0);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void showOnlinePayCancelLoading() {
        // This uses the same tag as showOnlinePayCancelDialog. Both store the dialog in
        // loadingDialog, replacing any earlier reference.
        loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ResourceHelper.getString(R.string.cancel_payment), 1, 3);
        loadingDialog.show(this);
    }

    /**
     * Unlike refreshPayState2, this also skips code -700 as the first method and tries no preset
     * method. With only a single skipped method it selects nothing and shows no dialog.
     */
    protected void selectDefaultPayMethod() {
        // 选择默认的支付方式
        if (checkoutState2.customer != null) {
            PaymentHelper.selectCustomerPayMethod(this);
        } else {
            if (payMethods != null && payMethods.size() > 0) {
                if (defaultMethodIndex > -1) {
                    setPayMethodIndex(defaultMethodIndex);
                } else {
                    // 默认选第一个，第一个的编码为48或-700时选第二个
                    if (payMethods.get(0).getCode().intValue() == 48 || payMethods.get(0).getCode().intValue() == -700) {
                        if (payMethods.size() > 1) {
                            setPayMethodIndex(1);
                        }
                    } else {
                        setPayMethodIndex(0);
                    }
                }
            }
        }
    }

    protected void showOnlinePayCancelDialog() {
        loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ResourceHelper.getString(R.string.cancel));
        loadingDialog.show(this);
    }

    void showWarningDialog(String payWay, String errMsg) {
        WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(payWay, errMsg);
        dialogFragment.setNegativeText(getString(R.string.checkout_direct));
        dialogFragment.setPositiveText(getString(R.string.check_again));
        // Back cannot close the dialog, so one of the two buttons always decides.
        dialogFragment.setCancelable(false);
        dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onDismiss() {
                // A plain dismissal clears the pending flag.
                confirmPending = false;
            }

            @Override
            public void onConfirm(Intent intent) {
                confirmPending = false;
                // The dialog can close after the fragment is no longer active, and then the amount
                // reset and UI refresh are skipped.
                if (isActive) {
                    BigDecimal realTake = discountAmount;
                    // Only the first pay item is reset to discountAmount. Coupon items and the
                    // other excluded method kind keep their amount.
                    PaymentItem amountPayItem = payItems.get(0);
                    if (!amountPayItem.getPayMethod().isCouponPay()
                            && !amountPayItem.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                        setPaymentAmount(amountPayItem, realTake);
                        realTakeEt.setText(NumberUtil2.formatAmount(realTake));
                    }
                    updatePayUi("s3");
                }
            }

            @Override
            public void onCancel() {
                // The cancel button means settle directly: confirmPending is set and an "OK" key
                // press is posted to continue checkout.
                confirmPending = true;
                postKeyboardInput("OK");
            }
        });
        dialogFragment.show(PayFragment.this);
    }

    public interface PayCallback {
        void onAmountChanged(long createTime);

        void onPrepayEvent(PrepayEvent prepayEvent);
    }
}
