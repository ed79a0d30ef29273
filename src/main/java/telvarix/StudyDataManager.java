/*
 * Keeps the recognition engine's learned-image list in step with the product table and a remote
 * file store. Learned image ids are read as a barcode, an underscore and a suffix, and most
 * methods split on the last underscore to group, look up or prune images by barcode. syncStudyData
 * resolves a source account and device, downloads and unpacks their zip, feeds it to the study
 * engine and then deletes images of missing or disabled products, while backupStudyData zips the
 * local study folder with a version file and uploads it. The static syncing and uploading flags
 * stop a second sync or upload from starting while one runs. Other methods learn products from
 * downloaded pictures, submit unlearned weighing products in one batch and compare dotted version
 * strings.
 */
package telvarix;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AiPictureDetail;
import cn.valririo.www.mo.TelvaRixLog;
import cn.valririo.www.mo.AiSyncCmd;
import cn.valririo.www.mo.ParamV4;
import cn.valririo.www.otto.AiEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.DeviceUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ZipUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.ai.AiPictures;

import com.pospalai.bean.GetDeviceInfo;
import com.pospalai.bean.MoodelVersion;

import data.LearnedImageDao;
import app.db.ProductDao2;
import data.StudyLogDao;

import app.settings.AppSettings2;

import json.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import res.StringRes2;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import thread.ThreadPool;

import callback.ApiCallback;
import callback.DataSyncCallback;

import logger.AppLogger;

import aisync.AiSyncManager;
import aisync.StudyEngine;
import aimodel.ModelHolder;

import download.DownloadCallback;
import download.DownloadManager;

import aimodel.AppContext;
import aimodel.OrderHolder;
import download.DownloadTask;

import zip.UnzipException;

/**
 * 学习列表数据同步工具类
 */
public class StudyDataManager {


    /**
     * Set before a sync starts and cleared by each callback path that ends it; isSyncing exposes
     * it, so callers and syncStudyData itself refuse to start a second run. It is volatile, so the
     * pool thread's reset is seen by other threads.
     */
    private volatile static boolean syncing = false;
    /**
     * Number of new image ids from the last studyCommonProducts run; it is reset to 0 at the start
     * of each run, so it reads 0 after any refusal or failure.
     */
    private volatile static int learnedCount = 0;
    /**
     * Guards backupStudyData against overlapping uploads; each early return, the upload completion
     * and the catch block set it back to false.
     */
    private volatile static boolean uploading = false;
    /**
     * Account and device whose backup is downloaded; resolveSyncTarget fills them and hands them
     * to its callback, and because they are static they are shared by all callers.
     */
    private static String targetUserId, targetDeviceId;

    //根据barcode将图片归类
    public static List<AiPictures> buildPictureGroups(boolean skipExisting) {
        // Returns null unless isV4Model holds, the study engine exists and it has image ids;
        // otherwise it returns one AiPictures per barcode prefix, in HashMap iteration order,
        // which is not stable between calls.
        if (TelvaRixConfig.isV4Model() && AiSyncManager.instance.getStudyEngine() != null) {
            OrderHolder currentHolder = TelvaRixConfig.getModelHolder();
            if (AiSyncManager.instance.getStudyEngine() == null) {
                return null;
            }
            ArrayList<String> imageIds = AiSyncManager.instance.getStudyEngine().getImageIds();
            // Each picture path is baseDir/folderName/studyDirName/imageId; the file itself is not
            // checked for existence.
            String picturePath = currentHolder.getBaseDir() + File.separator + currentHolder.getFolderName() + File.separator + currentHolder.getStudyDirName();
            File picturePathfile = new File(picturePath);
            if (CollectionUtil.isNotEmpty(imageIds)) {
                AppLog.info("dev---->imageIds = " + imageIds.size());
                Map<String, List<String>> groupMap = new HashMap<>();
                for (String temp : imageIds) {
                    int index = temp.lastIndexOf('_');
                    // index > 0 rejects both a missing underscore (-1) and a leading one (0), so
                    // such ids never reach a group. Example: "6901234_1" and "6901234_2" both
                    // group under "6901234", and "A_B_3" groups under "A_B".
                    if (index > 0) {
                        String barcode = temp.substring(0, index);
                        if (groupMap.containsKey(barcode)) {
                            List<String> subList = groupMap.get(barcode);
                            subList.add(temp);
                            groupMap.put(barcode, subList);
                        } else {
                            List<String> subList = new ArrayList<>(1);
                            subList.add(temp);
                            groupMap.put(barcode, subList);
                        }
                    }
                }
                List<AiPictures> result = new ArrayList<>(groupMap.size());
                StringBuffer sb = new StringBuffer();
                String fileName, imgPath, barcode;
                List<String> subList;
                for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
                    barcode = entry.getKey();
                    subList = entry.getValue();
                    // The group keeps the barcode in its stored form, while the product lookup
                    // uses the decoded barcode.
                    SdkProduct sdkProduct = ProductDao2.getInstance().findByBarcode(RequestLogger.decodeBarcode(barcode));
                    // With skipExisting, a group whose product is found is left out, so the result
                    // lists only pictures of barcodes missing from the product table; otherwise
                    // the found product, or null, travels with the group.
                    if (skipExisting && sdkProduct != null) {
                        continue;
                    }
                    List<AiPictureDetail> details = new ArrayList<>(subList.size());


                    for (String imageId : subList) {
                        // The shared buffer is cleared for each id so one path does not run into
                        // the next.
                        sb.setLength(0);
                        fileName = picturePathfile.getAbsolutePath() + File.separator + imageId;
                        imgPath = sb.append(fileName).toString();
                        details.add(new AiPictureDetail(imgPath, imageId, 0L));
                    }
                    result.add(new AiPictures(barcode, details, sdkProduct, 0L));
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Returns null when there is no study engine, no ids or no current holder, and an empty list when nothing
     * matches. The argument is compared with the raw id prefix, so it must be in the same encoded
     * form the ids use.
     */
    public static List<AiPictureDetail> getPicturesByBarcode(String barcode) {
        // Unlike buildPictureGroups, this does not check isV4Model and builds paths from the
        // holder's image directory.
        if (AiSyncManager.instance.getStudyEngine() == null) {
            return null;
        }
        ArrayList<String> imageIds = AiSyncManager.instance.getStudyEngine().getImageIds();
        if (CollectionUtil.isNotEmpty(imageIds)) {
            List<AiPictureDetail> result = new ArrayList<>(5);
            OrderHolder orderHolder = TelvaRixConfig.getModelHolder();
            if (orderHolder != null) {
                for (String imageId : imageIds) {
                    int index = imageId.lastIndexOf('_');
                    if (index > 0) {
                        String idBarcode = imageId.substring(0, index);
                        // Exact string match on the prefix before the last underscore, so "690"
                        // does not match ids of "6901234"; the argument must not be null once any
                        // id has an underscore.
                        if (barcode.equals(idBarcode)) {
                            result.add(new AiPictureDetail(new StringBuffer().append(orderHolder.getImageDir()).append(File.separator).append(imageId).toString(), imageId, 0L));
                        }
                    }
                }
                return result;
            }
        }

        return null;
    }


    /**
     * @desc 同步学习列表
     */
    public static void syncStudyData(final OrderHolder holder) {

        // Returns at once, without posting the finished event, when the holder is null, the V4
        // model check fails or a sync is running; each callback path below clears syncing and then
        // calls notifyStudyFinished.
        if (holder == null || !TelvaRixConfig.isV4Model() || isSyncing()) {
            return;
        }
        // Set before any asynchronous step, so a second call made while the device lookup or
        // download is pending is refused.
        syncing = true;
        // 1.确定同步来源设备,如果是基准设备，请求接口获取基准设备ID
        resolveSyncTarget(ManagerApp.getInstance().getString(StringRes2.sync_from_basedevice), new SyncTargetCallback() {
            @Override
            public void onResolved(String userId, String deviceID) {
                // 2.通过下载config工具类下载配置列表文件，然后再解压
                DownloadManager download = new DownloadManager();
                // The URL comes from buildCustFileUrl using the resolved user and device ids and
                // the holder's folder and zip names.
                final DownloadTask task = new DownloadTask(ManagerApp.getInstance(), buildCustFileUrl(userId, deviceID, holder));
                download.execute(task, new DownloadCallback() {


                    @Override
                    public void updateProgress(int progress) {
                        // 可选：更新下载进度

                    }

                    @Override
                    public void failure(@NonNull String reasonShort) {
                        // A failed download is logged with the task tag, then the flag is cleared
                        // and listeners are told the run ended.
                        AppLogger.getInstance().log(task.getTag() + "4.0学习数据管理---->下载失败：" + reasonShort);
                        syncing = false;
                        notifyStudyFinished();
                    }

                    @Override
                    public void success() {

                        AppLog.info("dev---->下载成功:" + task.getLocalPath());
                        // 3.解压文件到本地目录
                        final File file = new File(task.getLocalPath());
                        // Unzipping and the engine sync run on the pool thread rather than in the
                        // download callback.
                        if (file.exists()) {
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 确保文件解压到holder对应的目录

                                    try {
                                        AppLogger.getInstance().log("4.0学习数据管理---->开始解压数据");
                                        // The archive is unpacked into the holder's local dir,
                                        // which is also where isSameClientType looks for the
                                        // version file next.
                                        File unzipTargetDir  = new File(holder.getLocalDir());

                                        ZipUtil.unzip(file, unzipTargetDir, true);
                                        // Must come after the unzip, because it reads the version
                                        // file from the archive and then deletes it; a second call
                                        // would return false.
                                        boolean sameClientType = isSameClientType(holder);
                                        // 4. 调用多线程库接口完成列表学习
                                        if (AiSyncManager.instance.getStudyEngine() != null) {
                                            // Event 7 is posted on the main handler after 300 ms,
                                            // independently of how long syncData takes on this
                                            // thread.
                                            ManagerApp.getInstance().getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BusProvider.getInstance().post(new AiEvent(7));
                                                }
                                            }, 300);

                                            // 执行学习
                                            AppLogger.getInstance().log("4.0学习数据管理---->调用库接口：synchronousData 开始");
                                            // The first flag is false here, whereas
                                            // importPresetData passes true; the second tells the
                                            // engine whether the archive's model version matched
                                            // this device's. Any result other than 1 is shown as a
                                            // toast but does not stop the pruning below.
                                            int result = AiSyncManager.instance.getStudyEngine().syncData(false, sameClientType);
                                            if (result != 1) {
                                                BusProvider.getInstance().post(new ToastEvent("数据同步异常：result = " + result));
                                            }

                                            AppLogger.getInstance().log("4.0学习数据管理---->调用库接口：synchronousData 结束 result = " + result);
                                            // After a sync, ids of products that are missing or
                                            // disabled locally are deleted, so the learned list
                                            // only keeps products this store has enabled.
                                            deleteInvalidImages();
                                        }
                                    } catch (UnzipException e) {
                                        AppLogger.getInstance().log("4.0学习数据管理---->解压失败：" + e.toString());
                                    } finally {
                                        syncing = false;
                                        notifyStudyFinished();
                                    }
                                }
                            });
                        } else {
                            syncing = false;
                            notifyStudyFinished();

                        }
                    }
                });
            }

            @Override
            public void error(String reason) {
                // Clears the flag and posts the finished event, the same as a download failure.
                syncing = false;
                notifyStudyFinished();
            }
        });
    }

    /**
     * @desc 备份学习列表
     */
    public static void backupStudyData(final boolean autoBackUp, final OrderHolder holder, final DataSyncCallback callback) {
        // The checks run in this order and each reports through callback.error on the calling
        // thread, so callback must not be null; uploading is set only once all of them pass.
        if (holder == null) {
            callback.error("v4BaseMoodel为空");
            return;
        }
        if (!TelvaRixConfig.isV4Model()) {
            callback.error("非识别4.0");
            return;
        }
        if (uploading) {
            callback.error("正在上传中，请勿重复");
            return;
        }
        //每日只备份一次
        if (autoBackUp) {
            //说明今天备份过了，不需要再备份
            String autoBackUpTime = AppSettings2.getLastAutoBackUpTime();
            if (StringUtil.hasText(autoBackUpTime) && DateUtil.isToday(autoBackUpTime)) {
                AppLog.info("dev---->每日只自动备份一次");
                callback.error("每日只自动备份一次");
                return;
            }
        }
        // Set on the calling thread before work moves to the pool, so a second call is refused
        // even before zipping starts.
        uploading = true;
        //1.导出学习列表,压缩文件，备份到custfile
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String baseDir = holder.getBaseDir();
                    String folderDir = baseDir + File.separator + holder.getFolderName();
                    File studyFilePathFile = new File(folderDir + File.separator + holder.getStudyDirName());
                    File studyListFile = new File(folderDir + File.separator + holder.getStudyListFileName());
                    // The study folder is baseDir/folderName/studyDirName, the same one
                    // buildPictureGroups reads; the list file sits beside it in folderDir.
                    if (!studyFilePathFile.exists()) {
                        callback.error("无学习数据");
                        uploading = false;
                        return;
                    }
                    File[] pictureFiles = studyFilePathFile.listFiles();
                    // Counts every entry in the study folder as a picture; an automatic backup
                    // needs at least 20, so 19 entries are refused and 20 go ahead.
                    if (pictureFiles.length > 0) {

                        if (autoBackUp) {
                            if (pictureFiles.length < 20) {
                                callback.error("学习数量低于20，不自动备份");
                                AppLogger.getInstance().log("学习数量低于20，不自动备份");
                                uploading = false;
                                return;
                            }
                        }
                        AppLogger.getInstance().log("4.0学习数据管理---->开始备份学习数据:" + pictureFiles.length + "条数据");
                        long startTime = System.currentTimeMillis();
                        AppLog.info("dev---->开始压缩");
                        //压缩文件路径
                        String zipFilePath = holder.getBaseDir() + File.separator + holder.getZipFileName();
                        File zipFile = new File(zipFilePath);


// 如果zip文件已存在则删除，删除失败则提示用户
                        if (zipFile.exists()) {
                            if (!zipFile.delete()) {
                                String errorMsg2 = "操作失败：删除旧备份文件失败，请手动删除后重试\n文件路径：" + zipFilePath;
                                AppLogger.getInstance().log(errorMsg2);
                                callback.error(errorMsg2);
                                uploading = false;
                                return;
                            }
                        }

                        //先把学习列表写入zip

                        List<File> list = new ArrayList<>(2);

                        // The study list file is added without an existence check.
                        list.add(studyListFile);
                        String configFileName = folderDir + File.separator + holder.getConfigFileName();
                        AppLog.info("dev---->configPath = " + configFileName);
                        //写入版本号
                        String retailModelVersion = AppSettings2.getRetailModelVersion();
                        if (StringUtil.hasText(retailModelVersion)) {
                            MoodelVersion moodelVersion = new MoodelVersion(retailModelVersion);
                            String jsonMoodelVersion = JsonUtil.getGson().toJson(moodelVersion);
                            AppLog.info("dev---->configPath  jsonMoodelVersion = " + jsonMoodelVersion);
                            // 写入文件
                            BufferedWriter configWriterToFile = new BufferedWriter(new FileWriter(configFileName));
                            configWriterToFile.write(jsonMoodelVersion);
                            configWriterToFile.close();
                            list.add(new File(configFileName));
                        }


                        // Both calls target the same zip path: the list and config files first,
                        // then the contents of the study folder.
                        ZipUtil.addFilesToZip(zipFilePath, list);
                        ZipUtil.zipDirectory(zipFilePath, studyFilePathFile);

                        AppLogger.getInstance().log("4.0学习数据管理---->压缩完成，耗时:" + (System.currentTimeMillis() - startTime));
                        // The remote path is /home/folderName/userId/deviceSn/, built from the
                        // logged-in account and the device serial.
                        String remoteFile = getRemoteStudyDir(holder);
                        if (TextUtils.isEmpty(remoteFile)) {
                            callback.error("保存路径不能为空");
                            uploading = false;
                            return;
                        }
                        //2.上传到custfile
                        TelvaRixConfig.upload(true, 300, holder.getZipFileName(), remoteFile, zipFilePath, new TelvaRixConfig.UploadCallback() {
                            @Override
                            public void onProgress(long progress) {


                            }

                            @Override
                            public void onComplete(boolean isSuccess, String errorMsg) {
                                AppLogger.getInstance().log("4.0学习数据管理---->备份学习列表结果：" + isSuccess);
                                if (isSuccess) {
                                    //记录
                                    SelectionUtil.recordStudyCount(pictureFiles.length, holder.getRecordId());
                                    // The stored address is the file host followed by the remote
                                    // dir with the zip name appended.
                                    TelvaRixConfig.setBackupUrl("https://custfile.example" + File.separator + remoteFile + holder.getZipFileName());
                                    AppSettings2.setLastAutoBackUpTime(DateUtil.getDateTimeStr());
                                    callback.success();
                                } else {
                                    callback.error(errorMsg);
                                }
                                uploading = false;
                            }
                        });
                    } else {
                        uploading = false;
                        callback.error("无学习数据");
                    }
                } catch (Exception e) {
                    // Any exception from zipping, the config write or starting the upload lands
                    // here and clears the flag; callback.error then runs on the pool thread.
                    e.printStackTrace();
                    callback.error("操作失败：" + e.toString());
                    uploading = false;
                }
            }
        });
    }

    /**
     * @desc 检查多线程库里面的无效学习列表并自动删除
     */
    public static int deleteInvalidImages() {

        // Returns the number of images the engine confirmed deleted with ret 1; ids it fails to
        // delete are logged but not counted. With no engine or no ids it returns 0 and posts
        // nothing.
        AppLog.info("dev---->checkUnableAndDelete");
        List<String> unableList = null;
        int deleteNum = 0;
        if (AiSyncManager.instance.getStudyEngine() != null) {
            // 4. 获取全部学习列表判断每一张图片的barcode是否启用,把未启用的删除
            ArrayList<String> imageIds = AiSyncManager.instance.getStudyEngine().getImageIds();
            if (CollectionUtil.isNotEmpty(imageIds)) {
                unableList = new ArrayList<>();
                for (String tempImgId : imageIds) {
                    // Empty ids are skipped; ids whose last underscore is missing or first are
                    // neither checked nor deleted.
                    if (TextUtils.isEmpty(tempImgId)) {
                        continue;
                    }
                    int index = tempImgId.lastIndexOf('_');
                    if (index > 0) {
                        String barcode = tempImgId.substring(0, index);
                        // A product counts as enabled only when its decoded barcode exists with
                        // enable "1"; a missing product is treated like a disabled one, so its
                        // images are removed too. Example: id "6901234_2" is kept only if product
                        // 6901234 is enabled.
                        boolean enable = ProductDao2.getInstance().exists("barcode=? AND enable=?", new String[]{RequestLogger.decodeBarcode(barcode), "1"});
                        if (!enable) {
                            unableList.add(tempImgId);
                        }
                    }
                }
            }
            //删除
            if (CollectionUtil.isNotEmpty(unableList)) {

                AppLog.info("dev---->无效图片总数：" + unableList.size());
                for (String temp : unableList) {
                    // The engine is read again before each delete, so if it goes away mid-loop the
                    // remaining ids are skipped.
                    if (AiSyncManager.instance.getStudyEngine() != null) {
                        int ret = AiSyncManager.instance.getStudyEngine().deleteImage(temp);
                        if (ret == 1) {
                            deleteNum++;
                        }
                        AppLog.info("dev---->deleteStudyImage 删除图片：" + temp + "  ret = " + ret);
                    }
                }

            }

        }
        if (deleteNum > 0) {
            String msg = "已自动删除无效列表：" + deleteNum + "个";
            AppLogger.getInstance().log(msg);
            BusProvider.getInstance().post(new ToastEvent(msg));
        }
        return deleteNum;
    }


    /**
     * @param baseDeviceVersion 当前版本号
     * @param targetVersion     目标版本号
     * @return -1表示baseDeviceVersion版本号小于targetVersion版本号，
     * 0表示baseDeviceVersion版本号等于targetVersion版本号，
     * 1表示baseDeviceVersion版本号大于targetVersion版本号
     * @desc 比较版本号
     */
    private static int compareVersion(String baseDeviceVersion, String targetVersion) {
        // Equal strings, including two nulls, give 0 before any parsing; after that an empty side
        // is lower, so "" against "4.1.0" gives -1 and "4.1.0" against null gives 1.
        if (TextUtils.equals(baseDeviceVersion, targetVersion)) {
            return 0;
        }

        if (TextUtils.isEmpty(baseDeviceVersion)) {
            return -1;
        }

        if (TextUtils.isEmpty(targetVersion)) {
            return 1;
        }

        // Segments are compared as numbers, not text, and a missing segment counts as 0. Example:
        // "4.0.12" against "4.1.0" ties at 4, then 0 < 1 gives -1; "4.1" against "4.1.0" pads to
        // 4,1,0 and gives 0; "4.10" against "4.9" gives 1.
        String[] baseDeviceVersions = baseDeviceVersion.split("\\.");
        String[] targetVersions = targetVersion.split("\\.");
        int length = Math.max(baseDeviceVersions.length, targetVersions.length);
        for (int i = 0; i < length; i++) {
            long baseSeg = parseVersionSegment(baseDeviceVersions, i);
            long targetSeg = parseVersionSegment(targetVersions, i);
            if (baseSeg == targetSeg) {
                continue;
            }
            return baseSeg > targetSeg ? 1 : -1;
        }
        return 0;
    }

    /**
     * Reads the first run of digits in a segment after skipping leading non-digits: "12beta" gives
     * 12, "v3" gives 3 and "rc" gives 0. A digit run too long for a long throws and is read as 0,
     * as is an index past the end.
     */
    private static long parseVersionSegment(String[] segments, int index) {
        if (segments == null || index >= segments.length || TextUtils.isEmpty(segments[index])) {
            return 0L;
        }

        String segment = segments[index];
        int start = 0;
        while (start < segment.length() && !Character.isDigit(segment.charAt(start))) {
            start++;
        }

        int end = start;
        while (end < segment.length() && Character.isDigit(segment.charAt(end))) {
            end++;
        }

        if (end <= start) {
            return 0L;
        }

        try {
            return Long.parseLong(segment.substring(start, end));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Deletes every learned image whose prefix before the last underscore equals the argument
     * exactly, in the engine's stored form rather than decoded, and returns how many the engine
     * confirmed with ret 1; it posts the same toast as deleteInvalidImages when that count is
     * above 0.
     */
    public static int deleteInvalidImagesByBarcode(String currentLearnBarcode) {
        List<String> unableList;
        int deleteNum = 0;
        if (AiSyncManager.instance.getStudyEngine() != null) {
            // 获取全部学习列表，找出该barcode下的图片
            ArrayList<String> imageIds = AiSyncManager.instance.getStudyEngine().getImageIds();
            if (CollectionUtil.isNotEmpty(imageIds)) {
                unableList = new ArrayList<>();
                for (String tempImgId : imageIds) {
                    if (TextUtils.isEmpty(tempImgId)) {
                        continue;
                    }
                    int index = tempImgId.lastIndexOf('_');
                    if (index > 0) {
                        String barcode = tempImgId.substring(0, index);
                        if (barcode.equals(currentLearnBarcode)) {
                            unableList.add(tempImgId);
                        }
                    }
                }
            } else {
                unableList = Collections.emptyList();
            }
            //删除
            if (CollectionUtil.isNotEmpty(unableList)) {
                AppLog.info("dev---->无效图片总数：" + unableList.size());
                for (String temp : unableList) {
                    if (AiSyncManager.instance.getStudyEngine() != null) {
                        int ret = AiSyncManager.instance.getStudyEngine().deleteImage(temp);
                        if (ret == 1) {
                            deleteNum++;
                        }
                        AppLogger.getInstance().log("自动删除学习列表：" + temp + ",ret = " + ret);
                    }
                }

            }

        }
        if (deleteNum > 0) {
            String msg = "已自动删除无效列表：" + deleteNum + "个";
            AppLogger.getInstance().log(msg);
            BusProvider.getInstance().post(new ToastEvent(msg));
        }
        return deleteNum;
    }

    /**
     * @desc 删除单张学习图片
     */
    public static void deleteStudyImage(String temp, final DataSyncCallback callback) {
        // Only ret 1 counts as success; any other code is turned into text by the engine for the
        // callback.
        if (AiSyncManager.instance.getStudyEngine() != null) {
            int ret = AiSyncManager.instance.getStudyEngine().deleteImage(temp);
            if (ret == 1) {
                AppLog.info("dev---->deleteStudyImage 删除图片：" + temp);
                callback.success();
            } else {
                callback.error(AiSyncManager.instance.getStudyEngine().getErrorMessage(ret));
            }
        } else {
            callback.error("删除失败");
        }
    }

    /**
     * @desc 逐张删除多张学习图片，按最后一次删除的结果回调
     */
    public static void deleteStudyImages(List<String> list, final DataSyncCallback callback) {
        // Every id is tried even after a failure, and earlier failures are only logged. With an
        // empty list ret stays -999, so the callback gets the engine's message for that code.
        if (AiSyncManager.instance.getStudyEngine() != null) {
            int ret = -999;
            for (String temp : list) {
                ret = AiSyncManager.instance.getStudyEngine().deleteImage(temp);
                AppLogger.getInstance().log("deleteStudyImage 删除图片：" + temp + "  ret = " + ret);

            }
            if (ret == 1) {
                callback.success();
            } else {
                callback.error(AiSyncManager.instance.getStudyEngine().getErrorMessage(ret));
            }
        } else {
            callback.error("删除失败");
        }
    }

    /**
     * @desc 循环学习列表数据（学习完后按照列表顺序删除第一个元素）
     */
    public static synchronized void studyParamsSequentially(AiSyncCmd aiSyncCmd, final List<ParamV4> paramV4List, final DataSyncCallback callback) {

        // Consumes paramV4List from the front and calls callback.success only once the list runs
        // out. An item is skipped by a direct recursive call when there is no study engine, the
        // engine's model type differs from the item's, the url or barcode is empty, or the product
        // is not enabled.
        if (CollectionUtil.isEmpty(paramV4List)) {
            callback.success();
            return;
        }
        // 取出列表第一个元素
        ParamV4 paramV4 = paramV4List.remove(0); // 获取并移除第一个元素

        AppLog.info("dev---->paramV4 = " + paramV4.toString());
        if (AiSyncManager.instance.getStudyEngine() == null) {
            studyParamsSequentially(aiSyncCmd, paramV4List, callback); // 递归调用处理下一个
            return;
        }
        if (AiSyncManager.instance.getStudyEngine().getModelInfo() == null
                || AiSyncManager.instance.getStudyEngine().getModelInfo().getModelType() != paramV4.getModeltype()) {
            AppLogger.getInstance().log("modelType不一致不处理");
            studyParamsSequentially(aiSyncCmd, paramV4List, callback); // 递归调用处理下一个
            return;
        }


        if (TextUtils.isEmpty(paramV4.getUrl()) || TextUtils.isEmpty(paramV4.getBarcode())) {
            studyParamsSequentially(aiSyncCmd, paramV4List, callback); // 递归调用处理下一个
            return;
        }

        // The decoded barcode loses a trailing "#10" before the lookup, so "6901234#10" becomes
        // "6901234"; the engine still receives the item's raw barcode.
        String barcode = RequestLogger.decodeBarcode(paramV4.getBarcode());
        if (barcode.endsWith("#10")) {
            barcode = barcode.substring(0, barcode.length() - "#10".length());
        }
        boolean enable = ProductDao2.getInstance().exists("barcode=? AND enable=?", new String[]{barcode, "1"});

        if (!enable) {
            studyParamsSequentially(aiSyncCmd, paramV4List, callback); // 递归调用处理下一个
            return;
        }


        // 开始下载图片
        new ImageDownloadTask(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                AppLog.info("dev---->下载 完成");

                if (bitmap != null) {
                    // The logged name is the URL's last path segment after URL decoding, so
                    // "a/b/red%20apple.jpg" gives "red apple.jpg"; a URL with no slash is kept
                    // whole, and if decoding fails the substring step is skipped and the full URL
                    // is logged.
                    String pictureName = paramV4.getUrl();
                    if (pictureName.contains("/")) {
                        try {
                            AppLog.info("解码前的链接: " + pictureName);
                            pictureName = URLDecoder.decode(pictureName, "UTF-8");
                            AppLog.info("解码后的链接: " + pictureName);
                            pictureName = pictureName.substring(pictureName.lastIndexOf('/') + 1);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    // 学习操作
                    if (AiSyncManager.instance.getPictureEngine() != null) {

                        ArrayList<int[]> areas = new ArrayList<>(1);
                        ArrayList<String> barcodes = new ArrayList<>(1);
                        // The whole bitmap is one study area, tied to the single raw barcode.
                        areas.add(new int[]{0, 0, bitmap.getWidth(), bitmap.getHeight()});
                        barcodes.add(paramV4.getBarcode());
                        ArrayList<String> oldList = AiSyncManager.instance.getPictureEngine().getImageIds();
                        int result = AiSyncManager.instance.getPictureEngine().studyPicture(bitmap, areas, barcodes);
                        ArrayList<String> after = AiSyncManager.instance.getPictureEngine().getImageIds();
// 2. 新学习imageId = 新列表 - 旧列表
                        String newImageId = null;
                        // The new image id is the first id present after study but not before; it
                        // stays null when the study added nothing.
                        Set<String> oldSet = new HashSet<>(oldList);
                        for (String id : after) {
                            if (!oldSet.contains(id)) {
                                newImageId = id;
                                break;
                            }
                        }

                        AppLogger.getInstance().log("下发学习：" + result + "，pictureName = " + pictureName + " , newImageId = " + newImageId);
                        // The row stores the raw barcode, the picture name and the new id, and is
                        // written even when the engine's result was not success.
                        StudyLogDao.getInstance().insert(new TelvaRixLog(paramV4.getBarcode(), pictureName, newImageId, DateUtil.getDateTimeStr()));

                    } else if (AiSyncManager.instance.getCommonEngine() != null) {
                        ArrayList<String> oldList = AiSyncManager.instance.getCommonEngine().getImageIds();

                        int result = AiSyncManager.instance.getCommonEngine().studyByBarcode(bitmap, paramV4.getBarcode());
                        ArrayList<String> after = AiSyncManager.instance.getCommonEngine().getImageIds();

// 2. 新学习imageId = 新列表 - 旧列表
                        String newImageId = null;
                        Set<String> oldSet = new HashSet<>(oldList);
                        for (String id : after) {
                            if (!oldSet.contains(id)) {
                                newImageId = id;
                                break;
                            }
                        }
                        AppLogger.getInstance().log("下发学习：" + result);
                        StudyLogDao.getInstance().insert(new TelvaRixLog(paramV4.getBarcode(), pictureName, newImageId, DateUtil.getDateTimeStr()));
                    }

                }


                // 递归调用学习下一个
                studyParamsSequentially(aiSyncCmd, paramV4List, callback);
                return null;
            }
        }).execute(paramV4.getUrl());


    }

    /**
     * Keeps the order of newIds and drops blank ids and ids already in oldIds; duplicates within
     * newIds stay. Example: old [a, b] and new [a, b, c, ""] give [c]. A null or empty newIds
     * gives an empty list, never null.
     */
    private static List<String> diffNewImageIds(List<String> oldIds, List<String> newIds) {
        List<String> result = new ArrayList<>();
        if (CollectionUtil.isEmpty(newIds)) {
            return result;
        }
        Set<String> oldSet = new HashSet<>();
        if (CollectionUtil.isNotEmpty(oldIds)) {
            oldSet.addAll(oldIds);
        }
        for (String id : newIds) {
            if (StringUtil.hasText(id) && !oldSet.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * @desc 拼接备份地址
     */
    public static String buildCustFileUrl(String userId, String deviceId, OrderHolder holder) {
        // Builds host/home/folderName/userId/deviceId/zipFileName from the holder and the resolved
        // ids.
        String folderName = holder.getFolderName();
        return "https://custfile.example/home/" + folderName + File.separator + userId + File.separator + deviceId + File.separator + holder.getZipFileName();
    }

    /**
     * @desc 根据同步来源获取对应的 userId 和 deviceId，并通过回调返回结果
     */
    public static void resolveSyncTarget(String syncSource, final SyncTargetCallback callback) {
        //1. 当前设备同步
        targetUserId = "" + AppState.valririoAccount.getUserId();
        // Both targets start as this account's user id and this device's id and stay so unless the
        // lookup below returns a base device.
        targetDeviceId = DeviceUtil.getDeviceId();

        if (ManagerApp.getInstance().getString(StringRes2.sync_from_basedevice).equals(syncSource)) {
            // 基准设备：请求接口获取参数
            AiCloudApi.getDeviceInfo(new ApiCallback() {
                @Override
                public void success(ApiRespondData data) {
                    // 成功获得数据后执行同步操作
                    AppLog.info("dev---->getDeviceInfo = " + data.getRaw());
                    if (data.isSuccess()) {
                        GetDeviceInfo deviceInfo = (GetDeviceInfo) data.getResult();
                        // Only a non-empty base device id replaces the defaults, and the base
                        // device's user id is copied along with it; an error response resolves
                        // with the current device.
                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getBaseDeviceId())) {
                            targetUserId = deviceInfo.getBaseDeviceUserId();
                            targetDeviceId = deviceInfo.getBaseDeviceId();
                        }
                    }
                    AppLog.info("dev---->targetUserId = " + targetUserId + ",targetDevice= " + targetDeviceId);
                    callback.onResolved(targetUserId, targetDeviceId);
                }

                @Override
                public void error(ApiRespondData data) {
                    // 处理错误情况
                    callback.onResolved(targetUserId, targetDeviceId);
                }
            });
        } else if (ManagerApp.getInstance().getString(StringRes2.sync_from_current).equals(syncSource)) {

            // The current-device source skips the request and resolves at once with this account
            // and device.
            callback.onResolved(targetUserId, targetDeviceId);
        } else {
            // 非法来源
            callback.error("未支持的同步方式：" + syncSource);
        }
    }

    /**
     * @desc 一键学习所有非学习商品
     */
    public static void studyCommonProducts(final DataSyncCallback callback) {
        // Reset before the checks, so a refused or failed run reads back 0 from getLearnedCount.
        learnedCount = 0;
        // Requires the V4 model and a stored model version of at least 4.1.0 as judged by
        // compareVersion; "4.0.9" is refused.
        if (!isModelVersionSupported()) {
            callback.error("使用本功能要求模型版本号不低于4.1.0，请先更新模型");
            return;
        }
        if (AiSyncManager.instance.getCommonEngine() == null) {
            callback.error("识别未初始化，请稍后重试");
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only enabled weighing products are read, ordered by their created column.
                    List<SdkProduct> productList = ProductDao2.getInstance().listWeighing("product.enable=?", new String[]{"1"}, ProductDao2.createdColumn, null);
                    if (CollectionUtil.isEmpty(productList)) {
                        callback.error("当前门店没有可学习的称重商品");
                        return;
                    }
                    ArrayList<String[]> commonBarcodes = new ArrayList<>();
                    StringBuilder productsLog = new StringBuilder();
                    for (SdkProduct sdkProduct : productList) {
                        if (sdkProduct == null || TextUtils.isEmpty(sdkProduct.getBarcode()) || TextUtils.isEmpty(sdkProduct.getName())) {
                            continue;
                        }
                        String barcode = sdkProduct.getBarcode();
                        //只有未学习的才可以加进入列表
                        if (AiSyncManager.instance.getCommonEngine().countByBarcode(barcode) <= 0) {
                            String name = sdkProduct.getName().trim();
                            commonBarcodes.add(new String[]{barcode, name});
                            productsLog.append(barcode).append(" - ").append(name).append("；");
                        }

                    }
                    if (CollectionUtil.isEmpty(commonBarcodes)) {
                        callback.error("当前没有未学习的称重商品");
                        return;
                    }

                    ArrayList<String> oldList = AiSyncManager.instance.getCommonEngine().getImageIds();

                    AppLogger.getInstance().log("一键学习常见商品提交商品：" + productsLog);
                    // The whole batch goes in one call; 1 is success, and any other result is
                    // turned into text by the engine.
                    int result = AiSyncManager.instance.getCommonEngine().submitCommonProducts(commonBarcodes);
                    AppLogger.getInstance().log("一键学习常见商品 result = " + result + "，提交商品数：" + commonBarcodes.size());
                    if (result == 1) {
                        ArrayList<String> after = AiSyncManager.instance.getCommonEngine().getImageIds();
// 2. 新学习imageId = 新列表 - 旧列表
                        List<String> newList = diffNewImageIds(oldList, after);
                        // Only the ids added by this submission are saved to LearnedImageDao.
                        LearnedImageDao.getInstance().insertAll(newList);
                        AppLogger.getInstance().log("一键学习常见商品新增学习图片：" + newList);
                        // learnedCount counts new image ids, not submitted products.
                        learnedCount = CollectionUtil.isEmpty(newList) ? 0 : newList.size();
                        AppLogger.getInstance().log("一键学习常见商品实际学习商品数：" + learnedCount);
                        AppContext modelInfo = AiSyncManager.instance.getCommonEngine().getModelInfo();
                        if (modelInfo != null) {
                            // The recorded study count is the engine's total image count after
                            // submission, not only the new ones.
                            SelectionUtil.recordStudyCount(after.size(), modelInfo.getRecordId());
                        }
                        callback.success();
                    } else {
                        callback.error(AiSyncManager.instance.getCommonEngine().getErrorMessage(result));
                    }
                } catch (Exception e) {
                    // Errors, like every callback in this task, come back on the pool thread.
                    e.printStackTrace();
                    callback.error("一键学习常见商品失败：" + e.toString());
                }
            }
        });

    }

    /**
     * Returns false when the common engine is missing, so an uninitialised engine reads as not
     * empty; true only when it exists and has no ids.
     */
    public static boolean isStudyEmpty() {
        if (AiSyncManager.instance.getCommonEngine() == null) {
            return false;
        }
        ArrayList<String> imageIds = AiSyncManager.instance.getCommonEngine().getImageIds();
        if (CollectionUtil.isEmpty(imageIds)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the version file from the holder's local dir, joining lines without separators, and
     * returns true only when its version equals the stored retail model version exactly; "4.1" and
     * "4.1.0" do not match here though compareVersion treats them as equal. A missing file, an
     * IOException or a missing version gives false.
     */
    public static boolean isSameClientType(OrderHolder holder) {
        boolean result = false;
        File configFile = new File(holder.getLocalDir() + File.separator + holder.getConfigFileName());
        if (configFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(configFile));
                StringBuilder jsonString = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
                reader.close();
                AppLog.info("dev----->isStudyListSameClientType = " + jsonString);

                MoodelVersion moodelVersion = JsonParser.fromJson(jsonString.toString(), MoodelVersion.class);
                if (moodelVersion != null) {
                    if (moodelVersion.getVersion() != null) {
                        //目前pos端是只要跟学习列表的版本号相等才可
                        if (moodelVersion.getVersion().equals(AppSettings2.getRetailModelVersion())) {
                            result = true;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                // 删除文件
                if (configFile.exists()) {
                    configFile.delete();
                }
            }
        }
        AppLog.info("dev----->isStudyListSameClientType  sameClientType = " + result);
        return result;
    }

    /**
     * False whenever the model isn't V4, whatever the stored version.
     */
    public static boolean isModelVersionSupported() {
        if (!TelvaRixConfig.isV4Model()) {
            return false;
        }
        return !isVersionLower(
                AppSettings2.getRetailModelVersion(),
                "4.1.0"
        );
    }

    /**
     * Example: ("4.0.9", "4.1.0") gives true, while ("4.1", "4.1.0") gives false because the
     * missing segment counts as 0.
     */
    public static boolean isVersionLower(String currentVersion, String minimumVersion) {
        return compareVersion(currentVersion, minimumVersion) < 0;
    }
    /**
     * Called on every completion path of syncStudyData after syncing is cleared, so listeners read
     * isSyncing as false.
     */
    private static void notifyStudyFinished() {
        // 发送事件通知
        BusProvider.getInstance().post(new AiEvent(14));
    }
    /**
     * Meaningful only after studyCommonProducts has called back.
     */
    public static int getLearnedCount() {
        return learnedCount;
    }

    /**
     * @desc 学习列表在custfile上的备份目录
     */
    public static String getRemoteStudyDir(final OrderHolder holder) {
        // Ends with a separator so the zip name can be appended directly, as backupStudyData does
        // for the backup address; the device part comes from ClickGuard.getDeviceSn.
        return "/home/" + holder.getFolderName() + File.separator + AppState.valririoAccount.getUserId() + File.separator + ClickGuard.getDeviceSn() + File.separator;
    }

    /**
     * True from the moment syncStudyData sets the flag until its download, unzip or engine step
     * ends.
     */
    public static boolean isSyncing() {
        return syncing;
    }

    /** Pictures the last preset import learned. */
    private volatile static int presetDataCount = 0;

    /**
     * Reads 0 after a refused or failed import, since importPresetData resets it first.
     */
    public static int getPresetDataCount() {
        return presetDataCount;
    }

    /** Downloads the preset study list of the loaded model's type and adds it to what the model has learned. */
    public static void importPresetData(final DataSyncCallback callback) {
        // Reset first so a refused or failed import reads back 0.
        presetDataCount = 0;
        final ModelHolder holder = TelvaRixConfig.getModelHolder();
        // Both the holder and the study engine must exist before the download is started.
        if (holder == null || AiSyncManager.instance.getStudyEngine() == null) {
            callback.error("识别未初始化，请稍后重试");
            return;
        }
        // The preset zip is fetched by folder and zip name alone, with no user or device part.
        final DownloadTask task = new DownloadTask(ManagerApp.getInstance(), "https://custfile.example/preset/" + holder.getFolderName() + "/" + holder.getZipFileName());
        new DownloadManager().execute(task, new DownloadCallback() {
            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public void failure(@NonNull String reasonShort) {
                callback.error(reasonShort);
            }

            @Override
            public void success() {
                try {
                    ZipUtil.unzip(new File(task.getLocalPath()), new File(holder.getLocalDir()), true);
                    StudyEngine engine = AiSyncManager.instance.getStudyEngine();
                    // The learned count is the id count after sync minus the count before, so it
                    // is 0 when nothing was added and negative if the sync left fewer ids. Unlike
                    // syncStudyData, this path passes true as the first sync flag and does not
                    // prune disabled products.
                    int before = engine.getImageIds().size();
                    int result = engine.syncData(true, isSameClientType(holder));
                    if (result != StudyEngine.SUCCESS) {
                        callback.error(engine.getErrorMessage(result));
                        return;
                    }
                    presetDataCount = engine.getImageIds().size() - before;
                    callback.success();
                } catch (Exception e) {
                    // Any exception, including one from unzipping, is reported with its message,
                    // which may be null.
                    callback.error(e.getMessage());
                }
            }
        });
    }
}
