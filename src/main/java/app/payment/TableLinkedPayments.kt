/*
 * Finds payments recorded against a restaurant table but not yet attached to a pending order, and
 * uses them for totals, checkout merging, top-ups and refunds. A sale or table status is first
 * resolved to a target table, which may be redirected within its group. The group's members are
 * then gathered from the table itself and from TableStatusDao, and the payment store is queried
 * for all their uids. Positive payments with uidx at most zero are treated as originals, and
 * negative payments whose uidx holds an original's uid are its refunds, so balances are original
 * minus refunds. Pay and refund requests go out through HostClientManager under two different
 * action codes, and their outcome arrives only through the supplied NotifyCallback.
 */
package app.payment

import android.text.TextUtils
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.checkout.SellingData as CartDetail
import app.host.HostClientManager
import app.host.NotifyCallback
import app.pendingorder2.PendingOrderDao
import app.pendingorder2.PendingOrderPaymentStore
import app.pendingorder2.TableStatusDao
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.request.AddPendingOrderPaymentRequest
import cn.valririo.www.mo.onlypay.OnlyPayRefundRecord
import cn.valririo.www.mo.onlypay.OnlyPayTicketPayment
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal

/**
 * Holds no fields of its own, so every call reads the DAOs and the payment store afresh and
 * reflects whatever they hold at that moment.
 */
object TableLinkedPayments {

    /**
     * 查询原始支付流水对应的桌台状态。
     */
    @JvmStatic
    fun findOwnerTableStatus(originPayment: PendingOrderPayment?): TableStatus? {
        // A null payment and a non-positive tableStatusUid both mean the payment is not bound to a
        // table, so no query is made.
        val tableStatusUid = originPayment?.tableStatusUid ?: 0L
        if (tableStatusUid <= 0L) {
            return null
        }

        // If several rows share the uid, only the first returned row is used.
        return TableStatusDao.getInstance()
            .query("uid=?", arrayOf(tableStatusUid.toString()))
            .firstOrNull()
    }

    @JvmStatic
    fun hasTableLinkedPayments(tableStatus: TableStatus?): Boolean {
        // While AppConfig.V8 is set this check reports false for any table, without querying
        // anything.
        if (AppConfig.V8) {
            return false
        }
        if (tableStatus == null) {
            return false
        }
        if (tableStatus.uid <= 0L) {
            return false
        }

        // Goes through findPaymentsByTableStatus, so a table with a markNo, or a group whose
        // members are all ToBeCleared, also yields false.
        return findPaymentsByTableStatus(tableStatus).isNotEmpty()
    }

    @JvmStatic
    fun sumTableStatusAmount(tableStatus: TableStatus?): BigDecimal {
        // Covers the whole group, and a null amount counts as zero; refund rows are negative, so a
        // 100 payment with a -30 refund sums to 70.
        return findPaymentsByTableStatus(tableStatus).fold(BigDecimal.ZERO) { total, payment ->
            total.add(payment.amount ?: BigDecimal.ZERO)
        }
    }

    /**
     * 按指定原始流水和退款金额构造一条 refund 参数并发起退款。
     *
     * 退款金额需大于零且不超过可退余额，否则不发起退款。
     */
    @JvmStatic
    fun refundTableLinkedPayment(
        tag: String,
        tableStatus: TableStatus?,
        originPayment: PendingOrderPayment?,
        refundAmount: BigDecimal?,
        refundUid: Long?,
        notifyCallback: NotifyCallback?,
    ): Boolean {
        val origin = originPayment ?: return false
        // The owner table is looked up from the origin payment's own tableStatusUid, and that row
        // drives everything below.
        val ownerTableStatus = findOwnerTableStatus(origin) ?: return false
        val pendingOrder = PendingOrderDao.getOrderByUid(ownerTableStatus.pendingOrderUid)
        val tableLinkedPayments = findPaymentsByTableStatus(ownerTableStatus)
        // The origin must be a positive original inside the owner table's group; a refund row or a
        // payment outside the group finds no record, and the method returns false.
        val refundRecord = getRefundRecords(ownerTableStatus).firstOrNull { it.originPayment.uid == origin.uid }
            ?: return false
        if (refundRecord.refundableAmount <= BigDecimal.ZERO) {
            return false
        }

        // A null amount means refunding the whole remaining balance, e.g. an origin of 100 with 30
        // already refunded refunds 70.
        val normalizedRefundAmount = refundAmount ?: refundRecord.refundableAmount
        // With 70 refundable, a request of 80 or of 0 is rejected and nothing is sent.
        if (normalizedRefundAmount <= BigDecimal.ZERO || normalizedRefundAmount > refundRecord.refundableAmount) {
            return false
        }
        val refundPayment = TableLinkedPayments.buildRefundPayment(
            origin,
            normalizedRefundAmount,
            refundUid,
        )
        // The converter gets the group's full payment list next to the new negative row; a null
        // result aborts with false before any request.
        val ticketPayment = TicketPaymentConverter.convertTicketPayment(
            AppState.valririoAccount.userId,
            ownerTableStatus.uid,
            refundPayment,
            tableLinkedPayments,
        ) ?: return false
        val ticketPayments = mutableListOf(ticketPayment)

        val request = AddPendingOrderPaymentRequest(ownerTableStatus, pendingOrder, ticketPayments)
        // Sending is asynchronous, so true only means the request was handed to the host client;
        // success or failure comes through notifyCallback.
        HostClientManager.getInstance().sendAction(
            ActionRequestCallbackData(
                2018,
                tag,
            ),
            request,
            notifyCallback,
        )
        return true
    }

    /**
     * 统一处理桌台状态命中：
     * 1. 含 markNo 直接跳过
     * 2. Paid 状态时返回同组中 BookedUp 且无 markNo 的桌台，没有则返回空
     * 3. 其他场景返回自身
     */
    private fun resolveValidTableStatus(
        tableStatus: TableStatus,
        groupTableStatuses: List<TableStatus>,
    ): TableStatus? {
        // A table carrying a markNo is never a target, whatever its status.
        if (!tableStatus.markNo.isNullOrEmpty()) {
            return null
        }

        if (tableStatus.status != TableInStatus.Paid) {
            return tableStatus
        }

        // A Paid table is redirected to the first group member with a positive uid, BookedUp
        // status and no markNo, taken in the list order from collectGroupTableStatuses; null if
        // none qualifies.
        return groupTableStatuses.firstOrNull {
            it.uid > 0L && it.status == TableInStatus.BookedUp && it.markNo.isNullOrEmpty()
        }
    }

    private fun findTargetTableStatus(sellingData: CartDetail?): TableStatus? {
        // Only the first restaurant table with a non-null tableStatus is considered; later tables
        // in the sale are ignored.
        val tableStatus = sellingData?.restaurantTables?.firstOrNull { it?.tableStatus != null }?.tableStatus
            ?: return null
        if (!tableStatus.markNo.isNullOrEmpty()) {
            return null
        }
        if (tableStatus.status != TableInStatus.Paid) {
            return tableStatus
        }

        // By this point the table has no markNo and is Paid, so resolveValidTableStatus
        // effectively only performs the group redirect.
        val tablesInSameGroup = collectGroupTableStatuses(tableStatus)
        return resolveValidTableStatus(tableStatus, tablesInSameGroup)
    }

    private fun collectGroupTableStatuses(tableStatus: TableStatus): List<TableStatus> {
        // Keying by uid removes duplicates across the three sources; a later source replaces an
        // entry but it keeps its first position.
        val statusMap = linkedMapOf<Long, TableStatus>()
        tableStatus.groupTableStatuses?.forEach { item ->
            statusMap[item.uid] = item
        }

        // A table with uid 7 and groupUid 3 loads all rows with groupUid 3, then row 3 itself if
        // it was not among them; an ungrouped table anchors on its own uid.
        val anchorUid = if (tableStatus.groupUid > 0) tableStatus.groupUid else tableStatus.uid
        if (anchorUid > 0) {
            TableStatusDao.getInstance()
                .query("groupUid=?", arrayOf(anchorUid.toString()))
                .forEach { statusMap[it.uid] = it }

            // The anchor row can be missing from the groupUid query, so it is loaded by uid to
            // keep it in the group.
            if (!statusMap.containsKey(anchorUid)) {
                TableStatusDao.getInstance()
                    .query("uid=?", arrayOf(anchorUid.toString()))
                    .firstOrNull()
                    ?.let { statusMap[it.uid] = it }
            }
        }

        // Keeps an ungrouped table with no stored rows as a one-member group instead of returning
        // nothing.
        if (statusMap.isEmpty() && tableStatus.uid > 0) {
            statusMap[tableStatus.uid] = tableStatus
        }

        return statusMap.values.toList()
    }

    private fun findPaymentsByTableStatus(tableStatus: TableStatus?): List<PendingOrderPayment> {
        if (tableStatus == null) {
            return emptyList()
        }

        if (!TextUtils.isEmpty(tableStatus.markNo)) {
            return emptyList()
        }

        // Members in ToBeCleared status are dropped, so their payments are never counted, merged
        // or refunded.
        val tablesInSameGroup = collectGroupTableStatuses(tableStatus)
        val targetUids =
            tablesInSameGroup
                .filter { it.status != TableInStatus.ToBeCleared }
                .map { it.uid }
                .toHashSet()

        if (targetUids.isEmpty()) {
            return emptyList()
        }

        // Keyed by payment uid so a payment returned more than once is kept once.
        val paymentsMap = linkedMapOf<Long, PendingOrderPayment>()
        val payments = PendingOrderPaymentStore.getInstance().queryByTableStatusUids(targetUids.toList())
        // Keeps only payments not yet tied to a pending order, bound to one of the target uids,
        // and whose payMethodCode is not -2; targetUids is checked again over the store's result.
        payments.filter {
            it.pendingOrderUid == 0L &&
                it.tableStatusUid > 0L &&
                targetUids.contains(it.tableStatusUid) &&
                it.payMethodCode != -2
        }
            .forEach { paymentsMap[it.uid] = it }

        return paymentsMap.values.toList()
    }

    private fun getTableLinkedPayments(sellingData: CartDetail?): List<PendingOrderPayment> {
        val resolvedTableStatus = findTargetTableStatus(sellingData) ?: return emptyList()
        return findPaymentsByTableStatus(resolvedTableStatus)
    }

    @JvmStatic
    fun sumTableLinkedAmount(sellingData: CartDetail?): BigDecimal {
        return getTableLinkedPayments(sellingData).fold(BigDecimal.ZERO) { total, payment ->
            total.add(payment.amount ?: BigDecimal.ZERO)
        }
    }

    @JvmStatic
    fun getPaymentsByPendingOrder(pendingOrder: PendingOrder?): List<PendingOrderPayment> {
        // Unlike the sale path, this reads only the pending order's own table, not its group.
        val tableStatusUid = pendingOrder?.tableStatusUid ?: 0L
        if (tableStatusUid <= 0L) {
            return emptyList()
        }

        return getPaymentsByTableStatusUid(tableStatusUid)
    }

    /**
     * 目标桌台没有关联流水时，回退到首个带桌台的待结单。
     */
    private fun getPaymentsForSellingData(sellingData: CartDetail?): List<PendingOrderPayment> {
        val resolvedTableStatus = findTargetTableStatus(sellingData) ?: return emptyList()
        val payments = findPaymentsByTableStatus(resolvedTableStatus)
        if (payments.isNotEmpty()) {
            return payments
        }

        // Used only when the resolved table has no linked payments; the first pending order with a
        // positive tableStatusUid supplies the table.
        val fallbackPendingOrder = sellingData?.pendingOrders?.firstOrNull { order ->
            order.tableStatusUid > 0L
        }
        return getPaymentsByPendingOrder(fallbackPendingOrder)
    }

    /**
     * Same rules as findPaymentsByTableStatus except group membership, which the caller narrows
     * itself.
     */
    private fun filterTableLinkedPayments(payments: List<PendingOrderPayment>?): List<PendingOrderPayment> {
        return (payments ?: emptyList())
            .filter {
                it.pendingOrderUid == 0L &&
                    it.tableStatusUid > 0L &&
                    it.payMethodCode != -2
            }
    }

    /**
     * The extra filter keeps only rows of exactly this table even if the store returns others.
     */
    private fun getPaymentsByTableStatusUid(tableStatusUid: Long): List<PendingOrderPayment> {
        return filterTableLinkedPayments(
            PendingOrderPaymentStore.getInstance()
                .queryByTableStatusUids(listOf(tableStatusUid))
        )
            .filter { it.tableStatusUid == tableStatusUid }
    }

    /**
     * 在当前销售单支付中补齐尚未包含的桌台关联支付。
     * key 优先使用 paymentId，缺失时回退到支付方式与本地/外部订单号组合。
     */
    @JvmStatic
    fun mergeTableLinkedPayments(sellingData: CartDetail?, currentPayments: List<SdkTicketPayment>?): List<SdkTicketPayment> {
        // Current payments keep their order and the table-linked ones are appended after them.
        return mergeDistinctPayments(currentPayments, getPaymentsForSellingData(sellingData))
    }

    /**
     * 将待结单关联流水转换为销售单参与结算的 [SdkTicketPayment]。
     *
     * 仅保留正向原始流水，并扣除其已退款金额，剩余金额大于零时才转换。
     */
    private fun convertToTicketPayments(tableLinkedPayments: List<PendingOrderPayment>?): List<SdkTicketPayment> {
        // Refund rows are indexed by the uid of the original they point to, through uidx.
        val negativePaymentsBySource = tableLinkedPayments
            .orEmpty()
            .filter { it.uidx > 0L && (it.amount ?: BigDecimal.ZERO) < BigDecimal.ZERO }
            .groupBy { it.uidx }

        return tableLinkedPayments
            .orEmpty()
            .filter { it.uidx <= 0L && (it.amount ?: BigDecimal.ZERO) > BigDecimal.ZERO }
            .mapNotNull { payment ->
                val originAmount = payment.amount ?: BigDecimal.ZERO
                val refundedAmount = negativePaymentsBySource[payment.uid]
                    .orEmpty()
                    .fold(BigDecimal.ZERO) { total, refundPayment ->
                        total.add((refundPayment.amount ?: BigDecimal.ZERO).abs())
                    }
                // An original of 100 with refunds of -30 and -20 converts as 50; a fully refunded
                // original is dropped.
                val remainingAmount = originAmount - refundedAmount
                if (remainingAmount <= BigDecimal.ZERO) {
                    return@mapNotNull null
                }

                payment.toSdkTicketPayment(remainingAmount)
            }
    }

    private fun SdkTicketPayment.toOnlyPayTicketPayment(): OnlyPayTicketPayment? {
        val paymentAmount = amount ?: BigDecimal.ZERO
        // A null method code is treated as 0; zero amounts and code -2 produce no OnlyPay entry.
        val normalizedPayMethodCode = (payMethodCode ?: 0)
        if (paymentAmount.compareTo(BigDecimal.ZERO) == 0 || normalizedPayMethodCode == -2) {
            return null
        }

        // Each conversion draws a fresh uid, so converting the same payment twice gives two
        // different uids.
        return OnlyPayTicketPayment(
            uid = NumberUtil2.generateUid(),
            paymentId = paymentId?.takeIf { it > 0L }?.toString(),
            payMethod = payMethod,
            payMethodCode = normalizedPayMethodCode,
            payMethodCaption = name ?: payMethod,
            amount = paymentAmount,
            externalOrderNo = externalOrderNo,
            localOrderNo = localOrderNo,
        )
    }

    private fun PendingOrderPayment.toSdkTicketPayment(paymentAmount: BigDecimal): SdkTicketPayment {
        val payment = SdkTicketPayment()
        payment.setAmount(paymentAmount)
        payment.setPayMethod(payMethod)
        payment.setPayMethodCode(payMethodCode)
        // A paymentId that is missing or not numeric becomes 0, which makes buildPaymentKey fall
        // back to the order numbers.
        payment.setPaymentId(paymentId?.toLongOrNull() ?: 0L)
        payment.setName(payMethodCaption)
        payment.setLocalOrderNo(localOrderNo)
        payment.setExternalOrderNo(extenalOrderNo)
        payment.setTableLinkedOnlyPayPayment(true)
        return payment
    }

    private fun buildPaymentKey(payment: SdkTicketPayment): String? {
        // With paymentId 0, method code 5, local number "A" and no external number, the key
        // becomes "order:5:A:".
        if (payment.paymentId > 0L) {
            return "id:${payment.paymentId}"
        }

        if (!payment.localOrderNo.isNullOrEmpty() || !payment.externalOrderNo.isNullOrEmpty()) {
            return "order:${payment.payMethodCode}:${payment.localOrderNo.orEmpty()}:${payment.externalOrderNo.orEmpty()}"
        }

        // A payment with no key cannot be matched, so mergeDistinctPayments always appends it.
        return null
    }

    fun mergeDistinctPayments(
        currentPayments: List<SdkTicketPayment>?,
        tableLinkedPayments: List<PendingOrderPayment>?,
    ): List<SdkTicketPayment> {
        // 唯一 key 依赖 paymentId 或订单号组合。
        val mergedPayments = currentPayments?.toMutableList() ?: mutableListOf()
        // Payments already in the sale define the keys that block table-linked duplicates.
        val existingKeys = mergedPayments
            .mapNotNull(::buildPaymentKey)
            .toHashSet()

        convertToTicketPayments(tableLinkedPayments)
            .filter { payment ->
                val key = buildPaymentKey(payment)
                // HashSet.add returns false for a key already seen, so duplicates are also dropped
                // among the table-linked payments themselves.
                key == null || existingKeys.add(key)
            }
            .forEach { payment ->
                mergedPayments.add(payment)
            }

        return mergedPayments
    }

    /**
     * 将待结单支付流水映射为退款参数。
     */
    fun buildRefundPayment(
        originPayment: PendingOrderPayment,
        refundAmount: BigDecimal,
        refundUid: Long?,
    ): OnlyPayTicketPayment {
        // A null or non-positive refundUid gets a generated uid.
        val normalizedRefundUid = refundUid?.takeIf { it > 0L } ?: NumberUtil2.generateUid()
        // uidx points at the original's uid, which is how buildRefundRecords and
        // convertToTicketPayments later tie this row to it; the amount is stored negative.
        return OnlyPayTicketPayment(
            uid = normalizedRefundUid,
            uidx = originPayment.uid,
            paymentId = originPayment.paymentId,
            payMethod = originPayment.payMethod,
            payMethodCode = originPayment.payMethodCode,
            payMethodCaption = originPayment.payMethodCaption,
            amount = refundAmount.negate(),
            externalOrderNo = originPayment.extenalOrderNo,
            localOrderNo = originPayment.localOrderNo,
        )
    }

    /**
     * 构建退款记录列表：
     * - originPayment：原始正向流水
     * - reversedAmount：该流水已被退款扣减的总额
     * - refundableAmount：当前仍可退款的余额
     */
    private fun buildRefundRecords(tableLinkedPayments: List<PendingOrderPayment>): List<OnlyPayRefundRecord> {
        // Same pairing as convertToTicketPayments: refund rows grouped by the uid of their
        // original.
        val negativePaymentsBySource = tableLinkedPayments
            .filter { (it.uidx) > 0L && (it.amount ?: BigDecimal.ZERO) < BigDecimal.ZERO }
            .groupBy {  (it.uidx) }

        return tableLinkedPayments
            .filter {  (it.uidx) <= 0L && (it.amount ?: BigDecimal.ZERO) > BigDecimal.ZERO }
            .map {
                val orderAmount = (it.amount ?: BigDecimal.ZERO)
                val negativeRecords = negativePaymentsBySource[it.uid].orEmpty()
                val reversedAmount = negativeRecords.fold(BigDecimal.ZERO) { total, payment ->
                    total.add(  (payment.amount ?: BigDecimal.ZERO).abs())
                }
                // The refundable balance is clamped at zero, so an original of 50 with 60 refunded
                // reports 0 rather than -10.
                OnlyPayRefundRecord(
                    it,
                    orderAmount,
                    reversedAmount,
                    (orderAmount - reversedAmount).max(BigDecimal.ZERO),
                    negativeRecords,
                )
            }
            .toMutableList()
    }

    /**
     * 获取当前销售单关联的桌台支付记录，返回可变列表。
     */
    @JvmStatic
    fun getMutablePayments(sellingData: CartDetail?): MutableList<PendingOrderPayment> {
        // Includes the pending-order fallback, so it can return rows from a table other than the
        // resolved one.
        return getPaymentsForSellingData(sellingData).toMutableList()
    }

    @JvmStatic
    fun getRefundRecords(tableStatus: TableStatus?): List<OnlyPayRefundRecord> {
        // A null table or one with a markNo yields an empty list.
        return buildRefundRecords(findPaymentsByTableStatus(tableStatus))
    }

    /**
     * 将当前销售单的支付流水提交到目标桌台的待结单支付中。
     */
    @JvmStatic
    fun payTableLinkedTickets(
        tag: String,
        sellingData: CartDetail?,
        ticketPayments: List<SdkTicketPayment>?,
        notifyCallback: NotifyCallback?,
    ): Boolean {
        // 1) 先定位目标桌台并提取关联待结单流水。
        val resolvedTableStatus = findTargetTableStatus(sellingData) ?: return false
        // Loaded before any filtering; the request carries both the table and this pending order.
        val pendingOrder = PendingOrderDao.getOrderByUid(resolvedTableStatus.pendingOrderUid)
        // Resolves the same target table again but without the pending-order fallback used by the
        // merge path.
        val tableLinkedPayments = getTableLinkedPayments(sellingData)
        // Zero-amount and -2 payments are removed during conversion, and the rest must pass
        // OnlyPayTicketValidator.
        val validTicketPayments = ticketPayments
            .orEmpty()
            .mapNotNull { it.toOnlyPayTicketPayment() }
            .filter(OnlyPayTicketValidator::isValid)
        if (validTicketPayments.isEmpty()) {
            return false
        }
        // Only payments not already among the table's linked payments are sent; if all are
        // present, nothing is sent and the result is false.
        val tableLinkedPaymentsNotInTicket =
            TicketPaymentConverter.filterNewTicketPayments(validTicketPayments, tableLinkedPayments).orEmpty()
        if (tableLinkedPaymentsNotInTicket.isEmpty()) {
            return false
        }

        // 2) 将支付流水转为远端 payments，执行 addPendingOrderPayment 请求。
        val pendingOrderPayments =
            TicketPaymentConverter.convertTicketPayments(
                AppState.valririoAccount.userId,
                resolvedTableStatus.uid,
                tableLinkedPaymentsNotInTicket,
                tableLinkedPayments,
            )
                ?.toMutableList()
                ?: return false

        val request = AddPendingOrderPaymentRequest(resolvedTableStatus, pendingOrder, pendingOrderPayments)
        // As with refunds, true only means the request was dispatched; the host's answer arrives
        // through notifyCallback.
        HostClientManager.getInstance().sendAction(
            ActionRequestCallbackData(
                2017,
                tag,
            ),
            request,
            notifyCallback,
        )
        return true
    }
}
