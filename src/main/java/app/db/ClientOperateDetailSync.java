package app.db;

import cn.valririo.www.vo.ClientOperateDetailLog;

/** Item lines of cashier operation logs, each with the uid of its log (clientOperateLogUid). */
public class ClientOperateDetailSync extends RowTable<ClientOperateDetailLog> {

    private static ClientOperateDetailSync instance;

    private ClientOperateDetailSync() {
        super("clientOperateDetailLog", ClientOperateDetailLog.class, "uid BIGINT(19)", "clientOperateLogUid BIGINT(19)", "data TEXT");
    }

    public static synchronized ClientOperateDetailSync getInstance() {
        if (instance == null) {
            instance = new ClientOperateDetailSync();
        }
        return instance;
    }
}
