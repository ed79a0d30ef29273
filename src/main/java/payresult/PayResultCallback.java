package payresult;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Turns the pay server's answer to an online payment into what the loading dialog under the
 * request's tag shows: status 1 closes it as done, 2 closes it with the failure, 3 only changes
 * its text (LoadingDialog).
 */
public class PayResultCallback {
    /** The answer to the payment itself. */
    private static final int PAY = 0;
    /** Pay states of SdkOnlinePayResult: paid, still waiting for the customer. */
    private static final int PAID = 2;
    private static final int PENDING = 3;

    /**
     * A paid payment (or a cancel that came too late, the money taken) goes on through reload; a
     * payment still waiting for the customer is asked again through retry with the same code; a
     * cancelled one closes the dialog; anything else closes it with the failure.
     */
    public static void handleResult(BaseFragment fragment, ApiRespondData<?> data, String tag, int type, String code,
                                    Function1<String, Unit> retry, Function0<Unit> reload) {
        Object result = data.getResult();
        if (type == PAY && result instanceof SdkOnlinePayResult) {
            int payStatus = ((SdkOnlinePayResult) result).getPayStatus();
            if (payStatus == PAID) {
                reload.invoke();
            } else if (payStatus == PENDING) {
                post(tag, 3, ManagerApp.getInstance().getString(R.string.customer_recharge));
                retry.invoke(code);
            } else {
                showError(fragment, tag, ManagerApp.getInstance().getString(R.string.pay_fail));
            }
        } else if (type != PAY && result instanceof SdkOnlinePayCancelResult && ((SdkOnlinePayCancelResult) result).isPayed()) {
            reload.invoke();
        } else if (type != PAY) {
            post(tag, 1, ManagerApp.getInstance().getString(R.string.pay_cancel_already));
        } else {
            showError(fragment, tag, data.getAllErrorMessage());
        }
    }

    public static void showSuccess(BaseFragment fragment, String tag, int messageRes) {
        post(tag, 1, fragment.getString(messageRes));
    }

    public static void showError(BaseFragment fragment, String tag, String message) {
        post(tag, 2, message);
    }

    private static void post(String tag, int status, String message) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(status);
        event.setMsg(message);
        BusProvider.getInstance().post(event);
    }
}
