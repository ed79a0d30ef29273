/*
 * Connects a scale device to the EtlaApi library. Open initializes it with two device ids,
 * registers a callback and opens it; Close closes it. PLU records that arrive through the callback
 * are buffered and handed to ProductSync as one batch after 500 ms pass with no new record.
 * Transfer-status messages are logged only when they change. The EtlaApi instance lives in the
 * companion, so every instance of this class shares it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk

import cn.valririo.www.app.ManagerApp
import logging.AppLog
import weighing.ProductSync
import weighing.ScaleDevice

open class ETLASDK : ScaleDevice() {

    // product 缓存
    val pluTypeList = mutableListOf<PluType>()

    override fun Open() {
        // Init runs before the callback is registered and before etlaapi.Open.
        Init(intArrayOf(5001, 5002))
        SetProcessCallBack(object : OnProcessCallBack {
            override fun Process(data: Any?, event: EtlaEventEnum?) {
                if (event == EtlaEventEnum.EVENT_PLU) {
                    data?.let {
                        (it as PluType).let { pluType ->
                            AppLog.info("jcs---->" + it.toString())
                            synchronized(pluTypeList) { pluTypeList.add(pluType) }
                            // Removing and then reposting restarts the 500 ms timer. For example,
                            // three records arriving 100 ms apart are synced once, 500 ms after
                            // the last.
                            ManagerApp.getInstance().handler.removeCallbacks(runnable)
                            ManagerApp.getInstance().handler.postDelayed(runnable, 500)
                        }
                    }
                }
            }

            // Last logged state; a null message is stored as the text "null" by toString.
            var lastMessage = ""
            var lastHasData = false
            override fun onReceiveTransMessage(isHasData: Boolean, message: String?) {
                if (message != lastMessage || isHasData != lastHasData) {
                    lastMessage = message.toString()
                    lastHasData = isHasData
                    AppLog.info("顶尖===是否有传秤数据：" + isHasData + " " + "=== msg: " + message)
                }
            }
        }
        )
        etlaapi.Open()

    }

    private val runnable: Runnable = Runnable {
        // Copies and clears under the lock, so records arriving during the sync go into the next
        // batch and none is sent twice.
        val list = mutableListOf<PluType>().apply {
            synchronized(pluTypeList) {
                addAll(pluTypeList)
                pluTypeList.clear()
            }
        }
        ProductSync.syncAclasPluProducts(list)
    }

    override fun Close() {
        etlaapi.Close()
    }


    interface OnProcessCallBack {
        fun Process(data: Any?, event: EtlaEventEnum?)
        fun onReceiveTransMessage(isHasData: Boolean, message: String?)
    }

    fun Init(deviceId: IntArray): Boolean? {
        return etlaapi.EtlaApiInit(deviceId)
    }

    fun RemoveProcessCallBack() {
        etlaapi.RemoveProcessCallBack()
    }

    fun SetHostInfo(ip: String, port: String) {
        etlaapi.SetHostInfo(ip, port)
    }

    fun SetProcessCallBack(ps: OnProcessCallBack) {
        etlaapi.SetProcessCallBack(ps)
    }


    companion object {
        /**
         * Shared by every ETLASDK instance and subclass.
         */
        private val etlaapi = EtlaApi()
    }
}
