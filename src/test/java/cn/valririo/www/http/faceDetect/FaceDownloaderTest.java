package cn.valririo.www.http.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pospalface.bean.model.FaceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceDownloaderTest {

    // ORD-34
    @Test
    public void aSecondDownloadIsRefusedAndAFailedOneIsReported() throws Exception {
        BlockingQueue<String> failures = new ArrayBlockingQueue<>(2);
        MoodelUpdateCallback callback = new MoodelUpdateCallback() {
            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public void success() {
                failures.add("success");
            }

            @Override
            public void failure(String message) {
                failures.add(message);
            }
        };
        FaceModel model = new FaceModel(System.getProperty("java.io.tmpdir") + File.separator + "face", 0, false);
        model.downloadUrl = "http://127.0.0.1:1/face_model.zip";
        FaceDownloader downloader = new FaceDownloader();

        downloader.setUpdating(true);
        downloader.downloadAndUpdate(model, callback);
        assertEquals("下载中，请稍候...", failures.poll());

        downloader.setUpdating(false);
        downloader.downloadAndUpdate(model, callback);
        String failure = failures.poll(10, TimeUnit.SECONDS);
        assertNotEquals("success", failure);
        assertTrue(failure, failure.contains("IOException") || failure.contains("ConnectException"));
    }
}
