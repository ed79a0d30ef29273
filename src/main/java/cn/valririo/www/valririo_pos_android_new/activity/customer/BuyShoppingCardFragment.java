/*
 * Lets a cashier top up a customer's stored balance by picking a charge rule from the local
 * database and a payment method, then submitting the recharge. onCreateView reads the customer
 * from the arguments and lists the rules that match the date window, the enabled flag and the
 * customer's category. Each rule tap gets a fresh rechargeId and rebuilds the payment methods. The
 * confirm button routes the chosen method to the payment launcher, a third-party pay, the scanner
 * or KPay screens, or straight to recharge, and activity results feed back into payWithMethod.
 * Server answers and loading events arrive on the Otto bus, matched by page-prefixed tags in
 * pendingTags. A successful recharge leads to a shopping card reload, which records, prints and
 * updates the balance; answers that come while the page is not in front are held for onResume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leapad.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.hardware.printer.oject.RechargePrintJob;
import cn.valririo.www.http.pay.kpay.bean.KPayRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.kpay.KPayActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.ThirdPartyDrivePayConfig;

import com.android.volley.RetryPolicy;
import com.android.volley.Request;

import com.squareup.otto.Subscribe;

import checkout2.PaymentLauncher;
import checkout2.PaymentItem;

import payresult.PayResultCallback;

import chargerule.ChargeRuleTexts;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import thirdpay.OnlinePayHelper;

import kotlin.Unit;

import logging.AppLog;

import resource.ResourceHelper;

import flags.PayFlags;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.belrero.OnlinePayApi;
import app.belrero.SalesDataService;

import api.ApiConfig;
import api.ApiRequest;

import callback.DataSyncCallback;

import app.db.DatabaseHelper;
import app.db.ChargeRuleDao;
import app.db.ChargeRuleGiftItemDao;
import app.db.ShoppingCardRuleTable;
import db.CashierAuth;

import onlinepay.OnlinePayQueryManager;

import logger.AppLogger;

/*
 * 顾客充值
 */
public class BuyShoppingCardFragment extends BaseFragment {
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.tittle_dv)
    View tittleDv;
    @BindView(R.id.title_rl)
    RelativeLayout titleRl;
    @BindView(R.id.currency_symbol_tv)
    TextView currencySymbolTv;
    @BindView(R.id.guider_str_tv)
    TextView guiderStrTv;
    @BindView(R.id.guider_tv)
    TextView guiderTv;
    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;
    @BindView(R.id.pass_product_list)
    ListView rechargeRuleList;
    @BindView(R.id.recharge_rule_dv)
    View rechargeRuleDv;
    @BindView(R.id.info_ll)
    LinearLayout infoLl;
    @BindView(R.id.info_tv)
    TextView infoTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @BindView(R.id.checkbox)
    CheckBox printCb;
    @BindView(R.id.ok_btn)
    Button okBtn;
    @BindView(R.id.pass_product_ll)
    LinearLayout shoppingCardListLl;

    /**
     * Read from the "sdkCustomer" argument in onCreateView. Its money is raised in place after
     * each successful recharge, so a second top-up on this page prints from the updated balance.
     */
    private SdkCustomer customer;
    /**
     * Guiders picked in the selector; null until a pick is made. With saleGuiderEnabled all of
     * them are sent as sale guiders, otherwise only the first one's uid goes into the request.
     */
    private List<SdkGuider> guiders;
    /**
     * Set by a tap in the rule list and null until then; onConfirmRecharge only shows a toast
     * while it is null.
     */
    private ChargeRule selectedChargeRule;
    /**
     * Filled after the view is laid out; list positions index straight into it, so the adapter
     * must be built from this same list.
     */
    private List<ChargeRule> chargeRules;
    private ChargeRuleAdapter chargeRuleAdapter;
    private PayMethodAdapter payMethodAdapter;
    /**
     * One-slot list handed to the adapter as its selection; onConfirmRecharge reads slot 0 to get
     * the method to pay with.
     */
    private ArrayList<PaymentItem> payMethodItems = new ArrayList<>(1);
    /**
     * Held by the adapter and by the item decoration, so initPayMethods clears and refills this
     * same instance instead of replacing it.
     */
    private List<SdkCustomerPayMethod> payMethodList = new ArrayList<>(10);
    /**
     * Taken from payMethodItems on confirm, and later replaced by the merged method of a group pay
     * or by selectPayMethodByCode after an external payment.
     */
    private SdkCustomerPayMethod selectedPayMethod;
    // The store's options may not be loaded yet: no headquarter setting then.
    private Integer rechargeToHeadquarter = AppState.syncUserOption == null ? null : AppState.syncUserOption.getCustomerRechargeToHeadquarter();

    /**
     * Code returned by the scanner screen. It is reset to null before payWithMethod(null) once an
     * external payment has finished, so the recharge is not sent with a stale code.
     */
    private String onlinePayCode = null;
    /**
     * Stamped when the request is built and reused on the printed slip, so the slip shows the time
     * sent to the server.
     */
    private String rechargeDatetime = null;
    /**
     * Id shared by the recharge record and its payment. It is made anew on each rule tap, after a
     * failed answer, on cancel callback 1 and before a relaunched payment, so a retry never reuses
     * an id the server may already hold.
     */
    private long rechargeId;
    /**
     * The selected rule's pay method string, or empty when the adapter reports the rule has none;
     * passed to AppState.loadPayMethods.
     */
    private String allowedPayMethods;
    /**
     * The last dialog shown, either the recharge dialog or the cancel dialog, whichever came
     * later.
     */
    private LoadingDialog loadingDialog;
    /**
     * Starts from a deep copy of the login cashier. A cashier who authorizes a payment method
     * replaces it, and from then on that cashier is put in requests and on the slip.
     */
    private SdkCashier cashier = AppState.cashierData.getLoginCashier().deepCopy();
    /**
     * Null until the first card reload answer; then it holds only cards whose rule is still
     * enabled locally.
     */
    private List<SdkShoppingCard> shoppingCards = null;

    /**
     * False only while retryPayment runs a retry, so recharge does not open another loading dialog
     * for it; every other path sets it back to true first.
     */
    private boolean showLoading = true;

    /** This page's request tags start with it. */
    private final String pageTag = tagPrefix;

    /** A loading answer or a finish that came while the page was not in front, played once it is resumed again. */
    private LoadingEvent pendingLoadingEvent;
    /**
     * Set when the finish event arrives while the page is not resumed; onResume then leaves the
     * page.
     */
    private boolean pendingFinish;

    /** The page has its view and its customer. */
    private boolean isReady() {
        // onClick uses this to ignore taps before the customer is read or after the view is gone.
        return isAlive() && customer != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending finish wins: when both flags are set only the back press runs, and the stored
        // event is left in place.
        if (pendingFinish) {
            pendingFinish = false;
            getActivity().onBackPressed();
        } else if (pendingLoadingEvent != null) {
            LoadingEvent event = pendingLoadingEvent;
            pendingLoadingEvent = null;
            // The stored event is posted again on the bus, so its subscribers handle it as if it
            // had just arrived while the page is in front.
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * 重新查询顾客的购物卡包
     */
    private Unit reloadShoppingCards() {
        String tag = pageTag + "getShoppingCard";
        SalesDataService.queryShoppingCards(customer.getUid(), tag);
        addPendingTag(tag);
        return Unit.INSTANCE;
    }

    /**
     * Pays through a configured third-party provider for the selected method's code. Without a
     * config nothing happens and no message is shown. On success the recharge is still submitted
     * through payWithMethod(null), so the server records the top-up.
     */
    private void payOnline(BigDecimal payMoney) {
        ThirdPartyDrivePayConfig payConfig = OnlinePayHelper.findThirdPartyConfig(selectedPayMethod.getCode());
        if (payConfig == null) {
            return;
        }

        showLoading();
        OnlinePayHelper.payWithThirdParty(payMoney, rechargeId, payConfig, new DataSyncCallback() {
            @Override
            public void error(String errorMsg) {
                dismissLoading();
                if (TextUtils.isEmpty(errorMsg)) {
                    // An empty error message falls back to the generic failure toast; otherwise
                    // the provider's text is shown as a warning.
                    showToast(R.string.online_pay_fail);
                } else {
                    showWarning(errorMsg);
                }
            }

            @Override
            public void success() {
                dismissLoading();
                showToast(R.string.pay_success);
                onlinePayCode = null;
                showLoading = true;
                payWithMethod(null);
            }
        });
    }

    /**
     * 发送取消在线支付的请求
     */
    private void cancelOnlinePay() {
        // The endpoint follows AppConfig.cloudPayEnabled, the same switch recharge uses to choose
        // how an online payment is submitted.
        if (AppConfig.cloudPayEnabled) {
            OnlinePayApi.cancelPaymentRequest(null, rechargeId, selectedPayMethod.getCode(), pageTag);
        } else {
            OnlinePayApi.cancelUnifiedPayment(rechargeId, null, pageTag);
        }
    }

    /**
     * fragment生成的方法
     */
    public static final BuyShoppingCardFragment newInstance(SdkCustomer customer) {
        // The customer travels as a Serializable argument under "sdkCustomer", the key
        // onCreateView reads it back from.
        BuyShoppingCardFragment fragment = new BuyShoppingCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkCustomer", customer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds and sends the recharge request for the given method. If the current cashier lacks
     * permission for the method, an auth dialog opens instead; on success the authorizing cashier
     * replaces cashier and this method runs again with the same arguments. Cancelling sends
     * nothing.
     */
    private void recharge(SdkCustomerPayMethod sdkTicketPayment, String onlinePayCode) {
        if (!CashierAuth.instance.hasPermission(sdkTicketPayment.getCode(), cashier)) {
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(
                    -1L,
                    getString(R.string.current_cashier_not_allow_payment, sdkTicketPayment.getDisplayName()),
                    getString(R.string.the_way_cashier_payment_auth)
            );
            authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier authUser) {
                    cashier = authUser;
                    recharge(sdkTicketPayment, onlinePayCode);
                }

                @Override
                public void onCancel() {
                }
            });
            authDialogFragment.show(this);
            return;
        }
        int payCode = sdkTicketPayment.getCode();

        String tag = pageTag + "customerRecharge";

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        // Amounts are formatted once and used both in the recharge parameters and as the online
        // payment total, so the two always agree.
        String money = NumberUtil2.format(selectedChargeRule.getRequireAmount());
        String giftMoney = NumberUtil2.format(selectedChargeRule.getGiftAmount());
        String payName = sdkTicketPayment.getApiName();

        // For method code 13 a fixed pay name replaces the method's API name.
        if (sdkTicketPayment.getCode() == 13) {
            payName = "微信";
        }

        // The same time string goes into the request and, later, onto the printed slip.
        rechargeDatetime = DateUtil.getDateTimeStr();

        params.put("customerUid", customer.getUid());
        params.put("rechargeMoney", money);
        params.put("giftMoney", giftMoney);
        params.put("cashierUid", cashier.getUid());
        params.put("payMethod", payName);
        params.put("datetime", rechargeDatetime);
        params.put("chargeRuleUid", selectedChargeRule == null ? 0L : selectedChargeRule.getUid());
        params.put("uid", rechargeId);
        params.put("payMethodCode", payCode);
        params.put("rechargeChannelCode", sdkTicketPayment.getRechargeChannelCode());

        // With sale guiders enabled, each picked guider becomes one RANDOM sale guider with one
        // commission entry whose source type is shopping card recharge. With no guider picked, a
        // null list is sent. In the other mode only the first guider's uid is sent.
        if (AppConfig.saleGuiderEnabled) {
            List<SdkSaleGuider> saleGuiders = null;
            if (CollectionUtil.isNotEmpty(guiders)) {
                saleGuiders = new ArrayList<>(guiders.size());
                for (SdkGuider guider : guiders) {
                    SdkSaleGuider saleGuider = new SdkSaleGuider();
                    saleGuider.setGuiderUid(guider.getUid());
                    saleGuider.setGuiderName(guider.getName());
                    saleGuider.setGuiderJobNumber(guider.getJobNumber());
                    saleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    saleGuider.setAppendMode(0);
                    SdkSchemeCommission schemeCommission = new SdkSchemeCommission();
                    schemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    schemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SHOPPINGCARD_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> schemeCommissions = new ArrayList<>(1);
                    schemeCommissions.add(schemeCommission);
                    saleGuider.setSdkSchemeCommissions(schemeCommissions);
                    saleGuiders.add(saleGuider);
                }
            }
            params.put("saleGuiderList", saleGuiders);
        } else {
            if (CollectionUtil.isNotEmpty(guiders)) {
                params.put("guiderUid", guiders.get(0).getUid());
            }
        }

        // Codes 11 and 13 and general open pay methods are paid online. Without cloud pay, the
        // recharge parameters ride as JSON extraData on a unified scan-pay request. With cloud pay
        // they go through submitOnlinePay with the long retry policy. Every other method posts the
        // parameters straight to the recharge endpoint.
        if (payCode == 11 || payCode == 13 || sdkTicketPayment.isGeneralOpenPay()) {
            if (!AppConfig.cloudPayEnabled) {
                String paymethod = sdkTicketPayment.getName();
                String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/UnifiedPayment/PosScanClient");
                AppLog.i("DDDDDD url = " + url);

                Map<String, Object> requestParams = new HashMap<>(ApiConfig.DefaultParams);
                // The payment id is rechargeId as text, the same value sent as "uid" inside
                // extraData, which ties the payment to the recharge.
                String uid = "" + rechargeId;
                requestParams.put("totalAmount", money);
                requestParams.put("paymentId", uid);
                requestParams.put("paymethod", paymethod);
                requestParams.put("code", onlinePayCode);
                requestParams.put("extraData", JsonUtil.getGson().toJson(params));
                requestParams.put("businessType", "customerrecharge");
                SdkCashier loginCashier = cashier;
                if (loginCashier != null) {
                    requestParams.put("cashierNumber", loginCashier.getJobNumber());
                }

                requestParams.put("remark", ClickGuard.getRemark());
                // Tagged with the recharge tag, so its answer is handled by the customerRecharge
                // branch of onHttpRespond.
                Request request = new ApiRequest(url, requestParams, null, tag);
                request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
                ManagerApp.getRequestQueue().add(request);
            } else {
                String data = JsonUtil.getGson().toJson(params);
                RetryPolicy retryPolicy = ApiRequest.longRetryPolicy();
                String orderName = getString(R.string.customer_recharge);
                SdkUser user = AppState.sdkUser;
                // The order name gets a prefix of the company, or of the lowercased account when
                // the company is empty; with no user it stays the bare recharge label.
                if (user != null) {
                    if (TextUtils.isEmpty(user.getCompany())) {
                        orderName = AppState.sdkUser.getAccount().toLowerCase(Locale.ROOT) + " " + orderName;
                    } else {
                        orderName = AppState.sdkUser.getCompany() + " " + orderName;
                    }
                }
                OnlinePayApi.submitOnlinePay(rechargeId, onlinePayCode, NumberUtil2.toBigDecimal(money), payCode, null,
                        "customerrecharge", data, orderName, tag, retryPolicy);
            }
        } else {
            String url = ApiConfig.buildUrl("auth/pad/customer/recharge/");
            AppLog.i("DDDDDD url = " + url);
            Request request = new ApiRequest(url, params, null, tag);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            ManagerApp.getRequestQueue().add(request);
        }
        // Registered on every branch, since onHttpRespond drops any answer whose tag is not
        // pending.
        addPendingTag(tag);
        // Retries from retryPayment skip this, so only the first attempt opens a loading dialog.
        if (showLoading) {
            showRechargeLoading(payCode, sdkTicketPayment);
        }
    }

    /**
     * 根据code查找付款方式
     *
     * @param sdkTicketPayment
     */
    private void selectPayMethodByCode(SdkTicketPayment sdkTicketPayment) {
        // First match by code wins. A null payment or a code with no match leaves
        // selectedPayMethod unchanged.
        if (sdkTicketPayment != null) {
            int code = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod payMethod : AppState.sdkCustomerPayMethods) {
                if (code == payMethod.getCode()) {
                    selectedPayMethod = payMethod;
                    return;
                }
            }
        }
    }

    /**
     * 获取充值规则列表
     *
     * @return chargeRules
     */
    private List<ChargeRule> queryChargeRules() {
        // Picks rules that are enabled, have chargeType 1, are inside their start and expiry dates
        // (a NULL date counts as open, bounds inclusive), and apply to all categories (uid 0) or
        // the customer's category. Dates are compared as text against DateUtil.getDateTimeStr.
        List<ChargeRule> chargeRules = new ArrayList<>();
        String categorySql;
        ChargeRuleDao dao = ChargeRuleDao.getInstance();

        //客户的客户分类
        SdkCustomerCategory category = customer.getSdkCustomerCategory();
        // The closing parenthesis of the category group lives in categorySql, so every branch must
        // end with ")". The category object wins over the plain uid field. A customer in category
        // 7 gives "(cr.customerCategoryUid=0 OR cr.customerCategoryUid=7)", and uid 0 with no
        // object gives only rules for all categories.
        categorySql = "";
        if (category != null) {
            categorySql = " OR cr.customerCategoryUid=" + customer.getSdkCustomerCategory().getUid() + ")";
        } else {
            if (customer.getCustomerCategoryUid() != 0) {
                categorySql = " OR cr.customerCategoryUid=" + customer.getCustomerCategoryUid() + ")";
            } else {
                categorySql = ")";
            }

        }

        StringBuffer sb = new StringBuffer(128);
        sb.append("SELECT cr.* FROM ")
                .append("chargerule").append(" ").append("cr")
                .append(" WHERE (expiredDate IS NULL OR expiredDate>='").append(DateUtil.getDateTimeStr()).append("')")
                .append(" AND (startDate IS NULL OR startDate<='").append(DateUtil.getDateTimeStr()).append("')")
                .append(" AND cr.enable=1")
                .append(" AND cr.chargeType=1")
                .append(" AND (cr.customerCategoryUid=0")
                .append(categorySql)
                .append(" ORDER BY")
                .append(ChargeRuleDao.getSortClause("cr"));
        AppLog.i("sql = " + sb);

        // The raw cursor from the query is turned into ChargeRule objects by the DAO.
        chargeRules = dao.readRules(DatabaseHelper.getDatabase().rawQuery(sb.toString(), null));

        return chargeRules;
    }

    /**
     * Starts KPay with the selected method, the rule amount and rechargeId. Its result comes back
     * under 6037, where an OK result goes on to the recharge.
     */
    private void startKPay(String onlinePayCode) {
        KPayRequest kPayRequest = new KPayRequest(selectedPayMethod, selectedChargeRule.getRequireAmount(), "" + rechargeId);
        kPayRequest.setOnlinePayCode(onlinePayCode);
        Intent intent = new Intent(getContext(), KPayActivity.class);
        intent.putExtra("KPayRequest", kPayRequest);
        startActivityForResult(intent, 6037);
    }

    /**
     * 初始化付款方式
     */
    private void initPayMethods() {
        // Cleared in place because the adapter and the decoration hold this list. The methods
        // offered follow allowedPayMethods, which is null for the first build and set on each rule
        // tap.
        payMethodList.clear();

        //添加付款方式
        AppState.loadPayMethods(BigDecimal.ONE, payMethodList, allowedPayMethods, 2);

        // A new adapter is made on each call, and its listener accepts every selection and click.
        payMethodAdapter = new PayMethodAdapter(payMethodList, new PayMethodAdapter.PayMethodListener() {
            @Override
            public boolean canSelect(int postion) {
                return true;
            }

            @Override
            public boolean onItemClick(int postion) {
                return true;
            }
        });
        payMethodItems.clear();

        // Until a method is clicked, slot 0 holds this NULL placeholder with zero amount, and that
        // is what confirm would read.
        payMethodItems.add(new PaymentItem(SdkCustomerPayMethod.NULL(), BigDecimal.ZERO, -1));
        payMethodAdapter.setSelectedItems(payMethodItems);
        payMethodRv.setAdapter(payMethodAdapter);

        // Posted so the click runs after the RecyclerView has laid out its rows; before layout
        // findViewHolderForAdapterPosition returns null.
        rootView.post(() -> clickFirstPayMethod());
    }

    /**
     * 确认充值
     */
    private void onConfirmRecharge() {
        // Checks run in order: methods paid through the in-app launcher first, then third-party
        // methods, then online methods that open the scanner (request 12356) or KPay with no code,
        // and last a direct recharge. A method that is both launchable and third-party takes the
        // first branch.
        if (selectedChargeRule != null) {
            selectedPayMethod = payMethodItems.get(0).getPayMethod();
            Integer cPayMethodCode = selectedPayMethod.getCode();
            if (AppState.payMethodCodes.contains(cPayMethodCode) && AppState.isPayMethodEnabled(PayFlags.enabled, selectedPayMethod)) {
                PaymentLauncher.launch(
                        getActivity(),
                        this,
                        "" + rechargeId,
                        selectedChargeRule.getRequireAmount(),
                        selectedPayMethod,
                        null, null, null, null
                );
            } else if (OnlinePayHelper.isThirdPartyMethod(selectedPayMethod.getCode())) {
                payOnline(selectedChargeRule.getRequireAmount());
            } else if (OnlinePayQueryManager.INSTANCE.needsOnlinePay(cPayMethodCode)) {
                if (OnlinePayQueryManager.INSTANCE.needsScanner(selectedPayMethod.getCode())) {
                    startActivityForResult(
                            WaitOnlinePayScannerActivity.buildIntent(getActivity(), selectedChargeRule != null ? selectedChargeRule.getRequireAmount() : null, selectedPayMethod),
                            12356
                    );

                } else {
                    startKPay(null);
                }
            } else {
                onlinePayCode = null;
                showLoading = true;
                payWithMethod(null);
            }
        } else {
            showToast(R.string.select_shopping_card_first);
        }
    }

    private boolean payWithMethod(String onlinePayCode) {
        // An online method other than face pay with no code opens the scanner and returns false;
        // onActivityResult comes back here with the scanned code.
        if (selectedPayMethod.isOnlinePayExcludeFacePay() && StringUtil.isEmpty(onlinePayCode)) {
            startActivityForResult(
                    WaitOnlinePayScannerActivity.buildIntent(getActivity(), (selectedChargeRule == null ? null : selectedChargeRule.getRequireAmount()), selectedPayMethod),
                    12356
            );
            return false;
        }
        // A group pay resolves the real method from the code first. Only its success replaces
        // selectedPayMethod and recharges; an error shows a warning and sends nothing.
        if (selectedPayMethod.isGroupPay()) {
            AppState.resolveMergedPayMethod(onlinePayCode, new SdkCustomerPayMethod.PayMethodMergeSettingListener() {
                @Override
                public void success(SdkCustomerPayMethod sdkCustomerPayMethod) {
                    selectedPayMethod = sdkCustomerPayMethod;
                    recharge(selectedPayMethod, onlinePayCode);
                }

                @Override
                public void error(String errorMsg) {
                    showWarning(errorMsg);
                }
            });
        } else {
            recharge(selectedPayMethod, onlinePayCode);
        }
        return true;
    }

    private void showRechargeLoading(int payCode, SdkCustomerPayMethod payMethod) {
        int loadingIcon = 0;
        // The icon follows the same online test as recharge, so showRechargeLoading(1, null), used
        // after a cancel, gives icon 0.
        if (payCode == 11
                || payCode == 13
                || (payMethod != null && payMethod.isGeneralOpenPay())) {
            loadingIcon = 1;
        }

        // The dialog carries the recharge tag, so its loading events reach the customerRecharge
        // branch of onLoadingEvent.
        loadingDialog = LoadingDialog.newInstance(pageTag + "customerRecharge", ResourceHelper.getString(R.string.customer_recharge), loadingIcon, 10);
        loadingDialog.show(this);
    }

    /**
     * Passed as a function reference to PayResultCallback.handleResult; it sets showLoading false
     * so that recharge does not open a second dialog.
     */
    private Unit retryPayment(@Nullable String code) {
        showLoading = false;
        payWithMethod(code);
        return Unit.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The scanned code is kept. When the method still needs a
        // scanner flow the code goes to KPay; otherwise it goes straight into payWithMethod.
        if (requestCode == 12356 && resultCode == -1) {
            onlinePayCode = data.getStringExtra("code");
            showLoading = true;
            if (OnlinePayQueryManager.INSTANCE.needsScanner(selectedPayMethod.getCode())) {
                startKPay(onlinePayCode);
            } else {
                payWithMethod(onlinePayCode);
            }
        } else if (requestCode == 16841) {
            AppLog.i("resultCode = " + resultCode);
            // This result carries a PayResultData and, when paid, the pay type used, which is
            // matched back to a method before the recharge is sent.
            final PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
            if (-1 == resultCode) {
                // Status 0 counts as paid: the method is matched to the returned pay type and the
                // recharge is sent with no code.
                if (payResultData.getStatus() == 0) {
                    showToast(R.string.pay_success);
                    selectPayMethodByCode((SdkTicketPayment) data.getSerializableExtra("pay_type"));
                    onlinePayCode = null;
                    showLoading = true;
                    payWithMethod(null);
                } else if (payResultData.getStatus() == 1 && AppConfig.deviceModel.equals("centerm")) {
                    okBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(payResultData.getMessage());
                            warningDialogFragment.setTitle(getString(R.string.pay_success));
                            warningDialogFragment.setPositiveText(getString(R.string.continue_buy_product));

                            warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onDismiss() {
                                    SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                                    selectPayMethodByCode(sdkTicketPayment);
                                    onlinePayCode = null;
                                    showLoading = true;
                                    payWithMethod(null);
                                }

                                @Override
                                public void onConfirm(Intent intent) {
                                    rechargeId = NumberUtil2.generateUid();
                                    String payUID = payResultData.getThirdPartyPayments().get(0).getPayUid();
                                    PaymentLauncher.launch(
                                            getActivity(),
                                            BuyShoppingCardFragment.this,
                                            "" + rechargeId,
                                            selectedChargeRule.getRequireAmount(),
                                            selectedPayMethod,
                                            null, null, null, payUID
                                    );
                                }
                            });
                            warningDialogFragment.show(BuyShoppingCardFragment.this);
                        }
                    });
                } else {
                    // Any other status shows the result message, or a failure toast when there is
                    // none.
                    String errorMsg = payResultData.getMessage();
                    if (errorMsg != null) {
                        showWarning(errorMsg);
                    } else {
                        showToast(R.string.pay_fail);
                    }
                }
            } else {
                showWarning(payResultData.getMessage());
            }
        } else if (requestCode == 6037) {
            AppLogger.getInstance().log(pageTag + "KPayActivity 回调:" + resultCode);

            // Only an OK result from KPay sends the recharge; any other code leaves the page
            // waiting for a new confirm.
            if (resultCode == -1) {
                onlinePayCode = null;
                showLoading = true;
                payWithMethod(null);
            }
        }
    }

    @OnClick({R.id.back_tv, R.id.ok_btn, R.id.guider_ll, R.id.print_tv})
    public void onClick(View view) {
        // Taps are ignored before the page has its customer and when they come too fast after the
        // last one.
        if (!isReady() || ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.guider_ll:
                List<SdkGuider> selectedList = new ArrayList<>(1);
                // The selector opens with the current guiders checked. Picking none clears both
                // the field and the label.
                if (CollectionUtil.isNotEmpty(guiders)) {
                    selectedList.addAll(guiders);
                }
                PopupGuiderSelector selector = PopupGuiderSelector.newInstance(selectedList, !AppConfig.saleGuiderEnabled);
                selector.setOnSelectListener(new PopupGuiderSelector.OnSelectListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> selectedList) {
                        guiders = selectedList;
                        if (CollectionUtil.isNotEmpty(selectedList)) {
                            StringBuilder guiderPickStr = new StringBuilder(32);
                            for (SdkGuider guider : selectedList) {
                                guiderPickStr.append(guider.getName()).append("(").append(guider.getJobNumber()).append(")").append(',').append(" ");
                            }
                            // Drops the trailing ", " of the last entry: two guiders build "A(01),
                            // B(02), " and end as "A(01), B(02)".
                            guiderPickStr.delete(guiderPickStr.length() - 2, guiderPickStr.length());
                            guiderTv.setText(guiderPickStr.toString());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                });
                ((BaseActivity) getActivity()).showFragment(selector);
                break;
            case R.id.ok_btn:
                // When a guider is required, confirm stops at a toast until at least one is
                // picked.
                if (AppConfig.isGuiderRequired && CollectionUtil.isEmpty(guiders)) {
                    showToast(R.string.customer_recharge_need_select_guider);
                } else {
                    onConfirmRecharge();
                }
                break;
            case R.id.print_tv:
                // The label beside the checkbox toggles it like a tap on the box.
                printCb.performClick();
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_shopping_card, container, false);
        // Views are bound before initView and before any view is touched, and the bus is
        // registered before any request can answer.
        ButterKnife.bind(this, rootView);
        initView();
        registerBus();
        customer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        currencySymbolTv.setText(CurrencyConfig.symbol);
        rechargeRuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap selects the rule, shows its price and text, and gives the top-up a new
                // rechargeId. The pay methods are then rebuilt, limited to the rule's own methods
                // or left unlimited when the adapter says it has none.
                selectedChargeRule = chargeRules.get(position);
                priceTv.setText(NumberUtil2.format(selectedChargeRule.getRequireAmount()));
                infoTv.setText(ChargeRuleTexts.format(selectedChargeRule));
                infoLl.setVisibility(View.VISIBLE);

                boolean hasPayMethods = chargeRuleAdapter.hasPayMethods(selectedChargeRule);
                rechargeId = NumberUtil2.generateUid();
                if (!hasPayMethods) {
                    allowedPayMethods = "";
                } else {
                    allowedPayMethods = selectedChargeRule.getPaymethods();
                }
                initPayMethods();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(linearLayoutManager);
        payMethodRv.addItemDecoration(new PayMethodAdapter.Decoration(payMethodList));
        // First build with allowedPayMethods still null, before any rule is picked.
        initPayMethods();

        if (FeatureSwitch.isEmployeeMode()) {
            guiderStrTv.setText(R.string.employee);
        }

        // Posted so the rules are read and the list filled after the view is laid out. Printing is
        // checked by default each time the view is created.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                printCb.setChecked(true);
                chargeRules = queryChargeRules();
                chargeRuleAdapter = new ChargeRuleAdapter(chargeRules, getActivity(), rechargeRuleList);
                rechargeRuleList.setAdapter(chargeRuleAdapter);
            }
        });
        return rootView;
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Answers whose tag this page has not registered are ignored, which also keeps out other
        // pages' traffic on the shared bus.
        if (!pendingTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (tag.contains("customerRecharge")) {
                Integer payMethodCode = selectedPayMethod.getCode();
                // Online methods under cloud pay hand the answer to PayResultCallback (mode 0),
                // which may retry or reload the cards. Every other success reloads the cards at
                // once.
                if (AppConfig.cloudPayEnabled && (payMethodCode == 11
                        || payMethodCode == 13
                        || selectedPayMethod.isGeneralOpenPay())) {
                    PayResultCallback.handleResult(this, apiRespondData, tag, 0,
                            onlinePayCode, this::retryPayment, this::reloadShoppingCards);
                } else {
                    // 否则，直接重新的获取新的购物卡包数据
                    String getShoppingCardTag = pageTag + "getShoppingCard";
                    SalesDataService.queryShoppingCards(customer.getUid(), getShoppingCardTag);
                    addPendingTag(getShoppingCardTag);
                }

            } else if (tag.contains("getShoppingCard")) {

                dismissLoading();
                SdkShoppingCard[] sdkShoppingCardArray = (SdkShoppingCard[]) apiRespondData.getResult();
                if (sdkShoppingCardArray != null && sdkShoppingCardArray.length > 0) {
                    shoppingCards = new ArrayList<>(sdkShoppingCardArray.length);
                    ShoppingCardRuleTable shoppingCardRuleTable = ShoppingCardRuleTable.getInstance();
                    // Only cards whose rule row exists locally with enable=1 are kept. A null or
                    // empty answer gives an empty list, never null.
                    for (SdkShoppingCard shoppingCard : sdkShoppingCardArray) {
                        if (shoppingCardRuleTable.query("uid=? AND enable=1", new String[]{"" + shoppingCard.getShoppingCardRuleUid()}).size() > 0) {
                            shoppingCards.add(shoppingCard);
                        }
                    }
                } else {
                    shoppingCards = new ArrayList<>(0);
                }

                //保存购物卡包
                SalesDataService.setShoppingCards(shoppingCards);

                //充值金额
                BigDecimal rechargeMoney = selectedChargeRule.getRequireAmount();
                BigDecimal giftMoney = BigDecimal.ZERO;
                // With gift type 4 the gift money is the amount of the last gift item of type 0,
                // or zero if none has it. For items [type 0: 5, type 1, type 0: 8] the gift is 8.
                // Other types use the rule's own gift amount.
                if (selectedChargeRule.getGiftType() == 4) {
                    List<SyncChargeRuleGiftItem> giftItems = ChargeRuleGiftItemDao.getInstance().query("chargeRuleUid=?", new String[]{"" + selectedChargeRule.getUid()});
                    for (int i = 0; i < giftItems.size(); i++) {
                        if (giftItems.get(i).getGiftType() == 0) {
                            giftMoney = giftItems.get(i).getGiftAmount();
                        }
                    }
                } else {
                    //赠送金额
                    giftMoney = selectedChargeRule.getGiftAmount();
                }

                //记录收银员收取的顾客金额
                AppState.cashierData.chargeCustomerMoney(rechargeMoney, giftMoney, selectedPayMethod, false);

                //是否打印，若没有打印且付款方式代码为1则开钱箱
                if (printCb.isChecked()) {
                    // The slip is built from the balance before the update below, and takes the
                    // recharge and gift amounts separately.
                    RechargePrintJob rechargePrintJob = new RechargePrintJob(cashier, customer, customer.getMoney(), rechargeMoney, giftMoney, rechargeDatetime);
                    rechargePrintJob.setGuiders(guiders);
                    rechargePrintJob.setChargeRule(selectedChargeRule);
                    rechargePrintJob.setShoppingCards(shoppingCards);
                    rechargePrintJob.setPayMethodName(selectedPayMethod.getDisplayName());
                    AppConfig2.printerManager.enqueue(rechargePrintJob);
                } else if (selectedPayMethod.getCode() == 1) {
                    OpenDrawerPrintJob job = OpenDrawerPrintJob.getInstance();
                    AppConfig2.printerManager.enqueue(job);
                }
                // the member on this page now holds what the server holds: the next top-up's slip starts from it
                customer.setMoney(customer.getMoney().add(rechargeMoney).add(giftMoney));

                SalesDataService.recordPayment(selectedChargeRule.getRequireAmount(), selectedPayMethod, rechargeId, "购物卡购买");
                PayResultCallback.showSuccess(this, pageTag + "customerRecharge", R.string.customer_recharge_success);

                /* 有特别赠送商品 */
                if (selectedChargeRule != null
                        && selectedChargeRule.getGiftType() == 5) {
                    CustomerEvent customer = new CustomerEvent();
                    customer.setType(16);
                    BusProvider.getInstance().post(customer);
                }
            } else if (tag.equals(pageTag + "onlinePayCancel")) {
                // The cancel tag is removed at once, so a second answer for it is ignored.
                pendingTags.remove(tag);
                if (AppConfig.cloudPayEnabled) {
                    PayResultCallback.handleResult(this, apiRespondData, tag, 1,
                            onlinePayCode, this::retryPayment, this::reloadShoppingCards);
                    return;
                }
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLog.i("cancelResult = " + cancelResult);

                LoadingEvent loadingEvent = new LoadingEvent();
                // A null result is shown as cancelled, paid as status 3, not paid as status 1. The
                // fields are filled only when a dialog exists, so without one an empty event is
                // still posted.
                if (cancelResult == null) {
                    AppLogger.getInstance().log(pageTag, "取消支付的结果：", getString(R.string.pay_cancel_already));
                    if (loadingDialog != null) {
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                    }
                } else {
                    AppLogger.getInstance().log(pageTag, "取消支付的结果：", JsonUtil.getGson().toJson(cancelResult));
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(ResourceHelper.getString(R.string.pay_success_already));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(ResourceHelper.getString(R.string.pay_cancel_already));
                        }
                    }
                }

                // Posted now if the page is in front, else kept for onResume.
                if (isResumed()) {
                    BusProvider.getInstance().post(loadingEvent);
                } else {
                    pendingLoadingEvent = loadingEvent;
                }
            }
        } else {
            // Network errors close the dialogs and return early, keeping the rechargeId. The net
            // warning dialog opens only when resumed; otherwise a toast is shown.
            if (apiRespondData.getVolleyError() != null) {
                dismissLoading();
                loadingDialog.dismissAllowingStateLoss();
                if (isResumed()) {
                    BaseDialogFragment netWarningDialogFragment = NetWarningDialogFragment.newInstance();
                    netWarningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm(Intent intent) {
                        }
                    });
                    netWarningDialogFragment.show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
                return;
            }

            // A failed card reload is reported under the recharge tag, so the recharge dialog
            // shows the error.
            if (tag.contains("getShoppingCard")) {
                tag = pageTag + "customerRecharge";
            }

            // 重新生成充值单号
            rechargeId = NumberUtil2.generateUid();
            PayResultCallback.showError(this, tag, apiRespondData.getAllErrorMessage());
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Events from the recharge dialog and from the cancel dialog are told apart by tag.
        String tag = loadingEvent.getTag();
        if (tag.contains("customerRecharge")) {
            // Callback 1 on the recharge dialog hands the updated customer and cards to other
            // subscribers as a type 6 CustomerEvent, then leaves the page, or defers that to
            // onResume.
            if (loadingEvent.getCallBackCode() == 1) {
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(6);

                customerEvent.setSdkCustomer(customer);
                customerEvent.setSdkShoppingCards(shoppingCards);
                BusProvider.getInstance().post(customerEvent);

                if (isResumed()) {
                    getActivity().onBackPressed();
                } else {
                    pendingFinish = true;
                }
            }

            // Action 1 cancels the queued recharge requests, opens the cancel dialog and sends the
            // cancel. Its tag is registered so the answer reaches the cancel branch.
            if (loadingEvent.getActionCode() == 1) {
                ManagerApp.getRequestQueue().cancelAll(pageTag + "customerRecharge");
                loadingDialog = LoadingDialog.newInstance(pageTag + "onlinePayCancel", ResourceHelper.getString(R.string.cancel));
                loadingDialog.show(this);
                cancelOnlinePay();
                addPendingTag(pageTag + "onlinePayCancel");
            }
        } else if (tag.equals(pageTag + "onlinePayCancel")) {
            AppLog.i("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);

            // Callback 1 gives a new rechargeId for the next try. Callback 2 does nothing.
            // Callback 4 reloads the cards under a recharge dialog, or keeps the event until
            // onResume posts it back here.
            switch (loadingEvent.getCallBackCode()) {
                case 1:
                    rechargeId = NumberUtil2.generateUid();
                    break;
                case 2:
                    break;
                case 4:
                    if (isResumed()) {
                        showRechargeLoading(1, null);

                        String getShoppingCardTag = pageTag + "getShoppingCard";
                        // 重新查询购物卡包
                        SalesDataService.queryShoppingCards(customer.getUid(), getShoppingCardTag);
                        addPendingTag(getShoppingCardTag);
                    } else {
                        pendingLoadingEvent = loadingEvent;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 模拟点击第一个付款方式
    private void clickFirstPayMethod() {
        // Performs a real click on the first item, so selection goes through the same listener as
        // a user tap.
        // With no method allowed for top-ups (useBuyShoppingcard) nothing is listed to click.
        RecyclerView.ViewHolder first = payMethodRv.findViewHolderForAdapterPosition(0);
        if (first != null) {
            first.itemView.performClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
