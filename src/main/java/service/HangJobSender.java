package service;

import android.os.Handler;
import android.os.Looper;

import app.host.HostClientManager;
import app.host.NotifyCallback;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import json.GsonProvider;

/**
 * Sends what a client terminal hangs (a hang ticket, a combine or split of tables) or changes on
 * a hung order to the host over the LAN link; the host stores and prints it, and its answer (the
 * hung orders as it now keeps them) is applied here (ManagerHangReceipt.applyHangRespond).
 */
public class HangJobSender {
    public static final int ACTION_HANG_JOB = 3001;
    public static final int ACTION_HANG_ITEM_CHANGE = 3002;

    private static final NotifyCallback APPLY_HOST_ANSWER = information -> {
        if (information.getCode() == 0 && information.getActionItem() != null) {
            SocketHangReceiptRespond respond = GsonProvider.get().fromJson(information.getActionItem().getActionData(), SocketHangReceiptRespond.class);
            if (respond != null && "success".equals(respond.getStatus())) {
                new Handler(Looper.getMainLooper()).post(() -> ManagerHangReceipt.applyHangRespond(respond));
            }
        }
    };

    public static void send(HangJob hangJob) {
        HostClientManager.getInstance().sendAction(new ActionRequestCallbackData(ACTION_HANG_JOB, "HangJobSender"), hangJob, APPLY_HOST_ANSWER);
    }

    public static void send(HangItemChange itemChange) {
        HostClientManager.getInstance().sendAction(new ActionRequestCallbackData(ACTION_HANG_ITEM_CHANGE, "HangJobSender"), itemChange, APPLY_HOST_ANSWER);
    }
}
