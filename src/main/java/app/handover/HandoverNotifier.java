package app.handover;

import app.db.HandoverTable;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.vo.SdkCashier;

/**
 * Ends a handover: an offline one is closed locally (uploaded later), and the outcome is posted on the bus as an
 * ApiRespondData under the request's tag for the screen that asked.
 */
public class HandoverNotifier {

    /** Advanced handover: the statistics receipt (HandoverPrintJob) instead of the plain one. */
    public static boolean advancedEnabled;

    public static boolean isAdvancedEnabled() {
        return advancedEnabled;
    }

    public static void notifySuccess(String tag, int status, String message) {
        post(tag, true, status, message);
    }

    public static void notifyFailure(String tag, int status, String message) {
        post(tag, false, status, message);
    }

    /** Closes the cashier's shift at logoutDatetime in the local handover table (status 0: not on the server yet). */
    public static void notifyOffline(String tag, String logoutDatetime, String message, SdkCashier cashier) {
        long id = HandoverTable.getInstance().insertHandover(1, logoutDatetime, cashier);
        if (id > -1L) {
            CashierData.saveCashierData(id, 0);
        }
        post(tag, true, 0, message);
    }

    private static void post(String tag, boolean success, int status, String message) {
        ApiRespondData<Object> data = new ApiRespondData<>();
        data.setTag(tag);
        data.setSuccess(success);
        data.setStatus(String.valueOf(status));
        data.setMessage(message);
        BusProvider.getInstance().post(data);
    }
}
