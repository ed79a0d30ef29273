package checkout;

import java.math.BigDecimal;
import java.util.List;

import app.db.TicketDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketUpdateItem;
import u.EventManager;

/** Sales whose online payment was never confirmed ("exception orders", sent state 15). */
public class CheckoutHelper {

    /**
     * Completes such a sale by hand: it is marked force-completed with a remark naming the cashier
     * and time, goes back to the upload queue (sent state 0), and the history list reloads.
     */
    public static void forceComplete(HistoryOrderActivityNew activity, String sn, long ticketUid, BigDecimal totalAmount, List<SdkTicketPayment> payments) {
        String cashier = AppState.cashierData == null || AppState.cashierData.getLoginCashier() == null
                ? "" : AppState.cashierData.getLoginCashier().getJobNumber();
        String remark = "force complete " + cashier + " " + DateUtil.getDateTimeStr() + " " + totalAmount.toPlainString();
        TicketDao.getInstance().updateTicketInfo(TicketUpdateItem.forceComplete(ticketUid, sn, payments, remark));
        TicketDao.getInstance().updateSentState(ticketUid, 0, 0);
        EventManager.getInstance().post(11000007L, null);
        activity.onTicketHandled(true);
    }
}
