package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import server.HostServerInfo;

/**
 * An extension's action reaches a host listening on a localhost socket, and the host's reply comes
 * back to the sender's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HostClientTest {

    /** A host that accepts one client, accepts its login, and answers each action with code 0. */
    private static Thread host(ServerSocket server, BlockingQueue<JsonObject> received) {
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                    received.add(frame);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("type", frame.get("type").getAsString());
                    reply.addProperty("code", 0);
                    if (frame.has("seq")) {
                        reply.add("seq", frame.get("seq"));
                        reply.addProperty("msg", "ordered");
                    }
                    out.println(reply);
                }
            } catch (Exception ignored) {
                // the client went away
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void actionReachesTheHostAndItsReplyComesBack() throws Exception {
        ServerSocket server = new ServerSocket(0);
        BlockingQueue<JsonObject> received = new ArrayBlockingQueue<>(10);
        host(server, received);

        HostClient client = HostClient.create();
        client.login("shop1", 1, "1.0", (byte) 6, "dev-2", "Pad 2", "token-1", null);
        client.setServers(Collections.singletonList(new HostServerInfo("127.0.0.1", server.getLocalPort())));
        client.start();

        JsonObject login = received.poll(5, TimeUnit.SECONDS);
        assertEquals("login", login.get("type").getAsString());
        assertEquals("token-1", login.get("accessToken").getAsString());
        for (int i = 0; i < 50 && !client.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue(client.isConnected());

        BlockingQueue<NotifyInformation> replies = new ArrayBlockingQueue<>(1);
        ActionRequestCallbackData data = new ActionRequestCallbackData(1004, "TakeOrder");
        data.setNotifyCallback(replies::add);
        JsonObject order = new JsonObject();
        order.addProperty("tableUid", 12);
        client.sendAction(data, order, 7L);

        JsonObject action = received.poll(5, TimeUnit.SECONDS);
        assertEquals(1004, action.get("actionType").getAsInt());
        assertEquals(12, action.getAsJsonObject("body").get("tableUid").getAsInt());
        assertEquals(7, action.get("cashierId").getAsLong());

        NotifyInformation reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(0, reply.getCode());
        assertEquals("ordered", reply.getMsg());
        assertEquals("TakeOrder", reply.getCallbackData().getActionTag());
        client.stop();
        server.close();
    }

    @Test
    public void actionWithoutAConnectionIsAnsweredAsFailed() throws Exception {
        HostClient client = HostClient.create();
        BlockingQueue<NotifyInformation> replies = new ArrayBlockingQueue<>(1);
        ActionRequestCallbackData data = new ActionRequestCallbackData(7001, "lock");
        data.setNotifyCallback(replies::add);
        client.sendAction(data, new JsonObject(), 0L);

        NotifyInformation reply = replies.poll(1, TimeUnit.SECONDS);
        assertEquals(300, reply.getCode());
    }
}
