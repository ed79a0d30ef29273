/*
 * Drives a Bluetooth LE RFID label printer. print() renders the job's first command into a bitmap,
 * sends it once per EPC through BleManager, then blocks on ackLock until the write callback, a
 * disconnect, an interrupt, closePrinter or a timeout moves ackStatus off PENDING. Connections go
 * through connectOnce, which stamps each attempt with an epoch so that only callbacks from the
 * latest attempt reach onConnectSuccess, onConnectFail and onDisconnect; connecting and
 * connectLock let the calling thread wait for that callback. The pending, read, success and fail
 * EPC pools are reset by beginAckWait and updated inside ackLock blocks, and buildFailReason and
 * collectSuccessEpcs turn them into the failure text and the PrintEvent. A lost link sends status
 * 16, sets active to false and hands off to disconnectDevice, which disconnects the device or
 * removes this printer from the printer manager.
 */
package cn.valririo.www.hardware.printer

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import ble.BleManager
import blecallback.BleCallback
import cn.valririo.www.hardware.printer.oject.ExtraDataOptionalJob
import cn.valririo.www.hardware.printer.oject.FatherLabelJob
import cn.valririo.www.hardware.printer.oject.OrderItemMerger
import cn.valririo.www.hardware.printer.oject.PrintJob
import cn.valririo.www.hardware.printer.oject.TscJob
import cn.valririo.www.mo.disconnectRfidDeviceByException
import cn.valririo.www.otto.PrintEvent
import printing.PrinterManager
import provider.MacAddressProvider
import cn.valririo.www.app.AppState
import config.AppConfig2
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicLong

/**
 * RFID 蓝牙标签打印机
 *
 * 主要功能：
 * 1. 连接/断开管理：进入任务前确保连接可用，异常时做一次断开+重连；
 * 2. 打印执行：按 EPC 队列写入打印，并等待蓝牙回调给出成功/失败；
 * 3. 异常处理：连接异常时触发“发送异常状态并注销打印机”，避免脏连接驻留；
 * 4. 作业闭环：打印结束后通过 EventBus 上报成功/失败，供上层流转处理。
 *
 * 注意：占位 EPC 不参与失败判定。
 */
class RfidBluetoothPrinter(private val mac: String, index: Long, type: Int) : BasePrinter(),
    MacAddressProvider {
    // 打印机实例标识（日志聚合用）
    private val instanceId = System.identityHashCode(this)

    /**
     * Holds -1 after initPrinter, 0 when connected or after a successful write, 2 after a
     * disconnect and 3 after a failure. getStatus returns it, and completePrint and emitPrintEvent
     * count a job as successful only while it is 0.
     */
    private var printerStatus = -1

    // 默认使用第一个EPC
    private var defaultEpc = ""

    // 写入回调同步锁（所有 ack 相关字段都受这把锁保护）
    private val ackLock = Object()

    // 等待回调标记（标记当前是否正在等待写入回调）
    private var waitingAck = false

    // 累计写入回调次数（用于 idx->EPC 兜底映射）
    @Volatile
    private var writeCallbackCount = 0

    // 本次任务期望成功回调个数（通常等于 EPC 数量）
    @Volatile
    private var expectCount = 1

    // 本次任务被拆解后的真实 EPC 列表（下标对应失败提示第 N 个）
    private var extraList: List<String> = emptyList()

    // 待回调 EPC 池（回调后移除）
    private val pendingEpcs = linkedSetOf<String>()

    // 回调读到的 EPC 池（当前批次的有效 EPC）
    private val readEpcs = linkedSetOf<String>()

    // 无 EPC 占位前缀（用于兼容无 EPC 打印）
    private val placeholderPrefix = "__idx_"

    // 当前批次是否已有任一读到的 EPC
    @Volatile
    private var hasEpc = false

    // 失败 EPC 列表（write 返回非 0/2）
    private val failEpcs = mutableListOf<String>()

    // 写入回调结果：初始待回调，回调后仅允许一次性落定为成功/失败。
    private enum class AckStatus { IDLE, PENDING, SUCCESS, FAIL, TIMEOUT }

    /**
     * Only beginAckWait sets PENDING. tryCompleteAck, the write callback, onDisconnect and
     * waitPrintAck each move it off PENDING, and only while it is still PENDING. print() presets
     * SUCCESS so that a job that never waits, such as a "finish" command, still reports success.
     * closePrinter resets it to IDLE.
     */
    @Volatile
    private var ackStatus = AckStatus.IDLE

    // 已成功回调的 EPC 列表（write 返回 0）
    private val successEpcs = mutableListOf<String>()

    // 蓝牙连接同步锁（供连接回调同步唤醒）
    private val connectLock = Object()

    // 连接代次（每次 connectOnce 自增）：用于忽略旧连接残留回调，避免“旧连接后发事件覆盖当前状态”。
    private val epochCounter = AtomicLong(0L)
    /**
     * Each BleCallback compares the epoch it captured with this value. closePrinter and the forced
     * disconnect in connectOnce increment it, so callbacks from earlier sessions become stale and
     * are ignored.
     */
    @Volatile
    private var connectEpoch = 0L

    // 是否正在等待连接回调完成。
    @Volatile
    private var connecting = false

    // 打印机生命周期标记：closePrinter 后置为 true。
    @Volatile
    private var closed = false

    // 是否正在执行“异常断开 + 自反注销”流程：用于阻断并发重入，避免多次触发 unregist。
    @Volatile
    private var disconnectingByException = false

    // 当前打印机是否处于参与状态：异常处理或关闭后置为 false，此后回调只做资源回收。
    @Volatile
    private var active = true

    // 连接回调等待超时。
    private val connectTimeoutMs = 6000L

    // 连接成功回调后等待连接状态落定的超时。
    private val waitTimeoutMs = 1500L

    // 写入回调等待超时：避免回调丢失时永久阻塞。
    private val printAckTimeoutMs = 15000L

    // 强制断开后等待断开落定的超时。
    private val forceDisconnectWaitMs = 1500L

    /**
     * Passed unchanged as the device-type argument of disconnectRfidDeviceByException in
     * disconnectDevice.
     */
    private val deviceType = 1

    // 最近一次上报的打印事件（防重复上报成功）
    private var lastPrintEvent: PrintEvent? = null

    /**
     * The listener is set on the BleManager singleton when the object is constructed, before any
     * connection attempt is made.
     */
    init {
        // 注册 RFID 蓝牙监听
        BleManager.getInstance().setListener(AppState.bleListener)
        connectType = 4
        this.index = index
        lineWidth = PrinterConfig.getPaperWidth()
    }

    /**
     * Discards every byte. Label data goes to the device through BleManager.printBitmap, not
     * through an output stream.
     */
    inner class NullOutputStream : OutputStream() {
        override fun write(i: Int) {
        }

        override fun write(b: ByteArray) {
        }
    }

    /**
     * 统一处理“连接异常”：先发异常状态（16），再触发断开并自反注销。
     */
    private fun handleConnectException(reason: String) {
        // The flag stays true until the disconnectRfidDeviceByException callback or
        // forceUnregister clears it. While it is set, a second trigger, such as a disconnect
        // callback arriving during a write timeout, neither resends status 16 nor disconnects
        // again, and initPrinter refuses to run.
        if (disconnectingByException) {
            PrinterManager.logger.debug("${buildLogTag(connectEpoch)} skip duplicated handleConnectException, reason=$reason")
            return
        }
        // 标记进入异常处理：阻断 initPrinter 重入。
        disconnectingByException = true
        // 标记为停止状态：阻断本轮后续回调继续上报。
        active = false
        // 先发状态再断开，确保上层先感知异常状态。
        sendPrinterStatus(16, reason)
        PrinterManager.logger.warn("${buildLogTag(connectEpoch)} handle connect-exception, reason=$reason, start disconnectDevice")
        // 调用 disconnectDevice：按 mac 在 bleDeviceExts 中查设备并调用 disconnectRfidDeviceByException。
        disconnectDevice()
    }

    /**
     * 打印失败处理：仍连接时通知“连接正常但打印失败”，否则按断开走异常处理。
     */
    private fun handlePrintFailure(reason: String) {
        // Does nothing once the printer is closed or deactivated by exception handling. While the
        // link is still up, it only reports a connected print failure so the user can resume.
        // Otherwise it marks the printer as disconnected and escalates to exception handling.
        if (!active || closed) {
            return
        }
        val mgr = BleManager.getInstance()
        if (mgr.isConnected()) {
            notifyPrintFail(reason)
            return
        }
        printerStatus = 2
        sendPrinterStatus(3)
        handleConnectException(reason)
    }

    /**
     * 构建“逐个打印”的 EPC 队列。
     */
    private fun prepareEpcs() {
        // Fills pendingEpcs in priority order: trimmed non-empty extraList entries, then
        // defaultEpc, then expectCount placeholders. For example, expectCount 3 with no EPC gives
        // __idx_0, __idx_1 and __idx_2. Identical trimmed EPCs collapse into one entry because the
        // pool is a set. This is called only from beginAckWait, after the pools are cleared and
        // while ackLock is held.
        if (!extraList.isNullOrEmpty()) {
            extraList.forEach { epc ->
                if (!TextUtils.isEmpty(epc)) {
                    pendingEpcs.add(epc.trim())
                }
            }
        }
        if (pendingEpcs.isEmpty() && !TextUtils.isEmpty(defaultEpc)) {
            pendingEpcs.add(defaultEpc.trim())
        }
        if (pendingEpcs.isEmpty()) {
            // 无 EPC 场景也要逐个打印，使用占位 EPC 驱动 SDK
            repeat(expectCount) { idx ->
                pendingEpcs.add(placeholderPrefix + idx)
            }
        }
    }

    /**
     * 唤醒等待线程（有等待者才唤醒）。
     */
    private fun notifyWaiters() {
        // waitPrintAck clears waitingAck when it returns, so a notify outside a wait is skipped.
        synchronized(ackLock) {
            if (waitingAck) {
                ackLock.notifyAll()
            }
        }
    }

    /**
     * 记录读到的 EPC（write=2），并清理失败池同名项。
     */
    private fun addReadEpc(epc: String?) {
        // An empty EPC falls back to the first pending entry. The key is put back into
        // pendingEpcs, which changes nothing if it is already there, so the batch cannot settle
        // until a write result arrives for that tag. Any earlier failure recorded for it is
        // dropped. A non-empty readEpcs makes waitPrintAck wait without a deadline.
        var key = epc
        if (TextUtils.isEmpty(key)) {
            key = if (pendingEpcs.isNotEmpty()) pendingEpcs.first() else ""
        } else {
            key = key?.trim()
        }
        if (!TextUtils.isEmpty(key)) {
            pendingEpcs.add(key!!)
            readEpcs.add(key)
            failEpcs.removeAll { it.equals(key, ignoreCase = true) }
        }
        hasEpc = readEpcs.isNotEmpty()
    }

    /**
     * 原子完成 ACK 状态落定并唤醒等待线程，确保只会结束一次。
     */
    private fun tryCompleteAck(status: AckStatus): Boolean {
        // Returns true only for the caller that actually moved the status off PENDING. print() and
        // onConnectFail rely on this, so handlePrintFailure runs once. For example, a FAIL attempt
        // after the write callback has already set SUCCESS returns false and changes nothing.
        synchronized(ackLock) {
            if (ackStatus != AckStatus.PENDING) return false
            ackStatus = status
            printerStatus = if (status == AckStatus.SUCCESS) {
                0
            } else {
                3
            }
            if (waitingAck) {
                ackLock.notifyAll()
            }
            return true
        }
    }

    /**
     * 通知上层“连接正常但打印失败”，用于 RFID 页面弹“继续”按钮。
     */
    private fun notifyPrintFail(reason: String) {
        // Sends status 15 with the reason. This path does not touch active or the connection, so
        // the same printer can continue after the user resumes.
        status = -1
        sendPrinterStatus(15, reason)
        PrinterManager.logger.warn("${buildLogTag(connectEpoch)} notify connected-print-fail, reason=$reason")
    }

    /**
     * 连接失败回调（调用方已校验 connectEpoch）：上报断开、走异常处理并唤醒等待线程。
     *
     * @param error 连接异常对象。
     */
    private fun onConnectFail(connectEpoch: Long, error: Throwable) {
        // 设备状态：连接失败回调，视为断开状态。
        printerStatus = 3
        // The order matters: report the connection failure, start exception handling, release the
        // thread blocked in connectOnce, then settle any write wait as FAIL so print() does not
        // sit until the 15 s timeout.
        sendPrinterStatus(4)
        PrinterManager.logger.warn("${buildLogTag(connectEpoch)} onConnectFail: $error")
        handleConnectException("connect error callback: $error")
        releaseConnectWait()
        // 无论当前是否在写入等待，都要确保写入等待线程不会再卡住。
        tryCompleteAck(AckStatus.FAIL)
        notifyWaiters()
    }

    /**
     * 连接成功回调（调用方已校验 connectEpoch）。
     *
     * @param connectEpoch 发起本次连接的代次。
     */
    private fun onConnectSuccess(connectEpoch: Long) {
        // A success that arrives after close or deactivation is torn down at once and reported as
        // disconnected, so a revived link never overrides the stopped state.
        if (closed || !active) {
            // 已关闭/非参与状态：仅做资源回收，不恢复状态，不对外发活跃连接事件。
            BleManager.getInstance().disconnect()
            printerStatus = 2
            sendPrinterStatus(3)
            releaseConnectWait()
            notifyWaiters()
            return
        }
        printerStatus = 0
        // Polls for up to 1500 ms because the success callback can arrive before isConnected turns
        // true. If it stays false, the waiters are released without registering the write
        // callback, connectOnce returns false, and ensureConnected may retry.
        if (!waitConnected(waitTimeoutMs)) {
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} connectSuccess callback but isConnection still false")
            releaseConnectWait()
            notifyWaiters()
            return
        }
        // The write callback is registered only after a confirmed connection, then status 1 is
        // sent. Both happen before the connect waiter is released.
        onConnected()
        releaseConnectWait()
        notifyWaiters()
    }

    private fun onConnected() {
        registerPrintCallback()
        sendPrinterStatus(1)
    }

    /**
     * 设备断开连接回调（调用方已校验 connectEpoch）。
     */
    private fun onDisconnect() {
        // A disconnect after close or deactivation only frees resources and reports the
        // disconnected state. It never starts exception handling again.
        if (closed || !active) {
            // 已关闭/非参与状态：仅做资源回收，不转入异常处理。
            printerStatus = 2
            sendPrinterStatus(3)
            BleManager.getInstance().release()
            releaseConnectWait()
            notifyWaiters()
            return
        }
        // A tag has been read (result 2) but not finished. This is treated as the device pausing:
        // the remaining pending EPCs become failures, and status 15 is sent instead of status 16,
        // so the printer stays registered for a resume. hasEpc is set back to true after
        // clearPendingEpcs resets it, so the end of print() still consumes the job. For example,
        // extraList [A,B,C] with B and C pending gives the reason "第2、3个标签…".
        if (hasEpc) {
            val reason: String
            synchronized(ackLock) {
                if (ackStatus == AckStatus.PENDING) {
                    // 设备暂停并断开时，写入会话直接判失败。
                    clearPendingEpcs()
                    hasEpc = true
                    ackStatus = AckStatus.FAIL
                    printerStatus = 3
                    if (waitingAck) {
                        ackLock.notifyAll()
                    }
                }
                reason = buildFailReason("device paused and disconnected")
            }
            printerStatus = 2
            sendPrinterStatus(3)
            BleManager.getInstance().release()
            releaseConnectWait()
            notifyWaiters()
            notifyPrintFail(reason)
            return
        }
        // No tag has been read. Any write wait is failed, and then the disconnect is escalated to
        // exception handling, which sends status 16 and unregisters.
        printerStatus = 2
        sendPrinterStatus(3)
        BleManager.getInstance().release()
        releaseConnectWait()
        // 写入中断时主动落定失败，避免等待线程卡到超时。
        tryCompleteAck(AckStatus.FAIL)
        notifyWaiters()
        // 连接断开按异常处理，发送异常状态（16）并去注销自身。
        handleConnectException("disconnect callback")
    }

    /**
     * initPrinter 入口连接策略：
     * 1) 先尝试一次连接；
     * 2) 若仍未连上，再做一次断开 + 重连；
     * 3) 仍失败则走异常处理。
     */
    private fun ensureConnected(): Boolean {
        // 第一次连接：不强制断开。
        if (connectOnce(forceDisconnectBeforeConnect = false)) {
            return true
        }
        if (BleManager.getInstance().isConnected()) {
            return true
        }
        PrinterManager.logger.warn("${buildLogTag(connectEpoch)} connect failed on print entry, do one disconnect+reconnect")
        // 第二次连接：先断开，再重连。
        if (connectOnce(forceDisconnectBeforeConnect = true) && BleManager.getInstance().isConnected()) {
            return true
        }
        // 双重试仍失败，统一走异常断开 + 自反注销。
        handleConnectException("connect still false after disconnect+reconnect")
        return false
    }

    /**
     * 单次连接尝试：按 mac 查找设备并发起连接，等待回调并返回连接状态。
     *
     * 语义：
     * - 返回 true：当前连接状态为 true；
     * - 返回 false：调用失败、等待超时或连接返回后 isConnection 仍为 false。
     */
    private fun connectOnce(forceDisconnectBeforeConnect: Boolean): Boolean {
        // If another thread is already connecting, this one waits on that attempt instead of
        // issuing a second connect, and returns its outcome. connectLock.wait releases the
        // monitor, so the callback thread can enter releaseConnectWait.
        synchronized(connectLock) {
            if (connecting) {
                // 等待中：复用当前流程，不重复发起连接。
                waitDisconnectDone()
                return BleManager.getInstance().isConnected()
            }
            connecting = true
        }

        // 需要时先主动执行一次断开。
        if (forceDisconnectBeforeConnect) {
            // The epoch is incremented before the forced disconnect. The disconnect callback of
            // the old session then carries a stale epoch and cannot reach onDisconnect, which
            // would otherwise start exception handling in the middle of a reconnect.
            connectEpoch = epochCounter.incrementAndGet()
            try {
                BleManager.getInstance().disconnect()
            } catch (t: Exception) {
                PrinterManager.logger.warn("${buildLogTag(connectEpoch)} pre-connect disconnect throw: $t")
            }
            // 短等待断开落定。
            waitDisconnected(forceDisconnectWaitMs)
        }

        // 按 mac 查找设备。
        val device = BleManager.getInstance().getDevice(mac)
        // Clears connecting before returning, so later connectOnce calls do not wait on an attempt
        // that never started.
        if (device == null) {
            printerStatus = 3
            sendPrinterStatus(4)
            releaseConnectWait()
            return false
        }

        // The callback object captures this epoch. Any later increment makes all three of its
        // handlers ignore further events.
        val epoch = epochCounter.incrementAndGet()
        connectEpoch = epoch
        PrinterManager.logger.debug("${buildLogTag(epoch)} connectOnce start, forceDisconnectBeforeConnect=$forceDisconnectBeforeConnect")

        // 按 connectEpoch 创建本次回调对象；
        // 仅处理当前 epoch，防止旧回调污染状态。
        val callback = object : BleCallback {
            override fun onDisconnect() {
                if (!isCurrentEpoch(epoch)) {
                    PrinterManager.logger.debug("${buildLogTag(epoch)} ignore stale disConnect, current=${connectEpoch}")
                    return
                }
                this@RfidBluetoothPrinter.onDisconnect()
            }

            override fun onConnectSuccess(device: BluetoothDevice) {
                if (!isCurrentEpoch(epoch)) {
                    PrinterManager.logger.debug("${buildLogTag(epoch)} ignore stale connectSuccess, current=${connectEpoch}")
                    return
                }
                this@RfidBluetoothPrinter.onConnectSuccess(epoch)
            }

            override fun onConnectError(error: Throwable) {
                if (!isCurrentEpoch(epoch)) {
                    PrinterManager.logger.debug("${buildLogTag(epoch)} ignore stale connectError, current=${connectEpoch}")
                    return
                }
                this@RfidBluetoothPrinter.onConnectFail(epoch, error)
            }
        }

        // A synchronous throw from connect means no callback will arrive, so the wait is released
        // here and the failure status is sent.
        try {
            BleManager.getInstance().connect(device, callback)
        } catch (e: Exception) {
            PrinterManager.logger.warn("${buildLogTag(epoch)} connect throw: $e")
            printerStatus = 3
            sendPrinterStatus(4)
            releaseConnectWait()
            return false
        }

        // 等待连接回调完成，由回调负责唤醒并关闭 connecting。
        waitDisconnectDone()

        // The wait above lasts up to connectTimeoutMs (6000 ms). The result comes from
        // BleManager's live state, not from which callback fired, so a connection that completes
        // after the timeout is still seen here.
        return BleManager.getInstance().isConnected()
    }

    /**
     * Looks first for an entry with the same MAC address, then for any entry matching the same
     * deviceType and targetUid. If none is found, the printer unregisters itself.
     * disconnectingByException is cleared only in the completion callback or in forceUnregister.
     */
    private fun disconnectDevice() {
        val devices = AppState.bleDeviceExts
        val target = devices.firstOrNull {
            it.deviceType == 0 && it.targetUid == 6L && it.macAddress.equals(mac, ignoreCase = true)
        } ?: devices.firstOrNull {
            it.deviceType == 0 && it.targetUid == 6L
        }

        if (target == null) {
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} disconnectDevice skipped, target not found in bleDeviceExts")
            forceUnregister()
            return
        }

        try {
            // 使用现有工具方法触发底层断开；回调内释放异常处理标记。
            disconnectRfidDeviceByException(target, deviceType, 6L) {
                PrinterManager.logger.debug("${buildLogTag(connectEpoch)} disconnectDevice callback complete")
                disconnectingByException = false
            }
        } catch (e: Exception) {
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} disconnectDevice throw: $e")
            forceUnregister()
        }
    }

    /**
     * Called from every path that ends a connect attempt, so that waitDisconnectDone returns.
     */
    private fun releaseConnectWait() {
        synchronized(connectLock) {
            connecting = false
            connectLock.notifyAll()
        }
    }

    /**
     * 兜底注销：找不到目标设备或 disconnectRfidDeviceByException 抛异常时，直接注销自身。
     */
    private fun forceUnregister() {
        // The finally block clears disconnectingByException even when removal throws, so
        // initPrinter is not blocked forever.
        try {
            AppConfig2.printerManager.removePrinter(this)
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} force unregist self after connect-exception")
        } catch (e: Exception) {
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} force unregist self throw: $e")
        } finally {
            disconnectingByException = false
        }
    }

    override fun shutdown() {}

    /**
     * The flags change first, so callbacks that arrive during teardown take their resource-only
     * branches. The epoch increment makes every outstanding callback stale. Setting IDLE and
     * notifying lets a blocked waitPrintAck leave its loop without reporting a failure.
     */
    override fun closePrinter() {
        closed = true
        active = false
        ackStatus = AckStatus.IDLE
        disconnectingByException = false
        connectEpoch = epochCounter.incrementAndGet()
        notifyWaiters()
        releaseConnectWait()
        // 关闭标签机时将 RFID 蓝牙通信也关闭，避免后台残留连接。
        BleManager.getInstance().release()
        try {
            BleManager.getInstance().disconnect()
            PrinterManager.logger.warn("PrintLabelByRFIDBluetooth closePrinter, instance=$instanceId")
        } catch (e: Exception) {
            PrinterManager.logger.warn("PrintLabelByRFIDBluetooth closePrinter disconnect throw: $e, instance=$instanceId")
        }
    }

    /**
     * Success requires a live link, printerStatus 0 and ackStatus SUCCESS. The event is posted
     * whatever the outcome, and emitPrintEvent drops it only when it repeats an earlier success
     * for the same job uid.
     */
    override fun completePrint(): Boolean {
        // 1. 连接状态检测
        val isConnected = BleManager.getInstance().isConnected()
        // 2. 写入成功判定
        val isAllSuccess = isConnected && printerStatus == 0 &&  ackStatus == AckStatus.SUCCESS

        PrinterManager.logger.debug("PrintLabelByRFIDBluetooth completePrint, printerStatus = $printerStatus, printAck = $ackStatus, connected = $isConnected")

        // 3. 收尾并上报成功/失败
        emitPrintEvent()

        return isAllSuccess
    }

    /**
     * Refuses to run while exception handling is in progress. It otherwise sets active and closed
     * back, so an instance that was deactivated or closed can take part again, and it sends status
     * 0 before the connection attempts.
     */
    override fun initPrinter(): Boolean {
        super.initPrinter()
        if (disconnectingByException) {
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} initPrinter skipped: disconnectingByException=true")
            return false
        }

        active = true;
        closed = false;
        printerStatus = -1
        // 初始化阶段上报“连接中”状态，便于上层状态机提前进入等待阶段。
        sendPrinterStatus(0)
        val connected = ensureConnected()
        return connected
    }

    /**
     * The answer reflects BleManager's connection state only, not the write callback or the EPC
     * pools.
     */
    override fun isInitedOK(): Boolean {
        val isConnection = BleManager.getInstance().isConnected()
        PrinterManager.logger.debug("${buildLogTag(connectEpoch)} isInitedOK = $isConnection")
        return isConnection
    }

    @Throws(AbstractPrinter.PrinterException::class)
    override fun print(job: PrintJob): Boolean {
        // A fresh PrintUtil is created for every job. printerStatus is brought back to 0 when the
        // link is up, so a failure left over from the previous job does not fail this one.
        this.things = PrintUtil(this);
        ackStatus = AckStatus.SUCCESS
        if (BleManager.getInstance().isConnected() && printerStatus != 0) {
            printerStatus = 0
        }
        sendJobStatus(job, 1)

        // OrderItemMerger and ExtraDataOptionalJob jobs may print without an EPC. All other jobs
        // must provide at least one.
        val needValidateExtraData = !(job is OrderItemMerger || job is ExtraDataOptionalJob)

        // extraData 为空时属于异常任务，直接跳过本次打印。
        val labelJob = job as? FatherLabelJob
        val safeExtraDataList = resolveExtraList(labelJob?.extraData, labelJob?.extraDataList, needValidateExtraData)
        // Returns true after sending job status 4 and skips connecting and printing entirely. No
        // PrintEvent is posted for the skipped job.
        if (needValidateExtraData && safeExtraDataList.isEmpty()) {
            printerStatus = 3
            ackStatus = AckStatus.FAIL
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} skip invalid print job: extraData is empty, job=${job.javaClass.simpleName}, uid=${job.uid}")
            sendJobStatus(job, 4)
            return true
        }

        // Stored before connecting. prepareEpcs, buildFailReason and collectSuccessEpcs all read
        // this list, and failure numbering follows its order.
        this.extraList = safeExtraDataList

        // 使用第一个EPC（如果存在），为了兼容批量打印和非批量的
        this.defaultEpc = safeExtraDataList.firstOrNull() ?: labelJob?.extraData ?: ""

        // When not connected, it connects once through initPrinter and checks again. Either
        // failure sends statuses 4 and returns false without throwing.
        if (!this.isInitedOK()) {
            if (!this.initPrinter()) {
                PrinterManager.logger.warn("AbstractTscPrinter isInitedOK = false")
                sendPrinterStatus(4)
                sendJobStatus(job, 4)
                return false
            }
            if (!this.isInitedOK()) {
                PrinterManager.logger.warn("AbstractTscPrinter isInitedOK = false")
                sendPrinterStatus(4)
                sendJobStatus(job, 4)
                return false
            }
        }

        // 准备打印数据
        job.prepare()
        // An empty command list returns true before completePrint, so no PrintEvent is posted for
        // it.
        val cmds: List<String>? = job.toPrintStrings(this)
        if (cmds.isNullOrEmpty()) {
            // 无命令：无需打印，直接返回成功
            return true
        }

        // The link can drop between the connection check and here. In that case the job fails by
        // throwing instead of returning.
        if (!BleManager.getInstance().isConnected()) {
            // 未连接：抛出打印机异常
            printerStatus = 2
            throw AbstractPrinter.PrinterException("打印机错误")
        }
        printerStatus = 0
        var needWaitAck = false
        val tscJob = job as TscJob
        // Scales 24 by labelWidth/40 and rounds half up. For example, labelWidth 40 gives 24.5,
        // truncated to 24, and labelWidth 60 gives 36.5, truncated to 36.
        lineWidth = (24 * (tscJob.labelWidth / 40.0f) + 0.5).toInt()
        sendJobStatus(job, 2)
        // finish 命令不生成图片
        if (cmds[0] != "finish") {
            // 将命令转化为图片
            var bitmap: Bitmap? = null
            // A failed render sets printerStatus to 3 and skips the write wait, so completePrint
            // reports the job as failed.
            try {
                bitmap = BasePrinter.templateToPrintBitmap(
                    cmds[0],
                    tscJob.labelWidth,
                    tscJob.labelHeight
                )
            } catch (e: java.lang.Exception) {
                bitmap = null
                printerStatus = 3
            }
            if (bitmap != null) {
                // 记录写入上下文并进入等待模式；期望回调个数跟随 extraDataList
                beginAckWait(safeExtraDataList.size.coerceAtLeast(1))
                // beginAckWait runs before anything is sent, so a fast callback already finds
                // PENDING and prepared pools. With more than one EPC the batch call is tried
                // first, and if it throws, each EPC is sent on its own. With one EPC, defaultEpc
                // may be empty for optional jobs, and the placeholder pool then drives completion.
                try {
                    if (safeExtraDataList.size > 1) {
                        if (!batchPrintBitmap(bitmap, safeExtraDataList)) {
                            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} batch print api unavailable, fallback single print loop")
                            safeExtraDataList.forEach { epc ->
                                BleManager.getInstance().printBitmap(bitmap, epc)
                            }
                        }
                    } else {
                        BleManager.getInstance().printBitmap(bitmap, defaultEpc)
                    }
                } catch (e: Exception) {
                    PrinterManager.logger.warn("PrintLabelByRFIDBluetooth printBitmap throw: $e")
                    // handlePrintFailure runs only if this throw is what settled the status. A
                    // result that a callback has already settled is left as it is.
                    if (tryCompleteAck(AckStatus.FAIL)) {
                        handlePrintFailure("printBitmap throw")
                    }
                }

                // This is set even when sending threw. waitPrintAck then returns at once, because
                // the status is no longer PENDING, but it still clears waitingAck.
                needWaitAck = true
            }
        }

        // 如果已触发等待回调，则在此阻塞等待结果
        if (needWaitAck) {
            waitPrintAck(printAckTimeoutMs)
        }

        // 收尾并上报成功/失败
        val success = completePrint()
        // completePrint has already posted the event by this point, so this runs after the result
        // has been reported.
        writeLines(job, cmds)

        // 读回调/写回调异常后，首要任务是推送“连接正常打印失败”，而不是发后台打印成功。
        // 这里在写入未成功且仍处于参与状态时返回 true，交给 RFID 页面消费当前队列。
        if (!success &&
            (BleManager.getInstance().isConnected() || hasEpc) &&
            ackStatus != AckStatus.SUCCESS &&
            active &&
            !closed
        ) {
            // Returning true hands the job on as handled. The failure was already reported through
            // status 15, and the printer waits for the user to resume.
            PrinterManager.logger.warn("${buildLogTag(connectEpoch)} connected-print-fail consume current job, wait user resume")
            return true
        }
        return success
    }

    /**
     * 根据 printerStatus/ackStatus 统一上报：
     * 1) printerStatus==0 且 ackStatus==SUCCESS -> 3（成功）；
     * 2) 其余场景 -> 4（失败）。
     */
    private fun emitPrintEvent() {
        // 防重复发送：同一 uid 已上报过成功状态时直接忽略。
        val last = lastPrintEvent
        // Only a repeated success for the same job uid is suppressed. Failures are posted every
        // time.
        if (last != null && last.uid == currentPrintJob.uid && last.status == 3) {
            return
        }
        // 汇总成功EPC列表
        val allSuccessEpcList = collectSuccessEpcs()

        // The event takes its uid, class and printCnt from currentPrintJob. When any EPC
        // succeeded, it also carries the ordered success list, with the first entry as extra.
        val event = PrintEvent().apply {
            uid = currentPrintJob.uid
            clazz = currentPrintJob.javaClass
            qty = (currentPrintJob as TscJob).printCnt
            if (!allSuccessEpcList.isNullOrEmpty()) {
                // extraList 使用成功EPC列表
                extraList = allSuccessEpcList
                extra = allSuccessEpcList[0]
            }
            status = if (printerStatus == 0 && ackStatus == AckStatus.SUCCESS) {
                3
            } else {
                4
            }
        }
        lastPrintEvent = event
        PrinterManager.eventBus.post(event)
    }

    /**
     * 汇总最终“成功 EPC 列表”：先按 extraList 顺序，再补充其余成功回调 EPC。
     */
    private fun collectSuccessEpcs(): List<String> {
        // Entries appear in extraList order first, then the remaining successes in callback order.
        // For example, extraList [A,B,C] with successes [C,A,D] gives [A,C,D].
        synchronized(ackLock) {
            if (successEpcs.isNullOrEmpty()) {
                return emptyList()
            }
            val ordered = linkedSetOf<String>()
            // 先按 extraList 序写入，严格保证第 N 个 EPC 编号语义稳定。
            extraList.forEach { epc ->
                if (successEpcs.contains(epc)) {
                    ordered.add(epc)
                }
            }
            // 其余成功回调的 EPC 作为补充。
            successEpcs.forEach { epc ->
                if (!TextUtils.isEmpty(epc)) {
                    ordered.add(epc)
                }
            }
            return ordered.toList()
        }
    }

    /**
     * 等待连接回调完成（connecting=false）。
     * 超时后兜底复位，避免极端情况下卡死。
     */
    private fun waitDisconnectDone() {
        // The wait lasts up to 6000 ms in total, measured from one deadline across wakeups. On
        // timeout this method clears connecting itself, so the next connectOnce is not blocked,
        // and it sends the failure status only if the link is still down.
        val deadline = SystemClock.elapsedRealtime() + connectTimeoutMs
        synchronized(connectLock) {
            while (connecting) {
                val remaining = deadline - SystemClock.elapsedRealtime()
                if (remaining <= 0L) {
                    connecting = false
                    // 超时且仍未连接时，发连接失败状态。
                    if (!BleManager.getInstance().isConnected()) {
                        printerStatus = 3
                        sendPrinterStatus(4)
                    }
                    break
                }
                try {
                    connectLock.wait(remaining)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
    }

    /**
     * 等待写入回调结果；超时后按“写入失败”收敛。
     */
    private fun waitPrintAck(waitTimeout: Long) {
        // Uses two wait modes. While a tag has been read, it waits with no deadline and refreshes
        // the deadline after each wakeup. Otherwise it waits at most waitTimeout. For example,
        // with no read and no callback within 15000 ms, the pending EPCs become failures and the
        // status becomes TIMEOUT. handlePrintFailure runs after the lock is released.
        var failedReason: String? = null
        synchronized(ackLock) {
            var deadline = SystemClock.elapsedRealtime() + waitTimeout
            while (ackStatus == AckStatus.PENDING) {
                if (hasEpc) {
                    // 已有读到的 EPC 时不设超时等待，被唤醒后重置截止时间。
                    try {
                        ackLock.wait()
                        deadline = SystemClock.elapsedRealtime() + waitTimeout
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        // 线程被中断时，确保本次打印落定为失败，避免流程卡在等待态。
                        if (ackStatus == AckStatus.PENDING) {
                            clearPendingEpcs()
                            ackStatus = AckStatus.FAIL
                            printerStatus = 3
                            failedReason = buildFailReason("write interrupted")
                        }
                        break
                    }
                    continue
                }
                val remaining = deadline - SystemClock.elapsedRealtime()
                if (remaining <= 0L) {
                    // 超时：待回调 EPC 计入失败并上报。
                    clearPendingEpcs()
                    ackStatus = AckStatus.TIMEOUT
                    printerStatus = 3
                    failedReason = buildFailReason("write timeout")
                    break
                }
                try {
                    ackLock.wait(remaining)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    // 线程被中断时，确保本次打印落定为失败，避免流程卡在等待态。
                    if (ackStatus == AckStatus.PENDING) {
                        clearPendingEpcs()
                        ackStatus = AckStatus.FAIL
                        printerStatus = 3
                        failedReason = buildFailReason("write interrupted")
                    }
                    break
                }
            }
            waitingAck = false
        }
        if (failedReason != null) {
            PrinterManager.logger.warn("PrintLabelByRFIDBluetooth waitPrintAck timeout/fail, report failure event, reason=$failedReason")
            handlePrintFailure(failedReason)
        }
    }

    /**
     * 短等待连接状态落定，避免回调到达早于 isConnection 状态刷新导致误判。
     */
    private fun waitConnected(waitTimeout: Long): Boolean {
        // Polls every 50 ms until connected or until the deadline passes, then returns the final
        // state.
        val deadline = SystemClock.elapsedRealtime() + waitTimeout
        while (!BleManager.getInstance().isConnected() && SystemClock.elapsedRealtime() < deadline) {
            SystemClock.sleep(50L)
        }
        return BleManager.getInstance().isConnected()
    }

    /**
     * 短等待设备侧断开落定，避免断开指令已发出但联通状态尚未更新。
     */
    private fun waitDisconnected(waitTimeout: Long): Boolean {
        // Returns as soon as the link reads as down, polling every 50 ms for at most waitTimeout.
        val deadline = SystemClock.elapsedRealtime() + waitTimeout
        while (SystemClock.elapsedRealtime() < deadline) {
            if (!BleManager.getInstance().isConnected()) {
                return true
            }
            SystemClock.sleep(50L)
        }
        return !BleManager.getInstance().isConnected()
    }

    /**
     * 写入失败时，把失败 EPC 加入失败池，避免后续误判成功。
     */
    private fun markEpcFailed(epc: String?) {
        // Callers hold ackLock. A placeholder is only removed from the pools and never counted as
        // a failure. An EPC already recorded as a success keeps that result, and all comparisons
        // ignore case.
        if (TextUtils.isEmpty(epc)) {
            return
        }
        val normalEpc = epc!!.trim()
        if (isPlaceholderEpc(normalEpc)) {
            pendingEpcs.remove(normalEpc)
            readEpcs.remove(normalEpc)
            hasEpc = readEpcs.isNotEmpty()
            return
        }
        // 防御同批次“同一 EPC 混合回调”场景：该 EPC 已收集为成功时，后续不可被 error 回调降级为失败。
        if (successEpcs.any { it.equals(normalEpc, ignoreCase = true) }) {
            return
        }
        if (failEpcs.none { it.equals(normalEpc, ignoreCase = true) }) {
            failEpcs.add(normalEpc)
        }
        pendingEpcs.removeAll { it.equals(normalEpc, ignoreCase = true) }
        readEpcs.removeAll { it.equals(normalEpc, ignoreCase = true) }
        hasEpc = readEpcs.isNotEmpty()
    }

    /**
     * 写入成功时，把 EPC 加入成功池并移除失败池同名项，防止历史失败误导当前判定。
     */
    private fun markEpcSucceeded(epc: String?) {
        // Callers hold ackLock. A placeholder is only removed from the pools, so successEpcs never
        // holds placeholder entries. A real EPC is recorded once and removed from the failed,
        // pending and read pools.
        if (TextUtils.isEmpty(epc)) {
            return
        }
        val normalEpc = epc!!.trim()
        if (isPlaceholderEpc(normalEpc)) {
            pendingEpcs.remove(normalEpc)
            readEpcs.remove(normalEpc)
            hasEpc = readEpcs.isNotEmpty()
            return
        }
        if (successEpcs.none { it.equals(normalEpc, ignoreCase = true) }) {
            successEpcs.add(normalEpc)
        }
        failEpcs.removeAll { it.equals(normalEpc, ignoreCase = true) }
        pendingEpcs.removeAll { it.equals(normalEpc, ignoreCase = true) }
        readEpcs.removeAll { it.equals(normalEpc, ignoreCase = true) }
        hasEpc = readEpcs.isNotEmpty()
    }

    /**
     * 初始化本轮写入等待上下文。
     */
    private fun beginAckWait(count: Int) {
        // Clears all of the previous job's pools and sets waitingAck, which waitPrintAck clears
        // when it finishes. The count is at least 1, so expectCount is never 0.
        synchronized(ackLock) {
            waitingAck = true
            ackStatus = AckStatus.PENDING
            hasEpc = false
            expectCount = if (count <= 0) 1 else count
            writeCallbackCount = 0
            successEpcs.clear()
            failEpcs.clear()
            // 初始化回调期望 EPC 池（用于和 extraList 做顺序映射兜底）
            pendingEpcs.clear()
            readEpcs.clear()
            prepareEpcs()
        }
    }

    /**
     * 构建统一失败提示文本（动态编号版）：
     * 1) 失败 EPC 能映射到 extraList：输出“第N个标签...”；
     * 2) 否则回退默认文案（如 write timeout）。
     */
    private fun buildFailReason(defaultReason: String): String {
        // Numbers are 1-based positions in extraList. For example, failures B and C in [A,B,C]
        // give "第2、3个标签写入失败…". When no failure maps to extraList, the default English reason is
        // returned.
        val failedNoArray = findFailedIndexes()
        if (failedNoArray.isEmpty()) {
            return defaultReason
        }
        return "第" + failedNoArray.joinToString("、") +
                "个标签写入失败，请处理后点击“继续”补打"
    }

    /**
     * 校验并解析本次打印 EPC 列表：
     * 1) 去空去重；
     * 2) 只有非法（空）时才做兜底提取；
     * 3) 返回可直接用于打印与提示映射的稳定列表。
     */
    private fun resolveExtraList(extraData: String?, extraDataList: List<String>?, needValidateExtraData: Boolean): List<String> {
        // 1) 去空并去重，保持原顺序。
        val deduplicated = distinctNonEmpty(extraDataList)
        // Examples: ["", "A", "A", "B"] gives [A, B]. A null list with extraData "X" gives [X].
        // When both are empty, a validated job gets [] and is skipped, while an optional job gets
        // [""], which later sends an empty EPC and completes through the __idx_0 placeholder.
        if (deduplicated.isNotEmpty()) {
            return deduplicated
        }
        // 2) 兜底取非空 extraData，保证旧任务不丢 EPC。
        val firstExtra = extraData
        return when {
            !TextUtils.isEmpty(firstExtra) -> listOf(firstExtra!!)
            needValidateExtraData -> emptyList()
            else -> listOf(extraData ?: "")
        }
    }

    /**
     * 判断是否为无 EPC 场景的占位标识。
     */
    private fun isPlaceholderEpc(epc: String): Boolean {
        // A plain prefix test. An EPC that begins with "__idx_" would be treated the same way.
        return epc.startsWith(placeholderPrefix)
    }

    /**
     * 匹配失败编号：
     * 1) 以 extraList 为基准顺序；
     * 2) 若存在 failEpcs，仅输出失败 EPC 对应的编号；
     */
    private fun findFailedIndexes(): List<Int> {

        // Returns nothing without both a recorded failure and an extraList, so failures from
        // callback-only EPCs produce no numbers.
        if (extraList.isNullOrEmpty() || failEpcs.isNullOrEmpty()) {
            return emptyList()
        }
        val indexes = mutableListOf<Int>()
        extraList.forEachIndexed { index, epc ->
            if (!TextUtils.isEmpty(epc) && failEpcs.any { it.equals(epc, ignoreCase = true) }) {
                indexes.add(index + 1)
            }
        }
        return indexes
    }

    /**
     * 标准化 EPC 列表（去空 + 去重 + 保序）。
     */
    private fun distinctNonEmpty(list: List<String>?): List<String> {
        // Deduplication is exact and case-sensitive, with no trimming, so "A" and "a" both stay.
        if (list.isNullOrEmpty()) {
            return emptyList()
        }
        val set = linkedSetOf<String>()
        list.forEach { epc ->
            if (!TextUtils.isEmpty(epc)) {
                set.add(epc)
            }
        }
        return set.toList()
    }

    /**
     * 统一清空待回调 EPC 池，并计入失败池。
     */
    private fun clearPendingEpcs() {
        // Iterates over a copy because markEpcFailed removes entries from pendingEpcs while the
        // loop runs. Placeholders are dropped rather than counted as failures.
        if (!pendingEpcs.isNullOrEmpty()) {
            val pendingList = ArrayList(pendingEpcs)
            pendingList.forEach { epc ->
                markEpcFailed(epc)
            }
        }
        pendingEpcs.clear()
        readEpcs.clear()
        hasEpc = false
    }

    /**
     * 当前连接会话代次判定：
     * - 仅处理本次连接对应的回调，旧连接残留回调不影响当前状态。
     *
     * @param epoch 发起本次连接的代次。
     * @return 是否为当前连接代次。
     */
    private fun isCurrentEpoch(epoch: Long): Boolean {
        return connectEpoch == epoch
    }

    /**
     * Every log line carries the instance hash and the epoch, so interleaved sessions can be told
     * apart.
     */
    private fun buildLogTag(epoch: Long = connectEpoch): String {
        return "PrintLabelByRFIDBluetooth[instance=$instanceId, epoch=$epoch]"
    }

    /**
     * 注册写入结果回调：
     * 1) 0：成功池累加；
     * 2) 2：记录读卡 EPC，不作为写入结果；
     * 3) 其余：加入失败池，并立即中断；
     * 4) 未中断时，待回调池为空：
     *    - 无失败且成功数>=expectCount => SUCCESS；
     *    - 否则 => FAIL。
     */
    private fun registerPrintCallback() {
        // Example with extraList [A,B] and expectCount 2: (A,0) records A and leaves B pending.
        // (B,0) empties the pending pool, two successes meet the expected count, the status
        // becomes SUCCESS and the waiter wakes. If the second callback is (B,1) instead, B fails,
        // the status becomes FAIL and the reason is "第2个…".
        BleManager.getInstance().setWriteCallback { _, epc, writeResult ->
            var finalReason: String? = null
            var shouldBreak = false
            synchronized(ackLock) {
                if (ackStatus != AckStatus.PENDING) {
                    return@setWriteCallback
                }
                // 回调 EPC 为空时按回调顺序兜底。
                val callbackEpc = resolveEpc(epc, writeCallbackCount++)
                // writeCallbackCount increases on every callback, read results included, and
                // supplies the placeholder index when a callback carries no EPC and both pools are
                // empty.
                var fatalFailure = false
                when (writeResult) {
                    0 -> {
                        // success：纳入成功池。
                        markEpcSucceeded(callbackEpc)
                    }
                    2 -> {
                        // write=2：仅记录扫码 EPC，不做失败判定。
                        addReadEpc(callbackEpc)
                    }
                    1 -> {
                        // 写入失败：立即记录并中断，等待上层“继续”补打。
                        fatalFailure = true
                        markEpcFailed(callbackEpc)
                    }
                    else -> {
                        // 未知回调按失败兜底，避免误判成功。
                        fatalFailure = true
                        markEpcFailed(callbackEpc)
                    }
                }
                if (fatalFailure) {
                    // 中断：剩余待回调 EPC 一并计入失败。
                    clearPendingEpcs()
                    ackStatus = AckStatus.FAIL
                    printerStatus = 3
                    finalReason = buildFailReason("write failed callback")
                }

                // The batch settles on any fatal failure, or once no pending EPC remains.
                shouldBreak = fatalFailure || pendingEpcs.isEmpty()
                // Placeholder EPCs never enter successEpcs, so a placeholder batch could never
                // reach expectCount. The check that every extraList entry is empty, which is also
                // true for an empty list, lets such a batch succeed.
                if (!fatalFailure && pendingEpcs.isEmpty()) {
                    // 无失败且成功数达到预期（或占位 EPC 批次已全部回调）时判定成功。
                    if (failEpcs.isEmpty() && (successEpcs.size >= expectCount || extraList.all { TextUtils.isEmpty(it) })) {
                        ackStatus = AckStatus.SUCCESS
                        printerStatus = 0
                    } else {
                        // 成功数不足或已有失败，严格视为失败。
                        ackStatus = AckStatus.FAIL
                        printerStatus = 3
                        finalReason = buildFailReason("write failed callback")
                    }
                }
                // Waking on a read too makes waitPrintAck leave its timed wait, see hasEpc set and
                // switch to the wait with no deadline.
                if ((shouldBreak || hasEpc) && waitingAck) {
                    // 已落定或已有读到的 EPC 时唤醒写入等待。
                    ackLock.notifyAll()
                }
            }
            // Failure handling runs outside ackLock, so status reporting and disconnecting never
            // happen while the lock is held.
            if (shouldBreak) {
                val reason = finalReason
                if (reason != null) {
                    PrinterManager.logger.warn("${buildLogTag(connectEpoch)} write callback finished with failures, success=${successEpcs.size}, fail=${failEpcs.size}, expected=$expectCount")
                    handlePrintFailure(reason)
                } else {
                    PrinterManager.logger.debug("${buildLogTag(connectEpoch)} write callback finished, all success, count=${expectCount}")
                }
            }
        }
    }

    override fun getPrinterOutputStream(): OutputStream {
        return NullOutputStream()
    }

    /**
     * Uses the live BLE link, not printerStatus, to decide whether a printer is present.
     */
    override fun hasPrinter(): Boolean {
        // 以真实连接状态作为 hasPrinter。
        return BleManager.getInstance().isConnected()
    }

    override val macAddress: String
        get() {
            return mac
        }

    override fun getName(): String {
        return "RFID蓝牙标签机"
    }

    override fun getStatus(): Int {
        return printerStatus
    }

    override fun isConnected(): Boolean {
        return BleManager.getInstance().isConnected()
    }

    /**
     * There is no read channel. Results arrive only through the BleManager write callback.
     */
    override fun getPrinterInputStream(): InputStream? {
        return null
    }

    /**
     * 批量打印：每个 EPC 对应同一张图片，调用失败时返回 false。
     */
    private fun batchPrintBitmap(bitmap: Bitmap, epcList: List<String>): Boolean {
        // Passes the same bitmap instance once per EPC. Any exception returns false, and print()
        // then sends each EPC on its own.
        return try {
            val bitmapList = ArrayList<Bitmap>(epcList.size)
            repeat(epcList.size) { bitmapList.add(bitmap) }
            BleManager.getInstance().printBitmaps(bitmapList, epcList)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 解析写入回调 EPC：
     * 1) 回调 EPC 非空时去空白后直接使用；
     * 2) 否则依次取已读 EPC、待回调 EPC，最后用占位 EPC。
     */
    private fun resolveEpc(epc: String?, callbackIndex: Int): String {
        // Fallback order is the callback's trimmed EPC, then the first read EPC, then the first
        // pending EPC, then a placeholder. For example, an empty EPC with nothing read and pending
        // {A,B} resolves to A, and with both pools empty at index 4 it resolves to __idx_4.
        if (!TextUtils.isEmpty(epc)) {
            return epc!!.trim()
        }
        if (readEpcs.isNotEmpty()) {
            return readEpcs.first()
        }
        if (pendingEpcs.isNotEmpty()) {
            return pendingEpcs.first()
        }
        return placeholderPrefix + callbackIndex
    }

}
