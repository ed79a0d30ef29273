/*
 * Pushes checkout state to the customer-facing second screen. Payment figures are packed into a
 * ClientDisplayEvent and sent both over the event bus and through ClientDisplayHelper. The
 * presentation itself is driven by starting PresentationService with an action code. QR display is
 * routed back into the PayFragment's own QR request methods, so every function here needs a live
 * PayFragment.
 */
@file:JvmName("PresentationKt")

package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.content.Intent
import clientdevice.DefaultClientDevice
import clientdisplay.ClientDisplayHelper
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.otto.data.CDPaymentData
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import hardware.secondary_display.PresentationService
import java.math.BigDecimal
import logging.AppLog

/**
 * 清除第二屏二维码数据
 */
internal fun clearPresentationQrCode(fragment: PayFragment) {
    // Marks the QR code as hidden and cancels the request tagged waitOnlinePayStatus, so no status
    // poll keeps running for a code no longer displayed.
    fragment.isQrShown = false
    fragment.cancelRequest("waitOnlinePayStatus")
    showClientDisplayEvent(10)
}

/**
 * 显示指定的 Presentation 界面
 */
internal fun showPresentation(fragment: PayFragment, action: Int, needTakeSlip: Boolean) {
    val intent = Intent(ManagerApp.getInstance(), PresentationService::class.java)
    intent.putExtra("action_key", action)
    ManagerApp.getInstance().startService(intent)
    // The UI update runs 300 ms after the service is started and is skipped if the fragment is no
    // longer active by then; it only happens when action is not 2 and a slip is needed.
    fragment.uiHandler.postDelayed({
        if (fragment.isActive()) {
            if (action != 2) {
                if (needTakeSlip) {
                    fragment.updatePayUi("s2")
                }
            }
        }
    }, 300)
}

/**
 * 在客显上显示支付数据
 */
@JvmOverloads
internal fun showPresentationPayData(fragment: PayFragment, lightType: String?, type: Int = 2) {
    val payAmounts = fragment.payItems
    // Nothing is sent when there are no pay items, so payItems[0] below is only read when one
    // exists; at most the first two pay items are shown.
    if (payAmounts.isNullOrEmpty()) {
        return
    }
    val clientDisplayEvent = ClientDisplayEvent(type)
    val cdPaymentData = CDPaymentData()
    cdPaymentData.sn = fragment.cardNo
    cdPaymentData.payAmount = fragment.discountAmount
    cdPaymentData.quantity = AppState.sellingManager.state.totalQty
    val firstPayMethod = fragment.getPayMethod(0)
    cdPaymentData.firstPayName = firstPayMethod.displayName
    val firstPayAmount = payAmounts!![0].money
    cdPaymentData.firstPayAmount = firstPayAmount
    // takeMoney is the sum of the shown pay amounts, e.g. 50 plus 20 gives 70; a third pay item
    // would not be included.
    var takeMoney = firstPayAmount.add(BigDecimal.ZERO)
    if (payAmounts.size > 1) {
        val secondPayMethod = fragment.getPayMethod(1)
        cdPaymentData.secondPayName = secondPayMethod.displayName
        val secondPayAmount = payAmounts[1].money
        cdPaymentData.secondPayAmount = secondPayAmount
        takeMoney = takeMoney.add(secondPayAmount)
    }
    cdPaymentData.takeMoney = takeMoney
    cdPaymentData.changMoney = NumberUtil2.toBigDecimal(fragment.changeTv.text.toString())
    // saveMoney first totals list value: each product's sellPrice times qty plus each tag's
    // originalAttributeValue times qty. E.g. a product at 10 with one tag of 1 and qty 2 gives 22,
    // and with discountAmount 18 the saving sent is 4.
    var saveMoney = BigDecimal.ZERO
    // 计算商品原价总额
    for (p in fragment.checkoutState2.products) {
        AppLog.i(
            "main showSellingData product = " + p.sdkProduct?.name
                    + ", getHangReceiptUid = " + p.hangReceiptUid
                    + ", getHangItemUid = " + p.hangItemUid
        )
        val quantity = p.qty
        saveMoney = saveMoney.add(p.sdkProduct!!.sellPrice.multiply(quantity))
        val tags = p.tags
        if (CollectionUtil.isNotEmpty(tags)) {
            for (tag in tags) {
                saveMoney = saveMoney.add(
                    NumberUtil2.toBigDecimal(tag.originalAttributeValue).multiply(quantity)
                )
            }
        }
    }
    cdPaymentData.saveMoney = saveMoney.subtract(fragment.discountAmount)
    cdPaymentData.lightType = lightType
    cdPaymentData.extInfo = fragment.payCallback?.ticketExt?.reserve1
    clientDisplayEvent.payData = cdPaymentData
    clientDisplayEvent.totalAmount = fragment.discountAmount
    BusProvider.getInstance().post(clientDisplayEvent)
    ClientDisplayHelper.sendEvent(clientDisplayEvent)
}

/**
 * 在客显上显示支付二维码
 *
 * @return 0 表示已处理, 1 表示未处理
 */
internal fun showPresentationQrCode(fragment: PayFragment, payMethod: SdkCustomerPayMethod): Int {
    // Returns 0 once a QR request has been started and 1 otherwise. Nothing is tried unless the
    // code is 14 or 15, or the name contains clientscanpos, or offline mode, a blocked display
    // event key, a non-default client device or the sunmiT1mini model holds.
    val methodCode = payMethod.code
    if (methodCode == 15
        || methodCode == 14
        || payMethod.name.contains("clientscanpos")
        || (AppState.offlineMode || ClickGuard.isBlocked(ClientDisplayHelper.eventKey)
                || AppState.clientDevice::class.java != DefaultClientDevice::class.java
                || "sunmiT1mini" == AppConfig.deviceModel)
    ) {
        when (methodCode) {
            15, 14 -> {
                fragment.getPayQrCode(payMethod)
                return 0
            }

            // Codes 12 and 16 both request the QR of the first scan pay method whose code is 16;
            // if none exists they fall through to the name check.
            12, 16 -> {
                for (payMethod2 in AppState.scanPayMethods) {
                    if (payMethod2.code == 16) {
                        fragment.getPayQrCode(payMethod2)
                        return 0
                    }
                }
            }
        }
        if (payMethod.name.contains("clientscanpos")) {
            if (AppConfig.useScanPayQrCode) {
                fragment.getPayQrCode(payMethod)
            } else {
                fragment.getPayQrCodeNew(payMethod.name)
            }
            return 0
        }
        return 1
    } else {
        return 1
    }
}
