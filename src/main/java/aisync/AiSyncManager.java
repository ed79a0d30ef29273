package aisync;

import android.content.Context;

import com.pospalai.AIRecognizer;
import com.pospalai.bean.request.FreshAiRequest;
import com.pospalai.bean.response.FreshAiResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aimodel.AiModel;
import aimodel.ModelHolder;
import wd.AiResponseCallback;

/**
 * Holds the AI recognizer and the loaded model with its study list, and runs recognition and loading
 * one at a time off the main thread.
 */
public class AiSyncManager {
    public static final AiSyncManager instance = new AiSyncManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Created once the SDK is initialised (the first model load); null before. */
    private volatile AIRecognizer recognizer;

    private volatile ModelHolder studyModel;
    private volatile StudyEngine studyEngine;

    public AIRecognizer getRecognizer() {
        return recognizer;
    }

    public AiModel getStudyModel() {
        return studyModel;
    }

    /** The loaded model, with the recognition mode it was loaded for; null before one is loaded. */
    public ModelHolder getCurrentConfig() {
        return studyModel;
    }

    public StudyEngine getStudyEngine() {
        return studyEngine;
    }

    /** The common products are learned into the loaded model's study list. */
    public StudyEngine getCommonEngine() {
        return studyEngine;
    }

    /** Learns areas of whole pictures into the loaded model's study list. */
    public StudyEngine getPictureEngine() {
        return studyEngine;
    }

    /** Drops the loaded model of this type and its study list; true when it was loaded. */
    public synchronized boolean unload(int modelType) {
        if (studyModel == null || studyModel.getModelType() != modelType) {
            return false;
        }
        studyModel = null;
        studyEngine = null;
        return true;
    }

    /** Makes the recognizer (initialises the SDK) unless it is made. */
    synchronized void initRecognizer() {
        if (recognizer == null) {
            recognizer = new AIRecognizer();
        }
    }

    /** Loads the holder's model and study list; the one loaded already is kept unless reload. */
    public void loadModel(Context context, final ModelHolder holder, final boolean reload, final ModelLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (holder == null) {
                    callback.error("当前模式没有模型");
                    return;
                }
                initRecognizer();
                if (reload || studyModel == null || studyModel.getModelType() != holder.getModelType()) {
                    studyEngine = new StudyEngine(holder, recognizer);
                    studyModel = holder;
                }
                callback.onLoaded(studyModel);
            }
        });
    }

    /** Answers the callback on the recognition thread. */
    public static void recognizeFresh(final FreshAiRequest request, final AiResponseCallback callback) {
        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (instance.recognizer == null) {
                    callback.error("未初始化，请尝试重启");
                    return;
                }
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
