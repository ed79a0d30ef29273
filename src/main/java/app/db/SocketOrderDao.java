package app.db;

import cn.valririo.www.mo.SocketOrder;

/** Orders that came in over the socket, kept until they are turned into web orders. */
public class SocketOrderDao extends RowTable<SocketOrder> {

    private static SocketOrderDao instance;

    private SocketOrderDao() {
        super("socketorder", SocketOrder.class, "state INT", "data TEXT");
    }

    public static synchronized SocketOrderDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderDao();
        }
        return instance;
    }
}
