/*
 * Drives a label printer over Bluetooth Low Energy through the shared AppConfig2.bleManager.
 * initPrinter starts a connection, then polls printerStatus until the connection callbacks settle
 * it. The override that stores the device requests a 512 MTU, and MtuCallback then runs
 * discoverWriter to pick a service and a writable characteristic. Bytes written to
 * getPrinterOutputStream collect in dataBuffer, and onFinishOneJob moves each finished job into
 * dataJobs. completePrint then sends the jobs one by one, blocking on lock until writeCallback
 * marks each write done. printerStatus is the shared state behind isConnected, isInitedOK and
 * hasPrinter: 0 is ready, -1 pending, 2 and 3 failed.
 */
package cn.valririo.www.hardware.printer

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.SystemClock
import config.AppConfig2
import bluetooth.BluetoothPrinter
import cn.valririo.www.hardware.printer.oject.TestPrintJob
import com.clj.fastble.data.BleDevice
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import printing.PrinterManager

/**
 * 低功耗蓝牙标签机
 */
class BleLabelPrinter : BasePrinter, BluetoothPrinter {

    /**
     * Used as the connection target and returned unchanged by both getMac and getMacAddress.
     */
    private val mac: String

    // 存储 ble device
    private var device: BleDevice? = null

    /**
     * Set by discoverWriter together with writeCharacteristic; both must be found for
     * printerStatus to become 0, and both are cleared on disconnect.
     */
    private var service: BluetoothGattService? = null

    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Starts at -1, which initPrinter keeps waiting on; 0 after discovery or a fully written job,
     * 2 after disconnect, 3 after a connect, discovery or write failure.
     */
    private var printerStatus = -1

    /**
     * 8192 is only the starting capacity; ByteArrayOutputStream grows as the job's bytes arrive.
     */
    private val dataBuffer = ByteArrayOutputStream(8192)
    private val placeHolderCurrentJob = ByteArray(1)

    /**
     * Finished jobs in the order onFinishOneJob queued them; completePrint sends them in that
     * order and then empties the list.
     */
    private val dataJobs = ArrayList<ByteArray>()

    /**
     * Guards writeDone, the hand-off between completePrint, which waits on lock, and
     * writeCallback, which sets the flag and notifies.
     */
    private val lock = Object()

    private var writeDone = false

    /**
     * lineWidth takes the configured paper width, which print jobs read to choose their layout;
     * BusinessPeriodPrintJob narrows its columns when it is 32.
     */
    constructor(mac: String, index: Long, type: Int) {
        connectType = 4
        this.mac = mac
        this.index = index
        this.lineWidth = PrinterConfig.getPaperWidth()
    }

    private fun connect() {
        // Runs only while no device is held and bleManager passes both checks, so calling
        // initPrinter again while connected starts nothing new.
        if (this.device == null && AppConfig2.bleManager != null && AppConfig2.bleManager.v() && AppConfig2.bleManager.w()) {
            PrinterManager.logger.d("PrintLabelByBle connect mac = $mac")
            AppConfig2.bleManager.z(10000)

            AppConfig2.bleManager.c(mac, object : o9.b_2() {
                override fun a(bleDevice: BleDevice, exception: q9.a_2) {
                    // Any value other than -1 ends the initPrinter wait; 3 makes isInitedOK return
                    // false.
                    printerStatus = 3
                    sendPrinterStatus(4)
                    PrinterManager.logger.error("PrintLabelByBle onConnectFail: $exception")
                }

                override fun b(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                    PrinterManager.logger.d("000 PrintLabelByBle onConnectSuccess bleDevice = $bleDevice")

                    device = bleDevice
                    SystemClock.sleep(100)
                    // MtuCallback runs discoverWriter from both of its overrides, so the writer is
                    // looked up even when this MTU request does not succeed.
                    AppConfig2.bleManager.A(bleDevice, 512, MtuCallback(this@BleLabelPrinter, gatt))

                    PrinterManager.logger.d("111 PrintLabelByBle onConnectSuccess bleDevice = $bleDevice")
                }

                override fun c(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                    // Releases the gatt and the device in the manager, then clears all three
                    // references, so a later connect() passes its device == null check and starts
                    // over.
                    gatt.disconnect()
                    gatt.close()

                    // The characteristic is null when discoverWriter has not run yet or found
                    // nothing; in that case only the device is released.
                    if (writeCharacteristic != null) {
                        AppConfig2.bleManager.y(device, writeCharacteristic!!.uuid.toString())
                    }

                    AppConfig2.bleManager.x(device)
                    AppConfig2.bleManager.a(device)
                    AppConfig2.bleManager.j(device)

                    writeCharacteristic = null
                    service = null
                    device = null

                    // Status 2 makes isConnected and isInitedOK false until a new discovery or a
                    // full write sets 0 again.
                    reportError()
                    PrinterManager.logger.d("PrintLabelByBle onDisConnected")
                }

                override fun d() {
                    // Sets the pending value -1 that the initPrinter loop waits on.
                    printerStatus = -1
                    sendPrinterStatus(0)
                    PrinterManager.logger.d("PrintLabelByBle onStartConnect")
                }
            })

            PrinterManager.logger.d("PrintLabelByBle connect end")
        }
    }

    /**
     * 设置 mtu 之后调用，找到 service 和可写的 characteristic
     */
    private fun discoverWriter(gatt: BluetoothGatt) {
        // A null or empty service list skips the scan, so both fields stay unset and the printer
        // is marked failed below.
        if (gatt.services?.isNotEmpty() == true) {
            PrinterManager.logger.d("PrintLabelByBle getWriter 111")

            // Services are scanned last to first; in each one a PROPERTY_WRITE characteristic is
            // preferred over PROPERTY_WRITE_NO_RESPONSE, and the first service that has either
            // wins. For services [A, B] where only B has a no-response characteristic, B is
            // checked first and chosen.
            for (s in gatt.services.reversed()) {
                writeCharacteristic = s.characteristics?.firstOrNull { it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0 }
                if (writeCharacteristic == null) {
                    writeCharacteristic = s.characteristics?.firstOrNull { it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0 }
                }

                if (writeCharacteristic != null) {
                    PrinterManager.logger.d("PrintLabelByBle getWriter 222")
                    this.service = s
                    break
                }
            }
        }
        // printerStatus 0 with code 1 only when both the service and the characteristic were
        // found; otherwise 3 with code 4.
        if (writeCharacteristic == null || service == null) {
            printerStatus = 3
            sendPrinterStatus(4)
        } else {
            PrinterManager.logger.d("PPPPP PrintLabelByBle2 service = ${service!!.uuid} writeCharacteristic = ${writeCharacteristic!!.uuid}")
            printerStatus = 0
            sendPrinterStatus(1)
        }
    }

    /**
     * Status 2 paired with code 3, used by the disconnect callback.
     */
    private fun reportError() {
        printerStatus = 2
        sendPrinterStatus(3)
    }

    override fun initPrinter(): Boolean {
        super.initPrinter()

        connect()

        // The connection, MTU and writer answer through callbacks: the job that set them going waits for them
        // (a connect gives up after 10 s), so the first label after connecting is printed, not dropped.
        val end = System.currentTimeMillis() + 12000
        // The loop stops once the status leaves -1, once the bleManager check no longer holds or
        // the manager is absent, or after 12 s; the result is whatever isInitedOK then sees.
        while (printerStatus == -1 && AppConfig2.bleManager?.w() == true && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        return isInitedOK()
    }

    override fun shutdown() {
        // Acts only while a device is held; the device field itself is left as it is here.
        device?.let {
            val bleManager = AppConfig2.bleManager
            if (bleManager != null) {
                bleManager.e(it)
                PrinterManager.logger.error("PrintLabelByBle shutdown")
            }
        }
    }

    override fun closePrinter() {
    }

    override fun getPrinterOutputStream(): OutputStream {
        // Each call makes a new stream, but every one of them appends to the same dataBuffer.
        return BleOutputStream()
    }

    override fun getPrinterInputStream(): InputStream? {
        return null
    }

    override fun getName(): String {
        return "低功耗蓝牙标签机"
    }

    override fun getMac(): String {
        return mac
    }

    override fun getStatus(): Int {
        return printerStatus
    }

    override fun isConnected(): Boolean {
        return getStatus() == 0
    }

    override fun onFinishOneJob() {
        // toByteArray copies the buffer, so resetting it leaves the queued job intact; a job with
        // no bytes written queues an empty array.
        val job = dataBuffer.toByteArray()
        dataJobs.add(job)
        dataBuffer.reset()
    }

    override fun completePrint(): Boolean {
        // With no device, both the current buffer and the queued jobs are discarded and the print
        // reports false.
        if (device == null) {
            dataBuffer.reset()
            dataJobs.clear()
            return false
        }

        if (AppConfig2.bleManager == null) {
            return false
        }

        // Jobs go out strictly one after another: writeDone is cleared under the lock before F is
        // called with writeCallback, and the loop then waits until that callback sets it, guarding
        // against spurious wakeups.
        for (dataJob in dataJobs) {
            PrinterManager.logger.d("PrintLabelByBle dataJob = ${dataJob.size}")

            synchronized(lock) {
                writeDone = false
            }
            AppConfig2.bleManager.F(device!!, service!!.uuid.toString(), writeCharacteristic!!.uuid.toString(), dataJob, true, true, 2, writeCallback)
            // 等待写入回调通知
            synchronized(lock) {
                while (!writeDone) {
                    lock.wait()
                }
            }
        }
        dataJobs.clear()

        PrinterManager.logger.d("PrintLabelByBle completePrint, printerStatus = $printerStatus")

        // Reads the status the last write callback left, 0 after a full write or 3 after a
        // failure, and reports job status 3 or 4 to match.
        val printSuccess = printerStatus == 0
        sendJobStatus(currentPrintJob, if (printSuccess) 3 else 4)
        return printSuccess
    }

    override fun isInitedOK(): Boolean {
        PrinterManager.logger.d("PrintLabelByBle isInitedOK = ${getStatus() == 0}")
        return getStatus() == 0
    }

    override fun test(disposable: Boolean): Boolean {
        // Detaches this printer for the test and attaches it again on every return path.
        AppConfig2.printerManager.detachPrinter(this)
        SystemClock.sleep(2000)

        PrinterManager.logger.d("PrintLabelByBle test.disposable = $disposable")

        var count = 30
        if (disposable) {
            // Waits up to 30 s (30 polls of 1 s) for the connection; on timeout it re-attaches and
            // returns false.
            while (!isInitedOK()) {
                SystemClock.sleep(1000)
                count--
                if (count == 0) {
                    AppConfig2.printerManager.attachPrinter(this)
                    return false
                }
            }

            PrinterManager.logger.d("PrintLabelByBle isInitedOK")

            SystemClock.sleep(1000)
            // 测试打印
            val printJob = TestPrintJob()
            AppConfig2.printerManager.addJob(printJob, this)

            // Waits up to 15 s (30 polls of 0.5 s) for the test job's status to reach 2.
            count = 30
            while (printJob.status != 2) {
                SystemClock.sleep(500)
                count--
                if (count == 0) {
                    AppConfig2.printerManager.attachPrinter(this)
                    return false
                }
            }

            SystemClock.sleep(3000)

            AppConfig2.printerManager.attachPrinter(this)
        } else {
            // Without disposable the test job is only queued, and true is returned at once without
            // waiting on it.
            val testJob = TestPrintJob()
            AppConfig2.printerManager.addJob(testJob, this)
            AppConfig2.printerManager.attachPrinter(this)
        }
        return true
    }

    override fun hasPrinter(): Boolean {
        return getStatus() == 0
    }

    /**
     * Only buffers; nothing reaches the device until onFinishOneJob and completePrint run.
     * write(b, off, len) keeps OutputStream's default, which calls write(Int) for each byte.
     */
    inner class BleOutputStream : OutputStream() {
        override fun write(b: Int) {
            dataBuffer.write(b)
        }

        @Throws(IOException::class)
        override fun write(b: ByteArray) {
            dataBuffer.write(b)
        }
    }

    /**
     * Both overrides wait 100 ms and then run discoverWriter, so either result moves printerStatus
     * off -1.
     */
    private class MtuCallback(val printer: BleLabelPrinter, val gatt: BluetoothGatt) : o9.d_2() {

        override fun e(mtu: Int) {
            PrinterManager.logger.d("PrintLabelByBle onMtuChanged mtu = $mtu")

            SystemClock.sleep(100)
            printer.discoverWriter(gatt)
        }

        override fun f(exception: q9.a_2) {
            PrinterManager.logger.d("PrintLabelByBle onSetMTUFailure exception = $exception")

            SystemClock.sleep(100)
            printer.discoverWriter(gatt)
        }
    }

    private val writeCallback = object : o9.j_2() {
        // Only the call where current equals total counts as done: with total 3, the calls for 1
        // and 2 only log, and the call for 3 sets status 0 and releases completePrint.
        override fun f(current: Int, total: Int, justWrite: ByteArray) {
            PrinterManager.logger.d("PrintLabelByBle onWriteSuccess current = $current")

            if (current == total) {
                PrinterManager.logger.d("PrintLabelByBle onWriteSuccess all")
                printerStatus = 0

                synchronized(lock) {
                    writeDone = true
                    lock.notify()
                }
            }
        }

        // Sets status 3 and still releases the waiter, so completePrint goes on to the next job; a
        // later job's full write sets the status back to 0.
        override fun e(exception: q9.a_2) {
            PrinterManager.logger.error("PrintLabelByBle onWriteFailure,data:$dataBuffer")
            PrinterManager.logger.error("PrintLabelByBle onWriteFailure: $exception")
            printerStatus = 3

            synchronized(lock) {
                writeDone = true
                lock.notify()
            }
        }
    }

    fun getMacAddress(): String {
        return mac
    }
}
