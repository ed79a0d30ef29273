/*
 * Runs a single process-wide TCP listener that accepts scale connections and hands each socket,
 * with the caller's listener, to a SocketHandler on the shared executor. isInit blocks a second
 * start and also keeps the accept loop running. close() clears it and closes the server socket,
 * which makes a blocked accept throw and ends the loop through onIOException.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import logging.AppLog;

import java.net.ServerSocket;
import java.net.Socket;

public class ScaleTransfer {

    private ServerSocket serverSocket;
    private boolean isInit = false;
    private int isTransferType = 0;

    public void close() {
        isInit = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization ensures it is created once.
     */
    private static class ScaleTransferHolder {
        static ScaleTransfer instance = new ScaleTransfer();
    }

    public static ScaleTransfer getInstance() {
        return ScaleTransferHolder.instance;
    }

    public int getTransferType() {
        return isTransferType;
    }

    public void setTransferType(int transferType) {
        isTransferType = transferType;
    }

    /**
     * 启动服务
     *
     * @param port 监听端口
     */
    public void startLoadPluData(ScaleTransferListener listener, int port) {
        ThreadCacheManager.getExecutorService().execute(() -> {
            try {
                // A repeated start while already listening returns quietly, and its listener gets
                // no callbacks.
                if (isInit) {
                    AppLog.log("lucky", "ScaleTransfer--->已经完成初始化!!!");
                    return;
                }

                serverSocket = new ServerSocket(port);
                isInit = true;

                while (isInit) {
                    Socket clientSocket = serverSocket.accept();
                    AppLog.log("Transfer", "New conn established.");
                    if (listener != null) {
                        listener.onConnected();
                    }
                    ThreadCacheManager.getExecutorService().execute(new SocketHandler(clientSocket, listener));
                }
            } catch (Exception e) {
                // Reset so a later startLoadPluData can bind again; a port already in use also
                // ends up here.
                isInit = false;
                if (listener != null) {
                    listener.onIOException(e.getLocalizedMessage());
                }
                AppLog.log("Transfer", "Exception listening port 3001.==" + e.getLocalizedMessage());
            }
        });
    }

}
