package telvarix;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import callback.DataSyncCallback;
import cn.valririo.www.mo.ValririoAccount;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AiImageSyncTest {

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

    // ORD-33
    @Test
    public void aSecondStudyListSyncIsRefusedWhileTheFirstRuns() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            ValririoAccount account = new ValririoAccount();
            account.setAccount("acc1");
            TestSession.signIn(account, null, null);
            List<String> first = new ArrayList<>();
            List<String> second = new ArrayList<>();

            AiImageSync.syncStudyList(into(first));
            AiImageSync.syncStudyList(into(second));
            assertEquals("正在同步中", second.get(0));

            for (int i = 0; i < 500 && first.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("success", first.get(0));
            AiImageSync.syncStudyList(into(second));
            for (int i = 0; i < 500 && second.size() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("success", second.get(1));
            assertTrue(first.size() == 1);
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
