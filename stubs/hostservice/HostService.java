// Stand-in for the restaurant host service: the program on the shop's LAN that both till roles connect to over TCP
// (app.host.HostClient, the host till through app.host.GlobalState). A plain TCP server on 127.0.0.1 speaking their
// protocol, one JSON frame a line.
package hostservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import server.LocalServer;

/**
 * The host: a till logs in ("login", answered with code 0; the host till's login carries "clusterMode"). An
 * extension's "action" (seq, actionType, cashierId, body) is answered with its seq and code 0, the action passed on
 * (actionType, actionData) and, for the pending-order actions, the table's orders as the host now keeps them
 * (pendingOrderExtends); every other logged-in till (device) is pushed a "sync" frame with the action and, where the
 * action changed table statuses, a 6004 sync with those statuses and the orders as they now stand (linked tables, 2100,
 * join one group led by the first table's status and are answered with that change; an order deleted, 2006, leaves
 * with its table's status, both named deleted in the 6004). The actions the
 * host till carries out (a client's hang job 3001, hang item change 3002, kitchen print 5001, combined print 5003) are
 * passed to it as a "forhost" request (a ForHostDto, mode 1) and its "forhost" answer (mode 2) goes back to the
 * extension as the action's answer (actionData: the till's response); without a host till they are answered with code 300.
 * start() registers the service at the server stand-in as the store's host (the record GetHost2 and RegisterExtension
 * answer with hostIpList "127.0.0.1:port"). Frames received are kept (received(type)).
 */
public final class HostService {
    private static final int[] FOR_HOST_ACTIONS = {3001, 3002, 5001, 5003};
    private static final int ACTION_OPEN_TABLE = 1001;
    private static final int ACTION_QUERY_PENDING_ORDERS = 2005;
    private static final int ACTION_DELETE_PENDING_ORDER = 2006;
    private static final int ACTION_SUBMIT_PENDING_ORDER = 2015;
    private static final int ACTION_ADD_PAYMENT = 2017;
    private static final int ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER = 2010;
    private static final int ACTION_LIAN_TAI = 2100;
    private static final int ACTION_CHANGE_TABLE_STATUS_AND_PENDING_ORDER = 6004;

    private static ServerSocket server;
    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Each pending order (uid) as a PendingOrderExtend: order, orderItems, payments. */
    private static final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    /** Each table status (uid) the host keeps. */
    private static final Map<Long, JsonObject> tableStatuses = new LinkedHashMap<>();
    /** Requests passed to the host till (the DTO's uid) and the extension's action they answer. */
    private static final Map<String, Object[]> forHost = new LinkedHashMap<>();
    private static final AtomicLong requestUid = new AtomicLong();

    private HostService() {
    }

    private static final class Client {
        final Socket socket;
        final Writer out;
        boolean loggedIn;
        boolean hostTill;
        /** The till's device (its login's fingerprint): the host till's cluster and ordering lines are one device. */
        String device = "";

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject frame) {
            try {
                out.write(frame + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    /**
     * Listens on 127.0.0.1 (port 0: any free port) and registers as the host of device deviceUid at the server
     * stand-in; returns the port.
     */
    public static synchronized int start(int port, String deviceUid) throws IOException {
        stop();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(HostService::accept, "HostService");
        acceptor.setDaemon(true);
        acceptor.start();
        JsonObject host = new JsonObject();
        host.addProperty("deviceUid", deviceUid);
        host.addProperty("ipList", "127.0.0.1");
        host.addProperty("port", String.valueOf(server.getLocalPort()));
        LocalServer.put("host", "deviceUid", host);
        return server.getLocalPort();
    }

    /** Closes the service and every connection; what it kept is forgotten. */
    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
            server = null;
        }
        for (Client client : clients) {
            client.close();
        }
        clients.clear();
        received.clear();
        synchronized (orders) {
            orders.clear();
            tableStatuses.clear();
            forHost.clear();
        }
    }

    /** The frames of the type ("login", "action", "forhost" …) the service received, oldest first. */
    public static List<JsonObject> received(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject frame : received) {
            if (type.equals(str(frame, "type"))) {
                list.add(frame);
            }
        }
        return list;
    }

    private static void accept() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                Socket socket = s.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "HostService-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Client client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                    received.add(frame);
                    onFrame(client, frame);
                }
            }
        } catch (Exception ignored) {
            // the till left
        } finally {
            clients.remove(client);
            client.close();
        }
    }

    private static void onFrame(Client client, JsonObject frame) {
        switch (str(frame, "type")) {
            case "login":
                client.loggedIn = true;
                client.hostTill = frame.has("clusterMode");
                client.device = str(frame, "fingerprint");
                JsonObject reply = new JsonObject();
                reply.addProperty("type", "login");
                reply.addProperty("code", 0);
                client.send(reply);
                break;
            case "action":
                onAction(client, frame);
                break;
            case "forhost":
                onForHostAnswer(frame.getAsJsonObject("body"));
                break;
            default:
                break;
        }
    }

    private static void onAction(Client client, JsonObject frame) {
        int actionType = frame.get("actionType").getAsInt();
        JsonElement body = frame.get("body");
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "action");
        reply.add("seq", frame.get("seq"));
        reply.addProperty("actionType", actionType);
        if (client.loggedIn && isForHost(actionType)) {
            Client till = hostTill();
            if (till == null) {
                reply.addProperty("code", 300);
                reply.addProperty("msg", "the host till is not connected");
                client.send(reply);
                return;
            }
            String uid = "fh" + requestUid.incrementAndGet();
            synchronized (orders) {
                forHost.put(uid, new Object[]{client, reply});
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("uid", uid);
            dto.addProperty("mode", 1);
            dto.addProperty("notifyType", "NOTIFY_FORHOST");
            dto.addProperty("actionType", actionType);
            dto.addProperty("request", body.toString());
            JsonObject request = new JsonObject();
            request.addProperty("type", "forhost");
            request.addProperty("actionType", actionType);
            request.add("body", dto);
            till.send(request);
            return;
        }
        if (!client.loggedIn) {
            reply.addProperty("code", 401);
            reply.addProperty("msg", "not logged in");
            client.send(reply);
            return;
        }
        JsonArray statusesNow = new JsonArray();
        // the tables and orders the action changed, as the tills store a host's change (6004)
        JsonObject change = new JsonObject();
        JsonArray extendsNow = keep(actionType, body, statusesNow, change);
        change.add("tableStatuses", statusesNow);
        if (extendsNow != null) {
            change.add("orderExtends", extendsNow);
        }
        reply.addProperty("code", 0);
        // linked tables are answered with the change (their grouped statuses), as the tills read a 4004/4010 answer
        reply.add("actionData", actionType == ACTION_LIAN_TAI ? change : body);
        if (extendsNow != null) {
            reply.add("pendingOrderExtends", extendsNow);
        }
        client.send(reply);
        pushToOthers(client, actionType, body);
        if (statusesNow.size() > 0 || change.has("deleteTableStatusUIds")) {
            pushToOthers(client, ACTION_CHANGE_TABLE_STATUS_AND_PENDING_ORDER, change);
        }
    }

    /** A "sync" frame with the action to every other logged-in till (device). */
    private static void pushToOthers(Client client, int actionType, JsonElement actionData) {
        JsonObject sync = new JsonObject();
        sync.addProperty("type", "sync");
        sync.addProperty("code", 0);
        sync.addProperty("actionType", actionType);
        sync.add("actionData", actionData);
        for (Client other : clients) {
            if (other != client && other.loggedIn && !other.device.equals(client.device)) {
                other.send(sync);
            }
        }
    }

    /** The host till's answer to a request: the extension that asked gets it as its action's answer. */
    private static void onForHostAnswer(JsonObject dto) {
        Object[] asked;
        synchronized (orders) {
            asked = forHost.remove(str(dto, "uid"));
        }
        if (asked == null) {
            return;
        }
        JsonObject reply = (JsonObject) asked[1];
        reply.addProperty("code", 0);
        if (dto.has("response")) {
            reply.add("actionData", dto.get("response"));
        }
        ((Client) asked[0]).send(reply);
    }

    /**
     * Keeps what a pending-order action changes; returns the orders it concerns as they now stand (null for the
     * other actions). An order deleted (2006) leaves with its table's status, named in the change.
     */
    private static JsonArray keep(int actionType, JsonElement body, JsonArray statusesNow, JsonObject change) {
        synchronized (orders) {
            switch (actionType) {
                case ACTION_OPEN_TABLE:
                    JsonObject opened = body.getAsJsonObject();
                    tableStatuses.put(opened.get("uid").getAsLong(), opened);
                    statusesNow.add(opened);
                    return null;
                case ACTION_SUBMIT_PENDING_ORDER: {
                    JsonObject request = body.getAsJsonObject();
                    JsonObject order = request.getAsJsonObject("order");
                    JsonObject extend = extendOf(order);
                    JsonArray items = extend.getAsJsonArray("orderItems");
                    if (request.has("orderItems") && request.get("orderItems").isJsonArray()) {
                        for (JsonElement item : request.getAsJsonArray("orderItems")) {
                            replaceByUid(items, item.getAsJsonObject());
                        }
                    }
                    long statusUid = order.has("tableStatusUid") ? order.get("tableStatusUid").getAsLong() : 0L;
                    if (request.has("tableStatus") && request.get("tableStatus").isJsonObject()) {
                        JsonObject status = request.getAsJsonObject("tableStatus");
                        status.addProperty("pendingOrderUid", order.get("uid").getAsLong());
                        tableStatuses.put(status.get("uid").getAsLong(), status);
                        statusesNow.add(status);
                        statusUid = status.get("uid").getAsLong();
                    }
                    return ordersOfTableStatus(statusUid);
                }
                case ACTION_ADD_PAYMENT: {
                    JsonObject request = body.getAsJsonObject();
                    JsonObject extend = extendOf(request.getAsJsonObject("order"));
                    if (request.has("payments") && request.get("payments").isJsonArray()) {
                        extend.getAsJsonArray("payments").addAll(request.getAsJsonArray("payments"));
                    }
                    JsonArray one = new JsonArray();
                    one.add(extend);
                    return one;
                }
                case ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER: {
                    // the order's status moves to the other table (table), its order with it, keeping the items given
                    JsonObject request = body.getAsJsonObject();
                    JsonObject status = request.getAsJsonObject("table");
                    tableStatuses.put(status.get("uid").getAsLong(), status);
                    statusesNow.add(status);
                    JsonObject extend = orders.get(status.get("pendingOrderUid").getAsLong());
                    if (extend == null) {
                        return new JsonArray();
                    }
                    extend.getAsJsonObject("order").add("tableUid", status.get("tableUid"));
                    if (request.has("items") && request.get("items").isJsonArray()) {
                        extend.add("orderItems", request.getAsJsonArray("items"));
                    }
                    JsonArray one = new JsonArray();
                    one.add(extend);
                    return one;
                }
                case ACTION_LIAN_TAI: {
                    // the tables' statuses join one group led by the first one's (groupUid), each listing the group
                    JsonArray models = body.getAsJsonObject().getAsJsonArray("models");
                    long groupUid = models.get(0).getAsJsonObject().getAsJsonObject("tableStatus").get("uid").getAsLong();
                    JsonArray group = new JsonArray();
                    JsonArray joined = new JsonArray();
                    for (JsonElement model : models) {
                        JsonObject request = model.getAsJsonObject();
                        JsonObject status = request.getAsJsonObject("tableStatus");
                        status.addProperty("groupUid", groupUid);
                        tableStatuses.put(status.get("uid").getAsLong(), status);
                        group.add(status.deepCopy());
                        statusesNow.add(status);
                        if (request.has("order") && request.get("order").isJsonObject()) {
                            request.getAsJsonObject("order").addProperty("groupUid", groupUid);
                            joined.add(extendOf(request.getAsJsonObject("order")));
                        }
                    }
                    for (JsonElement status : statusesNow) {
                        status.getAsJsonObject().add("groupTableStatuses", group);
                    }
                    return joined;
                }
                case ACTION_DELETE_PENDING_ORDER: {
                    JsonObject request = body.getAsJsonObject();
                    orders.remove(request.get("pendingOrderUid").getAsLong());
                    tableStatuses.remove(request.get("tableStatusUid").getAsLong());
                    JsonArray orderUids = new JsonArray();
                    orderUids.add(request.get("pendingOrderUid"));
                    JsonArray statusUids = new JsonArray();
                    statusUids.add(request.get("tableStatusUid"));
                    change.add("deletePendingOrderUIds", orderUids);
                    change.add("deleteTableStatusUIds", statusUids);
                    return null;
                }
                case ACTION_QUERY_PENDING_ORDERS: {
                    JsonArray found = new JsonArray();
                    for (JsonElement uid : body.getAsJsonArray()) {
                        JsonObject extend = orders.get(uid.getAsLong());
                        if (extend != null) {
                            found.add(extend);
                        }
                    }
                    return found;
                }
                default:
                    return null;
            }
        }
    }

    /** The order's extend as the host keeps it (new: the order with no items or payments); its order is the latest. */
    private static JsonObject extendOf(JsonObject order) {
        long uid = order.get("uid").getAsLong();
        JsonObject extend = orders.get(uid);
        if (extend == null) {
            extend = new JsonObject();
            extend.add("orderItems", new JsonArray());
            extend.add("payments", new JsonArray());
            orders.put(uid, extend);
        }
        extend.add("order", order);
        return extend;
    }

    private static JsonArray ordersOfTableStatus(long tableStatusUid) {
        JsonArray list = new JsonArray();
        for (JsonObject extend : orders.values()) {
            JsonObject order = extend.getAsJsonObject("order");
            if (order.has("tableStatusUid") && order.get("tableStatusUid").getAsLong() == tableStatusUid) {
                list.add(extend);
            }
        }
        return list;
    }

    private static void replaceByUid(JsonArray items, JsonObject item) {
        for (int i = 0; i < items.size(); i++) {
            JsonObject kept = items.get(i).getAsJsonObject();
            if (kept.has("uid") && item.has("uid") && kept.get("uid").equals(item.get("uid"))) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
    }

    private static Client hostTill() {
        for (Client client : clients) {
            if (client.loggedIn && client.hostTill) {
                return client;
            }
        }
        return null;
    }

    private static boolean isForHost(int actionType) {
        for (int type : FOR_HOST_ACTIONS) {
            if (type == actionType) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
