/*
 * Keeps the store's AI learning images in step between this POS, the backend and the recognizer.
 * Uploads crop a bitmap, save it as a JPEG in pictureDir, push the file through
 * TelvaRixConfig.upload and then record it with the AiImageUpload endpoint. Downloads page through
 * LoadAiImages, and the rows either get features extracted locally or have their image files
 * fetched. Most list operations are callback chains: they remove the head of a mutable list,
 * handle it, and recurse from the callback, so callers must pass lists they accept being emptied.
 * The static flags isRegistering and isSyncing gate concurrent work, and each completion branch of
 * those flows resets them.
 */
package telvarix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;

import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.ai.AiDetectResult;
import cn.valririo.www.vo.ai.AiImage;
import cn.valririo.www.vo.ai.AiImageCloud;
import cn.valririo.www.vo.ai.AiImageResponse;
import cn.valririo.www.vo.ai.AiLocation;
import cn.valririo.www.vo.ai.AiRegisterPicture;
import cn.valririo.www.vo.ai.AiRespondData;

import com.pospalai.AIRecognizer;

import db.AiImageDao;
import app.db.ProductDao2;
import hex.HexClient;
import app.settings.AppSettings2;
import logging.AppLog;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import api.ApiConfig;
import api.ApiRequest;
import thread.ThreadPool;
import callback.ApiCallback;
import api.ApiRequestHelper;
import callback.DataSyncCallback;
import logger.AppLogger;
import aisync.AiSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiImageSync {
    /**
     * Fetches the store AI config and writes the result to both AppConfig.aiManagementCloud and
     * AppSettings2. The callback may be null.
     */
    public static void loadStoreAiConfig(final DataSyncCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Product/LoadStoreAiConfig");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("account", AppState.valririoAccount.getAccount());

        ApiRequestHelper.request(
                url,
                ManagerApp.getInstance(),
                params,
                SyncUserConfig.class,
                0,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        // 解析总部配置响应
                        AppLog.i("xyz---->loadStoreAiConfig = " + respondData.getRaw());
                        if (respondData.isSuccess()) {
                            SyncUserConfig result = (SyncUserConfig) respondData.getResult();
                            // The flag turns on only when the config type is 20001 and the value
                            // is exactly the string "1". A null result, any other type, or a value
                            // such as "0" turns it off. An unsuccessful response changes neither
                            // setting.
                            if (result != null && result.getConfigTypeNumber() == 20001 && "1".equals(result.getConfigValue())) {
                                AppConfig.aiManagementCloud = true;
                                AppLogger.getInstance().log("总部账号配置开启云端统一学习管理");
                                AppSettings2.setAiManagementCloud(true);
                            } else {
                                AppConfig.aiManagementCloud = false;
                                AppSettings2.setAiManagementCloud(false);
                            }
                             AppLog.i("xyz---->aiManagementCloud = "+AppConfig.aiManagementCloud);
                        }
                        // The caller gets success even when the server returned a failure result;
                        // only transport errors reach error.
                        if (callback != null) callback.success();
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        AppLogger.getInstance().log("接口访问失败：pos/v1/Product/LoadStoreAiConfig" + respondData.getVolleyErrorMessage());
                        if (callback != null) callback.error(respondData.getVolleyErrorMessage());
                    }
                },
                ApiRequest.defaultRetryPolicy()
        );
    }

    /**
     * Crops the detected region out of a captured frame and, only for the modify_result tag,
     * uploads it as a new learning image with operate type 2. It returns at once when TelvaRix is
     * disabled, when there is no bitmap, or while another registration is running.
     */
    public static void uploadDetectedProduct(final SdkProduct sdkProduct, final Bitmap capturedBitmap, final AiDetectResult ai, final String tag) {
        if (!TelvaRixConfig.isEnabled() || capturedBitmap == null) return;
        if (isRegistering) {
            return;
        }
        // The flag is set before the background task starts, so a detection that arrives meanwhile
        // is dropped.
        isRegistering = true;

        // ai must be non-null, because its location is read on the calling thread before the task
        // is queued.
        final AiLocation location = ai.getLocation();
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                int width = capturedBitmap.getWidth();
                int height = capturedBitmap.getHeight();
                // The box is clamped to the bitmap: x and y are raised to at least 0, and right
                // and bottom are lowered to at most the width and height. Example: a box (-5, 10,
                // 700, 500) on a 640x480 frame becomes Rect(0, 10, 640, 480).
                int x = location.getX();
                if (x < 0) x = 0;
                int y = location.getY();
                if (y < 0) y = 0;
                int right = location.getRight();
                if (right > width) right = width;
                int bottom = location.getBottom();
                if (bottom > height) bottom = height;

                AppLog.i("xyz----> x=" + x + " y=" + y + " right=" + right + " bottom=" + bottom);
                Rect rect = new Rect(x, y, right, bottom);
                final Bitmap croppedBitmap = ImagePathUtil.crop(rect, capturedBitmap);

                // 根据tag生成唯一标识名称：
                if (tag == "modify_result") {
                    // The id is built from the product barcode, so the text before & is the
                    // barcode that uploadAiImage later splits back out.
                    final String imageId = generateImageId(sdkProduct.getBarcode());
                    AppLog.i("xyz----->本地生成imageId = " + imageId);
                    saveAndUploadImage(imageId, croppedBitmap, new DataSyncCallback() {
                        @Override
                        public void success() {
                            uploadAiImage(imageId, "2", null, new DataSyncCallback() {
                                @Override
                                public void success() {
                                    isRegistering = false;
                                }

                                @Override
                                public void error(String error) {
                                    isRegistering = false;
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            isRegistering = false;
                        }
                    });
                } else {
                    // Any other tag uploads nothing and only releases the gate.
                    isRegistering = false;
                }
            }
        });
    }

    // 注册AI图片接口
    public static void registerPictures(final List<AiRegisterPicture> pictures, final Bitmap bitmap, final DataSyncCallback callback) {
        // Registers a batch of regions one at a time. For each picture the head is removed,
        // cropped from the shared bitmap, saved and uploaded, then posted with operate type 1, and
        // the method recurses on success. Once the list is empty, a full syncStudyList runs.
        if (CollectionUtil.isEmpty(pictures)) {
            syncStudyList(new DataSyncCallback() {
                @Override
                public void success() {
                    callback.success();
                }

                @Override
                public void error(String error) {
                    // A failed follow-up sync is still reported to the caller as success.
                    callback.success();
                }
            });
            return;
        }
        // The list is used from the front. When a step fails, the picture is appended back, so
        // rollbackRegistration covers it together with the pictures not yet handled. Pictures that
        // already succeeded earlier in the batch are not covered.
        final AiRegisterPicture picture = pictures.remove(0);
        // The clamping matches uploadDetectedProduct, and bitmap must be non-null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = picture.getX();
        if (x < 0) x = 0;
        int y = picture.getY();
        if (y < 0) y = 0;
        int right = picture.getRight();
        if (right > width) right = width;
        int bottom = picture.getBottom();
        if (bottom > height) bottom = height;
        AppLog.i("xyz----> x = " + x + " y= " + y + " right =" + right + " bottom = " + bottom);
        Rect rect = new Rect(x, y, right, bottom);

        final Bitmap registerBitmap = ImagePathUtil.crop(rect, bitmap);
        //保存照片到文件
        final String imageId = picture.getPicture();
        // 上传
        saveAndUploadImage(imageId, registerBitmap, new DataSyncCallback() {
            @Override
            public void success() {
                uploadAiImage(imageId, "1", null, new DataSyncCallback() {
                    @Override
                    public void success() {
                        // Each step waits for the previous upload's callback, so uploads run
                        // strictly one after another.
                        registerPictures(pictures, bitmap, callback);
                    }

                    @Override
                    public void error(String error) {
                        // 新增失败
                        pictures.add(picture);
                        rollbackRegistration(pictures, error, callback);
                    }
                });
            }

            @Override
            public void error(final String error) {
                // 保存失败
                pictures.add(picture);
                rollbackRegistration(pictures, error, callback);
            }
        });
    }

    // 上传pos AI图片数据
    public static void uploadAiImage(final String imageId, final String operateType, final String feature, final DataSyncCallback callback) {
        // Records one image with the AiImageUpload endpoint. Batch registration sends operate type
        // 1 and single-product paths send 2. A Base64 feature is added only when non-empty.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Product/AiImageUpload");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        String account = AppState.valririoAccount.getAccount();
        // The barcode is the text before the first &, matching the layout from generateImageId.
        // Example: 6901&abc-12.jpg sends barcode 6901. An id without & sends the whole id as the
        // barcode.
        String barcode = imageId.split("&")[0];
        params.put("account", account);
        params.put("barcode", barcode);
        params.put("imageId", imageId);
        // 使用base64编码的特征值
        if (StringUtil.isNotEmpty(feature)){
            params.put("feature", feature);
        }
        params.put("operateType", operateType);
        ApiRequestHelper.request(
                url,
                ManagerApp.getInstance(),
                params,
                null,
                0,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        AppLog.i("xyz---->registerPictureDataCloud 成功");
                        callback.success();
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        callback.error(respondData.getVolleyErrorMessage());
                    }
                },
                ApiRequest.defaultRetryPolicy()
        );
    }

    /**
     * Extracts a feature from the whole bitmap using the recognizer's extractor. It then saves and
     * uploads the image and posts it with operate type 2 and the Base64 feature. It shares the
     * isRegistering gate with uploadDetectedProduct, so a call made while either one is running is
     * dropped. Every early exit and every callback clears the gate.
     */
    public static void registerProductPicture(final SdkProduct sdkProduct, final Bitmap bitmap) {
        if (isRegistering) {
            return;
        }
        isRegistering = true;
        AiSyncManager aiManager = AiSyncManager.instance;
        if (aiManager.getRecognizer() == null || bitmap == null) {
            isRegistering = false;
            return;
        }
        // The buffer is sized by the extractor's byte feature length. extractFeature fills it and
        // returns a status, which is checked against AIRecognizer.SUCCESS.
        byte[] feature = new byte[aiManager.getRecognizer().getExtractor().getByteFeatureLength()];
        int res = aiManager.getRecognizer().getExtractor().extractFeature(bitmap, feature);
        if (res != AIRecognizer.SUCCESS) {
            isRegistering = false;
            return;
        }
        // NO_WRAP leaves out line breaks, so the feature goes into the request as one unbroken
        // value.
        final String featureBase64 = Base64.encodeToString(feature, Base64.NO_WRAP);

        final String imageId = generateImageId(sdkProduct.getBarcode());
        // 上传
        saveAndUploadImage(imageId, bitmap, new DataSyncCallback() {
            @Override
            public void success() {
                uploadAiImage(imageId, "2", featureBase64, new DataSyncCallback() {
                    @Override
                    public void success() {
                        isRegistering = false;
                    }

                    @Override
                    public void error(String error) {
                        isRegistering = false;
                    }
                });
            }

            @Override
            public void error(String error) {
                // 保存失败，防抖标记
                isRegistering = false;
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to pictureDir/imageId, then uploads that file
     * through TelvaRixConfig.upload into a per-user /aistudyproductimage/ folder. The local file
     * is deleted on every failure: a bad name, an exception while writing, or an upload that
     * completes unsuccessfully. It is kept after a successful upload.
     */
    public static void saveAndUploadImage(final String imageId, final Bitmap bitmap, final DataSyncCallback callback) {
        final String destPath = TelvaRixConfig.pictureDir + File.separator + imageId;
        final File destFile = new File(destPath);
        // An id without & is rejected before anything is written, matching the barcode&… layout
        // that uploadAiImage splits on. A null id also ends up here.
        if (imageId == null || !imageId.contains("&")) {
            // Any file left at that path by an earlier attempt is removed before the rejection.
            if (destFile.exists()) {
                destFile.delete();
            }
            callback.error("注册失败，名称错误");
            return;
        }
        try {
            if (!new File(TelvaRixConfig.pictureDir).exists()) {
                // mkdir creates only the last directory level, so the parent of pictureDir must
                // already exist.
                new File(TelvaRixConfig.pictureDir).mkdir();
            }
            FileOutputStream outputStream = new FileOutputStream(destPath);
            // The finally block closes the stream even if compress throws. The exception then
            // reaches the outer catch, which deletes the partial file.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } finally {
                outputStream.close();
            }
            AppLog.i("xyz---->图片本地保存成功" + imageId);
            // The server-side name is the image id, placed under the current user's id.
            TelvaRixConfig.upload(false, 15, imageId, "/aistudyproductimage/" + AppState.valririoAccount.getUserId() + File.separator, destPath, new TelvaRixConfig.UploadCallback() {
                @Override
                public void onProgress(long progress) {
                }

                @Override
                public void onComplete(boolean success, String error) {
                    if (success) {
                        callback.success();
                    } else {
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        callback.error("注册失败：" + error);
                    }
                }
            });
        } catch (Exception e) {
            if (destFile.exists()) {
                destFile.delete();
            }
            callback.error("注册失败：" + e.toString());
        }
    }

    /**
     * Re-registers files one at a time, using each file name as the image id with operate type 2.
     * A failure at either step skips that file instead of stopping the run, so the callback only
     * ever gets success, once the list is empty.
     */
    static void registerLocalFiles(final List<File> files, final DataSyncCallback callback) {
        if (CollectionUtil.isNotEmpty(files)) {
            File file = files.remove(0);
            final String imageId = file.getName();
            // decodeFile returns null for an unreadable file. That null makes compress throw
            // inside saveAndUploadImage, which reports an error, and the loop moves on.
            saveAndUploadImage(imageId, BitmapFactory.decodeFile(file.getAbsolutePath()), new DataSyncCallback() {
                @Override
                public void success() {
                    uploadAiImage(imageId, "2", null, new DataSyncCallback() {
                        @Override
                        public void success() {
                            registerLocalFiles(files, callback);
                        }

                        @Override
                        public void error(String error) {
                            registerLocalFiles(files, callback);
                        }
                    });
                }

                @Override
                public void error(String error) {
                    registerLocalFiles(files, callback);
                }
            });
        } else {

            callback.success();
        }
    }

    public static void registerLocalStudyList(final DataSyncCallback callback) {
        File file = new File(TelvaRixConfig.localImageDir);
        File[] files;
        // listFiles runs only after the existence and directory checks pass. The assignment inside
        // the condition keeps its result for the copy below. A null or empty listing reports an
        // error.
        if (!file.exists() || !file.isDirectory() || (files = file.listFiles()) == null || files.length <= 0) {
            callback.error("无本地学习列表");
            AppLog.i("xyz--->本地无数据");
            return;
        }
        // The entries are copied into an ArrayList because registerLocalFiles removes from the
        // front as it goes.
        List<File> fileList = new ArrayList<>(files.length);
        Collections.addAll(fileList, files);
        registerLocalFiles(fileList, callback);
    }

    /**
     * Walks a page of cloud rows one by one and collects in imageIds the local paths of images
     * that are on disk, either already or after a download. It hands that list to callback when
     * done. Deleted rows are removed through removeRegisteredImage, rows with unusable names are
     * skipped, and a failed download skips its row. The class lock is held only while one
     * invocation runs; the next row's invocation takes it again from the callback.
     */
    static synchronized void downloadCloudImages(final List<AiImageCloud> imageCloudArray, final List<String> imageIds, final CloudIdsCallback callback) {
        if (CollectionUtil.isNotEmpty(imageCloudArray)) {
            final AiImageCloud imageCloud = imageCloudArray.remove(0);
            // 图片删除
            if (imageCloud.getIsDelete() == 1) {
                removeRegisteredImage(imageCloud.getImageId(), new DataSyncCallback() {

                    @Override
                    public void error(String error) {
                        downloadCloudImages(imageCloudArray, imageIds, callback);
                    }

                    @Override
                    public void success() {
                        downloadCloudImages(imageCloudArray, imageIds, callback);
                    }
                });
                return;
            }

            // isPlainFileName guards the path join below. Names like ../x or a/b would otherwise
            // resolve outside localImageDir.
            if (!isPlainFileName(imageCloud.getImageId())) {
                AppLog.i("xyz---->图片名称无效：" + imageCloud.getImageId());
                downloadCloudImages(imageCloudArray, imageIds, callback);
                return;
            }
            final String localFileName = TelvaRixConfig.localImageDir + File.separator + imageCloud.getImageId();
            if (!(new File(TelvaRixConfig.localImageDir)).exists()) {
                new File(TelvaRixConfig.localImageDir).mkdir();
            }
            String imgUrl;
            // 判断本地是否已存在该图片
            if (!(new File(localFileName)).exists()) {
                // 本地不存在，从云端下载
                imgUrl = "https://files.example" + "/aistudyproductimage/" + imageCloud.getCollectUserId() + File.separator + imageCloud.getImageId();
                AppLog.i("xyz---->本地不存在 需下载 imgUrl = " + imgUrl);
                // The download comes from the collecting user's folder, the same
                // /aistudyproductimage/<userId>/ layout that saveAndUploadImage uploads to. Only a
                // successful download adds the path.
                TelvaRixConfig.downloadFile(localFileName, imgUrl, new DataSyncCallback() {
                    @Override
                    public void success() {
                        imageIds.add(localFileName);
                        downloadCloudImages(imageCloudArray, imageIds, callback);
                    }

                    @Override
                    public void error(String error) {
                        downloadCloudImages(imageCloudArray, imageIds, callback);
                    }
                });
            } else {
                AppLog.i("xyz---->本地已存在无需下载");
                // An existing file is reused without checking its content.
                imageIds.add(localFileName);
                downloadCloudImages(imageCloudArray, imageIds, callback);
            }
        } else {
            callback.onImageIds(imageIds);
        }
    }

    /**
     * Read from AppSettings2 at the start of each recognizer sync. When true, extractFeatures
     * ignores cloud features and always extracts locally.
     */
    private static boolean useLocalFeature = false;
    /**
     * While true, uploadDetectedProduct and registerProductPicture return without doing anything.
     */
    private static boolean isRegistering = false;

    /**
     * Accepts a name only if it is non-empty, is not . or .., and contains neither / nor the
     * platform separator, so it names one entry directly inside a directory. Example: abc&x.jpg
     * passes, while ../abc and sub/abc fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Recognizer-path counterpart of downloadCloudImages. Deleted rows are removed from
     * AiImageDao. Rows that carry a cloud feature are saved as they are, unless useLocalFeature is
     * set. Otherwise, for products present and enabled locally, the image is downloaded and its
     * feature extracted before saving. Rows for unknown products, with bad names, or with a failed
     * download, decode or extraction are not saved, and the callback only ever receives success.
     */
    static void extractFeatures(final List<AiImageCloud> imageCloudArray, final DataSyncCallback callback) {
        if (CollectionUtil.isNotEmpty(imageCloudArray)) {
            final AiImageCloud imageCloud = imageCloudArray.remove(0);
            // 图片删除
            if (imageCloud.getIsDelete() == 1) {
                // Unlike downloadCloudImages, HexClient is not called here; only the local row
                // goes.
                AiImageDao.getInstance().deleteByImageId(imageCloud.getImageId());
                extractFeatures(imageCloudArray, callback);
                return;
            }
            // 使用云端特征值
            if (!useLocalFeature && !StringUtil.isEmpty(imageCloud.getFeature())) {
                AppLog.i("xyz---->特征值已经存在");
                AiImageDao.getInstance().saveImage(imageCloud);
                extractFeatures(imageCloudArray, callback);
                return;
            }

            if (!isPlainFileName(imageCloud.getImageId())) {
                AppLog.i("xyz---->图片名称无效：" + imageCloud.getImageId());
                extractFeatures(imageCloudArray, callback);
                return;
            }

            // 判断本地是否已存在该商品  查询条件 barcode存在 商品enable=1
            String selection = "barcode=? AND enable=?";
            String[] selectionArgs = new String[]{imageCloud.getBarcode(), "1"};
            boolean isExist = ProductDao2.getInstance().exists(selection, selectionArgs);
            if (isExist) {
                AppLog.i("xyz---->本地提取特征值");
                // 本地存在该商品
                TelvaRixConfig.downloadImage(imageCloud, new DataSyncCallback() {
                    @Override
                    public void success() {
                        final String localFileName = TelvaRixConfig.localImageDir + File.separator + imageCloud.getImageId();
                        // 根据本地文件生成 bitmap
                        Bitmap bitmap = BitmapFactory.decodeFile(localFileName);
                        if (bitmap != null) {
                            AiSyncManager aiManager = AiSyncManager.instance;
                            // Here the buffer is sized by the recognizer's getFeatureLength, not
                            // by the extractor's byte length used in registerProductPicture.
                            byte[] feature = new byte[aiManager.getRecognizer().getFeatureLength()];
                            // 提取特征值
                            int res = aiManager.getRecognizer().extractFeature(bitmap, feature);
                            AppLog.i("xyz---->currentThread 特征值提取结果 = " + res);
                            // The row is saved only on a SUCCESS status.
                            if (res == AIRecognizer.SUCCESS) {
                                String featureBase64 = Base64.encodeToString(feature, Base64.NO_WRAP);
                                imageCloud.setFeature(featureBase64);
                                AiImageDao.getInstance().saveImage(imageCloud);
                            }
                        }
                        // The next row runs whether or not the bitmap decoded.
                        extractFeatures(imageCloudArray, callback);
                    }

                    @Override
                    public void error(String error) {
                        extractFeatures(imageCloudArray, callback);
                    }
                });
            } else {
                // 本地不存在该商品，不处理
                AppLog.i("xyz---->本地不存在该商品，不处理 = " + imageCloud.getBarcode());
                extractFeatures(imageCloudArray, callback);
            }
        } else {
            callback.success();
        }
    }

    // 手动同步本地学习列表
    private static void syncAndNotify(final DataSyncCallback callback) {
        // Passes syncStudyList's outcome straight through, including the error for a sync that is
        // already running.
        syncStudyList(new DataSyncCallback() {
            @Override
            public void success() {
                callback.success();
            }

            @Override
            public void error(String error) {
                callback.error(error);
            }
        });
    }

    /**
     * Reconciles the ids in barcodes with the image ids in AiImageDao, working on the thread pool.
     * Ids only in barcodes go to removeList and are deleted through HexClient. Rows only in the
     * table go to rePushList; their images are downloaded or found on disk and passed to
     * TelvaRixConfig.removeRecognizerImages. A full syncStudyList follows either way. Example:
     * barcodes {a, b} and table {b, c} give removeList [a] and rePushList [c].
     */
    public static void syncRecognizerBarcodes(final String[] barcodes, final DataSyncCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                if (barcodes != null && barcodes.length > 0) {
                    List<String> barcodeList = new ArrayList<>(barcodes.length);
                    Collections.addAll(barcodeList, barcodes);
                    // The whole table is loaded once, and both nested scans below compare against
                    // it, so the cost grows with the product of the two sizes.
                    List<AiImage> aiImageList = AiImageDao.getInstance().queryImages(null, null, null, null);
                    boolean isFound = false;
                    final List<String> removeList = new ArrayList();
                    final List<String> rePushList = new ArrayList();
                    for (String barcode : barcodeList) {
                        isFound = false;
                        if (CollectionUtil.isNotEmpty(aiImageList)) {
                            for (AiImage ai : aiImageList) {
                                if (ai.getImageId().equals(barcode)) {
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        if (!isFound) {
                            removeList.add(barcode);
                        }
                    }
                    isFound = false;
                    if (CollectionUtil.isNotEmpty(aiImageList)) {
                        for (AiImage ai : aiImageList) {
                            isFound = false;
                            if (CollectionUtil.isNotEmpty(barcodeList)) {
                                for (String barcode : barcodeList) {
                                    if (ai.getImageId().equals(barcode)) {
                                        isFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!isFound) {
                                rePushList.add(ai.getImageId());
                            }
                        }
                    }
                    if (CollectionUtil.isNotEmpty(removeList) || CollectionUtil.isNotEmpty(rePushList)) {
                        // afterRemove chains the second phase after the removals. Its error method
                        // is never called here, since both branches of the removal callback call
                        // success.
                        DataSyncCallback afterRemove = new DataSyncCallback() {
                            @Override
                            public void success() {
                                if (CollectionUtil.isNotEmpty(rePushList)) {
                                    // listByImageIds rebuilds cloud rows for the missing ids. If
                                    // none come back, execution falls through to a plain sync.
                                    List<AiImageCloud> rePushImages = AiImageDao.getInstance().listByImageIds(rePushList);
                                    if (CollectionUtil.isNotEmpty(rePushImages)) {
                                        downloadCloudImages(rePushImages, new ArrayList<>(rePushImages.size()), new CloudIdsCallback() {
                                            @Override
                                            public void onImageIds(List<String> imageIds) {
                                                // Whichever outcome
                                                // TelvaRixConfig.removeRecognizerImages reports, the
                                                // sync still runs.
                                                TelvaRixConfig.removeRecognizerImages(imageIds, new DataSyncCallback() {
                                                    @Override
                                                    public void success() {
                                                        syncAndNotify(callback);
                                                    }

                                                    @Override
                                                    public void error(String error) {
                                                        syncAndNotify(callback);
                                                    }
                                                });
                                            }
                                        });
                                        // The return stops the fallback syncAndNotify below from
                                        // also running, because the nested callbacks call it
                                        // instead.
                                        return;
                                    }
                                }
                                syncAndNotify(callback);
                            }

                            @Override
                            public void error(String error) {
                            }
                        };
                        if (CollectionUtil.isNotEmpty(removeList)) {
                            AppLog.i("xyz---->计算棒需要删除的商品总数：" + " = " + removeList.size());
                            // removeRecognizerImages empties removeList as it goes, and a failed
                            // deletion does not stop the rest.
                            removeRecognizerImages(removeList, new DataSyncCallback() {
                                @Override
                                public void success() {
                                    afterRemove.success();
                                }

                                @Override
                                public void error(String error) {
                                    afterRemove.success();
                                }
                            });
                        } else {
                            afterRemove.success();
                        }
                    } else {
                        syncAndNotify(callback);
                    }
                } else {
                    // With no ids given, every row is deleted (null selection and args) before
                    // syncing.
                    AiImageDao.getInstance().deleteImages(null, null);
                    syncAndNotify(callback);
                }
            }
        });
    }

    // 生成图片唯一标识
    public static String generateImageId(String barcode) {
        // Builds barcode&<28 random chars>-<userId>.jpg. The first & marks the end of the barcode
        // for uploadAiImage, so a barcode that itself contains & would be cut short there.
        // Example: barcode 6901 and user 12 give 6901&<28 chars>-12.jpg.
        String timeStamp = NumberUtil2.randomString(28);
        String imageId = barcode + "&" + timeStamp + "-" + AppState.valririoAccount.getUserId() + ".jpg";
        return imageId;
    }

    // 删除计算棒已注册数据
    private static void removeRegisteredImage(final String imageId, final DataSyncCallback callback) {
        // Asks HexClient to delete one registered image. The AiImageDao row is removed only on
        // success, so a failed delete leaves the local row in place.
        final HexClient.DeleteCallback deleteCallback = new HexClient.DeleteCallback() {
            @Override
            public void error(final String error) {
                AppLog.i("xyz---->失败 删除计算棒已注册数据：" + imageId);
                callback.error(error);
            }

            @Override
            public void success(final AiRespondData bean) {
                AppLog.i("xyz---->成功 删除计算棒已注册数据：" + imageId);
                AiImageDao.getInstance().deleteByImageId(imageId);
                callback.success();
            }
        };
        HexClient.getInstance().deleteRegisteredImage(imageId, deleteCallback);
    }

    // 删除计算棒已注册数据-多
    private static void removeRecognizerImages(final List<String> rePushList, final DataSyncCallback callback) {
        // Deletes each id in turn, continues past failures and empties the given list. The
        // callback only ever gets success.
        if (CollectionUtil.isNotEmpty(rePushList)) {
            removeRegisteredImage(rePushList.remove(0), new DataSyncCallback() {

                @Override
                public void success() {
                    removeRecognizerImages(rePushList, callback);
                }

                @Override
                public void error(String error) {
                    removeRecognizerImages(rePushList, callback);
                }
            });

        } else {
            callback.success();
        }
    }

    /**
     * Undoes a failed batch by deleting each listed picture's image id, then always ends with an
     * error. A failed delete replaces the message with its own error, so the caller sees the
     * latest failure, or the original message if every delete succeeded.
     */
    static void rollbackRegistration(final List<AiRegisterPicture> pictures, final String message, final DataSyncCallback callback) {
        AppLog.i("xyz---->接口失败，删除计算棒已注册数据");
        if (CollectionUtil.isNotEmpty(pictures)) {
            String imageId = pictures.remove(0).getPicture();
            removeRegisteredImage(imageId, new DataSyncCallback() {
                @Override
                public void success() {
                    rollbackRegistration(pictures, message, callback);
                }

                @Override
                public void error(String error) {
                    rollbackRegistration(pictures, error, callback);
                }
            });
        } else {
            callback.error("学习失败：" + message);
        }
    }

    // 删除 AI数据
    public static void deleteStoreAiImage(final String imageId, final boolean isHex, final DataSyncCallback callback) {
        // Deletes one image on the backend through DelStoreAiImage. Only a successful result also
        // removes the AiImageDao row. With isHex, the recognizer copy is then removed, and that
        // step's outcome becomes the caller's.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Product/DelStoreAiImage");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        String account = AppState.valririoAccount.getAccount();
        params.put("account", account);
        params.put("imageId", imageId);
        ApiRequestHelper.request(
                url,
                ManagerApp.getInstance(),
                params,
                null,
                0,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        if (respondData.isSuccess()) {
                            AiImageDao.getInstance().deleteByImageId(imageId);
                            if (isHex) {
                                removeRegisteredImage(imageId, callback);
                            } else {
                                callback.success();
                            }
                        } else {
                            // A response whose result failed keeps the local row and reports the
                            // server message.
                            callback.error(respondData.getVolleyErrorMessage());
                        }
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        AppLogger.getInstance().log("pos/v1/Product/DelStoreAiImage", "，失败：", respondData.getVolleyErrorMessage());
                        callback.error(respondData.getVolleyErrorMessage());
                    }
                },
                ApiRequest.defaultRetryPolicy()
        );
    }

    /**
     * Deletes ids one by one, ignoring individual failures and emptying the list. The callback
     * always ends with success.
     */
    public static void deleteStoreAiImages(final List<String> imageIds, final boolean isHex, final DataSyncCallback callback) {
        if (CollectionUtil.isNotEmpty(imageIds)) {
            String imageId = imageIds.remove(0);
            deleteStoreAiImage(imageId, isHex, new DataSyncCallback() {
                @Override
                public void success() {
                    deleteStoreAiImages(imageIds, isHex, callback);
                }

                @Override
                public void error(String error) {
                    deleteStoreAiImages(imageIds, isHex, callback);
                }
            });
        } else {
            callback.success();
        }
    }

    // 加载AI商品列表数据
    static void loadAiImagePage(final int page, final String lastQueryTime, final DataSyncCallback callback) {
        // Requests one page of 20 rows on the path without the recognizer. AiImageSyncPageCallback
        // downloads the images, and CloudImagePageSaveCallback requests the next page until the
        // last one.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Product/LoadAiImages");
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        String account = AppState.valririoAccount.getAccount();
        params.put("account", account);
        params.put("pageIndex", page);
        params.put("pageSize", 20);
        if (StringUtil.isNotEmpty(lastQueryTime)) {
            // 空字符传不传
            params.put("lastQueryTime", lastQueryTime);
        }
        ApiRequestHelper.request(
                url,
                ManagerApp.getInstance(),
                params,
                AiImageResponse.class,
                0,
                new AiImageSyncPageCallback(lastQueryTime, callback),
                ApiRequest.defaultRetryPolicy()
        );
    }

    /**
     * 同步中
     */
    public static boolean isSyncing = false;

    /**
     * Entry point of a sync. It refuses with an error while isSyncing is set. Otherwise, on the
     * thread pool, it ensures localImageDir exists and reads lastQueryTime from AiImageDao. With
     * the recognizer in use, it needs an initialized extractor, enables the recognizer for the run
     * and pages 50 rows at a time with feature extraction; without it, it pages 20 rows at a time
     * and downloads images. Both outcomes clear isSyncing and post to the bus before calling back.
     */
    public static void syncStudyList(final DataSyncCallback callback) {
        if (isSyncing) {
            callback.error("正在同步中");
            return;
        }
        // The flag is set before switching threads, so a second call made meanwhile is refused.
        isSyncing = true;
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                File imageDir = new File(TelvaRixConfig.localImageDir);
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
                // lastQueryTime is read once and forwarded unchanged to every page of this run.
                String lastQueryTime = AiImageDao.getInstance().getLastQueryTime();
                if (TelvaRixConfig.isUseRecognizer()) {
                    AiSyncManager aiManager = AiSyncManager.instance;
                    if (aiManager.getRecognizer() == null || aiManager.getRecognizer().getExtractor() == null) {
                        // The flag is cleared on this exit too, since leaving it set would refuse
                        // every later sync.
                        isSyncing = false;
                        callback.error("未初始化，请尝试重启");
                        AppLog.i("xyz---->模型未初始化，无法处理数据同步");
                        return;
                    }
                    // The recognizer is enabled only for the run, and both completion branches
                    // disable it again.
                    aiManager.getRecognizer().setEnabled(true);
                    // Read once per sync, so a changed setting takes effect at the next sync.
                    useLocalFeature = AppSettings2.isRetailFeatureLocal();
                    loadAiImagePageLarge(1, lastQueryTime, new DataSyncCallback() {
                        @Override
                        public void error(String error) {
                            BusProvider.getInstance().post(new ToastEvent(error));
                            isSyncing = false;
                            AiSyncManager aManager = AiSyncManager.instance;
                            aManager.getRecognizer().setEnabled(false);
                            callback.error(error);
                        }

                        @Override
                        public void success() {
                            isSyncing = false;
                            // Success posts a plain String while errors post a ToastEvent; bus
                            // subscribers receive each by its type.
                            BusProvider.getInstance().post("学习列表同步成功");
                            AiSyncManager aManager = AiSyncManager.instance;
                            aManager.getRecognizer().setEnabled(false);
                            callback.success();
                        }
                    });
                    return;
                }
                loadAiImagePage(1, lastQueryTime, new DataSyncCallback() {
                    @Override
                    public void error(String error) {
                        BusProvider.getInstance().post(new ToastEvent(error));
                        isSyncing = false;
                        callback.error(error);
                    }

                    @Override
                    public void success() {
                        isSyncing = false;
                        BusProvider.getInstance().post("学习列表同步成功");
                        callback.success();
                    }
                });
            }
        });
    }

    /**
     * Recognizer-path page request: 50 rows per page, the same endpoint and lastQueryTime rule as
     * loadAiImagePage, answered by AiImagePageCallback. Paging ends only when a page comes back
     * empty, because ExtractFeatureCallback always requests the next page.
     */
    static void loadAiImagePageLarge(final int page, final String lastQueryTime, final DataSyncCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Product/LoadAiImages");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        String account = AppState.valririoAccount.getAccount();
        params.put("account", account);
        params.put("pageIndex", page);
        params.put("pageSize", 50);
        if (StringUtil.isNotEmpty(lastQueryTime))
            params.put("lastQueryTime", lastQueryTime);
        ApiRequestHelper.request(
                url,
                ManagerApp.getInstance(),
                params,
                AiImageResponse.class,
                0,
                new AiImagePageCallback(lastQueryTime, callback),
                ApiRequest.defaultRetryPolicy()
        );
    }

    /**
     * Receives the collected local image paths once downloadCloudImages has gone through the whole
     * list.
     */
    public interface CloudIdsCallback {
        void onImageIds(List<String> imageIds);
    }
}
