/*
 * Keeps local records of VIP service types and of which terminal device is bound to each type in
 * step with the server, and answers from those records whether a type is paid for right now.
 * Interactive checks report through VipCallback as success, a warning when 14 or fewer whole days
 * remain, or a failure. Two static flags, syncing and binding, let only one status refresh and one
 * binding flow run at a time. The binding flow goes from checkTerminalBinding to
 * queryTerminalBinding, then to bindTerminalDevice when this device has no match. When the server
 * cannot answer, notifyBindingFailure reports from the cached binding instead.
 */
package app.belrero;

import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.VipTypeTerminalDevice;
import cn.valririo.www.mo.VipUserStatus;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtils;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.DeviceConfig;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkVipUser;
import cn.valririo.www.vo.VipUserQuery;

import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telvarix.TelvaRixConfig;
import api.ApiConfig;
import api.ApiRequest;
import app.settings.AppSettings2;
import app.db.UserConfigTable;
import app.db.VipTypeTerminalDeviceDao;
import app.db.VipUserDao;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import json.JsonParser;
import logging.AppLog;
import callback.ApiCallback;
import api.ApiRequestHelper;
import res.StringRes2;

public class VipServiceHelper {


    /**
     * Set just before the status request in refreshVipUser and cleared in both of its callbacks,
     * so refresh calls made while a request is in flight are dropped rather than queued.
     */
    public static boolean syncing = false;

    /**
     * True from the start of a binding flow until a binding callback or notifyBindingFailure
     * clears it; while it is true, checkTerminalBinding sends no new server query.
     */
    private static boolean binding = false;

    /**
     * Sends the request as soon as it is built by adding it to the shared request queue; the
     * request is returned so the caller can attach listeners. The parameters are a fresh map built
     * from ApiConfig.DefaultParams.
     */
    public static ApiRequest buildVipUserQuery() {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryVipUserForType5100");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        ApiRequest<VipUserQuery> queryVo = new ApiRequest<>(url, params, VipUserQuery.class, "pos/v1/user/queryVipUserForType5100");
        ManagerApp.getRequestQueue().add(queryVo);
        return queryVo;
    }


    /**
     * Three outcomes used by the expiry and binding checks: OnWarning carries a near-expiry
     * notice, and OnFail carries an expiry, not-open or server/network message.
     */
    public interface VipCallback {
        void OnSuccess();

        void OnFail(String msg);

        void OnWarning(String msg);
    }

    /**
     * A cached binding is reported at once from its expiry date, and the server is then asked
     * again. With a cached binding the callback can therefore fire twice. When a flow is already
     * running and nothing is cached, this call produces no callback.
     */
    public static void checkTerminalBinding(String vipTypeNumber, VipCallback callback) {
        VipTypeTerminalDevice terminalDevice = VipTypeTerminalDeviceDao.getInstance().findDevice(vipTypeNumber);
        if (terminalDevice != null) {
            notifyDeviceExpiry(vipTypeNumber, terminalDevice, callback);
        }

        // Only the first caller starts a server query; binding stays true until the flow ends in
        // one of the binding callbacks or in notifyBindingFailure.
        if (binding){
            return;
        }
        binding = true;

        queryTerminalBinding(vipTypeNumber, callback);
    }



    /**
     * Posts the account and numeric type to the unbind endpoint and forwards the server or network
     * outcome unchanged. No local binding record is touched here; a null callback is allowed and
     * only the log line is written.
     */
    public static void unbindTerminalDevice(int vipType, ApiCallback callback) {
        String UNBIND_Terminal_DEVICE_URL = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/unbindVipTypeTerminalDevice");

        // 2. 准备请求参数
        Map<String, Object> params = new HashMap<>(1);
        // Requires a logged-in account, because AppState.valririoAccount is dereferenced without a
        // null check.
        params.put("account", AppState.valririoAccount.getAccount());
        params.put("vipType", vipType);

        ApiRequestHelper.request(UNBIND_Terminal_DEVICE_URL, ManagerApp.getInstance(),
                params, null, 0,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        AppLog.info("dbg---->unbindVipTypeTerminalDevice = " + apiRespondData.getRaw());
                        if (callback!=null)
                            callback.success(apiRespondData);
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        AppLog.info("dbg---->unbindVipTypeTerminalDevice = " + apiRespondData.getRaw());
                        if (callback!=null)
                            callback.error(apiRespondData);
                    }
                });
    }

    /**
     * Queries the VIP user status from the server and updates or removes the local record.
     */
    public static void refreshVipUser(String vipTypeNumber) {
        // Guard against overlapping refreshes; the dropped call does not wait for or reuse the
        // running one.
        if (syncing)
            return;

        syncing = true;
        requestVipUserStatus(vipTypeNumber, AppState.valririoAccount.getAccount(), new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                AppLog.info("dbg---->" + apiRespondData.getRaw());
                // A response the server marks unsuccessful leaves the local record as it is; only
                // syncing is cleared below.
                if (apiRespondData.isSuccess()) {
                    VipUserStatus vipUserStatus = (VipUserStatus) apiRespondData.getResult();
                    // The record is saved only when the server reports haveConfig 1 and both dates
                    // are non-blank. For example, haveConfig 1 with an empty end date, or
                    // haveConfig 0, deletes the local row for this type, so later local checks
                    // treat the service as not open.
                    if (vipUserStatus != null
                            && vipUserStatus.getHaveConfig() == 1) {
                        if (StringUtil.isNotBlank(vipUserStatus.getStartDatetime()) &&
                                StringUtil.isNotBlank(vipUserStatus.getEndDatetime())) {
                            SdkVipUser sdkVipUser = new SdkVipUser();
                            sdkVipUser.setUserId(AppState.valririoAccount.getUserId());
                            // The server sends the type number as a string, and it is converted to
                            // the int the local record stores.
                            sdkVipUser.setVipTypeNumber(Integer.parseInt(vipUserStatus.getVipTypeNumber()));
                            sdkVipUser.setStartDatetime(vipUserStatus.getStartDatetime());
                            sdkVipUser.setEndDatetime(vipUserStatus.getEndDatetime());

                            AppLog.info("dbg---->sdkVipUser = " + sdkVipUser.toString());

                            // saveUser stores the server's start and end strings as they are;
                            // checkVipTypeExpiry later parses the end with the "yyyy-MM-dd
                            // HH:mm:ss" pattern.
                            VipUserDao.getInstance().saveUser(sdkVipUser);
                        } else {
                            VipUserDao.getInstance().deleteByTypeNumber(vipTypeNumber);
                        }
                    }else {
                        VipUserDao.getInstance().deleteByTypeNumber(vipTypeNumber);
                    }
                }
                syncing = false;
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                // A network failure only releases the guard; the local record is kept, so checks
                // keep working offline on the last known dates.
                syncing = false;
            }
        });

    }

    /**
     * Checks the local VIP record of the given type, then refreshes it from the server.
     */

    public static void checkVipTypeExpiry(String vipTypeNumber, VipCallback callback) {
        // Certain accounts always pass for type 1899
        if ("1899".equals(vipTypeNumber)) {
            // The shortcut skips both the local lookup and the server refresh.
            if (isSpecialAccount()) {
                callback.OnSuccess();
                return;
            }
        }

        // Only the first matching row is used when several exist for this type.
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{vipTypeNumber});

        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            AppLog.info("dbg---->" + sdkVipUser.toString());

            String startDatetime = sdkVipUser.getStartDatetime();
            String endDatetime = sdkVipUser.getEndDatetime();
            String nowDateTime = DateUtil.getDateTimeStr();
            // The service counts as active only when start is strictly before now and now is
            // strictly before end, as decided by DateUtil.isDateBefore on the two strings.
            boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
            boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
            if (isAfterStart && isBeforeEnd) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date endDate = dateFormat.parse(sdkVipUser.getEndDatetime());
                    long diff = endDate.getTime() - System.currentTimeMillis();
                    if (diff > 0) {
                        // Integer division truncates to whole days: 14 days and 23 hours left
                        // gives 14 and a warning, exactly 15 days gives 15 and success, and a few
                        // hours left gives 0 with a warning that shows 0.
                        int days = (int) (diff / (1000 * 60 * 60 * 24));
                        if (days <= 14) {
                            callback.OnWarning(ManagerApp.getInstance().getString(StringRes2.expired_notice, getVipTypeName(vipTypeNumber), days));
                            // The warning path refreshes here and returns, so the refresh at the
                            // end of the block is not reached a second time.
                            refreshVipUser(vipTypeNumber);
                            return;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                callback.OnSuccess();
            } else {
                // The failure is based on the local record only. The refresh below may pick up a
                // renewal, but only later checks see it; this call's answer does not change.
                callback.OnFail(ManagerApp.getInstance().getString(StringRes2.service_is_expired, getVipTypeName(vipTypeNumber)));
            }

            refreshVipUser(vipTypeNumber);

        } else {
            // No local record means the service was never opened or was removed by a refresh; the
            // server is still asked so a new subscription is found for the next check.
            callback.OnFail(getServiceNotOpenMessage(vipTypeNumber));
            refreshVipUser(vipTypeNumber);
        }
    }


    /**
     * Posts the account and type number, and asks the request helper to map the result into
     * VipUserStatus, which refreshVipUser reads through getResult.
     */
    public static void requestVipUserStatus(String vipTypeNumber, String account, ApiCallback callback) {
        String VIP_USER_URL = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryVipUser");

        // 2. 准备请求参数
        Map<String, Object> params = new HashMap<>(2);
        params.put("account", account);
        params.put("vipTypeNumber", vipTypeNumber);

        ApiRequestHelper.request(VIP_USER_URL, ManagerApp.getInstance(), params, VipUserStatus.class, 0, callback);
    }

    /**
     * Fetches every binding of the account and looks for the one whose device number equals this
     * device's uid, ignoring case, and whose type equals vipTypeNumber. A match refreshes the
     * local cache and is reported by its expiry date.
     */
    public static void queryTerminalBinding(String vipTypeNumber, VipCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryVipTypeTerminalDeviceBinding");
        Map<String, Object> params = new HashMap<>(1);
        params.put("account", AppState.valririoAccount.getAccount());

        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                AppLog.info("dbg---->success = " + apiRespondData.getRaw());
                if (apiRespondData.isSuccess()) {
                    List<VipTypeTerminalDevice> terminalDevices = JsonParser.parseList(apiRespondData.getRaw(), "data", VipTypeTerminalDevice.class);

                    if (CollectionUtils.isNotEmpty(terminalDevices)) {
                        for (VipTypeTerminalDevice terminalDevice : terminalDevices) {
                            // The type is compared as text, so vipTypeNumber "1899" matches a
                            // device type of 1899, but "01899" would not.
                            if (terminalDevice.getClientDeviceNo().equalsIgnoreCase(ClickGuard.getDeviceUid()) && vipTypeNumber.equals(String.valueOf(terminalDevice.getVipType()))) {
                                VipTypeTerminalDeviceDao.getInstance().updateDevice(terminalDevice);
                                notifyDeviceExpiry(vipTypeNumber, terminalDevice, callback);
                                binding = false;
                                return;
                            }
                        }
                        // Bindings exist but none is for this device and type, so this device asks
                        // to be bound; binding stays true until that request finishes.
                        bindTerminalDevice(vipTypeNumber, callback);

                    } else {
                        bindTerminalDevice(vipTypeNumber, callback);
                    }

                } else {

                    // A server-side failure falls back to the cached binding, or to the server's
                    // message when nothing is cached.
                    notifyBindingFailure(vipTypeNumber, callback, apiRespondData.getAllErrorMessage());

                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                AppLog.info("dbg---->" + apiRespondData.getRaw());

                // Network errors use the transport error message as the fallback text.
                notifyBindingFailure(vipTypeNumber, callback, apiRespondData.getVolleyErrorMessage());
            }
        });
    }

    /**
     * Asks the server to bind this device's uid to the type. A returned device with a non-null key
     * is cached and reported as success without an expiry check. Any other successful reply
     * removes the cached binding for the type and reports failure.
     */
    private static void bindTerminalDevice(String vipTypeNumber, VipCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/bindVipTypeTerminalDevice");
        Map<String, Object> params = new HashMap<>(1);
        params.put("account", AppState.valririoAccount.getAccount());
        params.put("vipType", vipTypeNumber);
        params.put("clientDeviceNo", ClickGuard.getDeviceUid());
        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, VipTypeTerminalDevice.class, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                AppLog.info("dbg---->success = " + apiRespondData.getRaw());
                if (apiRespondData.isSuccess()) {
                    VipTypeTerminalDevice terminalDevice = (VipTypeTerminalDevice) apiRespondData.getResult();
                    // A reply without a key counts as a refused binding, even though the response
                    // itself was marked successful.
                    if (terminalDevice != null && terminalDevice.getKey() != null) {
                        VipTypeTerminalDeviceDao.getInstance().updateDevice(terminalDevice);
                        callback.OnSuccess();
                        binding = false;
                    } else {
                        VipTypeTerminalDeviceDao.getInstance().deleteByVipType(vipTypeNumber);
                        callback.OnFail(apiRespondData.getAllErrorMessage());
                        binding = false;
                    }
                } else {

                    // An unsuccessful reply keeps any cached binding and reports from it through
                    // notifyBindingFailure.
                    notifyBindingFailure(vipTypeNumber, callback, apiRespondData.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                AppLog.info("dbg---->error = " + apiRespondData.getRaw());

                notifyBindingFailure(vipTypeNumber, callback, apiRespondData.getVolleyErrorMessage());
            }
        });
    }


    /**
     * True for any stored record of the type, whatever its dates; expired services also count.
     */
    public static boolean hasVipUser(String vipTypeNumber) {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{vipTypeNumber});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            return true;
        }
        return false;
    }

    /**
     * Scans every stored record against every requested type and returns on the first record whose
     * type is listed and whose window contains now. An empty table or an empty list gives false.
     */
    public static boolean hasActiveVipType(List<Integer> vipTypes) {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers(null, null);
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            String nowDateTime = DateUtil.getDateTimeStr();
            for (SdkVipUser sdkVipUser : sdkVipUsers) {
                for (Integer vipType : vipTypes) {
                    // The Integer is unboxed before comparing, so equal values match even when
                    // they are different Integer objects.
                    if (sdkVipUser.getVipTypeNumber() == vipType.intValue()) {
                        String startDatetime = sdkVipUser.getStartDatetime();
                        String endDatetime = sdkVipUser.getEndDatetime();
                        boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
                        boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
                        if (isAfterStart && isBeforeEnd) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Turns a binding's expiry into one callback. A null expiry or one that cannot be parsed
     * counts as success, a past or current expiry (diff of zero or less) fails, and a future one
     * within 14 whole days warns. For example, 3.5 days left gives a warning showing 3.
     */
    private static void notifyDeviceExpiry(String vipTypeNumber, VipTypeTerminalDevice terminalDevice, VipCallback callback) {
        if (terminalDevice.getExpiredDateTime() != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dateTime = dateFormat.parse(terminalDevice.getExpiredDateTime());
                long diff = dateTime.getTime() - System.currentTimeMillis();
                if (diff > 0) {
                    int days = (int) (diff / (1000 * 60 * 60 * 24));
                    if (days <= 14) {
                        callback.OnWarning(ManagerApp.getInstance().getString(StringRes2.expired_notice, getVipTypeName(vipTypeNumber), days));
                    } else
                        callback.OnSuccess();
                } else {
                    callback.OnFail(ManagerApp.getInstance().getString(StringRes2.service_is_expired, getVipTypeName(vipTypeNumber)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                callback.OnSuccess();
            }
        } else {
            callback.OnSuccess();
        }
    }

    /**
     * True only when a type 1800 record exists and its end is before now; no record gives false,
     * so a type that was never opened is not reported as expired. The start date is not checked.
     */
    public static boolean isVipType1800Expired() {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"1800"});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            return DateUtil.isDateBefore(sdkVipUser.getEndDatetime(), DateUtil.getDateTimeStr());
        }

        return false;
    }

    /**
     * 检测是否有权限
     */
    public static void checkAiAdStatus() {
        queryShowAiAd("2002");
    }

    /**
     * Whether the logged-in account is one of the accounts that always pass for type 1899.
     */
    private static boolean isSpecialAccount() {

        // With no account or a blank one, the shortcut is refused.
        if (AppState.valririoAccount == null || TextUtils.isEmpty(AppState.valririoAccount.getAccount())) {
            return false;
        }

        // Surrounding spaces are trimmed and case is ignored, so "  Sample_Store " matches the
        // first entry.
        String account = AppState.valririoAccount.getAccount().trim();
        return "sample_store".equalsIgnoreCase(account) ||
                "sample_depot".equalsIgnoreCase(account) ||
                "sample_chain".equalsIgnoreCase(account);
    }

    /** Whether any VIP service of the account is in its paid period now. */
    public static boolean isEnabled() {
        // One timestamp is taken for the whole scan; an empty table gives false.
        String nowDateTime = DateUtil.getDateTimeStr();
        for (SdkVipUser sdkVipUser : VipUserDao.getInstance().queryUsers(null, null)) {
            if (DateUtil.isDateBefore(sdkVipUser.getStartDatetime(), nowDateTime)
                    && DateUtil.isDateBefore(nowDateTime, sdkVipUser.getEndDatetime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same window check as checkVipTypeExpiry for type 709, using only the first stored row; no
     * row gives false.
     */
    public static boolean isVipType709Active() {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"709"});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            String startDatetime = sdkVipUser.getStartDatetime();
            String endDatetime = sdkVipUser.getEndDatetime();
            String nowDateTime = DateUtil.getDateTimeStr();
            boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
            boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
            if (isAfterStart && isBeforeEnd) {
                return true;
            }
        }

        return false;
    }

    /**
     * Window check for type 2400 on the first stored row; no row gives false.
     */
    public static boolean isVipType2400Active() {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"2400"});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            String startDatetime = sdkVipUser.getStartDatetime();
            String endDatetime = sdkVipUser.getEndDatetime();
            String nowDateTime = DateUtil.getDateTimeStr();
            boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
            boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
            if (isAfterStart && isBeforeEnd) {
                return true;
            }
        }

        return false;
    }

    /**
     * Window check for type 5600 on the first stored row; no row gives false.
     */
    public static boolean isVipType5600Active() {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"5600"});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            String startDatetime = sdkVipUser.getStartDatetime();
            String endDatetime = sdkVipUser.getEndDatetime();
            String nowDateTime = DateUtil.getDateTimeStr();
            boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
            boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
            if (isAfterStart && isBeforeEnd) {
                return true;
            }
        }

        return false;
    }

    /**
     * Window check for type 1800 on the first stored row; isAiAdEnabled and fetchUserConfigs
     * depend on it.
     */
    public static boolean isVipType1800Active() {
        ArrayList<SdkVipUser> sdkVipUsers = VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"1800"});
        if (CollectionUtils.isNotEmpty(sdkVipUsers)) {
            SdkVipUser sdkVipUser = sdkVipUsers.get(0);
            String startDatetime = sdkVipUser.getStartDatetime();
            String endDatetime = sdkVipUser.getEndDatetime();
            String nowDateTime = DateUtil.getDateTimeStr();
            boolean isAfterStart = DateUtil.isDateBefore(startDatetime, nowDateTime);
            boolean isBeforeEnd = DateUtil.isDateBefore(nowDateTime, endDatetime);
            if (isAfterStart && isBeforeEnd) {
                return true;
            }
        }

        return false;
    }


    /**
     * True when the ad type is 10, the given type is 2 and the type 1800 record is active.
     */
    public static boolean isAiAdEnabled(Integer vipType) {
        // Both Integer values are null-checked before the == comparisons unbox them, which would
        // otherwise throw on null.
        if (AppConfig.aiAdType != null &&
                AppConfig.aiAdType == 10 &&
                vipType != null && vipType == 2 &&
                isVipType1800Active()) {
            return true;
        }

        return false;
    }


    /**
     * Handles the config request started by fetchUserConfigs. Only the first returned config is
     * stored, and the AI ad flag is true unless its value is exactly "0", so a null or "1" value
     * enables it. An empty array changes nothing.
     */
    private static void handleUserConfigResult(ApiRespondData result) {
        if (result.isSuccess()) {
            SyncUserConfig[] userConfigs = (SyncUserConfig[]) result.getResult();
            if (userConfigs != null) {
                if (userConfigs.length > 0) {
                    SyncUserConfig userConfig = userConfigs[0];

                    UserConfigTable.getInstance().saveOrUpdate(userConfig);

                    // 更新全局变量状态
                    AppConfig.aiAdConfigEnabled = !"0".equals(userConfig.getConfigValue());
                }
            }
        } else {
            // Server-side failures are shown to the user; the stored config and the flag stay as
            // they were.
            ManagerApp.getInstance().showToast(result.getAllErrorMessage());
        }
    }

    /**
     * A null error shows the generic network warning resource instead of a message.
     */
    private static void handleConfigError(VolleyError error) {
        if (error != null) {
            ManagerApp.getInstance().showToast(error.getMessage());
        } else {
            ManagerApp.getInstance().showToast(StringRes2.net_error_warning);
        }
    }

    /**
     * Final step for failed binding queries. A cached binding for the type is judged by its expiry
     * so the device keeps working offline, and without one the caller gets the given message. The
     * binding flag is always cleared here.
     */
    private static void notifyBindingFailure(String vipTypeNumber, VipCallback callback, String defaultMsg) {
        VipTypeTerminalDevice terminalDevice = VipTypeTerminalDeviceDao.getInstance().findDevice(vipTypeNumber);
        if (terminalDevice != null) {
            notifyDeviceExpiry(vipTypeNumber, terminalDevice, callback);
        } else {
            callback.OnFail(defaultMsg);
        }
        binding = false;
    }


    /**
     * Runs only while the show-AI-ad setting is on. A disabled terminal switches TelvaRixConfig
     * off and stops. A local binding for the type clears the setting without a request. Otherwise
     * the account's bindings are fetched, and the setting is cleared if any of them has this type.
     * A network error, a failed response or no match leaves the setting on.
     */
    private static void queryShowAiAd(String vipType) {
        if (AppSettings2.isShowAiAd()) {
            boolean isTerminalEnabled = DeviceConfig.isTerminalEnabled();
            if (!isTerminalEnabled) {
                TelvaRixConfig.enabled = false;
                return;
            }
            VipTypeTerminalDevice terminalDevice = VipTypeTerminalDeviceDao.getInstance().findDevice(vipType);
            if (terminalDevice != null) {
                AppSettings2.setShowAiAd(false);
                AppLog.info("dbg---->queryShowAiAd = false");
                return;
            }

            String TERMINAL_DEVICE_URL = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryAllUserVipTypeTerminalDeviceBindings");

            // 2. 准备请求参数
            Map<String, Object> params = new HashMap<>(1);
            params.put("account", AppState.valririoAccount.getAccount());

            ApiRequestHelper.request(TERMINAL_DEVICE_URL, ManagerApp.getInstance(),
                    params, null, 0,
                    new ApiCallback() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            AppLog.info("dbg---->terminalDevices = " + apiRespondData.getRaw());
                            if (apiRespondData.isSuccess()) {
                                List<VipTypeTerminalDevice> terminalDevices = JsonParser.parseList(apiRespondData.getRaw(), "data", VipTypeTerminalDevice.class);

                                if (CollectionUtils.isNotEmpty(terminalDevices)) {
                                    for (VipTypeTerminalDevice terminalDevice : terminalDevices) {

                                        // Unlike queryTerminalBinding, the device number is not
                                        // compared, so a binding of this type on any of the
                                        // account's devices clears the setting.
                                        if (vipType.equals("" + terminalDevice.getVipType())) {
                                            AppSettings2.setShowAiAd(false);
                                            return;
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                            AppLog.info("dbg---->terminalDevices = " + apiRespondData.getRaw());
                        }
                    });
        }
    }

    /**
     * 获取配置
     */
    public static void fetchUserConfigs() {
        // Configs are requested only while type 1800 is active; the single config type asked for
        // is 1131.
        if (isVipType1800Active()) {
            List<Integer> userConfigTypeNumbers = new ArrayList<>();
            userConfigTypeNumbers.add(1131);
            // The listeners are set on the request that queryUserConfigs has already queued.
            queryUserConfigs(userConfigTypeNumbers)
                    .setSuccessListener(result -> handleUserConfigResult(result))
                    .setErrorListener(error-> handleConfigError(error));
        }
    }

    /**
     * Adds the list of config type numbers to a copy of the default parameters, queues the request
     * with SyncUserConfig[] as the result type, and returns it for listener setup.
     */
    public static ApiRequest<SyncUserConfig[]> queryUserConfigs(List<Integer> userConfigTypeNumbers) {
        String tag = "pos/v1/userConfig/queryTopLevelUserConfigs";
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, tag);
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("configTypeNumbers", userConfigTypeNumbers);
        ApiRequest<SyncUserConfig[]> userConfigApiRequest = new ApiRequest<>(url, params, SyncUserConfig[].class, tag);
        ManagerApp.getRequestQueue().add(userConfigApiRequest);
        return userConfigApiRequest;
    }

    /**
     * Fills the not-open string resource with the display name of the type.
     */
    public static String getServiceNotOpenMessage(String vipTypeNumber) {
        return ManagerApp.getInstance().getString(StringRes2.service_not_open, getVipTypeName(vipTypeNumber));
    }

    /**
     * Unknown codes get the generic fallback name; a null type throws NullPointerException, as any
     * switch on a null String does.
     */
    public static String getVipTypeName(String type) {
        switch (type) {
            case "1400":
                return "烘焙AI半自助";
            case "1500":
                return "烘焙AI全自助";
            case "2000":
                return "餐饮AI全自助";
            case "2001":
                return "餐饮AI半自助";
            case "2002":
                return "生鲜AI半自助";
            case "2003":
                return "生鲜AI打标签";
            case "2004":
                return "餐饮AI出品";
            case "1899":
                return "供应链称重识别";
            case "7300":
                return "人脸识别点位";
            case "7600":
                return "正餐KDS";
            default:
                return "对应服务";
        }
    }



}
