package telvarix;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import aimodel.ModelHolder;
import aisync.AiSyncManager;
import aisync.ServerUrlProvider;
import api.ApiConfig;
import app.db.DatabaseHelper;
import app.settings.AppSettings2;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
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

    private static void waitFor(List<String> results, int size) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ORD-33: the common products learned ahead are listed under their barcode, so they are deleted once the product is disabled
    @Test
    public void commonProductsLearnedAheadGoWhenTheirProductIsDisabled() throws Exception {
        String mode = AppConfig.recognitionMode;
        AppConfig.recognitionMode = RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_fresh_v4);
        AppSettings2.setRetailModelVersion("4.1.0");
        ModelHolder holder = TelvaRixConfig.getModelHolder();
        try {
            DatabaseHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, enable) VALUES (5, 'Apple', '6905', '1', 1)");
            DatabaseHelper.getDatabase().execSQL("INSERT INTO cate (productUid, isWeighing) VALUES (5, 1)");
            new File(holder.getLocalDir()).mkdirs();
            List<String> results = new CopyOnWriteArrayList<>();
            ServerUrlProvider.loadModel(null, holder, true, into(results));
            waitFor(results, 1);
            StudyDataManager.studyCommonProducts(into(results));
            waitFor(results, 2);
            assertEquals("success", results.get(1));
            assertEquals(1, StudyDataManager.getLearnedCount());
            assertEquals(0, StudyDataManager.deleteInvalidImages());

            DatabaseHelper.getDatabase().execSQL("UPDATE product SET enable=0 WHERE uid=5");
            assertEquals(1, StudyDataManager.deleteInvalidImages());
            assertTrue(StudyDataManager.isStudyEmpty());
        } finally {
            AiSyncManager.instance.unload(holder.getModelType());
            new File(holder.getLocalDir(), holder.getStudyListFileName()).delete();
            AppConfig.recognitionMode = mode;
        }
    }
}
