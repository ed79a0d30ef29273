package service;

import app.host.HostClientManager;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangJob;

/**
 * Sends what a client terminal hangs (a hang ticket, a combine or split of tables) or changes on
 * a hung order to the host over the LAN link; the host stores and prints it.
 */
public class HangJobSender {
    public static final int ACTION_HANG_JOB = 3001;
    public static final int ACTION_HANG_ITEM_CHANGE = 3002;

    public static void send(HangJob hangJob) {
        HostClientManager.getInstance().sendActionNoCallback(new ActionRequestCallbackData(ACTION_HANG_JOB, "HangJobSender"), hangJob);
    }

    public static void send(HangItemChange itemChange) {
        HostClientManager.getInstance().sendActionNoCallback(new ActionRequestCallbackData(ACTION_HANG_ITEM_CHANGE, "HangJobSender"), itemChange);
    }
}
