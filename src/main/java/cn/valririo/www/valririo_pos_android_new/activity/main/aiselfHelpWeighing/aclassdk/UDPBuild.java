/*
 * Owns one UDP socket bound to a port and a background thread that blocks on receive. The thread
 * reuses one 2048-byte buffer and passes each non-empty datagram, with the socket, to the
 * registered callback on that thread. Set the callback before startUDPSocket, because datagrams
 * that arrive with no callback are dropped. stopUDPSocket clears the running flag, closes the
 * socket to break the blocking receive and drops the callback. The receive thread also calls it
 * itself when a receive fails.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import logging.AppLog;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPBuild {

    private static final String TAG = "UDPBuild";
    private static final int POOL_SIZE = 5;

    private Thread clientThread = null;
    /**
     * This single array backs every received packet, so a callback must copy the data before
     * returning; the next receive overwrites it.
     */
    private byte receiveByte[] = new byte[BUFFER_LENGTH];
    private DatagramSocket client = null;
    private DatagramPacket receivePacket = null;
    private OnUDPReceiveCallbackBlock udpReceiveCallback;
    private byte responseByte[] = new byte[BUFFER_LENGTH];
    private boolean isThreadRunning = false;
    private static final int BUFFER_LENGTH = 2048;
    private int responseSize = 0;
    private UDPBuild udpBuild = null;
    private int listenPort = 0;

    public interface OnUDPReceiveCallbackBlock {
        Boolean OnParserComplete(DatagramPacket receivePacket, DatagramSocket client);
    }

    private void startSocketThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clientThread is running...");
                receiveMessage();
            }
        });
        // The flag is set before start so the loop does not exit at once.
        isThreadRunning = true;
        clientThread.start();
    }

    public void receiveMessage() {
        while (isThreadRunning) {
            AppLog.i("dev---->顶尖传秤协议 receiveMessage");
            if (client != null) {
                try {
                    // Closing the socket from stopUDPSocket makes this blocking call throw, which
                    // ends the thread.
                    client.receive(receivePacket);
                } catch (IOException e) {
                    Log.e(TAG, "UDP数据包接收失败！线程停止");
                    stopUDPSocket();
                    e.printStackTrace();
                    return;
                }
            }
            
            // Zero-length datagrams are skipped without calling the callback.
            if (receivePacket == null || receivePacket.getLength() == 0) {
                Log.e(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
                continue;
            }
            
            // Locals hold the fields, so a concurrent stop that nulls them cannot break the call
            // between the check and the use.
            OnUDPReceiveCallbackBlock callback = udpReceiveCallback;
            DatagramPacket packet = receivePacket;
            DatagramSocket socket = client;
            if (callback != null && packet != null){
                callback.OnParserComplete(packet, socket);
            }
            // receive shrinks the packet length to the last datagram's size. Restoring it stops a
            // later, larger datagram from being truncated.
            if(receivePacket != null)  receivePacket.setLength(BUFFER_LENGTH);
        }
    }

    public void responseData(byte[] responseData, int Size) {
        // Data longer than 2048 bytes is ignored without any error.
        if (BUFFER_LENGTH >= Size) {
            System.arraycopy(responseData, 0, responseByte, 0, Size);
            responseSize = Size;
        }
    }

    public void startUDPSocket(int port) throws SocketException {
        listenPort = port;
        // Throws SocketException if the port cannot be bound; in that case no thread is started.
        client = new DatagramSocket(port);
        if (receivePacket == null) {
            receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
        }
        startSocketThread();
    }

    public void stopUDPSocket() {
        // Clearing the flag before closing the socket makes the loop stop instead of retrying
        // after the receive fails.
        isThreadRunning = false;
        receivePacket = null;
        if (clientThread != null) {
            clientThread.interrupt();
        }
        if (client != null) {
            client.close();
            client = null;
        }
        removeCallback();
    }

    public void removeCallback() {
        udpReceiveCallback = null;
    }

    public void setUdpReceiveCallback(OnUDPReceiveCallbackBlock callback) {
        udpReceiveCallback = callback;
    }
}
