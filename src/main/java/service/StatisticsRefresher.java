package service;

import java.util.HashMap;
import java.util.List;

import app.db.CreateCouponTable;
import cn.valririo.www.mo.SdkCreateCoupon;
import logger.AppLogger;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TicketUploadEvent;

/** Tells the screens that ticket statistics or upload states changed. */
public class StatisticsRefresher {

    private static final int REFRESH_TICKETS = 54;

    public static void refresh() {
        BusProvider.getInstance().post(new RefreshEvent(REFRESH_TICKETS));
    }

    /** Posts the upload state of each ticket, by ticket uid, then asks for a refresh. */
    public static void refresh(List<Ticket> tickets) {
        HashMap<Long, Integer> states = new HashMap<>();
        for (Ticket ticket : tickets) {
            states.put(ticket.getSdkTicket().getUid(), ticket.getSentState());
        }
        TicketUploadEvent event = new TicketUploadEvent();
        event.setTicketStatusMap(states);
        BusProvider.getInstance().post(event);
        refresh();
    }

    /**
     * The upload state a rejected post leaves: 3 when the server doesn't know the order's ticket yet
     * (sent again once the ticket is uploaded), else 2 (failed).
     */
    public static int getErrorState(String url, String errorMessage) {
        AppLogger.getInstance().log("上传失败:" + url + " " + errorMessage);
        if (errorMessage != null && (errorMessage.contains("ticket") || errorMessage.contains("单据"))
                && (errorMessage.contains("not exist") || errorMessage.contains("not found") || errorMessage.contains("不存在"))) {
            return 3;
        }
        return 2;
    }

    /** Stores the coupon's new upload state and counts the attempt. */
    public static void updateSendState(SdkCreateCoupon coupon, int state) {
        coupon.setSendState(state);
        coupon.setSendCnt((short) (coupon.getSendCnt() + 1));
        CreateCouponTable.getInstance().updateCoupon(coupon);
    }
}
