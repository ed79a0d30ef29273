package palmlife;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;

/** Tells the PalmLife member system what became of a PalmLife member's order at this till. */
public class PalmLifeTracker {

    public static final PalmLifeTracker INSTANCE = new PalmLifeTracker();

    /** status 0: the checkout was left without paying; orderNo is the till's order, when one was saved. */
    public void notifyStatus(PalmLifeCustomer customer, int status, String orderNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("customer", customer);
        params.put("status", status);
        params.put("orderNo", orderNo);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("palmlife/order/status"), params, Object.class, "palmLifeStatus"));
    }
}
