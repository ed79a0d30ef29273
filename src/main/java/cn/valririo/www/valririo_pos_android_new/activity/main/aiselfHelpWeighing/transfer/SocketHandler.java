/*
 * Serves one accepted socket connection from a scale: it reads raw bytes, replies on the same
 * socket and reports progress to a ScaleTransferListener. The mode comes from ScaleTransfer's
 * transfer type. In type 0, each chunk read is passed as raw bytes to TransParserManager.parserXml
 * along with the listener, and some chunks get a fixed XML acknowledgement. In any other type,
 * DataPackUtils parses each chunk into a DataPackWrapper and that wrapper's out bytes are written
 * back. The socket is closed in finally on every path.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import logging.AppLog;

import android.annotation.TargetApi;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketHandler implements Runnable {
    private Socket socket;
    private ScaleTransferListener listener;
    /**
     * Closing XML tag that marks a complete message; a chunk containing it is acknowledged with
     * response.
     */
    private String endFlag = "</Message>";
    /**
     * Read buffer size in type 0; a longer message arrives over several reads, and each read is
     * parsed on its own.
     */
    private int length = 2048;
    /**
     * Fixed acknowledgement, encoded with the platform default charset because getBytes() is
     * called without one.
     */
    private byte[] response = "<Message><ARTSCommonHeader MessageType=\"Response\"/></Message>".getBytes();

    public SocketHandler(Socket s, ScaleTransferListener l) {
        socket = s;
        listener = l;
    }

    /**
     * Blocks on reads until the peer closes the stream (read returns -1) or an exception ends the
     * connection, so it needs its own thread.
     */
    @Override
    @TargetApi(24)
    public void run() {
        try {
            int readCount = -1;
            Socket s = socket;
            OutputStream out = s.getOutputStream();
            InputStream in = socket.getInputStream();


            // The type is read once per connection, so changing it later does not affect a
            // connection already being served.
            if (ScaleTransfer.getInstance().getTransferType() == 0) {

                byte[] buf = new byte[length];
                while (true) {
                    int bytesRead;
                    if ((bytesRead = in.read(buf)) != -1) {
                        AppLog.i("tobin----> Transfer   " + bytesRead + " bytes received.  " + "ip == " + socket.getInetAddress().getHostAddress());
                        if (bytesRead == 0)
                            continue;
                        // Copies only the bytes of this read, so the parser never sees stale bytes
                        // left from an earlier longer read; a 100-byte read after a 2048-byte one
                        // gives a 100-byte array.
                        byte[] result = new byte[bytesRead];
                        System.arraycopy(buf, 0, result, 0, bytesRead);

                        // Decoded only for logging and the end-tag check; the parser gets the raw
                        // bytes in result.
                        String str = new String(buf, 0, bytesRead, "gb2312");
                        AppLog.i("tobin--->" + "str===" + str);

                        // a 23-byte packet is answered directly; it is only parsed when it carries the end flag
                        if (bytesRead == 23) {
                            // A 23-byte chunk is acknowledged even without the end tag, and
                            // continue skips the parse below, so such a chunk is parsed at most
                            // once.
                            if (str.contains(endFlag)) {
                                TransParserManager.getInstance().parserXml(result, listener);
                            }
                            try {
                                out.write(response);
                                out.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // Every other chunk is parsed, but only acknowledged if it holds the end
                        // tag or is under 23 bytes; a 500-byte chunk without the tag gets no reply
                        // and the loop waits for more.
                        TransParserManager.getInstance().parserXml(result, listener);
                        if (str.contains(endFlag) || bytesRead < 23) {
                            try {
                                out.write(response);
                                out.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        break;
                }
                // Reached once the peer closes its side; finally still closes the socket
                // afterwards.
                in.close();
                if (out != null) {
                    out.close();

                }
                // Skips the pack-based mode below; finally still runs.
                return;
            }


            DataPackUtils dataPackUtils = DataPackUtils.getInstance();
            byte[] buf = new byte[1600];
            while ((readCount = in.read(buf)) != -1) {
                AppLog.i("Transfer   " + readCount + " bytes received.   " + socket.getInetAddress().getHostAddress());


                if (listener != null) {
                    listener.onStart(readCount + " bytes received. rowan4");
                }

                // Only the first readCount bytes are valid, because buf is reused across reads.
                DataPackWrapper packWrapperIn = dataPackUtils.parse(buf, readCount);

                // These branches only log which operation the pack asked for.
                if (packWrapperIn.isResultOk()) {
                    if (packWrapperIn.isRead()) {
                        Log.i("Transfer", "PLU are listed.");
                        packWrapperIn.setResultOk(true);
                    } else if (packWrapperIn.isDeleteAll()) {
                        Log.i("Transfer", "All PLU are deleted.");
                        packWrapperIn.setResultOk(true);
                    } else if (packWrapperIn.isDelete()) {
                        if (DataTypeEnum.PLU == packWrapperIn.getInHeader().getDataType()) {
                            Log.e("Transfer", "PLU {} are deleted.");
                        } else if (DataTypeEnum.ACC == packWrapperIn.getInHeader().getDataType()) {
                            Log.e("Transfer", "Acc {} are deleted.");
                        }
                        packWrapperIn.setResultOk(true);
                    } else if (packWrapperIn.isWrite()) {
                        Log.i("Transfer", "PLU are updated.");
                        packWrapperIn.setResultOk(true);
                    }
                }
                try {
                    // With an input buffer, setOut prepares the reply and the pack's list goes to
                    // the listener as a string; otherwise the raw chunk is logged. An exception
                    // here is printed and does not stop the reply below.
                    if (packWrapperIn.getInBuffer() != null) {
                        dataPackUtils.setOut(packWrapperIn);

                        if (listener != null) {
                            listener.onDataReceived(packWrapperIn.getList().toString());
                        }
                    } else {
                        Log.i("Transfer", "=======Buffer null =======" + new String(buf, 0, readCount));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply is written for every chunk, whatever the branches above did.
                out.write(packWrapperIn.getOutBytes());
                out.flush();

            }
            Log.i("Transfer", "Transmission done.");

        } catch (Exception e) {
            // Any exception, read and write failures included, ends the connection and is reported
            // through onException, not onIOException.
            AppLog.d("Transfer", "Exception handling socket.", e);
            if (listener != null) {
                listener.onException(e.getLocalizedMessage());
            }
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
