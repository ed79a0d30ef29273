/*
 * Keeps one shared PrinterConnection per "host:port" key in a static map and hands it out to
 * callers. withConnection opens a new socket when no usable entry exists, runs an action over it
 * and closes it, then reports whether a connect succeeded recently. Within a short window it
 * reuses a cached entry instead of reconnecting. acquire returns the shared connection or opens a
 * new one, waiting until the shared one can be claimed and retrying once if it closes meanwhile.
 * Map reads and writes happen under the map's own lock, while connecting and waiting happen
 * outside it.
 */
package cn.valririo.www.hardware.printer;

import android.util.Log;

import config.AppConfig2;
import printing.PrinterManager;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Timer;

public class ConnectionPool {
    /**
     * Sentinel returned by acquire when no usable connection is obtained; it starts closed and has
     * no key, so evict never removes anything for it.
     */
    private static final PrinterConnection closedConnection = PrinterConnection.createIdle();
    private static HashMap<String, PrinterConnection> connections = new HashMap<>();
    private static Timer timer = new Timer();

    public static boolean withConnection(String host, int port, ConnectionAction action) {
        PrinterConnection socketClient;
        boolean isNew;
        String key1 = makeKey(host, port);
        synchronized (connections) {
            PrinterConnection conn = connections.get(key1);
            if (conn != null) {
                // A closed entry is still reused while its last successful connect is under 15 s
                // old (5 s if flagged), so repeated checks inside that window reuse the earlier
                // outcome. A failed connect leaves no activity time, so such an entry is replaced
                // on every call.
                if (!conn.isClosed() || conn.isRecent(conn.isFlagged() ? 5000 : 15000)) {
                    socketClient = conn;
                    isNew = false;
                } else {
                    socketClient = null;
                    isNew = false;
                }
            } else {
                socketClient = null;
                isNew = false;
            }
            if (socketClient == null) {
                socketClient = new PrinterConnection(host, port);
                isNew = true;
                connections.put(key1, socketClient);
            }
        }
        if (isNew) {
            if (socketClient.connect()) {
                try {
                    if (action != null) {
                        action.run(socketClient);
                    }
                } finally {
                    socketClient.close();
                }
            }
        } else {
            // A reused entry may still be connecting on another thread; wait up to 5 s for it to
            // leave the negative states before reading its result.
            socketClient.awaitReconnect(5000);
        }
        // True only when a connect succeeded within the last 15 s and the entry is not flagged: a
        // connect 3 s ago gives true, a failed connect gives false.
        return (socketClient.isFlagged() || !socketClient.isRecent(15000)) ? false : true;
    }

    public static PrinterConnection acquire(String host, int port) {
        PrinterConnection socketClient;
        boolean isNew;
        String key1 = makeKey(host, port);
        // 0: first attempt, 1: retry requested, 2: retrying
        int retryState = 0;
        do {
            if (retryState == 1) {
                retryState = 2;
            }
            synchronized (connections) {
                PrinterConnection conn = connections.get(key1);
                if (conn != null && conn.isClosed()) {
                    conn = null;
                }
                if (conn != null) {
                    isNew = false;
                    socketClient = conn;
                } else {
                    socketClient = new PrinterConnection(host, port);
                    isNew = true;
                    connections.put(key1, socketClient);
                }
            }
            boolean isTimedOut = false;
            if (isNew) {
                // The connect outcome is not checked here; a failed connect leaves the returned
                // object closed, which callers can detect through its state.
                socketClient.connect();
            } else {
                int result = socketClient.waitForSlot();
                // Result 3 means the shared connection closed while waiting: the first time, evict
                // it and loop once so a new connection is made; the second time, give up with the
                // sentinel. Result 2 means the wait ran out and returns the sentinel without
                // evicting.
                if (result == 3) {
                    if (retryState == 0) {
                        retryState = 1;
                    } else {
                        socketClient = closedConnection;
                    }
                    isTimedOut = true;
                } else if (result == 2) {
                    socketClient = closedConnection;
                }
            }
            if (isTimedOut) {
                evict(socketClient);
            }
        } while (retryState == 1);
        return socketClient;
    }

    static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (AppConfig2.debugEnabled) {
                    PrinterManager.logger.e("\u6253\u5370\u5f02\u5e38\uff1a\u91ca\u653e\u5bf9\u8c61\u5f02\u5e38: " + Log.getStackTraceString(e));
                }
            }
        }
    }

    private static void evict(PrinterConnection toClose) {
        String key1 = toClose.getKey();
        if (key1 != null) {
            synchronized (connections) {
                PrinterConnection existing = connections.get(key1);
                // Remove only if the map still holds this exact instance, so a replacement another
                // thread already stored is kept.
                if (existing == toClose) {
                    connections.remove(key1);
                }
            }
        }
    }

    private static String makeKey(String host, int port) {
        return host + ":" + port;
    }
}
