/*
 * Closes a cashier's shift. It stamps the end time on the shared AppState.cashierData and can
 * record a blind cash count, paired with the receivable cash from calculateCashTotal. It then
 * either posts the handover to the server or hands it to HandoverNotifier as an offline handover.
 * The server path is taken only when the network is up and DatabaseHelper reports no pending
 * tickets. Its callback writes a local handover row and notifies success, shows a server error as
 * a LoadingEvent, or falls back to offline on a network error. calculateCashTotal adds up
 * cash-side amounts held on that same shared cashier data.
 */
package app.belrero;

import android.content.Context;

import app.db.DatabaseHelper;
import app.db.HandoverTable;
import app.settings.ErrorMessages;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.StringRes2;

import app.handover.HandoverNotifier;

import cn.valririo.www.app.AppState;

import api.ApiConfig;

import callback.ApiCallback;
import api.ApiRequestHelper;

import logger.AppLogger;

/**
 * 收银员交接班。
 *
 * 包含：在线交接班提交、离线交接、盲交接。
 */
public class CashierHandover {

    /**
     * 交接班：可联网时提交到服务器，否则按离线交接处理。
     */
    public static void submitHandover(Context context, String realCash, String tag) {
        // This one end timestamp is reused as the logout time, the request's endDatetime, the
        // local handover row and every offline notice, so all of them agree.
        String endDatetime = DateUtil.getDateTimeStr();
        AppState.cashierData.setLogoutDatetime(endDatetime);
        List<CashierInputAmount> cashierInputAmountList = null;
        // A non-empty realCash marks the handover as blind and stores the counted cash. realCash
        // must be parseable by NumberUtil2.toBigDecimal, which is called twice.
        if (StringUtil.hasText(realCash)) {
            cashierInputAmountList = new ArrayList<>(1);
            AppState.cashierData.setRealCash(NumberUtil2.toBigDecimal(realCash));
            AppState.cashierData.setBlindHandover(true);

            // The receivable cash is stored on the shared cashier data and also paired with the
            // counted cash in the single CashierInputAmount entry, so the request and local state
            // carry the same figures.
            BigDecimal receivableAmount = calculateCashTotal();
            AppState.cashierData.setReceivableAmount(receivableAmount);
            CashierInputAmount cashierInputAmount = new CashierInputAmount(1,
                    NumberUtil2.toBigDecimal(realCash), receivableAmount);
            cashierInputAmountList.add(cashierInputAmount);
        }

        if (ErrorMessages.isNetworkAvailable()) {
            long ticketSyncCount = DatabaseHelper.countPending();
            // Any pending ticket blocks the online handover: no request is sent, and the offline
            // notice carries the receipt-update message instead of the offline-success one.
            if (ticketSyncCount > 0) {
                // 有待同步订单，无法联网交接班
                HandoverNotifier.notifyOffline(tag, endDatetime, ManagerApp.getContext().getString(StringRes2.receipt_update_next_time), AppState.cashierData.getLoginCashier());
            } else {
                CashierData cashierData = AppState.cashierData;
                String urlPath = "auth/pad/cashier/handover/";
                String url = ApiConfig.buildUrl(urlPath);
                Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
                params.put("number", cashierData.getHandoverNumber());
                params.put("cashierUid", cashierData.getLoginCashier().getUid());
                params.put("revolvingAmount", cashierData.getRevolvingAmount());
                params.put("startDatetime", cashierData.getLoginDatetime());
                params.put("endDatetime", endDatetime);
                // cashierInputAmountList is still null unless realCash had text, so a normal
                // handover leaves out the cashierInputAmount key entirely.
                if (CollectionUtil.isNotEmpty(cashierInputAmountList)) {
                    params.put("cashierInputAmount", cashierInputAmountList);
                }
                params.put("returnTicketTimes", cashierData.getBackOddNum());
                params.put("returnTicketTotalAmount", cashierData.getBackAmount());
                params.put("reverseTicketTimes", cashierData.getDelOddNum());
                params.put("reverseTicketTotalAmount", cashierData.getDelSaleAmount());

                // 复制当前收银员信息供回调使用
                final SdkCashier loginCashier = cashierData.getLoginCashier().deepCopy();
                // The whole parameter map, including any counted cash, is serialised with Gson
                // into the log before the request is queued.
                AppLogger.getInstance().log("交接班：", urlPath, "，请求参数：" + JsonUtil.getGson().toJson(params));
                ApiRequestHelper.request(url, context, params, null, 0, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        if (data.isSuccess()) {
                            // On server success a local handover row is inserted.
                            // CashierData.saveCashierData runs only for an id above -1, but
                            // notifySuccess is sent whether or not the insert produced one.
                            long insertId = HandoverTable.getInstance().insertData(1, endDatetime);
                            if (insertId > -1) {
                                CashierData.saveCashierData(insertId, 1);
                            }
                            HandoverNotifier.notifySuccess(tag, 1, ManagerApp.getContext().getString(StringRes2.handover_success));
                        } else {
                            // A non-success reply is split by whether it carries a Volley error.
                            // Without one, the server's messages are shown through a LoadingEvent
                            // with status 2; with one, the handover falls back to offline. error()
                            // below applies the same split.
                            if (data.getVolleyError() == null) {
                                // 非网络异常，提示错误信息
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag);
                                event.setStatus(2);
                                event.setMsg(data.getAllErrorMessage());
                                BusProvider.getInstance().post(event);
                            } else {
                                // 网络异常，按离线交接处理
                                HandoverNotifier.notifyOffline(tag, endDatetime, ManagerApp.getContext().getString(StringRes2.offline_handover_success), loginCashier);
                            }
                        }
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        if (data.getVolleyError() == null) {
                            // 非网络异常，提示错误信息
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(tag);
                            event.setStatus(2);
                            event.setMsg(data.getAllErrorMessage());
                            BusProvider.getInstance().post(event);
                        } else {
                            // 网络异常，按离线交接处理
                            HandoverNotifier.notifyOffline(tag, endDatetime, ManagerApp.getContext().getString(StringRes2.offline_handover_success), loginCashier);
                        }
                    }
                });
            }
        } else {
            // Without network the offline notice gets the live login cashier from AppState rather
            // than a copy, since no callback runs later here.
            HandoverNotifier.notifyOffline(tag, endDatetime, ManagerApp.getContext().getString(StringRes2.offline_handover_success), AppState.cashierData.getLoginCashier());
        }
    }

    /**
     * 计算交接班时应收的现金总额。
     *
     * @return 应收现金总额
     */
    private static BigDecimal calculateCashTotal() {
        BigDecimal result = BigDecimal.ZERO;
        CashierData cashierData = AppState.cashierData;

        // With no cashier data or no logged-in cashier the total is zero, and none of the payment
        // groups below are read.
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return result;
        }

        // 1. 收款
        result = result.add(OnlinePayApi.getCashPaymentAmount(cashierData.getCashierTicketPayments()))
                .add(cashierData.getRevolvingAmount());

        // 2. 充值
        BigDecimal rechargeCash = BigDecimal.ZERO;
        // The recharge, prepaid card, gift package, privilege card, upgrade and coupon groups each
        // take only the amount of the first payment whose pay method code is 1 and then stop.
        // Later code-1 payments in the same list are not added.
        for (CashierTicketPayment p : AppState.cashierData.getRechargePayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                rechargeCash = p.getAmount();
                break;
            }
        }
        result = result.add(rechargeCash);

        // 3. 次卡 + 收支
        result = result.add(cashierData.getBuyPassProductCashAmount())
                .add(cashierData.getIncomeExpenseAmount());

        // 4. 顾客预收款
        BigDecimal prepayCash = BigDecimal.ZERO;
        // Prepayments differ: every payment with pay method code 1 is summed. For example, code-1
        // amounts 30 and 20 give 50, where the recharge loop above would take only 30.
        for (CashierTicketPayment p : cashierData.getPrepayPayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                prepayCash = prepayCash.add(p.getAmount());
            }
        }
        result = result.add(prepayCash);

        // 5. 顾客退款
        result = result.add(cashierData.getCustomerReturnAmount());

        // 6. 购物卡
        BigDecimal creditCash = BigDecimal.ZERO;
        for (CashierTicketPayment p : cashierData.getPrepaidCardPayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                creditCash = p.getAmount();
                break;
            }
        }
        result = result.add(creditCash);

        // 7. 购买礼包
        BigDecimal giftpacketCash = BigDecimal.ZERO;
        for (CashierTicketPayment p : cashierData.getBuyGiftPackagePayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                giftpacketCash = p.getAmount();
                break;
            }
        }
        result = result.add(giftpacketCash);

        // 8. 购买权益卡
        BigDecimal productCash = BigDecimal.ZERO;
        for (CashierTicketPayment p : cashierData.getBuyPrivilegeCardPayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                productCash = p.getAmount();
                break;
            }
        }
        result = result.add(productCash);

        // 9. 升级
        BigDecimal levelCash = BigDecimal.ZERO;
        for (CashierTicketPayment p : cashierData.getCustomerUpgradePayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                levelCash = p.getAmount();
                break;
            }
        }
        result = result.add(levelCash);

        // 10. 购买优惠券
        BigDecimal cashierCoupon = BigDecimal.ZERO;
        for (CashierTicketPayment p : cashierData.getBuyCouponPayments()) {
            if (p.getSdkCustomerPayMethod().getCode() == 1) {
                cashierCoupon = p.getAmount();
                break;
            }
        }
        result = result.add(cashierCoupon);

        // Worked example: cash payments 100, revolving 200, recharge 30, pass products 0,
        // income/expense 10, prepayments 50, customer return 0 and empty remaining groups give
        // 390. The customer return amount is added exactly as stored.
        return result;
    }

}
