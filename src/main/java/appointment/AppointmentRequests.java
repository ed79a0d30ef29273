package appointment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequestHelper;
import callback.ApiCallback;
import cn.valririo.www.mo.Appointment;

/** Appointment calls to the server. */
public class AppointmentRequests {
    /** The request type the callback sees on the answer of a delete. */
    private static final int REQUEST_DELETE = 4;

    /** Deletes the appointment on the server. */
    public static void delete(Context context, Appointment appointment, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", appointment.getUid());
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.baseUrl, "auth/pad/appointment/delete/"), context, params,
                null, REQUEST_DELETE, callback, "deleteAppointment" + appointment.getUid());
    }
}
