/*
 * Builds the request that splits a pending hang order into a paid part and an unpaid part. The
 * unpaid part becomes a new hang-order record grouped under the paid order's uid. The paid order
 * is updated with its own details. Both details are Gson JSON of a content object built by
 * createDetails. toRequestMap then merges the request into a copy of the default parameters.
 */
package cn.valririo.www.hostclient.objects.request

import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.mo.SelfHangOrderContentV2
import cn.valririo.www.mo.SelfHangOrderTemp
import json.GsonProvider
import java.math.BigDecimal
import java.util.HashMap
import kotlin.jvm.JvmStatic

object SplitHangOrderOnlineRequestFactory {

    @JvmStatic
    fun create(
        paid: PendingOrderExtend,
        unpaid: PendingOrderExtend,
        hangTime: String
    ): SplitHangOrderOnlineRequest {
        // Preconditions: both orders present, both item lists non-empty, payments only on the paid
        // side; any violation throws IllegalArgumentException.
        val paidOrderValue = requireNotNull(paid.order)
        val unpaidOrderValue = requireNotNull(unpaid.order)
        require(!paid.orderItems.isNullOrEmpty())
        require(!unpaid.orderItems.isNullOrEmpty())
        require(!paid.payments.isNullOrEmpty())
        require(unpaid.payments.isNullOrEmpty())

        // Self-service orders can carry several comma-separated source numbers and only the last
        // is kept, e.g. "A1,A2" gives "A2"; a null source gives an empty string.
        val preAccountOrderNumber = if (paidOrderValue.sourceType == PendingOrderSourceType.SelfServiceOrder) {
            paidOrderValue.sourceNumber?.split(',')?.lastOrNull().orEmpty()
        } else {
            paidOrderValue.sourceNumber.orEmpty()
        }

        return SplitHangOrderOnlineRequest(
            hangOrderTemp = SelfHangOrderTemp().apply {
                uid = unpaidOrderValue.uid
                this.details = createDetails(unpaid, paidDetails = false)
                this.hangTime = hangTime
                orderNo = preAccountOrderNumber
                status = 0
                // The table uid is followed by a semicolon, e.g. 12 becomes "12;".
                tableNo = "${unpaidOrderValue.tableUid};"
                hostExtensionVersion = "V2"
                tableState = TableInStatus.Ordered.status
                // The same groupUid is written to the original order's update, tying both records
                // to the paid order.
                groupUid = paidOrderValue.uid
            },
            originalHangOrderUpdateField = OriginalHangOrderUpdateField(
                uid = paidOrderValue.uid,
                details = createDetails(paid, paidDetails = true),
                groupUid = paidOrderValue.uid
            )
        )
    }

    private fun createDetails(pendingOrderExtend: PendingOrderExtend, paidDetails: Boolean): String {
        val content = SelfHangOrderContentV2().apply {
            order = pendingOrderExtend.order
            pendingOrderItems = pendingOrderExtend.orderItems
            // Only the paid side serializes payments, matching the preconditions on the payment
            // lists.
            pendingOrderPayments = if (paidDetails) pendingOrderExtend.payments else null
            serviceFeeInfos = pendingOrderExtend.order.serviceFeeInfos
            // Missing amounts count as zero, e.g. total 110 with service fee 10 gives 100.
            totalAmountWithoutServiceFee = (pendingOrderExtend.order.totalAmount ?: BigDecimal.ZERO)
                .subtract(pendingOrderExtend.order.serviceFee ?: BigDecimal.ZERO)
        }

        return GsonProvider.getInstance().toJson(content)
    }

    @JvmStatic
    fun toRequestMap(
        defaults: Map<String, Any>,
        request: SplitHangOrderOnlineRequest
    ): Map<String, Any> {
        // Copying keeps the caller's defaults unchanged; the two added keys replace any same-named
        // defaults.
        return HashMap(defaults).apply {
            put("hangOrderTemp", requireNotNull(request.hangOrderTemp))
            put("originalHangOrderUpdateField", requireNotNull(request.originalHangOrderUpdateField))
        }
    }
}
