package coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import db.OuterCouponTable;

/** Gives a reversed ticket's third-party coupons back on the coupon server. */
public class OuterCouponHelper {

    /** Tickets whose coupon refund is still waiting for the server. */
    private static final Set<Long> pending = new HashSet<>();

    /**
     * Asks the coupon server to cancel the coupons; a success marks them refunded (state 2). The
     * answer then goes to the screen on the bus under its tag (… "thirdPartyCouponV2/cancel").
     */
    public static void refundOuterCoupons(BaseActivity activity, long ticketUid, List<UseOuterCoupon> coupons) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (UseOuterCoupon coupon : coupons) {
            Map<String, Object> item = new HashMap<>();
            item.put("code", coupon.getOuterCoupon().getCode());
            item.put("type", coupon.getOuterCoupon().getType());
            item.put("sourceType", coupon.getOuterCoupon().getSourceType());
            items.add(item);
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("ticketUid", ticketUid);
        params.put("coupons", items);
        String tag = activity.getTagPrefix() + "thirdPartyCouponV2/cancel";
        activity.addPendingTag(tag);
        synchronized (pending) {
            pending.add(ticketUid);
        }
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.couponHost, "pos/v1/thirdPartyCouponV2/cancel"), params, null, tag);
        request.setSuccessListener(data -> {
            synchronized (pending) {
                pending.remove(ticketUid);
            }
            if (data.isSuccess()) {
                OuterCouponTable.instance.updateState(ticketUid, 2);
            }
            BusProvider.getInstance().post(data);
        });
        ManagerApp.getRequestQueue().add(request);
    }

    /** True (the loading view shows) while the ticket's coupon refund is still waiting: the reverse must wait for it. */
    public static boolean handleOuterCouponRefund(BaseActivity activity, Ticket ticket) {
        boolean waiting;
        synchronized (pending) {
            waiting = pending.contains(ticket.getSdkTicket().getUid());
        }
        if (waiting) {
            activity.showLoading();
        }
        return waiting;
    }
}
