package app.checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequestHelper;
import app.db.TicketDao;
import app.settings.HangOrderApi;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketAdd;
import logger.AppLogger;
import service.StatisticsRefresher;

/**
 * Sends the tickets not yet on the server (sentState 1 or 6, or 5 for a reverse, TicketDao.listUnsentTickets). Once the
 * server has them they are marked sent (0; a reversed one 2) and the screens hear their new state; a failed post
 * leaves them unsent for the next upload. The hang orders a sent ticket paid are then completed on the
 * server (HangOrderApi.payHangOrders).
 */
public class TicketUploader {
    static final String PATH = "pos/v1/ticket/upload";

    public static void uploadUnsent() {
        final List<SdkTicketAdd> tickets = TicketDao.getInstance().listUnsentTickets();
        if (tickets.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("tickets", tickets);
        final String url = ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, PATH);
        ApiRequestHelper.request(url, ManagerApp.m(), params, null, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (!respondData.isSuccess()) {
                    error(respondData);
                    return;
                }
                // a reversed ticket on the server is kept as the downloaded ones are (sentState 2), any other as sent (0)
                List<SdkTicketAdd> reversed = new ArrayList<>();
                List<SdkTicketAdd> sales = new ArrayList<>();
                for (SdkTicketAdd ticket : tickets) {
                    (ticket.getReversed() == 1 ? reversed : sales).add(ticket);
                }
                TicketDao.getInstance().batchUpdateSentState(sales, 0, 0);
                TicketDao.getInstance().batchUpdateSentState(reversed, 2, 0);
                List<Ticket> sent = new ArrayList<>();
                for (SdkTicketAdd ticket : tickets) {
                    sent.addAll(TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + ticket.getUid()}));
                    HangOrderApi.payHangOrders(ticket);
                }
                StatisticsRefresher.refresh(sent);
            }

            @Override
            public void error(ApiRespondData respondData) {
                AppLogger.getInstance().log("单据上传失败:" + url + " " + respondData.getAllErrorMessage());
            }
        });
    }
}
