package telvarix;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aimodel.ModelHolder;
import api.ApiConfig;
import app.settings.AppSettings2;
import app.settings.StoragePaths;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.vo.ai.AiImageCloud;
import logging.AppLog;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import res.StringRes;

/**
 * The AI recognition settings read across the app: whether AI is on, which recognition mode
 * (AppConfig.recognitionMode, one of the recognition_mode_* strings) is chosen, the camera size,
 * and the file transfers of study images and backups. The file stores (files.example,
 * custfile.example) are reached through the app's server (ApiConfig.baseUrl).
 */
public class TelvaRixConfig {

    /** Cleared when the terminal is not bound to the AI service. */
    public static boolean enabled = true;
    public static boolean showAiAd;
    public static int cameraWidth = 1280;
    public static int cameraHeight = 960;
    public static String localImageDir = FileUtil.getRootPath() + File.separator + "aiImages";
    public static String pictureDir = FileUtil.getRootPath() + File.separator + "aiPictures";

    private static String backupUrl;

    public interface UploadCallback {
        void onProgress(long progress);

        void onComplete(boolean success, String error);
    }

    private static boolean isMode(int modeRes) {
        return ManagerApp.getInstance().getString(modeRes).equals(AppConfig.recognitionMode);
    }

    public static boolean isEnabled() {
        return enabled && !TextUtils.isEmpty(AppConfig.recognitionMode) && !isMode(StringRes.recognition_mode_close);
    }

    public static boolean isAiEnabled() {
        return enabled;
    }

    public static boolean isV4Model() {
        return isEnabled() && (isMode(StringRes.recognition_mode_fresh_v4) || isMode(StringRes.recognition_mode_check_v4) || isMode(R.string.recognition_mode_snack_v4));
    }

    public static boolean isFreshModelEnabled() {
        return isEnabled() && (isMode(R.string.recognition_mode_fresh) || isMode(R.string.recognition_mode_calculate_rods_fresh_2));
    }

    /** The tflite mode matches with the on-device recognizer and its feature extractor. */
    public static boolean isUseRecognizer() {
        return isEnabled() && isMode(R.string.recognition_mode_tflite);
    }

    public static boolean useNewMapping() {
        return isUseRecognizer() && AppSettings2.isRetailFeatureLocal();
    }

    /** Detection runs on the sale screen in the fresh and check modes. */
    public static boolean isDetectEnabled() {
        return isEnabled() && (isFreshModelEnabled() || isV4Model() || isUseRecognizer());
    }

    public static boolean isCollectEnabled() {
        return isEnabled() && isMode(StringRes.recognition_mode_calculate_rods_2);
    }

    public static boolean isMultiCollectEnabled() {
        return isEnabled() && isMode(R.string.recognition_mode_calculate_rods_fresh_2);
    }

    public static boolean isAiViewHidden() {
        return !isEnabled();
    }

    public static boolean isContentHidden() {
        return !isDetectEnabled();
    }

    public static boolean isLearnMode() {
        return isEnabled() && AppSettings2.isContinuousLearning();
    }

    public static boolean isTrainMode() {
        return isV4Model() && AppSettings2.isContinuousLearning();
    }

    public static boolean isLearnedListEnabled() {
        return isV4Model() && !TextUtils.isEmpty(AppSettings2.getLearnedListBackUpDateTime());
    }

    /**
     * The V4 modes keep a study list: their model's files lie under StoragePaths.modelDir in a
     * folder named after the mode (fresh_v4, check_v4, snack_v4). Other modes have none (null).
     */
    public static ModelHolder getModelHolder() {
        if (!isV4Model()) {
            return null;
        }
        String folder = isMode(StringRes.recognition_mode_fresh_v4) ? "fresh_v4"
                : isMode(StringRes.recognition_mode_check_v4) ? "check_v4" : "snack_v4";
        int modelType = AppSettings2.getModelType();
        return new ModelHolder(AppConfig.recognitionMode, modelType, StoragePaths.modelDir, folder, folder + "_" + modelType);
    }

    /** A product added to the sale while AI is on is logged with its recognition result, if any. */
    public static void onProductAdded(Product product) {
        if (isEnabled() && product != null && product.getFreshAiResponse() != null) {
            AppLog.i("ai---->recognized product added: " + product.getSdkProduct().getName());
        }
    }

    public static void setBackupUrl(String url) {
        backupUrl = url;
        AppLog.i("ai---->study backup at " + backupUrl);
    }

    /** The file stores' hosts (https://NAME.example/...) are served by the app's server under /NAME/... */
    public static String toServerUrl(String url) {
        String prefix = "https://";
        if (url.startsWith(prefix)) {
            int slash = url.indexOf('/', prefix.length());
            String host = url.substring(prefix.length(), slash < 0 ? url.length() : slash);
            if (host.endsWith(".example")) {
                String rest = slash < 0 ? "" : url.substring(slash + 1);
                return ApiConfig.baseUrl + host.substring(0, host.length() - ".example".length()) + "/" + rest;
            }
        }
        return url;
    }

    private static OkHttpClient client(int timeoutSeconds) {
        return new OkHttpClient.Builder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
    }

    /** Downloads url to localFileName on the calling thread. */
    public static void downloadFile(String localFileName, String url, DataSyncCallback callback) {
        Request request = new Request.Builder().url(toServerUrl(url)).build();
        try (Response response = client(60).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                callback.error("下载失败：" + response.code());
                return;
            }
            File file = new File(localFileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            callback.success();
        } catch (IOException e) {
            callback.error(e.getMessage());
        }
    }

    /** Fetches a study image into localImageDir, unless it is there already. */
    public static void downloadImage(AiImageCloud imageCloud, DataSyncCallback callback) {
        String localFileName = localImageDir + File.separator + imageCloud.getImageId();
        if (new File(localFileName).exists()) {
            callback.success();
            return;
        }
        downloadFile(localFileName, "https://files.example/aistudyproductimage/" + imageCloud.getCollectUserId() + "/" + imageCloud.getImageId(), callback);
    }

    /** Drops the given local study image files, so the recognizer no longer loads them. */
    public static void removeRecognizerImages(List<String> imagePaths, DataSyncCallback callback) {
        if (imagePaths != null) {
            for (String path : imagePaths) {
                File file = new File(path);
                if (file.exists() && !file.delete()) {
                    callback.error("删除失败：" + path);
                    return;
                }
            }
        }
        callback.success();
    }

    /** Uploads localPath as remoteDir + fileName to the backup store (custfile) or the image store (files). */
    public static void upload(boolean backup, int timeoutSeconds, String fileName, String remoteDir, String localPath, UploadCallback callback) {
        File file = new File(localPath);
        if (!file.exists()) {
            callback.onComplete(false, "文件不存在");
            return;
        }
        String dir = remoteDir.startsWith("/") ? remoteDir.substring(1) : remoteDir;
        if (!dir.isEmpty() && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        String url = toServerUrl((backup ? "https://custfile.example/" : "https://files.example/") + dir + fileName);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client(timeoutSeconds).newCall(request).execute()) {
            callback.onProgress(file.length());
            callback.onComplete(response.isSuccessful(), response.isSuccessful() ? null : "上传失败：" + response.code());
        } catch (IOException e) {
            callback.onComplete(false, e.getMessage());
        }
    }

}
