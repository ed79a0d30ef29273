/*
 * Covers two behaviours of the AI image sync. First, a second study-list sync asked for while one
 * is running is refused at once, and is accepted again once the first has finished. Second, an
 * image download whose body breaks off is not recorded as done, so a later download is tried again
 * rather than reported as successful. Callbacks record their outcome into a list, and the tests
 * poll that list while idling the main looper.
 */
package telvarix;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import callback.DataSyncCallback;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.ai.AiImageCloud;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AiImageSyncTest {

    /**
     * Each callback adds "success" or the error message to the given list, so the tests can check
     * both the order and the number of outcomes.
     */
    private static DataSyncCallback into(List<String> results) {
        return new DataSyncCallback() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error(String message) {
                results.add(message);
            }
        };
    }

    @Test
    public void aSecondStudyListSyncIsRefusedWhileTheFirstRuns() throws Exception {
        // The try block starts the local server on a free port. The finally block stops and clears
        // the server even if an assertion fails.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            ValririoAccount account = new ValririoAccount();
            account.setAccount("acc1");
            TestSession.signIn(account, null, null);
            List<String> first = new ArrayList<>();
            List<String> second = new ArrayList<>();

            AiImageSync.syncStudyList(into(first));
            // The second request is refused synchronously, so its message is already there before
            // any waiting.
            AiImageSync.syncStudyList(into(second));
            assertEquals("正在同步中", second.get(0));

            // Waits at most 500 rounds of 10 ms for the first sync to report back.
            for (int i = 0; i < 500 && first.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("success", first.get(0));
            // Once the first sync has finished, the same kind of request is accepted. It is
            // expected to add a second entry to the second list.
            AiImageSync.syncStudyList(into(second));
            for (int i = 0; i < 500 && second.size() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("success", second.get(1));
            // The first callback must have been called exactly once.
            assertTrue(first.size() == 1);
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A study image whose download breaks off is not kept, so the next sync fetches it again
    @Test
    public void aStudyImageWhoseDownloadBreaksOffIsFetchedAgain() throws Exception {
        List<String> results = new ArrayList<>();
        AiImageCloud image = new com.google.gson.Gson().fromJson("{\"imageId\":\"6901&broken-1.jpg\",\"collectUserId\":\"1\"}", AiImageCloud.class);
        // A raw socket serves a single connection. It reads the request headers up to the blank
        // line, then promises a 1000-byte body but sends only four bytes before closing.
        try (ServerSocket server = new ServerSocket(0)) {
            ApiConfig.setBaseUrl("http://127.0.0.1:" + server.getLocalPort() + "/");
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // readLine returns null if the client disconnects early, and the
                    // NullPointerException that follows is swallowed by the catch.
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npart".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            // The first download runs while the socket is open. Leaving the try block closes it,
            // so the second download finds no server.
            TelvaRixConfig.downloadImage(image, into(results));
        }
        TelvaRixConfig.downloadImage(image, into(results));
        // Both attempts report an error, and neither reports success. The broken first body was
        // therefore not kept as a finished image.
        assertEquals(2, results.size());
        assertFalse(results.contains("success"));
    }
}
