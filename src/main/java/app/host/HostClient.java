/*
 * Keeps one TCP connection to the host alive on a daemon worker thread: run() walks the usable
 * routes in turn, and session() connects, sends loginFrame as it stands, then reads
 * newline-separated JSON frames until the line ends. onFrame dispatches each frame by type, and
 * subclasses may override it. sendAction files a callback under a fresh sequence number in pending
 * until the host's "action" frame with that seq arrives or the connection drops, which answers it
 * with code 300. Replies and sync pushes reach the caller's callback and the event bus as
 * NotifyInformation. login() only fills loginFrame, so it has to run before start() for the first
 * connect to carry credentials.
 */
package app.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.common.ServerRoute;
import cn.valririo.www.hostclient.communication.entity.ActionItem;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import server.HostServerInfo;

/**
 * An extension's connection to the restaurant host over TCP. Each frame is one line of JSON with a
 * "type": the client sends login, action (seq, actionType, cashierId, body) and forward frames; the
 * host answers login and action frames with code and msg (an action's answer may carry the orders
 * as they now stand, pendingOrderExtends, and the action as passed on, actionType/actionData), and
 * pushes sync frames with the action another client made.
 * While started, the client keeps reconnecting to the usable routes in turn.
 */
public class HostClient {
    /**
     * The connect timeout applies to each route; the retry delay is the pause after each full pass
     * over the routes.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int RETRY_DELAY_MS = 3000;
    /** Reply code given to actions still waiting when the connection drops. */
    private static final int CODE_DISCONNECTED = 300;

    /**
     * The TypeToken keeps the generic element type, which Gson needs to build PendingOrderExtend
     * objects instead of plain maps.
     */
    private static final Type EXTENDS_TYPE = new TypeToken<List<PendingOrderExtend>>() {
    }.getType();

    protected final Gson gson = new Gson();
    private final List<HostServerInfo> servers = new ArrayList<>();
    /**
     * Maps a sequence number to its waiting callback. It is written from caller threads by
     * sendAction and read and emptied on the worker thread, hence a concurrent map.
     */
    private final Map<Long, ActionRequestCallbackData> pending = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Reused on every connect and by loginWithToken; subclasses add their own properties to it.
     */
    protected final JsonObject loginFrame = new JsonObject();
    private HostConnectionListener listener;
    private volatile boolean running;
    private volatile boolean loggedIn;
    private volatile Socket socket;
    private volatile Writer writer;
    private volatile Thread worker;

    public static HostClient create() {
        return new HostClient();
    }

    public void login(String account, int clientIdentityType, String clientVersion, byte clientType, String fingerprint,
                      String deviceName, String accessToken, Map<String, String> rasKeyDict) {
        loginFrame.addProperty("type", "login");
        loginFrame.addProperty("account", account);
        loginFrame.addProperty("clientIdentityType", clientIdentityType);
        loginFrame.addProperty("clientVersion", clientVersion);
        loginFrame.addProperty("clientType", clientType);
        loginFrame.addProperty("fingerprint", fingerprint);
        loginFrame.addProperty("deviceName", deviceName);
        loginFrame.addProperty("accessToken", accessToken);
        loginFrame.add("rasKeyDict", gson.toJsonTree(rasKeyDict));
    }

    /**
     * Logs in again on the open connection with a refreshed token.
     */
    public void loginWithToken(String accessToken) {
        // The token is stored in loginFrame even when the write fails with no connection, so the
        // next connect sends the new token.
        loginFrame.addProperty("accessToken", accessToken);
        write(loginFrame);
    }

    public void setHostDeviceId(String hostDeviceId) {
        loginFrame.addProperty("hostDeviceId", hostDeviceId);
    }

    public void setServers(List<HostServerInfo> serverInfos) {
        synchronized (servers) {
            servers.clear();
            servers.addAll(serverInfos);
        }
    }

    public List<HostServerInfo> getServerInfos() {
        synchronized (servers) {
            // Hands out a copy, so run() iterates without holding the lock and a new list takes
            // effect on the next pass.
            return new ArrayList<>(servers);
        }
    }

    public void setLifecycleListener(HostConnectionListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        // Each start makes a new worker. current() compares against this field, so a worker left
        // over from an earlier start ends on its own.
        worker = new Thread(this::run, "HostClient");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        // Closing the socket makes a blocked readLine throw; the interrupt wakes a worker sleeping
        // between passes.
        running = false;
        closeSocket();
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Drops the current connection; a started client then connects again.
     */
    public void disconnect() {
        // Only the socket closes. The running worker moves on to the next usable route, or sleeps
        // 3 s after the last one.
        closeSocket();
    }

    public void reconnect() {
        // start() returns at once while running, so on a started client this just drops the line
        // and lets the loop reconnect.
        closeSocket();
        start();
    }

    public boolean isConnected() {
        Socket s = socket;
        // A socket that is open but not yet accepted by a login reply with code 0 counts as not
        // connected.
        return s != null && s.isConnected() && !s.isClosed() && loggedIn;
    }

    /**
     * Marks the routes of the chosen kind (online or local) usable and the others not, and
     * reconnects. Returns false when no route of that kind is known.
     */
    public boolean switchRoute(ServerRoute route) {
        boolean found = false;
        synchronized (servers) {
            for (HostServerInfo info : servers) {
                // Sets every route's flag, e.g. for an online route, the routes with isOnline true
                // become usable and all local ones unusable.
                info.usable = info.isOnline == route.isOnline();
                found |= info.usable;
            }
        }
        if (found) {
            reconnect();
        }
        return found;
    }

    public void sendAction(ActionRequestCallbackData callbackData, Object action, long cashierId) {
        // Sequence numbers start at 1 and are unique for the client's lifetime.
        long seq = sequence.incrementAndGet();
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "action");
        frame.addProperty("seq", seq);
        frame.addProperty("actionType", callbackData.getActionType());
        frame.addProperty("cashierId", cashierId);
        frame.add("body", gson.toJsonTree(action));
        // Filed before writing because the reply may be read on the worker thread before a later
        // put would run.
        pending.put(seq, callbackData);
        if (!isConnected() || !write(frame)) {
            pending.remove(seq);
            // A failed send is answered at once on the caller's thread with code 300, through the
            // same path as a real reply.
            deliver(callbackData, CODE_DISCONNECTED, "host not connected", null);
        }
    }

    public void forward(ForwardRequest request) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "forward");
        frame.addProperty("body", request.getBody());
        write(frame);
    }

    private boolean current() {
        // True only while the client runs and the calling thread is the present worker.
        return running && worker == Thread.currentThread();
    }

    private void run() {
        while (current()) {
            for (HostServerInfo info : getServerInfos()) {
                if (!current()) {
                    return;
                }
                if (info.usable) {
                    // Blocks for the whole life of a connection to this route.
                    session(info);
                }
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void session(HostServerInfo info) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(info.ip, info.port), CONNECT_TIMEOUT_MS);
        } catch (Exception e) {
            // A failed connect is reported and the loop tries the next route.
            closeQuietly(s);
            if (listener != null) {
                listener.onConnectFailed(info);
            }
            return;
        }
        // If stop() ran during the connect, the new socket is dropped without any listener call.
        if (!current()) {
            closeQuietly(s);
            return;
        }
        try {
            // socket and writer are published before the login write because write() reads the
            // writer field.
            socket = s;
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            if (listener != null) {
                listener.onConnected(info);
            }
            write(loginFrame);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (current() && (line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    try {
                        // Frames are handled on the worker thread, so listeners, callbacks and bus
                        // posts from replies run there.
                        onFrame(JsonParser.parseString(line).getAsJsonObject());
                    } catch (RuntimeException e) {
                        // a frame that can't be read or handled is dropped; the connection serves the next
                    }
                }
            }
        } catch (Exception ignored) {
            // the connection ended; the loop in run() connects again
        } finally {
            closeQuietly(s);
            // Clears shared state only if no newer worker has installed its own socket meanwhile,
            // so an old worker cannot wipe a live connection.
            if (socket == s) {
                loggedIn = false;
                socket = null;
                writer = null;
                // Every action still waiting is answered with code 300.
                failPending();
            }
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    protected void onFrame(JsonObject frame) {
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        int code = frame.has("code") ? frame.get("code").getAsInt() : 0;
        // Missing fields default to an empty type (ignored), code 0 and an empty msg; a JSON null
        // msg also gives "".
        String msg = frame.has("msg") && !frame.get("msg").isJsonNull() ? frame.get("msg").getAsString() : "";
        switch (type) {
            case "login":
                loggedIn = code == 0;
                if (listener != null) {
                    if (loggedIn) {
                        listener.onLogined();
                    } else {
                        listener.onLoginFail(code, msg);
                    }
                }
                break;
            case "action":
                // A frame without seq throws here and is dropped by session's catch. A seq no
                // longer pending, e.g. one already failed, is ignored.
                ActionRequestCallbackData data = pending.remove(frame.get("seq").getAsLong());
                if (data != null) {
                    if (frame.has("pendingOrderExtends")) {
                        // Set on the callback data before deliver, so the callback and the bus see
                        // the orders as the host reports them.
                        data.setPendingOrderExtends(gson.fromJson(frame.get("pendingOrderExtends"), EXTENDS_TYPE));
                    }
                    deliver(data, code, msg, actionItem(frame));
                }
                break;
            case "sync":
                // Sync frames answer no request, so they only go to the bus.
                NotifyInformation information = new NotifyInformation();
                information.setNotifyType(NotifyType.NOTIFY_SYNC);
                information.setCode(code);
                information.setMsg(msg);
                information.setActionItem(actionItem(frame));
                post(information);
                break;
            default:
                break;
        }
    }

    /**
     * The action a frame passes on: its actionType and actionData (JSON), or null when it has none.
     */
    private static ActionItem actionItem(JsonObject frame) {
        if (!frame.has("actionData") || frame.get("actionData").isJsonNull()) {
            return null;
        }
        JsonElement actionData = frame.get("actionData");
        int actionType = frame.has("actionType") ? frame.get("actionType").getAsInt() : 0;
        // A primitive keeps its plain text, so "abc" stays abc. An object or array is serialized,
        // e.g. {"a":1} stays {"a":1}. actionType defaults to 0.
        return new ActionItem(actionType, actionData.isJsonPrimitive() ? actionData.getAsString() : actionData.toString());
    }

    private void deliver(ActionRequestCallbackData data, int code, String msg, ActionItem actionItem) {
        NotifyInformation information = new NotifyInformation();
        information.setNotifyType(NotifyType.NOTIFY_ACTION);
        information.setCode(code);
        information.setMsg(msg);
        information.setCallbackData(data);
        information.setActionItem(actionItem);
        // The action's own callback runs first, then the bus post, both on the calling thread.
        if (data.getNotifyCallback() != null) {
            data.getNotifyCallback().onNotify(information);
        }
        post(information);
    }

    private void post(NotifyInformation information) {
        PendingOrderNotifyEvent event = new PendingOrderNotifyEvent();
        event.setNotifyInformation(information);
        BusProvider.getInstance().post(event);
    }

    private void failPending() {
        Iterator<Map.Entry<Long, ActionRequestCallbackData>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            ActionRequestCallbackData data = it.next().getValue();
            // Removed before delivering, so each waiting action is answered once even if a reply
            // races in.
            it.remove();
            deliver(data, CODE_DISCONNECTED, "host disconnected", null);
        }
    }

    protected boolean write(JsonObject frame) {
        Writer w = writer;
        if (w == null) {
            return false;
        }
        try {
            // Locking on the client keeps frames from different threads from interleaving within a
            // line.
            synchronized (this) {
                w.write(gson.toJson(frame));
                w.write('\n');
                w.flush();
            }
            return true;
        } catch (Exception e) {
            // A failed write closes the socket, which ends the read loop and runs session's
            // cleanup.
            closeSocket();
            return false;
        }
    }

    private void closeSocket() {
        // The fields are left as they are; session's finally block clears them for its own socket.
        Socket s = socket;
        if (s != null) {
            closeQuietly(s);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}
