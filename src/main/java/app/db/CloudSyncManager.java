package app.db;

import cn.valririo.www.vo.WanYouSyncData;

/** Refund and reversal records for the third-party card system, stored before they are sent (sentState 4 = waiting). */
public class CloudSyncManager extends RowTable<WanYouSyncData> {

    private static CloudSyncManager instance;

    private CloudSyncManager() {
        super("wanYouSyncData", WanYouSyncData.class, "uid BIGINT(19)", "ticketUid BIGINT(19)", "wanYouPayType INT", "wanYouCustCardNo TEXT", "reverseJson TEXT",
                "createdDatetime TEXT", "sentState INT");
    }

    public static synchronized CloudSyncManager getInstance() {
        if (instance == null) {
            instance = new CloudSyncManager();
        }
        return instance;
    }
}
