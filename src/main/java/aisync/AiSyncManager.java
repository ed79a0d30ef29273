package aisync;

import com.pospalai.AIRecognizer;
import com.pospalai.bean.request.FreshAiRequest;
import com.pospalai.bean.response.FreshAiResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wd.AiResponseCallback;

/** Holds the AI recognizer and runs recognition requests one at a time off the main thread. */
public class AiSyncManager {
    public static final AiSyncManager instance = new AiSyncManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AIRecognizer recognizer = new AIRecognizer();

    public AIRecognizer getRecognizer() {
        return recognizer;
    }

    /** Answers the callback on the recognition thread. */
    public static void recognizeFresh(final FreshAiRequest request, final AiResponseCallback callback) {
        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.getBitmap() == null) {
                    callback.error("没有图像");
                    return;
                }
                FreshAiResponse response = instance.recognizer.recognizeFresh(request);
                if (response == null) {
                    callback.error("识别失败");
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
