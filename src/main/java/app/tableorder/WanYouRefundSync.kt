/*
 * After a refund, builds a refund record for the WanYou-linked system. Refund items are summed and
 * turned into trade details, and the result is serialized to JSON with Gson. That JSON is stored
 * as a WanYouSyncData through CloudSyncManager and then handed to WanYouSender. The shop number
 * comes from AppConfig.wanYouConfig and pay and card data from the caller's syncData. The
 * partial-refund order id and the record's ticket uid come from the shared
 * AppState.sellingManager.
 */
package app.tableorder

import android.text.TextUtils
import app.db.CloudSyncManager
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import logger.AppLogger
import app.wanyou.WanYouSender
import cn.valririo.www.mo.wanyou.WanYouTicketSyncData
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.GsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.WanYouSyncData
import cn.valririo.www.vo.refund.PatryRefundValid
import java.math.BigDecimal
import java.math.RoundingMode
import logging.AppLog

object WanYouRefundSync {

    /**
     * 退款成功后将退款数据反向同步至第三方对接系统
     * @param isAllRefund true=整单退款 (全部退货), false=部分退款
     * @param syncData        本地支付/会员信息
     * @param sdkTicket       原订单对象
     * @param refundItems     退款明细
     */
    fun syncRefundToWanYou(
        isAllRefund: Boolean,
        syncData: WanYouSyncData,
        sdkTicket: SdkTicket,
        refundItems: List<PatryRefundValid.RefundInfos.RefundItem>
    ) {
        val data = WanYouTicketSyncData()
        // A whole refund uses type "2" and the original ticket uid as order id. A partial refund
        // uses type "3" and the current selling ticket uid.
        if (isAllRefund) {
            data.type = "2"
            data.orderId = "" + sdkTicket.uid
        } else {
            data.type = "3"
            data.orderId = "" + AppState.sellingManager.ticketUid
        }
        var itemRefundTotal = BigDecimal.valueOf(0L)
        // Sums selectTotalAmount over every refund item, including those without a ticket item;
        // e.g. 10.00 + 5.50 gives payAmount 15.50.
        for (refundItem in refundItems) {
            itemRefundTotal = itemRefundTotal.add(refundItem.selectTotalAmount)
        }
        val wanYouConfig = AppConfig.wanYouConfig
        data.shopNo = wanYouConfig.shopNo
        // tradeAmount is the original ticket total with tax, not the refunded amount.
        data.tradeAmount = NumberUtil2.formatAmount(sdkTicket.totalOriginalMoneyWithTax)
        data.payType = syncData.wanYouPayType.toString()
        data.payAmount = NumberUtil2.formatAmount(itemRefundTotal)
        data.tradeTime = DateUtil.currentDateTimeIso()
        // Customer info is attached only when a card number is present.
        if (!TextUtils.isEmpty(syncData.wanYouCustCardNo)) {
            val custInfo = WanYouTicketSyncData.CustInfo()
            custInfo.custCardNo = syncData.wanYouCustCardNo
            data.custInfo = custInfo
        }
        val detailList = ArrayList<WanYouTicketSyncData.TradeDetail>(refundItems.size)
        for (refundItem in refundItems) {
            val ticketItem = refundItem.sdkTicketItem
            // Items without an sdkTicketItem still count toward payAmount but produce no detail
            // line.
            if (ticketItem != null) {
                val detail = WanYouTicketSyncData.TradeDetail()
                detail.skuId = "" + ticketItem.sdkProduct.uid
                detail.skuName = ticketItem.sdkProduct.name
                ticketItem.sdkProduct.sdkCategory?.let { detail.category = it.name }
                detail.num = NumberUtil2.formatAmount(ticketItem.quantity)
                ticketItem.sdkProduct.baseUnit?.let { detail.unit = it.syncProductUnit.name }
                // The unit price is the refunded total / quantity to 9 decimals with half-even
                // rounding, e.g. 10.00 / 3 = 3.333333333. A zero quantity throws ArithmeticException.
                detail.price = (
                    refundItem.selectTotalAmount.divide(ticketItem.quantity, 9, RoundingMode.HALF_EVEN)
                ).toPlainString()
                detail.total = NumberUtil2.formatAmount(refundItem.selectTotalAmount)
                detailList.add(detail)
            }
        }
        data.details = detailList
        val refundBody = GsonUtil.getInstance().toJson(data)
        AppLog.info("refundBody---->$refundBody")
        AppLogger.getInstance().debug("wanYouReverse refundBody = $refundBody")
        val record = WanYouSyncData()
        record.uid = NumberUtil2.generateUid()
        // The record always takes the current selling ticket uid, even for a whole refund, whose
        // orderId is the original ticket uid.
        record.ticketUid = AppState.sellingManager.ticketUid
        record.createdDatetime = DateUtil.currentDateTimeIso()
        record.reverseJson = refundBody
        record.sentState = 4
        // The record is inserted before send is called, so it is already stored locally when
        // WanYouSender receives it.
        CloudSyncManager.getInstance().insert(record)
        WanYouSender.getInstance().send(record)
    }
}
