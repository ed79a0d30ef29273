/*
 * Requests a payment QR code for the current ticket through OnlinePayApi, using one of two flows
 * chosen by AppConfig.isNewPayQr, and shows the reply on the customer display. Each request is
 * asynchronous and is tagged with logTag plus a suffix, and the tag is registered through
 * addPendingTag. showPayQrCode turns the response into PayQrCodeData and then pushes the first
 * code to the bus, the forwarder and the dispatcher. In the new flow the file-level
 * currentPayMethod is set before the request and read when the response is shown, so the request
 * must come first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import app.belrero.OnlinePayApi
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.StringUtil
import display.ClientDisplayForwarder
import checkout2.PaymentDispatcher
import java.math.BigDecimal

/**
 * File-level state shared by every PayFragment; it holds the chosen method between request and
 * response.
 */
private var currentPayMethod: cn.valririo.www.vo.SdkCustomerPayMethod? = null

fun PayFragment.getPayQrCode(payMethod: cn.valririo.www.vo.SdkCustomerPayMethod) {
    // hasLocalOrder records which flow this payment used.
    hasLocalOrder = cn.valririo.www.app.AppConfig.isNewPayQr

    if (hasLocalOrder) {
        currentPayMethod = payMethod
        getPayQrCodePrePay(payMethod)
    } else {
        getPayQrCode(payMethod.name)
    }
}

fun PayFragment.getPayQrCode(payment: String) {
    if (StringUtil.isBlank(payment)) return

    val payMethods = arrayListOf(payment)
    val tag = logTag + "getPayCode"

    // The old flow sends the method by name, together with the product items for that method.
    OnlinePayApi.requestCustomerPayQrCode(
        cn.valririo.www.app.AppState.sellingManager.ticketUid,
        paidTotal,
        payMethods,
        OnlinePayApi.buildProductItemsForPaymethods(payMethods, cn.valririo.www.app.AppState.sellingManager.state.products),
        tag
    )
    addPendingTag(tag)
}

fun PayFragment.getPayQrCodeNew(payment: String) {
    if (StringUtil.isBlank(payment)) return

    val payMethods = arrayListOf(payment)
    val tag = logTag + "generalGetPayCode"

    // Like getPayQrCode(String), but it uses the client-scan request and sends no product items.
    OnlinePayApi.requestClientScanPay(
        cn.valririo.www.app.AppState.sellingManager.ticketUid,
        paidTotal,
        payMethods,
        null,
        tag
    )
    addPendingTag(tag)
}

fun PayFragment.getPayQrCodePrePay(payMethod: cn.valririo.www.vo.SdkCustomerPayMethod) {
    // Uses the same tag suffix as the old flow.
    val tag = logTag + "getPayCode"

    OnlinePayApi.requestPrePayQrCode(
        cn.valririo.www.app.AppState.sellingManager.ticketUid,
        paidTotal,
        payMethod.code,
        OnlinePayApi.buildProductItemsForMethod(payMethod, cn.valririo.www.app.AppState.sellingManager.state.products),
        tag
    )

    addPendingTag(tag)
}

fun showPayQrCode(
    activity: cn.valririo.www.valririo_pos_android_new.base.BaseActivity,
    defaultMoney: BigDecimal?,
    data: cn.valririo.www.http.vo.ApiRespondData<Any>
): cn.valririo.www.vo.PayQrCodeData? {
    val payQrCodeData = if (cn.valririo.www.app.AppConfig.isNewPayQr) {
        // The cast throws if the response type does not match the isNewPayQr flag.
        val payQrCodeDataNew = data.result as cn.valririo.www.vo.PayQrCodeDataNew
        cn.valririo.www.vo.PayQrCodeData().apply {
            localOrderNo = payQrCodeDataNew.localOrderNo
            // With a blank qrCode no list is assigned, and the emptiness check below then shows a
            // toast and returns null.
            if (StringUtil.isNotBlank(payQrCodeDataNew.qrCode)) {
                val sdkQrCodeData = cn.valririo.www.vo.SdkQrCodeData().apply {
                    qrCodeData = payQrCodeDataNew.qrCode
                    // !! throws if currentPayMethod was not set by getPayQrCode(payMethod).
                    paymethod = currentPayMethod!!.displayName
                }
                sdkQrCodeDatas = arrayListOf(sdkQrCodeData)
            }
        }
    } else {
        data.result as cn.valririo.www.vo.PayQrCodeData
    }

    val sdkQrCodeDatas = payQrCodeData.sdkQrCodeDatas
    if (!cn.valririo.www.util.CollectionUtil.isNotEmpty(sdkQrCodeDatas)) {
        activity.showToast(R.string.customer_pay_none)
        return null
    }

    val event = ClientDisplayEvent(8)

    val cdQrCodeData = cn.valririo.www.otto.data.CDQrCodeData().apply {
        // Only the first QR entry is shown.
        val sdkQrCodeData = sdkQrCodeDatas[0]
        paymethod = sdkQrCodeData.paymethod
        qrCodeData = sdkQrCodeData.qrCodeData

        // The amount is set only when defaultMoney is given.
        if (defaultMoney != null) {
            this.amount = defaultMoney
        }
    }
    event.cdQrCodeData = cdQrCodeData
    BusProvider.getInstance().post(event)

    ClientDisplayForwarder.forward(event)
    // After the bus post and the forward, the code is sent to the dispatcher as an lcd_bitmap.
    PaymentDispatcher.dispatch("lcd_bitmap", cdQrCodeData.qrCodeData, null)

    return payQrCodeData
}

fun showOnlinePayPrompt() {
    val event = ClientDisplayEvent(5)
    BusProvider.getInstance().post(event)

    ClientDisplayForwarder.forward(event)
    // An OnlinePayEvent is posted after the display event.
    BusProvider.getInstance().post(cn.valririo.www.otto.OnlinePayEvent())
}

fun showClientDisplayEvent(eventType: Int) {
    // For this one company code an event of type 11 is dropped, and nothing is posted or
    // dispatched.
    if (cn.valririo.www.app.AppConfig.companyCode == "yimin" && eventType == 11) {
        return
    }

    val event = ClientDisplayEvent(eventType)
    BusProvider.getInstance().post(event)

    ClientDisplayForwarder.forward(event)
    // Sent as an lcd_string with no data.
    PaymentDispatcher.dispatch("lcd_string", null, null)
}

/**
 * Gives other code access to the file-level method that showPayQrCode reads.
 */
fun getCurrentPayMethod() = currentPayMethod

fun setCurrentPayMethod(payMethod: cn.valririo.www.vo.SdkCustomerPayMethod?) {
    currentPayMethod = payMethod
}
