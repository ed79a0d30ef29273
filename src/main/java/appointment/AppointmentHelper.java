package appointment;

import android.content.Context;

import app.db.AppointmentDao;
import callback.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.vo.AppointmentPayment;

/** Appointments tied to a sale that is reversed: whether their prepayment can go back, and cancelling them. */
public class AppointmentHelper {

    /** The status an appointment gets once its sale is reversed (-1: cancelled). */
    private static int pendingStatus = -1;

    /** A prepayment taken online can only be refunded through the online channel, not from the till. */
    public static boolean canRefund(Appointment appointment) {
        if (appointment.getPayments() != null) {
            for (AppointmentPayment payment : appointment.getPayments()) {
                if (PayMethodUtil.isOnlinePayMethod(payment.getPayMethod())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setPendingStatus(int status) {
        pendingStatus = status;
    }

    /**
     * Cancels the appointment on the server; once the server agrees it is stored with the pending
     * status. The sale's reverse does not wait for that answer: false, go on at once.
     */
    public static boolean tryReverse(String tag, Context context, Appointment appointment) {
        AppointmentRequests.delete(context, appointment, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    appointment.setStatus(pendingStatus);
                    AppointmentDao.getInstance().update(appointment);
                }
            }
        });
        return false;
    }

    /** An answer not sent by the screen itself: a success reaches the callback as one, anything else as an error. */
    public static void handleAppointment(Context context, String tag, ApiRespondData<?> data, Appointment appointment, ApiCallback callback) {
        if (appointment != null && data.isSuccess()) {
            callback.success(data);
        } else {
            callback.error(data);
        }
    }
}
