/*
 * Turns self-service order receiving on or off by sending an action to the host and, when the host
 * answers with code 0, writing the new state to AppConfig.selfServiceEnabled and AppSettings2.
 * openSelfService and closeSelfService both go through sendSwitchRequest, which fails at once with
 * code 300 when the host client is not connected, and otherwise hands a SwitchResultCallback that
 * applies the state and then forwards the host's code and message. Reads follow a separate path:
 * isEnabled and syncEnabled choose between the persisted local value and HostSettings, depending
 * on FeatureSwitch and on whether a host config exists.
 */
package app.pendingorder

import cn.valririo.www.app.AppConfig
import app.host.HostClientManager
import app.host.NotifyCallback
import app.settings.AppSettings2
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.request.SelfServiceOrderSaveRequestModel
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.FeatureSwitch
import data.HostSettings
import res.StringRes2
import logger.AppLogger

/**
 * 自助点单接单开关。
 * 发送 OpenSelfServiceOrder / CloseSelfServiceOrder 指令，
 * 成功响应后回写本地开关状态。
 */
object SelfServiceSwitch {

    /**
     * SwitchResultCallback only tests for ACTION_OPEN, so any other action code is treated as a
     * close on success.
     */
    private const val ACTION_OPEN = 4013
    private const val ACTION_CLOSE = 4014
    private const val OPEN_TAG = "OpenSelfServiceOrder"
    private const val CLOSE_TAG = "CloseSelfServiceOrder"

    /**
     * 关闭自助点单接单开关。
     */
    fun closeSelfService(callback: (code: Int, message: String) -> Unit) {
        // A close always sends false in the request model and logs force=false.
        sendSwitchRequest(
            actionCode = ACTION_CLOSE,
            tag = CLOSE_TAG,
            request = SelfServiceOrderSaveRequestModel(false),
            forceEnable = false,
            callback = callback
        )
    }

    /**
     * 返回开关状态。
     *
     * 功能开关关闭或无主机配置时以本地持久化值为准，否则以主机端设置值为准。
     *
     * @return true=开启接收，false=关闭接收
     */
    fun isEnabled(): Boolean {
        // With the feature switch off, host settings are ignored even when a host config exists;
        // unlike syncEnabled, this method writes nothing.
        if (!FeatureSwitch.isFeatureOn()) {
            return AppSettings2.isSelfOrderReceiveSwitch()
        }
        return if (HostSettings.getHostConfig() != null) {
            isHostEnabled()
        } else {
            AppSettings2.isSelfOrderReceiveSwitch()
        }
    }

    /**
     * 开启自助点单接单开关。
     *
     * @param forceEnable 是否强制开启
     */
    fun openSelfService(
        forceEnable: Boolean,
        callback: (code: Int, message: String) -> Unit
    ) {
        sendSwitchRequest(
            actionCode = ACTION_OPEN,
            tag = OPEN_TAG,
            request = SelfServiceOrderSaveRequestModel(forceEnable),
            forceEnable = forceEnable,
            callback = callback
        )
    }

    /**
     * 同步本地开关状态。
     *
     * 无主机配置时取本地持久化值，否则取主机端设置值并落盘。
     */
    fun syncEnabled(): Boolean {
        // Does not consult FeatureSwitch; without a host config only AppConfig is updated, because
        // the value was just read from AppSettings2.
        if (HostSettings.getHostConfig() == null) {
            val enabled = AppSettings2.isSelfOrderReceiveSwitch()
            AppConfig.selfServiceEnabled = enabled
            return enabled
        }
        val enabled = isHostEnabled()
        // With a host config, the host value is also persisted through applyEnabled.
        applyEnabled(enabled)
        return enabled
    }

    /**
     * 从 [HostSettings] 读取主机端的开关值。
     */
    fun isHostEnabled(): Boolean = HostSettings.isEnabled()

    /**
     * 解析最终开关值。
     *
     * 有主机配置时取主机端设置值，否则为 true。
     */
    private fun resolveEnabled(): Boolean {
        // After a confirmed open, the state becomes true when there is no host config; otherwise
        // it takes whatever HostSettings reports, which can be false.
        val enabled = if (HostSettings.getHostConfig() == null) {
            true
        } else {
            isHostEnabled()
        }
        applyEnabled(enabled)
        return enabled
    }

    /**
     * 将开关值写入 [AppConfig.selfServiceEnabled] 和 [AppSettings2] 持久化。
     */
    private fun applyEnabled(enabled: Boolean) {
        AppConfig.selfServiceEnabled = enabled
        AppSettings2.setSelfOrderReceiveSwitch(enabled)
    }

    /**
     * 发送接单开关指令。
     *
     * @param actionCode 动作编码（[ACTION_OPEN] / [ACTION_CLOSE]）
     * @param tag        指令标签
     * @param request    请求体
     * @param forceEnable 是否为强制开启
     * @param callback   最终结果回调（含主机不在线时的本地失败）
     */
    private fun sendSwitchRequest(
        actionCode: Int,
        tag: String,
        request: SelfServiceOrderSaveRequestModel,
        forceEnable: Boolean,
        callback: (code: Int, message: String) -> Unit
    ) {
        // The UID is read before the connection check, so the log line covers failed attempts too.
        val deviceUid = ClickGuard.getDeviceUid()
        AppLogger.getLogger().debug(
            "SelfServiceOrderReceiveSwitch action=", actionCode, ", force=", forceEnable, ", deviceUid=", deviceUid
        )
        // When disconnected, the callback runs on the caller's thread, no action is sent and local
        // state is left unchanged.
        if (!HostClientManager.getInstance().isConnected()) {
            callback(300, ManagerApp.getContext().getString(StringRes2.connect_host_fail))
            return
        }
        HostClientManager.getInstance().sendAction(
            ActionRequestCallbackData(actionCode, tag),
            request,
            SwitchResultCallback(
                actionCode = actionCode,
                forceEnable = forceEnable,
                deviceUid = deviceUid,
                callback = callback
            )
        )
    }

    /**
     * 是否有设置变更或删除项。
     *
     * @param hostSettings  设置条目，null 或空表示无变更。
     * @param deleteIds     需删除的 ID 列表，null 或空表示无删除。
     * @return 任一非空时返回 true。
     */
    fun hasPendingChanges(
        hostSettings: List<*>?,
        deleteIds: List<Long>?
    ): Boolean {
        // True when at least one list has an element; two nulls or two empty lists give false, and
        // element contents are not inspected.
        return !hostSettings.isNullOrEmpty() || !deleteIds.isNullOrEmpty()
    }

    /**
     * 接单开关指令回调处理器。
     *
     * 收到主机响应且 code == 0 时：开启指令调用 [resolveEnabled]，
     * 其他指令调用 [applyEnabled] 写入关闭状态；随后记录日志并回调结果。
     *
     * @param actionCode 动作编码（[ACTION_OPEN] / [ACTION_CLOSE]）
     * @param forceEnable 是否为强制开启，仅用于日志
     * @param deviceUid  设备 UID，用于日志
     * @param callback   结果回调
     */
    private class SwitchResultCallback(
        private val actionCode: Int,
        private val forceEnable: Boolean,
        private val deviceUid: String?,
        private val callback: (code: Int, message: String) -> Unit
    ) : NotifyCallback {
        override fun onNotify(notifyInformation: NotifyInformation) {
            // A non-zero code leaves local state untouched but is still logged and passed to the
            // callback.
            if (notifyInformation.code == 0) {
                // 主机已确认变更，同步本地开关状态
                if (actionCode == ACTION_OPEN) {
                    resolveEnabled()
                } else {
                    applyEnabled(false)
                }
            }
            AppLogger.getLogger().debug(
                "SelfServiceOrderReceiveSwitch result action=", actionCode,
                ", force=", forceEnable, ", code=", notifyInformation.code, ", deviceUid=", deviceUid
            )
            // Runs after the local state is written, so a caller reacting to code 0 sees the
            // updated AppConfig value.
            callback(notifyInformation.code, notifyInformation.msg)
        }
    }
}
