/*
 * Connects the app to the offline face SDK. It initialises the SDK and keeps the SDK's in-memory
 * feature library in step with the member and guider face records stored by CustomerFaceDao and
 * GuiderFaceDao. It also runs the detect-then-recognize pipeline on camera frames. When SDK init
 * succeeds, the library is rebuilt from the local stores. Then new member records (and, in the
 * training industry, guider records) are fetched from the server, saved and pushed into the SDK,
 * and a single-thread executor repeats that sync every ten minutes. NV21 frames are turned into
 * bitmaps through cached RenderScript objects, then checked for size, quality and centring before
 * recognition. Shared flags keep overlapping syncs and bulk pushes from running twice, and
 * release() tears down the executor, RenderScript and the SDK in that order.
 */
package cn.valririo.www.http.faceDetect

import logging.AppLog
import ae.FaceDetectListener
import ae.FaceInitListener
import ae.FaceRecognizeListener
import ae.FaceSdk
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Base64
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ToastEvent
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.SignUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.face.CustomerFaceOfflineInfo
import cn.valririo.www.vo.face.GuiderFaceInfo
import cn.valririo.www.vo.face.PageQueryCustomerFaceInfo
import cn.valririo.www.vo.face.QueryGuiderFaceInfoResult
import com.pospalface.bean.Face
import com.pospalface.bean.FeatureWithFaceID
import com.pospalface.bean.FeatureWithLocation
import com.pospalface.bean.Location
import com.pospalface.bean.model.FaceBaseModel
import com.pospalface.bean.model.FaceModel
import com.pospalface.bean.request.FaceDetect
import com.pospalface.bean.request.FaceGetFeature
import com.pospalface.bean.request.FaceRecognize
import app.settings.AppSettings2
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import res.StringRes2
import cn.valririo.www.app.AppState
import app.belrero.VipServiceHelper
import api.ApiConfig
import api.ApiRequest
import api.FileUploadRequest
import thread.ThreadPool
import callback.ApiCallback
import api.ApiRequestHelper
import callback.DataSyncCallback
import app.db.CustomerFaceDao
import app.db.GuiderFaceDao
import logger.AppLogger

/**
 * Being a Kotlin object, its fields are process-wide state shared by the caller's thread,
 * ThreadPool workers, network callbacks and the scheduled executor. The object's own monitor
 * guards createExecutor, pushAllFeature, the RenderScript methods, shutdownExecutor and the
 * retry-flag check.
 */
object ValririoOfflineFaceApi {

    val TAG: String = ValririoOfflineFaceApi::class.java.simpleName

    /**
     * Paths appended to ApiConfig.zdwlBaseUrl: the first pages member face records in
     * queryCustomerFaceInfo, the second is the upload target in addFaceImage.
     */
    const val BAIDU_QUERY_CUSTOMER_FACE_INFO = "/zdwlapi/customerFace/pageQueryCustomerFaceInfo"
    const val BAIDU_SAVE_FEATURE = "/zdwlapi/customerFace/saveFeature"
    const val URL_COMMON = "/zdwlapi/customerFace"

    /**
     * Sent as thirdPartyType in both the member page query and the feature upload.
     */
    const val VALRIRIO_AI_OFFLINE = "VALRIRIO_AI_OFFLINE"
    /**
     * Sent as faceLibVersion for member records; platformFaceLibVersion below builds
     * "Android_1001" from it for the upload.
     */
    const val FaceSdkVersion = "1001"
    const val platformFaceLibVersion = "Android_$FaceSdkVersion"
    // 导购员人脸库版本
    const val GUIDER_FACE_LIB_VERSION = "8001"
    /**
     * Expands to "Android_8001" and goes with GUIDER_FACE_LIB_VERSION as the two version fields of
     * the guider query.
     */
    const val GUIDER_PLATFORM_FACE_LIB_VERSION = "Android_$GUIDER_FACE_LIB_VERSION"
    // 导购员人脸 ID 前缀（用于区分会员和导购员）
    const val GUIDER_FACE_ID_PREFIX = "G:"
    var deviceId: String? = null

    // VIP 鉴权是否成功
    var isVipAuthSuccess: Boolean = false

    /** 是否正在查询会员人脸信息 */
    internal var isQuerying: Boolean = false

    /** 是否正在查询导购员人脸信息 */
    internal var isQueryingGuider: Boolean = false

    /** 是否正在批量推送特征值 */
    var isPushAllFeature: Boolean = false

    // 上次预览的图片宽
    var lastWidth = FaceController.TARGET_WIDTH + 0

    // 上次预览的图片高
    var lastHeight = FaceController.TARGET_HEIGHT + 0

    /**
     * RenderScript objects cached between frames by nv21ToBitmap and freed by destoryRenderScript.
     * They are rebuilt as a set whenever the frame size changes or any of them is null.
     */
    private var yuvToRgbIntrinsic: ScriptIntrinsicYuvToRGB? = null
    private var inAllocation: Allocation? = null
    private var outAllocation: Allocation? = null
    private var yuvType: Type.Builder? = null
    private var rgbaType: Type.Builder? = null
    private var renderScript: RenderScript? = null

    /**
     * Created by createExecutor and cleared by shutdownExecutor; a null value is what lets
     * createExecutor start a new schedule after a shutdown.
     */
    var executor: ScheduledExecutorService? = null

    /**
     * Set under the object lock in scheduleSdkRebuildRetry and cleared in the pool task's finally
     * block on another thread, hence volatile. While it is true, further retry requests are
     * dropped.
     */
    @Volatile
    private var hasPendingSdkRebuildRetry = false

    /**
     * Wait before the single delayed rebuild attempt, spent sleeping on a ThreadPool worker.
     */
    private const val SDK_REBUILD_RETRY_DELAY_MS = 5_000L

    /**
     * Does nothing while an executor exists. The first run has zero delay, so a sync starts at
     * once and then repeats every 10 minutes. If the sync started from init is still running, the
     * isQuerying guard in queryAllFaceInfo drops this run, and with a null listener nothing is
     * reported.
     */
    @Synchronized
    fun createExecutor() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1)
            // 10分钟同步一次人脸库
            executor?.scheduleAtFixedRate({ queryAllFaceInfo(null) }, 0, 10L, TimeUnit.MINUTES)
        }
    }

    /**
     * 人脸初始化
     */
    fun init(context: Context) {
        // Same as the two-argument form with no listener, so init errors are only logged.
        init(context, null)
    }

    /**
     * 人脸初始化
     */
    fun init(context: Context, faceInitListener: FaceInitListener?) {
        AppLog.info("${TAG}开始初始化人脸 init")
        // Cloud mode follows the training-industry switch and is set before FaceSdk.init is
        // called.
        FaceSdk.setCloudMode(FeatureSwitch.isTrainingIndustry())
        // Model files are looked up in the app's internal files directory; if they are missing the
        // SDK calls mooelNotExist, which is only forwarded.
        val modelPath = context.filesDir.absolutePath //包含模型文件的文件夹路径
        val faceBaseModel = FaceModel(
            modelPath,
            FaceController.faceConfigModel.qualityControl,
            AppSettings2.isValririoFaceUseGpu()
        )
        // Init reports back through this listener. Only success starts the library rebuild and the
        // server syncs; mooelNotExist and error leave the local library and the executor
        // untouched.
        FaceSdk.init(context, faceBaseModel, object : FaceInitListener {
            override fun mooelNotExist(faceBaseModel: FaceBaseModel) {
                faceInitListener?.mooelNotExist(faceBaseModel)
            }

            override fun error(msg: String?) {
                msg?.let { AppLogger.getInstance().info(it) }
                faceInitListener?.error(msg)
            }

            override fun success() {
                // The rebuild runs on a ThreadPool worker, so faceInitListener.success below fires
                // before the rebuild finishes. Either outcome then runs one incremental sync and
                // starts the 10-minute schedule. If a bulk push is already in progress,
                // pushAllFeature returns without invoking this callback, and neither step happens
                // from this path.
                pushAllFeature(object : DataSyncCallback {
                    override fun success() {
                        queryAllFaceInfo(null)
                        createExecutor()
                    }

                    override fun error(msg: String?) {
                        msg?.let { AppLogger.getInstance().info(it) }
                        queryAllFaceInfo(null)
                        createExecutor()
                    }
                })
                faceInitListener?.success()
            }
        })
    }

    /**
     * vip授权鉴权
     */
    private fun startVipAuthNew(commonApiListener: DataSyncCallback) {
        // Asks VipServiceHelper about terminal binding and caches the outcome in isVipAuthSuccess,
        // so later frames skip the check. A warning counts as success but is also posted as a
        // toast.
        VipServiceHelper.checkTerminalBinding(
            "7300",
            object : VipServiceHelper.VipCallback {
                override fun OnFail(msg: String) {
                    ValririoOfflineFaceApi.isVipAuthSuccess = false
                    commonApiListener.error(msg)
                }

                override fun OnSuccess() {
                    ValririoOfflineFaceApi.isVipAuthSuccess = true
                    AppLog.info("jcs---->成功")
                    commonApiListener.success()
                }

                override fun OnWarning(msg: String) {
                    ValririoOfflineFaceApi.isVipAuthSuccess = true
                    BusProvider.getInstance().post(ToastEvent(msg))
                    commonApiListener.success()
                }
            })
    }

    /**
     * 人脸检测
     *
     * @param faceListener
     */
    fun detect(
        faceDetect: FaceDetect,
        faceListener: FaceRecognizeListener
    ) {
        // A recycled bitmap must not reach the native detector. When P8BitmapValidation says to
        // skip, the listener gets the fixed error text instead.
        if (P8BitmapValidation.shouldSkipNative(faceDetect.bitmap.isRecycled)) {
            val errorMessage = "P8_BITMAP_RECYCLED"
            AppLogger.getInstance().info(errorMessage)
            faceListener.error(errorMessage)
            return
        }
        FaceSdk.detect(ManagerApp.getInstance(), faceDetect, faceListener)
    }

    /**
     * 人脸识别
     */
    fun recognize(
        faceRecognize: FaceRecognize,
        faceListener: FaceRecognizeListener
    ) {
        FaceSdk.recognize(ManagerApp.getInstance(), faceRecognize, faceListener)
    }

    /**
     * 删除人脸
     * @param faceID
     */
    fun deleteFeature(faceID: String) {
        FaceSdk.deleteFeature(faceID)
    }

    /**
     * 脸库行数
     */
    val faceCount: Long
        get() {
            // Counts rows in the local stores, not entries in the SDK library; guider rows are
            // added only in the training industry.
            val memberCount = CustomerFaceDao.count()
            if (FeatureSwitch.isTrainingIndustry()) {
                return memberCount + GuiderFaceDao.count()
            }
            return memberCount
        }

    /**
     * 清空人脸库
     */
    fun clearFeature() {
        // Clears only the SDK's in-memory library; the DAO rows stay, so
        // rebuildLocalSdkFaceLibrary can restore it.
        FaceSdk.clearFeatures()
    }

    /**
     * 清空本地所有人脸数据（会员 + 导购员）
     */
    fun clearLocalAllFaces() {
        // Clears the DAO stores only, not the SDK library; clearFeature empties the SDK side.
        CustomerFaceDao.clear()
        if (FeatureSwitch.isTrainingIndustry()) {
            GuiderFaceDao.clear()
        }
    }

    /**
     * 重建 SDK 人脸库（清空后重新推送）
     *
     * @param logPrefix 日志前缀
     * @param allowDelayedRetry push 失败后，是否额外安排一次延迟重试
     * @return push 结果，0 表示成功，其他表示失败
     */
    fun rebuildLocalSdkFaceLibrary(
        logPrefix: String = "重建SDK人脸库",
        allowDelayedRetry: Boolean = true
    ): Int {
        // Outside the training industry the legacy path is used, which never retries and always
        // reports 0.
        if (!FeatureSwitch.isTrainingIndustry()) {
            return rebuildCustomerFaceLibraryLegacy()
        }

        // Members and guiders are merged so that one clear and one push rebuild the whole SDK
        // library.
        val memberFaces = CustomerFaceDao.query(null, null)
        val guiderFaces = if (FeatureSwitch.isTrainingIndustry()) GuiderFaceDao.query(null, null) else ArrayList<FeatureWithFaceID>()
        val allFaces = ArrayList<FeatureWithFaceID>(memberFaces.size + guiderFaces.size)
        allFaces.addAll(memberFaces)
        allFaces.addAll(guiderFaces)
        AppLog.info("$TAG $logPrefix 数量：会员=${memberFaces.size}，员工=${guiderFaces.size}，总=${allFaces.size}")

        // The SDK is cleared even when both stores are empty. The push is then skipped and counts
        // as success, so empty stores yield result 0 and an empty SDK library. A nonzero clear
        // code is returned as is, and nothing is pushed.
        val clearResult = FaceSdk.clearFeatures()
        val pushResult = if (clearResult == 0 && CollectionUtil.isNotEmpty(allFaces)) {
            pushFeatureWithRetry(allFaces, logPrefix)
        } else {
            0
        }
        val result = if (clearResult == 0) pushResult else clearResult
        AppLogger.getInstance().info(
            "$logPrefix：会员=${memberFaces.size}，员工=${guiderFaces.size}，总=${allFaces.size}，" +
                    "clear=$clearResult，push=$pushResult，result=$result"
        )
        // Only the outer call schedules a delayed retry. The retry passes allowDelayedRetry=false,
        // so its failures never chain into further retries.
        if (result != 0) {
            AppLogger.getInstance().info("$logPrefix 失败：${FaceSdk.errorMessage(result)}")
            if (allowDelayedRetry) {
                scheduleSdkRebuildRetry(logPrefix)
            }
        }
        return result
    }

    // 推送人脸特征失败时，间隔 1 秒重试，最多额外重试 maxExtraRetryCount 次。
    private fun pushFeatureWithRetry(
        faces: ArrayList<FeatureWithFaceID>,
        logPrefix: String,
        maxExtraRetryCount: Int = 2
    ): Int {
        // Outside the training industry this is one push with no logging. Otherwise, with the
        // default maxExtraRetryCount=2 there are 3 attempts, with a 1 s sleep after the first and
        // second failures only. When every attempt fails, the caller is blocked for about 2 s plus
        // push time and gets the last error code.
        if (!FeatureSwitch.isTrainingIndustry()) {
            // 非体培行业：不做重试，直接 push 一次
            return FaceSdk.pushFeatures(faces)
        }
        val totalAttempts = maxExtraRetryCount + 1
        var result = -1
        for (attempt in 0 until totalAttempts) {
            result = FaceSdk.pushFeatures(faces)
            val errorMessage = if (result == 0) "" else "，msg=${FaceSdk.errorMessage(result)}"
            AppLogger.getInstance().info("$logPrefix 第${attempt + 1}次：数量=${faces.size}，result=$result$errorMessage")
            if (result == 0) {
                return result
            }
            if (attempt < maxExtraRetryCount) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // Interrupt status is restored and the last error code is returned at once,
                    // skipping the remaining attempts.
                    Thread.currentThread().interrupt()
                    return result
                }
            }
        }
        return result
    }

    // 普通行业版本重建本地会员脸库。
    private fun rebuildCustomerFaceLibraryLegacy(): Int {
        // Pushes through FaceSdk directly, so there is no retry. The return codes of clear and
        // push are not checked, and 0 is returned. With no stored members the SDK library is
        // neither cleared nor pushed.
        val memberFaces = CustomerFaceDao.query(null, null)
        AppLog.info("$TAG 批量推送特征值数量：${memberFaces.size}")
        if (CollectionUtil.isNotEmpty(memberFaces)) {
            FaceSdk.clearFeatures()
            FaceSdk.pushFeatures(memberFaces)
            AppLogger.getInstance().info("批量推送特征值：${memberFaces.size}")
        }
        return 0
    }

    // 延迟一段时间后再重建一次 SDK 人脸库，同一时间只安排一个任务。
    private fun scheduleSdkRebuildRetry(logPrefix: String) {
        // The check-and-set runs under the object lock, so two failing rebuilds cannot both
        // schedule a retry. The flag is cleared in the task's finally, after the retry has run,
        // whatever its outcome.
        synchronized(this) {
            if (hasPendingSdkRebuildRetry) {
                AppLogger.getInstance().info("$logPrefix 已有延迟重建任务，忽略重复调度")
                return
            }
            hasPendingSdkRebuildRetry = true
        }

        ThreadPool.getInstance().post {
            try {
                Thread.sleep(SDK_REBUILD_RETRY_DELAY_MS)
                // The industry switch is read again after the 5 s wait, since the retry only
                // applies to the training-industry path.
                if (!FeatureSwitch.isTrainingIndustry()) {
                    AppLogger.getInstance().info("$logPrefix 延迟重试跳过：当前非体培行业")
                    return@post
                }
                // Calls back into rebuildLocalSdkFaceLibrary with retries disabled; a failure here
                // is logged inside that call and not rescheduled.
                val retryResult = rebuildLocalSdkFaceLibrary("$logPrefix 延迟重试", false)
                if (retryResult == 0) {
                    AppLogger.getInstance().info("$logPrefix 延迟重试成功")
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                AppLogger.getInstance().info("$logPrefix 延迟重试被中断")
            } catch (e: Exception) {
                AppLogger.getInstance().info("$logPrefix 延迟重试异常：${e.message}")
            } finally {
                hasPendingSdkRebuildRetry = false
            }
        }
    }

    /**
     * 拉取本地不存在的人脸信息
     */
    fun queryAllFaceInfo(listener: QueryFaceApiListener?) {
        // 已在同步中，丢弃查询
        if (isQuerying) {
            // A second sync while one is running is rejected through the listener instead of
            // queued. The flag is cleared by queryCustomerFaceInfo on each of its end paths:
            // network error, unsuccessful response, null result and last page.
            listener?.error("正在同步中...")
            return
        }

        isQuerying = true
        // lastQueryTime comes from the member store and stays fixed across all pages of this run.
        // A null value leaves the parameter out of the request.
        val lastQueryTime = CustomerFaceDao.lastQueryTime()
        AppLog.info("${TAG}开始同步增量人脸数据 $lastQueryTime")
        val start = System.currentTimeMillis()
        queryCustomerFaceInfo(1, lastQueryTime, object : QueryFaceApiListener {
            override fun onProgress(progress: Int) {
                listener?.onProgress(progress)
            }

            override fun success() {
                // Both outcomes go through finishQueryFaceInfo, so the guider sync still runs
                // after a member failure.
                finishQueryFaceInfo(null, listener, start)
            }

            override fun error(msg: String?) {
                finishQueryFaceInfo(msg, listener, start)
            }
        })
    }

    /**
     * Reports the end of a member sync. In the training industry it first runs the guider sync,
     * and a member error, if any, takes precedence over the guider's error. Otherwise the listener
     * hears the member result directly. The logged total time is measured from queryAllFaceInfo's
     * start.
     */
    private fun finishQueryFaceInfo(
        error: String?, listener: QueryFaceApiListener?, start: Long
    ) {
        if (FeatureSwitch.isTrainingIndustry()) {
            queryAllGuiderFaceInfo(object : QueryFaceApiListener {
                override fun onProgress(progress: Int) {
                    listener?.onProgress(progress)
                }

                override fun success() {
                    if (error != null) {
                        listener?.error(error)
                    } else {
                        listener?.success()
                    }
                    AppLog.info("${TAG}拉取人脸总耗时：${System.currentTimeMillis() - start}")
                }

                override fun error(msg: String?) {
                    listener?.error(error ?: msg)
                    AppLog.info("${TAG}拉取人脸总耗时：${System.currentTimeMillis() - start}")
                }
            })
            return
        }
        if (error == null) {
            listener?.success()
        } else {
            listener?.error(error)
        }
        AppLog.info("${TAG}拉取人脸总耗时：${System.currentTimeMillis() - start}")
    }

    /**
     * 拉取新人脸信息
     *
     * @param listener
     */
    private fun queryCustomerFaceInfo(
        curPage: Int, lastQueryTime: String?, listener: QueryFaceApiListener?
    ) {
        // Fetches one page of 200 records. Processing of a successful response moves to a
        // ThreadPool worker, and the next page is requested from there, so pages run strictly one
        // after another.
        val url = ApiConfig.zdwlBaseUrl + BAIDU_QUERY_CUSTOMER_FACE_INFO
        AppLog.debug("baiduface", "url = $url")
        val paramsMap = HashMap<String, Any?>()
        paramsMap["curPage"] = curPage
        paramsMap["pageSize"] = 200
        if (lastQueryTime != null) {
            paramsMap["lastQueryTime"] = lastQueryTime
        }
        paramsMap["thirdPartyType"] = VALRIRIO_AI_OFFLINE
        paramsMap["faceLibVersion"] = FaceSdkVersion
        // Headers carry the account and a hashed password; see getHeader.
        val header: HashMap<String, String> = getHeader()
        ApiRequestHelper.requestWithHeaders(
            url,
            header,
            ManagerApp.getInstance(),
            paramsMap,
            PageQueryCustomerFaceInfo::class.java,
            0,
            ApiRequest.defaultRetryPolicy(),
            object : ApiCallback {
                override fun error(response: ApiRespondData<*>) {
                    listener?.error("拉取人脸数据失败：" + response.volleyErrorMessage)
                    AppLogger.getInstance().info("拉取人脸数据失败：" + response.volleyErrorMessage)
                    AppLog.info(TAG + " useActiveCode = " + response.raw)
                    // A network failure ends the run here; records from pages already processed
                    // stay saved and pushed.
                    isQuerying = false
                }

                override fun success(response: ApiRespondData<*>) {
                    ThreadPool.getInstance().post {
                        AppLog.info("jcs----->queryCustomerFaceInfo = " + response.raw)
                        if (response.isSuccess) {
                            val result = response.result as PageQueryCustomerFaceInfo?
                            if (result != null) {
                                // queryCount is the number of records covered up to this page.
                                // Example with totalSize=400 and pageSize=200: page 1 gives 200
                                // and progress 50, so page 2 is fetched. Page 2 gives 400 and
                                // progress 100, and since 400 is not below 400 the run ends.
                                val queryCount = result.curPage * result.pageSize
                                val totalSize = result.totalSize
                                val customerFaceOfflineInfos = result.result
                                if (CollectionUtil.isNotEmpty(customerFaceOfflineInfos)) {
                                    // 保存客户人脸
                                    for (info in customerFaceOfflineInfos) {
                                        // Every record is saved before the whole page is pushed.
                                        // pushFeature skips records that fail useableData, but
                                        // those are still saved here.
                                        CustomerFaceDao.save(info)
                                    }
                                    pushFeature(customerFaceOfflineInfos)
                                }
                                // A totalSize of 0 skips the progress step, avoiding a division by
                                // zero, and the run then ends because queryCount is not below 0.
                                if (totalSize > 0) {
                                    // 回调当前同步进度
                                    val progress = (queryCount / totalSize.toFloat() * 100).toInt()
                                    AppLog.info("jcs----->拉取进度，当前进度：$progress")
                                    listener?.onProgress(progress)
                                }

                                // 判断查询完毕
                                if (queryCount < totalSize) {
                                    // 递归查询
                                    AppLog.info("jcs----->拉取进度，当前页码：" + (result.curPage + 1))
                                    // The next page reuses the same lastQueryTime and listener;
                                    // isQuerying stays true until the last page.
                                    queryCustomerFaceInfo(
                                        result.curPage + 1,
                                        lastQueryTime,
                                        listener
                                    )
                                } else {
                                    AppLog.info("jcs----->拉取完成")
                                    // 拉取完成
                                    isQuerying = false
                                    // 会员人脸拉取完成
                                    listener?.success()
                                }
                            } else {
                                // A success status with no parsed result is treated as a failure
                                // and ends the run.
                                AppLogger.getInstance().info("拉取人脸数据失败：" + response.raw)
                                isQuerying = false
                                listener?.error("拉取人脸数据失败：" + response.raw)
                            }
                        } else {
                            listener?.error("拉取人脸数据失败：" + response.raw)
                            AppLogger.getInstance().info("拉取人脸数据失败：" + response.raw)
                            isQuerying = false
                        }
                    }
                }
            }
        )
    }

    /**
     * 获得header
     *
     * @return
     */
    fun getHeader(): HashMap<String, String> {
        // authhash is the account password passed through SignUtil.hash twice. The same header map
        // is attached to the upload in addFaceImage.
        val map = HashMap<String, String>(1)
        map["authhash"] = SignUtil.hash(SignUtil.hash(AppState.valririoAccount.password))
        map["account"] = AppState.valririoAccount.account
        return map
    }

    /**
     * 根据人脸位置获取中心区域大小人脸位图
     *
     * @param location
     * @param bitmap
     * @param recycleBitmap 是否回收原位图
     */
    fun getCutBitmap(location: Location, bitmap: Bitmap, recycleBitmap: Boolean): Bitmap {
        // Crops around the face centre, then grows the box by a third of its size on each side,
        // clamping to the bitmap both times. Example on a 640x480 bitmap with width 120, height
        // 160 and centre (300, 200): the first box is 240..360 by 120..280. inset(-40, -53) turns
        // it into 200..400 by 67..333, a 200x266 crop.
        val cropHalfWidth = (location.width / 2.0f).toInt()
        val cropHalfHeight = (location.height / 2.0f).toInt()
        val cropLeft = Math.max(0, location.centerX.toInt() - cropHalfWidth)
        val cropRight = Math.min(bitmap.width, location.centerX.toInt() + cropHalfWidth)
        val cropTop = Math.max(0, location.centerY.toInt() - cropHalfHeight)
        val cropBottom = Math.min(bitmap.height, location.centerY.toInt() + cropHalfHeight)
        val rect = Rect(cropLeft, cropTop, cropRight, cropBottom)
        val expandX = -rect.width() / 3
        val expandY = -rect.height() / 3
        rect.inset(expandX, expandY)
        rect.left = Math.max(0, rect.left)
        rect.right = Math.min(bitmap.width, rect.right)
        rect.top = Math.max(0, rect.top)
        rect.bottom = Math.min(bitmap.height, rect.bottom)
        // 剪切图片
        val cutBmp: Bitmap = ImagePathUtil.crop(rect, bitmap)
        // The source is recycled only on request and only after cropping, so the caller must not
        // touch it afterwards when recycleBitmap is true.
        if (recycleBitmap && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return cutBmp
    }



    /**
     * 拉取导购员人脸数据
     */
    fun queryAllGuiderFaceInfo(listener: QueryFaceApiListener?) {
        // Outside the training industry this reports success at once, with no request.
        if (!FeatureSwitch.isTrainingIndustry()) {
            listener?.success()
            return
        }
        // A separate guard from isQuerying, so member and guider syncs can overlap but each runs
        // only once at a time; it is cleared on every end path below.
        if (isQueryingGuider) {
            listener?.error("导购人脸正在同步中...")
            return
        }
        isQueryingGuider = true
        val lastQueryTime = GuiderFaceDao.lastQueryTime()
        // This endpoint sends account and password in the body instead of headers and has no
        // paging. The single response is saved and pushed, then progress jumps to 100.
        val url = ApiConfig.buildUrl("/pos/v1_02/crmapi/QueryGuiderFaceInfo")
        AppLog.info("${TAG}开始同步增量导购人脸数据 $lastQueryTime")
        val paramsMap = HashMap<String, Any?>()
        paramsMap["account"] = AppState.valririoAccount.account
        paramsMap["password"] = AppState.valririoAccount.password
        paramsMap["faceLibVersion"] = GUIDER_FACE_LIB_VERSION
        paramsMap["platformFaceLibVersion"] = GUIDER_PLATFORM_FACE_LIB_VERSION
        if (lastQueryTime != null) {
            paramsMap["lastQueryTime"] = lastQueryTime
        }

        ApiRequestHelper.request(
            url,
            ManagerApp.getInstance(),
            paramsMap,
            QueryGuiderFaceInfoResult::class.java,
            0,
            object : ApiCallback {
                override fun error(response: ApiRespondData<*>) {
                    val errorMessage = "拉取导购人脸数据失败：${response.volleyErrorMessage}"
                    listener?.error(errorMessage)
                    AppLogger.getInstance().info(errorMessage)
                    AppLog.info("$TAG queryAllGuiderFaceInfo = ${response.raw}")
                    isQueryingGuider = false
                }

                override fun success(response: ApiRespondData<*>) {
                    ThreadPool.getInstance().post {
                        AppLog.info("$TAG queryAllGuiderFaceInfo = ${response.raw}")
                        if (response.isSuccess) {
                            val guiderFaces = (response.result as? QueryGuiderFaceInfoResult)?.faces
                            if (CollectionUtil.isNotEmpty(guiderFaces)) {
                                for (info in guiderFaces!!) {
                                    GuiderFaceDao.save(info)
                                }
                                // The whole batch goes through pushGuiderFeature, which keeps one
                                // feature per guider face ID.
                                pushGuiderFeature(guiderFaces)
                            }
                            // The flag is cleared before the listener runs, so a listener may
                            // start a new guider sync.
                            isQueryingGuider = false
                            listener?.onProgress(100)
                            listener?.success()
                        } else {
                            val errorMessage = "拉取导购人脸数据失败：${response.raw}"
                            listener?.error(errorMessage)
                            AppLogger.getInstance().info(errorMessage)
                            isQueryingGuider = false
                        }
                    }
                }
            }
        )
    }

    /**
     * 推送单个人脸特征
     * @param customerFaceOfflineInfo
     */
    fun pushFeature(customerFaceOfflineInfo: CustomerFaceOfflineInfo) {
        // Pushes one member without the useableData check that the list version applies. A Base64
        // decode error propagates to the caller, and retries apply only in the training industry.
        val faces = ArrayList<FeatureWithFaceID>(1)
        val featureWithFaceID = FeatureWithFaceID()
        featureWithFaceID.faceID = customerFaceOfflineInfo.customerUid
        featureWithFaceID.feature =
            Base64.decode(customerFaceOfflineInfo.feature, Base64.NO_WRAP)
        faces.add(featureWithFaceID)

        val result = pushFeatureWithRetry(faces, "pushFeature 单个")
        if (result != 0) {
            AppLogger.getInstance().info("pushFeature 单个异常：$result")
        }
    }

    /**
     * 推送导购员人脸特征
     */
    fun pushGuiderFeature(guiderFaceInfos: List<GuiderFaceInfo>) {
        if (!FeatureSwitch.isTrainingIndustry()) {
            return
        }
        // Keyed by guider face ID. Records are visited in ascending updateTime, so a later record
        // for the same ID replaces the earlier one, while the key keeps the position of its first
        // appearance. Records failing useableData or lacking userId or guiderUid are skipped.
        val latestFeatures = LinkedHashMap<String, FeatureWithFaceID>()

        // 排序后依次覆盖，同一导购只保留排在最后的一条可用人脸特征
        val sorted = guiderFaceInfos.sortedBy { it.updateTime }
        for (info in sorted) {
            if (!info.useableData()) {
                continue
            }
            val faceID = buildGuiderFaceId(info.userId, info.guiderUid) ?: continue
            val faceWithFeature = FeatureWithFaceID()
            faceWithFeature.faceID = faceID
            faceWithFeature.feature = Base64.decode(info.feature, Base64.NO_WRAP)
            latestFeatures[faceID] = faceWithFeature
        }

        // An empty result skips the SDK call and logs result 0.
        val faceList = ArrayList(latestFeatures.values)
        val result = if (CollectionUtil.isNotEmpty(faceList)) {
            pushFeatureWithRetry(faceList, "pushGuiderFeature")
        } else {
            0
        }
        AppLogger.getInstance().info("pushGuiderFeature：数量=${faceList.size}，result=$result")
    }

    /**
     * 推送人脸特征
     * @param customerFaceOfflineInfos
     */
    fun pushFeature(customerFaceOfflineInfos: List<CustomerFaceOfflineInfo>) {
        // Unusable records are dropped before pushing. IDs are the plain customerUid with no
        // guider prefix, which is what isGuiderFaceId relies on to tell the two kinds apart.
        val faces = ArrayList<FeatureWithFaceID>(customerFaceOfflineInfos.size)
        for (info in customerFaceOfflineInfos) {
            if (!info.useableData()) continue
            val faceWithFeature = FeatureWithFaceID()
            faceWithFeature.faceID = info.customerUid
            faceWithFeature.feature =
                Base64.decode(info.feature, Base64.NO_WRAP)
            faces.add(faceWithFeature)
        }

        // Outside the training industry the push is made even when faces is empty, with no retry,
        // and the code is logged whether or not it is 0.
        if (!FeatureSwitch.isTrainingIndustry()) {
            // 非体培行业：不做重试，直接 push 一次
            val result = FaceSdk.pushFeatures(faces)
            AppLogger.getInstance().info("pushFeature 多个异常：$result")
            return
        }
        val result = if (CollectionUtil.isNotEmpty(faces)) {
            pushFeatureWithRetry(faces, "pushFeature 多个")
        } else {
            0
        }
        AppLogger.getInstance().info("pushFeature 多个：数量=${faces.size}，result=$result")
    }

    /**
     * 是否是导购员人脸库 ID
     */
    fun isGuiderFaceId(faceId: String?): Boolean {
        // Null is not a guider ID; member IDs are customerUid values pushed without this prefix.
        return faceId != null && faceId.startsWith(GUIDER_FACE_ID_PREFIX)
    }

    /**
     * 构建导购员人脸库 ID（供添加/删除导购员人脸库时统一使用）
     */
    fun buildGuiderFaceId(userId: Int?, guiderUid: Long?): String? {
        // The format is prefix, userId, a colon, then guiderUid: userId 12 and guiderUid 3456 give
        // G:12:3456. The result is null when either part is missing, so callers can skip that
        // record.
        return if (userId != null && guiderUid != null) {
            "$GUIDER_FACE_ID_PREFIX$userId:$guiderUid"
        } else {
            null
        }
    }

    /**
     * 从导购员人脸库 ID 中解析 guiderUid
     */
    fun parseGuiderUid(faceId: String?): Long? {
        // Reads the third colon-separated part: G:12:3456 yields 3456, while G:12 or a non-numeric
        // third part yields null.
        if (!isGuiderFaceId(faceId)) return null
        val parts = faceId!!.split(":")
        if (parts.size < 3) return null
        return parts[2].toLongOrNull()
    }

    /**
     * 同步新增全量数据
     *
     * @param commonApiListener
     */
    @Synchronized
    fun pushAllFeature(commonApiListener: DataSyncCallback) {
        // Checked under the object lock; a call made while a push runs returns without invoking
        // the callback. The flag is reset in the worker's finally, before the callback runs.
        if (isPushAllFeature) {
            return
        }
        isPushAllFeature = true

        ThreadPool.getInstance().post {
            // The rebuild runs on a ThreadPool worker and can itself schedule the 5 s delayed
            // retry on failure; the callback reports only this first attempt.
            val pushResult = try {
                rebuildLocalSdkFaceLibrary("批量推送特征值")
            } catch (e: Exception) {
                AppLogger.getInstance().info("批量推送特征值异常：${e.message}")
                commonApiListener.error("批量推送特征值异常：${e.message}")
                return@post
            } finally {
                isPushAllFeature = false
            }
            if (pushResult == 0) {
                commonApiListener.success()
            } else {
                commonApiListener.error("批量推送特征值失败：${FaceSdk.errorMessage(pushResult)}")
            }
        }
    }

    /**
     * 添加新人脸图片
     * @param tag
     * @param customerUid
     * @param imagePath
     */
    fun addFaceImage(tag: String, customerUid: Long, imagePath: String) {
        AppLog.debug(TAG, "imagePath = " + imagePath)
        // An unreadable file is reported the same way as the later failures: an ApiRespondData
        // with status error and a tag ending in uploadFaceImage is posted on the event bus.
        val bmp: Bitmap = BitmapFactory.decodeFile(imagePath) ?: run {
            val apiRespondData = ApiRespondData<Any>()
            apiRespondData.setTag(tag + "uploadFaceImage")
            apiRespondData.setStatus("error")
            apiRespondData.setMessage("新增失败")
            BusProvider.getInstance().post(apiRespondData)
            return
        }
        val featLocList = java.util.ArrayList<FeatureWithLocation>(1)
        // Extraction fills featLocList; only its first entry is used.
        val faceGetFeature = FaceGetFeature(bmp, featLocList, 1,
            FaceController.faceConfigModel.prob_threshold,
            FaceController.faceConfigModel.minfacesize,
            FaceController.faceConfigModel.qualityControl)

        val uploadTag = tag + "uploadFaceImage"
        FaceSdk.extractFeature(ManagerApp.getInstance(), faceGetFeature,
            object : FaceRecognizeListener {
                override fun success() {
                    if (CollectionUtil.isNotEmpty(featLocList)) {
                        val featureWithLocation: FeatureWithLocation = featLocList.get(0)
                        // With quality control on, any nonzero qualityCode rejects the photo, and
                        // the message the location gives for that code is shown.
                        if (faceGetFeature.qualityControl != 0
                            && featureWithLocation.location.qualityCode != 0
                        ) {
                            val apiRespondData = ApiRespondData<Any>()
                            apiRespondData.setTag(uploadTag)
                            apiRespondData.setStatus("error")
                            apiRespondData.setMessage(
                                "新增失败：" + featureWithLocation.location.getQualityErrorMsg(
                                    featureWithLocation.location.qualityCode
                                )
                            )
                            BusProvider.getInstance().post(apiRespondData)
                            return
                        }

                        try {
                            // The feature bytes are sent as Base64 without line breaks, the same
                            // form pushFeature decodes when records come back from the server.
                            val encode =
                                Base64.encode(featureWithLocation.feature, Base64.NO_WRAP)
                            val faceFeature = String(encode)
                            val url = ApiConfig.zdwlBaseUrl + BAIDU_SAVE_FEATURE
                            AppLog.debug(TAG, "faceFeature = $faceFeature")
                            val paramsMap = HashMap<String, Any?>()
                            paramsMap["channel"] = "ANDROID"
                            paramsMap["thirdPartyType"] = VALRIRIO_AI_OFFLINE
                            paramsMap["faceLibVersion"] = FaceSdkVersion
                            paramsMap["platformFaceLibVersion"] = platformFaceLibVersion
                            paramsMap["useForCustomerAvatar"] = true
                            paramsMap["customerUid"] = customerUid
                            paramsMap["faceFeature"] = faceFeature
                            AppLog.info(
                                TAG + " saveFeature = "
                                        + JsonUtil.gson().toJson(paramsMap)
                            )
                            // The upload carries the form fields plus the image file under the
                            // name imageFile. Its tag is the same uploadTag used by the error
                            // events above.
                            val request = FileUploadRequest<String>(
                                url, paramsMap, String::class.java, uploadTag, url
                            )
                            request.addHeaders(getHeader())
                            request.setFileInfo(
                                "imageFile",
                                "customerPhoto.jpg",
                                imagePath,
                                "application/octet-stream"
                            )
                            ManagerApp.getRequestQueue().add(request)
                        } catch (e: IOException) {
                            AppLog.info("Failed to save picture: " + e.message)
                            val apiRespondData = ApiRespondData<Any>()
                            apiRespondData.setTag(uploadTag)
                            apiRespondData.setStatus("error")
                            apiRespondData.setMessage(e.message)
                            BusProvider.getInstance().post(apiRespondData)
                        }
                    } else {
                        val apiRespondData = ApiRespondData<Any>()
                        apiRespondData.setTag(uploadTag)
                        apiRespondData.setStatus("error")
                        apiRespondData.setMessage("新增失败，画面无人脸")
                        BusProvider.getInstance().post(apiRespondData)
                    }
                }

                override fun error(error: String?) {
                    val apiRespondData = ApiRespondData<Any>()
                    apiRespondData.setTag(uploadTag)
                    apiRespondData.setStatus("error")
                    apiRespondData.setMessage("新增失败，$error")
                    BusProvider.getInstance().post(apiRespondData)
                }
            })
    }

    /**
     * 人脸检测
     */
    fun detect(nv21: ByteArray?, width: Int, height: Int, listener: FaceDetectListener) {
        // Frames that arrive while the SDK is initialising are answered with onResult(false) and
        // the wait message.
        if (FaceSdk.isInitializing()) {
            listener.onResult(
                false,
                TextUtil.getString(StringRes2.face_initializing_please_wait)
            )
            return
        }
        // With point billing, a frame first needs VIP auth. After a success or warning,
        // isVipAuthSuccess stays true and later frames go straight to detection. A failure sets it
        // false, so the next frame asks again.
        if (FaceController.isBillByPoint()) {
            if (isVipAuthSuccess) {
                detectAfterVipAuth(nv21, width, height, listener)
            } else {
                startVipAuthNew(object : DataSyncCallback {
                    override fun error(msg: String?) {
                        listener.onResult(false, msg)
                    }

                    override fun success() {
                        detectAfterVipAuth(nv21, width, height, listener)
                    }
                })
            }
        } else {
            detectAfterVipAuth(nv21, width, height, listener)
        }
    }

    /**
     * Detect through the already-decoded P8 preview bitmap.
     */
    fun detectP8PreviewBitmap(bitmap: Bitmap, listener: FaceDetectListener) {
        // Same gating as the NV21 path, but the bitmap is already decoded, so no RenderScript
        // conversion happens.
        if (FaceSdk.isInitializing()) {
            listener.onResult(
                false,
                TextUtil.getString(StringRes2.face_initializing_please_wait)
            )
            return
        }
        if (FaceController.isBillByPoint()) {
            if (isVipAuthSuccess) {
                detectBitmapAfterVipAuth(bitmap, listener)
            } else {
                startVipAuthNew(object : DataSyncCallback {
                    override fun error(msg: String?) {
                        listener.onResult(false, msg)
                    }

                    override fun success() {
                        detectBitmapAfterVipAuth(bitmap, listener)
                    }
                })
            }
        } else {
            detectBitmapAfterVipAuth(bitmap, listener)
        }
    }

    /**
     * Skips the initialising and VIP checks and goes straight to detection.
     */
    fun detect(bitmap: Bitmap, listener: FaceDetectListener) {
        detectBitmapAfterVipAuth(bitmap, listener)
    }

    fun detectAfterVipAuth(
        nv21: ByteArray?,
        width: Int,
        height: Int,
        detectListener: FaceDetectListener
    ) {
        val bitmap: Bitmap
        try {
            // Conversion failures free the RenderScript objects, so the next frame rebuilds them
            // from scratch.
            bitmap = nv21ToBitmap(nv21, width, height)
        } catch (e: Exception) {
            AppLogger.getInstance().error("$TAG detectAfterVipAuth error: ${e.message}")
            destoryRenderScript()
            detectListener.onResult(false, e.message)
            return
        }

        detectBitmapAfterVipAuth(bitmap, detectListener)
    }

    private fun detectBitmapAfterVipAuth(bitmap: Bitmap, detectListener: FaceDetectListener) {
        // The same check is applied again inside detect(FaceDetect).
        if (P8BitmapValidation.shouldSkipNative(bitmap.isRecycled)) {
            AppLogger.getInstance().info("P8_BITMAP_RECYCLED")
            detectListener.onResult(false, "P8_BITMAP_RECYCLED")
            return
        }

        // locations is filled by the SDK during detect and then passed to recognition, so
        // recognition works on the face that detection found.
        val locations = ArrayList<Location>(1)
        val faceDetect = FaceDetect(
            bitmap,
            locations,
            1,
            FaceController.faceConfigModel.prob_threshold,
            FaceController.faceConfigModel.minfacesize,
            FaceController.faceConfigModel.qualityControl
        )
        // onResult(true, tip) gives a positioning hint to the user, and onResult(false, msg) an
        // error or refusal. Only a face that passes the size, quality and centring checks reaches
        // recognition.
        detect(faceDetect, object : FaceRecognizeListener {
            override fun success() {
                if (CollectionUtil.isNotEmpty(locations)) {
                    val location = locations[0]
                    AppLog.debug("jcs--->", "检测到人脸，开始识别")
                    // The face counts as too small when its width is under the bitmap width times
                    // THRESHOLD_CAPTURE_WIDTH_DIV, and the user is told to come closer.
                    if (location.width < bitmap.width * FaceController.THRESHOLD_CAPTURE_WIDTH_DIV) {
                        AppLog.info("$TAG Face TOO SMALL!")
                        detectListener.onResult(
                            true,
                            TextUtil.getString(StringRes2.come_closer)
                        )
                        return
                    }

                    // 人脸质量检测
                    if (faceDetect.qualityControl != 0 && location.qualityCode != 0) {
                        val qualityErrorMsg =
                            location.getQualityErrorMsg(location.qualityCode)
                        AppLog.info("$TAG qualityControl：$qualityErrorMsg")
                        detectListener.onResult(true, qualityErrorMsg)
                        return
                    }

                    // 人脸居中检测
                    val x = location.centerX
                    val y = location.centerY
                    // The centre must lie strictly inside the band left after cutting 1/div from
                    // each side. If div were 4, on a 640x480 bitmap x must be between 160 and 480
                    // and y between 120 and 360.
                    val div = FaceController.MARGIN_MIN_DIV
                    val result = x > bitmap.width / div.toFloat()
                            && x < bitmap.width * (div - 1) / div.toFloat()
                            && y > bitmap.height / div.toFloat()
                            && y < bitmap.height * (div - 1) / div.toFloat()
                    if (result) {
                        AppLog.debug(TAG, "Face DETECTING!")

                        // 开始识别人脸
                        val face_identifying = StringRes2.face_identifying
                        // The identifying tip goes both to the listener and to the event bus as a
                        // ToastEvent.
                        detectListener.onTip(TextUtil.getString(face_identifying))
                        BusProvider.getInstance()
                            .post(
                                ToastEvent(
                                    8,
                                    TextUtil.getString(face_identifying)
                                )
                            )

                        val faceList = ArrayList<Face>(5)
                        val recognize = FaceRecognize(
                            bitmap,
                            locations,
                            faceList,
                            true,
                            5,
                            1,
                            FaceController.faceConfigModel.prob_threshold,
                            FaceController.faceConfigModel.minfacesize,
                            0
                        )

                        // Point billing skips the remaining-times check entirely.
                        if (FaceController.isBillByPoint()) {
                            recognize(recognize, object : FaceRecognizeListener {
                                override fun success() {
                                    detectListener.onRecognized(recognize)
                                }

                                override fun error(error: String?) {
                                    detectListener.onResult(false, error)
                                }
                            })
                            return
                        }

                        // Otherwise recognition needs a positive remaining count from
                        // AppSettings2. At zero, FaceController.searchRecognitionRemainingTime is
                        // called and this frame fails with the run-out message.
                        if (AppSettings2.getImageRecognitionRemainingTimes() > 0) {
                            recognize(recognize, object : FaceRecognizeListener {
                                override fun success() {
                                    detectListener.onRecognized(recognize)
                                }

                                override fun error(error: String?) {
                                    detectListener.onResult(false, error)
                                }
                            })
                        } else {
                            // 查询识别剩余次数
                            FaceController.searchRecognitionRemainingTime()
                            val errorTip =
                                TextUtil.getString(StringRes2.recognition_times_have_run_out)
                            BusProvider.getInstance()
                                .post(ToastEvent(errorTip))
                            detectListener.onResult(false, errorTip)
                        }
                    } else {
                        AppLog.debug(TAG, "Face POSITION ERROR!")
                        detectListener.onResult(
                            true,
                            TextUtil.getString(StringRes2.a_little_in_the_middle)
                        )
                    }
                } else {
                    detectListener.onResult(true, TextUtil.getString(StringRes2.no_face))
                }
            }

            override fun error(error: String?) {
                detectListener.onResult(false, error)
            }
        })
    }

    /**
     * 采用RenderScript的方式将NV21字节流转为Bitmap
     *
     * @param nv21 待转化字节流
     * @param w    字节流对应的宽
     * @param h    字节流对应的高
     * @return 转化后的Bitmap，参数或资源无效时抛出异常
     */
    @Synchronized
    private fun nv21ToBitmap(nv21: ByteArray?, w: Int, h: Int): Bitmap {
        // Null data or a non-positive size throws, which detectAfterVipAuth turns into
        // onResult(false).
        if (nv21 == null || w <= 0 || h <= 0) {
            throw IllegalArgumentException("invalid face preview data")
        }
        // Everything is rebuilt when the size changes or any cached object is missing. This also
        // covers the first call, even if the size matches the initial lastWidth and lastHeight.
        if (lastWidth != w || lastHeight != h || yuvType == null || inAllocation == null || outAllocation == null || yuvToRgbIntrinsic == null) {
            // 如果宽高发生了变化或者之前未开辟空间,需要对YuvToRgb工具进行初始化
            destoryRenderScript()
            // 上次预览分辨率设置为本次调节后的分辨率
            lastWidth = w
            lastHeight = h
            renderScript = RenderScript.create(ManagerApp.getInstance())
            val safeRenderScript = renderScript
                ?: throw IllegalStateException("renderScript is null")
            /**
             * 创建基于YuvToRgb转化的工具
             */
            yuvToRgbIntrinsic =
                ScriptIntrinsicYuvToRGB.create(safeRenderScript, Element.U8_4(safeRenderScript))

            /**
             * 由于使用该工具需要定义输入输出的Allocation
             * 需要为输入输出定义相应的Type
             */
            yuvType = Type.Builder(safeRenderScript, Element.U8(safeRenderScript))
                .setX(nv21.size)
            // The input is a one-dimensional byte buffer as long as the NV21 array; 640x480 gives
            // 460800 bytes, a full Y plane plus half-size interleaved VU. The output is a w by h
            // RGBA image.
            inAllocation = Allocation.createTyped(
                safeRenderScript, yuvType!!.create(), Allocation.USAGE_SCRIPT
            )
            rgbaType = Type.Builder(safeRenderScript, Element.RGBA_8888(safeRenderScript))
                .setX(w)
                .setY(h)
            outAllocation = Allocation.createTyped(
                safeRenderScript, rgbaType!!.create(), Allocation.USAGE_SCRIPT
            )
        }
        /**
         * 本段代码用来实现将NV21字节流转化到Bitmap
         */
        val safeInAllocation = inAllocation
            ?: throw IllegalStateException("inAllocation is null")
        val safeOutAllocation = outAllocation
            ?: throw IllegalStateException("outAllocation is null")
        val safeYuvToRgbIntrinsic = yuvToRgbIntrinsic
            ?: throw IllegalStateException("yuvToRgbIntrinsic is null")
        // Each frame copies the bytes in, converts them into outAllocation, then copies the result
        // into a new ARGB_8888 bitmap that the caller owns. The method is synchronized because
        // these steps share the cached objects.
        safeInAllocation.copyFrom(nv21)
        safeYuvToRgbIntrinsic.setInput(safeInAllocation)
        safeYuvToRgbIntrinsic.forEach(safeOutAllocation)
        val bmpout = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        safeOutAllocation.copyTo(bmpout)
        return bmpout
    }

    /**
     * 释放RenderScript相关资源
     */
    @Synchronized
    fun destoryRenderScript() {
        // The allocations and the script are destroyed before the RenderScript context. The
        // finally clears every reference even if a destroy throws, so nv21ToBitmap will rebuild.
        try {
            inAllocation?.destroy()
            outAllocation?.destroy()
            yuvToRgbIntrinsic?.destroy()
            renderScript?.destroy()
        } catch (e: Exception) {
            AppLogger.getInstance().error("$TAG destoryRenderScript error: ${e.message}")
        } finally {
            renderScript = null
            inAllocation = null
            outAllocation = null
            yuvToRgbIntrinsic = null
            yuvType = null
            rgbaType = null
        }
    }

    /**
     * 释放相关资源
     */
    fun release() {
        // The executor stops first so no scheduled sync starts during teardown; then the converter
        // is freed, then the SDK.
        shutdownExecutor()
        destoryRenderScript()
        FaceSdk.release()
    }

    @Synchronized
    fun shutdownExecutor() {
        // shutdown stops future runs of the 10-minute task but lets a running one finish; setting
        // null lets createExecutor build a fresh executor.
        executor?.shutdown()
        executor = null
    }

    /**
     * 获取模型和SDK版本号
     *
     * @return
     */
    val modelVersionShow: String
        get() = TextUtil.format(
            StringRes2.pospalface_version_show,
            FaceSdk.getSdkVersion() ?: "",
            FaceSdk.getModelVersion() ?: ""
        )
}
