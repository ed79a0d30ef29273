/*
 * Wraps one TCP socket to a printer together with an integer state that other threads poll and
 * wait on. The public constructor starts at -2; connect moves it to -1 while opening, then to 1 on
 * success or 3 on failure, and close moves a state below 2 to 2. Values from 2 up count as closed,
 * 0 and 1 as connected, and negatives as not yet connected. Threads block on a private lock with
 * timed waits, and connect failures and close wake them so they re-read the state.
 */
package cn.valririo.www.hardware.printer;

import android.os.SystemClock;
import android.util.Log;

import config.AppConfig2;
import printing.PrinterManager;
import tools.ErrorUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class PrinterConnection implements Closeable {
    /**
     * Shared across all connections so an error that ErrorUtil.isSameError judges equal to the
     * previous one is not logged again.
     */
    private static Exception lastError;
    private InputStream input;
    private String key;
    /**
     * Zero until a connect succeeds; isRecent requires it to be positive, so a never-connected
     * object is never recent.
     */
    private long lastActivityTime = 0;
    private long failTime = 0;
    private long connectTime = 0;
    private OutputStream output;
    private String host;
    private int port;
    private Socket socket;
    private AtomicInteger state;
    private Object lock = new Object();
    private boolean flagged = false;

    private PrinterConnection() {
        this.state = new AtomicInteger(2);
    }

    /**
     * Streams and socket are closed and cleared in every case, but the state changes only from a
     * value below 2 to one of 2 or more, so a closed or failed state is never overwritten.
     */
    private void release(int nextState) {
        ConnectionPool.closeQuietly(this.input);
        this.input = null;
        ConnectionPool.closeQuietly(this.output);
        this.output = null;
        ConnectionPool.closeQuietly(this.socket);
        this.socket = null;
        int s = this.state.get();
        if (s < 2 && nextState >= 2) {
            this.state.compareAndSet(s, nextState);
        }
    }

    public static void writeChunked(OutputStream output, byte[] value) throws IOException {
        int offset = 0;
        // A printChunkKb of 4 gives 4096-byte writes, so 10000 bytes go out as 4096, 4096 and
        // 1808.
        int blockSize = AppConfig2.printChunkKb * 1024;
        while (offset < value.length) {
            int count = Math.min(blockSize, value.length - offset);
            output.write(value, offset, count);
            offset += count;
        }
    }

    boolean connect() {
        boolean opened;
        try {
            try {
                // Only a fresh object in state -2 moves to -1 here; other states are left as they
                // are.
                this.state.compareAndSet(-2, -1);
                this.socket = new Socket();
                InetSocketAddress saddress = new InetSocketAddress(this.host, this.port);
                // Connecting may block for up to 15 s.
                this.socket.connect(saddress, 15000);
                this.socket.setSendBufferSize(512);
                this.socket.setSoLinger(true, 10);
                this.socket.setTcpNoDelay(true);
                this.socket.setKeepAlive(true);
                this.output = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
                opened = true;
            } catch (Exception e) {
                if (!ErrorUtil.isSameError(lastError, e)) {
                    lastError = e;
                    if (AppConfig2.debugEnabled) {
                        PrinterManager.logger.e("\u6253\u5370\u5931\u8d25\uff1a\u8fde\u63a5[" + this.host + "]\u5f02\u5e38: " + Log.getStackTraceString(e));
                    } else {
                        e.printStackTrace();
                    }
                }
                opened = false;
            }
        } catch (Throwable t) {
            release(3);
            this.failTime = System.currentTimeMillis();
            notifyWaiters();
            throw t;
        }
        if (!opened) {
            release(3);
            this.failTime = System.currentTimeMillis();
            notifyWaiters();
            return false;
        }
        // Becomes 1 only if still -1, so a close that happened during connecting is not undone.
        this.state.compareAndSet(-1, 1);
        this.lastActivityTime = this.connectTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void close() {
        try {
            release(2);
        } finally {
            notifyWaiters();
        }
    }

    void notifyWaiters() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Returns 1 after claiming a connection in state 0 by moving it to 1, and 3 once the state is
     * 2 or more. Returns 2 after 21 waits of up to 500 ms each (about 10.5 s) while the state
     * stays below 2.
     */
    int waitForSlot() {
        int maxWaitCount = 0;
        while (this.state.get() < 2) {
            if (this.state.compareAndSet(0, 1)) {
                return 1;
            }
            synchronized (this.lock) {
                try {
                    this.lock.wait(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (AppConfig2.debugEnabled) {
                        PrinterManager.logger.e("\u6253\u5370\u5f02\u5e38\uff1a\u7b49\u5f85\u6253\u5370\u673a[" + this.host + "]\u7684\u8fde\u63a5\u72b6\u6001\u88ab\u4e2d\u65ad: " + Log.getStackTraceString(e));
                    }
                }
                if (maxWaitCount >= 20) {
                    return 2;
                }
                maxWaitCount++;
            }
        }
        return 3;
    }

    /**
     * Polls available() and sleeps 50 ms when nothing is buffered; the deadline is checked after
     * each pass, so at least one pass runs. It throws on end of stream, or when bytes are still
     * missing after millis: 1000 ms with no data gives about 20 idle polls, then the timeout
     * exception.
     */
    public void readFully(byte[] result, int offset, int length, int millis) throws IOException {
        long start = System.currentTimeMillis();
        do {
            int toread = this.input.available();
            if (toread > 0) {
                if (toread > length) {
                    toread = length;
                }
                int n = this.input.read(result, offset, toread);
                if (n < 0) {
                    throw new IOException("End of stream from Printer!");
                }
                offset += n;
                length -= n;
            } else {
                SystemClock.sleep(50L);
            }
        } while (length > 0 && System.currentTimeMillis() - start < millis);
        if (length > 0) {
            throw new IOException("Read data from Printer timeout!");
        }
    }

    /**
     * Returns at once unless the state is negative; otherwise waits in slices of 1 to 500 ms until
     * the state turns non-negative or maxTime ms pass. A maxTime of 5000 starts with a 500 ms
     * slice and ends with a shorter one, such as 299 ms when 300 ms remain.
     */
    void awaitReconnect(int maxTime) {
        if (this.state.get() >= 0) {
            return;
        }
        long from = System.currentTimeMillis();
        do {
            int mt = (int) ((maxTime - (System.currentTimeMillis() - from)) - 1);
            if (mt > 500) {
                mt = 500;
            }
            if (mt < 1) {
                mt = 1;
            }
            synchronized (this.lock) {
                try {
                    this.lock.wait(mt);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (AppConfig2.debugEnabled) {
                        PrinterManager.logger.e("\u6253\u5370\u5f02\u5e38\uff1a\u7b49\u5f85\u6253\u5370\u673a[" + this.host + "]\u7684\u8fde\u63a5\u72b6\u6001\u88ab\u4e2d\u65ad: " + Log.getStackTraceString(e));
                    }
                }
            }
        } while (this.state.get() < 0 && (from + maxTime) - System.currentTimeMillis() > 0);
    }

    public PrinterConnection(String host, int port) {
        this.key = makeKey(host, port);
        this.host = host;
        this.port = port;
        this.state = new AtomicInteger(-2);
    }

    /**
     * Built by the private constructor in state 2 with no host or key, so it reports closed and
     * getKey returns null.
     */
    static PrinterConnection createIdle() {
        return new PrinterConnection();
    }

    static String makeKey(String host, int port) {
        return host + ":" + port;
    }

    public InputStream getInput() {
        return this.input;
    }

    /**
     * True only for states 0 and 1.
     */
    boolean isConnected() {
        int s = this.state.get();
        return s >= 0 && s < 2;
    }

    String getKey() {
        return this.key;
    }

    public OutputStream getOutput() {
        return this.output;
    }

    boolean isRecent(int timeout) {
        return this.lastActivityTime > 0 && this.lastActivityTime + timeout > System.currentTimeMillis();
    }

    boolean isFlagged() {
        return this.flagged;
    }

    boolean isClosed() {
        return this.state.get() >= 2;
    }
}
