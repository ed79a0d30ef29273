/*
 * Builds the printable pre-order (pre-settlement) receipt: the constructor pulls amounts, member,
 * table and cashier data from a pre-order payload and a print data source, and turns them into
 * formatted strings that the template engine reads through the annotated getters. Derived amounts
 * are computed first as BigDecimal fields, then formatted, so property order matters. The init
 * block pushes printer, order and table details into the base model. The hang-order source getters
 * prefer a snapshot taken in beforeSerialize and fall back to the live sources. A top-level helper
 * formats the balance text with the deposit.
 */
package cn.valririo.www.hostclient.objects.print

import app.settings.AppSettings2
import cn.valririo.www.hardware.printer.parser.IPrintModelSerializable
import cn.valririo.www.hardware.printer.parser.TemplateField
import cn.valririo.www.hardware.printer.parser.TemplateFieldArgs
import cn.valririo.www.hardware.printer.parser.TemplateFields
import cn.valririo.www.hardware.printer.parser.TemplateList
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkCashier
import data.CashierDao
import printlog.HangOrderSource
import action.PrintAction
import java.math.BigDecimal
import cn.valririo.www.util.NumberUtil
import res.StringRes2

class PreOrderPrintReceiptModel(
    @Transient private val preOrderData: ClientPrintData.PreOrderPrint? = null,
    @Transient private val localClientPrinter: LocalClientPrinter? = null,
    productListParam: List<ProductPrintWrapper>? = null,
    private val rePrint: Boolean = false,
    @Transient private val printDataSource: PrintDataSource? = null
) : BasePrintReceiptModel(), ProductPrintContainer, HangOrderSource, IPrintModelSerializable {

    /**
     * Deposit comes from the pre-order payload only when it is positive, otherwise from the print
     * data source, otherwise zero; for example, a payload deposit of 0 with a source deposit of 30
     * gives 30.
     */
    private val depositValue: BigDecimal = preOrderData?.deposit
        ?.takeIf { it > BigDecimal.ZERO }
        ?: printDataSource?.deposit
        ?.safeAmount()
        ?: BigDecimal.ZERO

    private val totalAmountValue: BigDecimal = preOrderData?.totalAmount.safeAmount()
    private val partialPaymentValue: BigDecimal = preOrderData?.partialPayment.safeAmount()
    /**
     * Received amount is the partial payment, so the 实收 and 已付 fields always print the same value.
     */
    private val receivedAmountValue: BigDecimal = partialPaymentValue

    /**
     * Uses balancePayment, or totalAmount when that is null, if the result is positive; otherwise
     * falls back to total plus deposit, e.g. a zero balance with total 100 and deposit 30 gives
     * 130.
     */
    private val balancePaymentValue: BigDecimal = (preOrderData?.balancePayment ?: preOrderData?.totalAmount)
        .safeAmount()
        .takeIf { it > BigDecimal.ZERO }
        ?: totalAmountValue.add(depositValue)

    /**
     * Clamped at zero so an overpayment never prints a negative remainder: balance 100 with 30
     * received gives 70, while 120 received gives 0.
     */
    private val remainingPaymentValue: BigDecimal = balancePaymentValue
        .subtract(receivedAmountValue)
        .max(BigDecimal.ZERO)

    private val saveAmountValue: BigDecimal = preOrderData?.savingPrice.safeAmount()
    private val originalAmountValue: BigDecimal = printDataSource?.originalAmount.safeAmount()
    private var printTaskSourceSnapshot: HostPrintTaskSourceSnapshot? = null

    /**
     * Both cashier lookups run database queries during construction and return null when the uid
     * is missing or not positive.
     */
    private val cashier: SdkCashier? = loadCashier()
    private val openTableCashierInfo: SdkCashier? = loadOpenTableCashier()

    @get:TemplateFields(
        TemplateField(name = "实收"),
        TemplateField(name = "实付"),
        TemplateField(name = "支付合计")
    )
    val actualReceiveAmount: String = NumberUtil2.formatAmount(receivedAmountValue)

    @get:TemplateField(name = "桌台区域名", nullText = "")
    val areaInfo: String? = printDataSource?.areaName

    @get:TemplateFields(
        TemplateField(name = "应收"),
        TemplateField(name = "订单金额")
    )
    /**
     * Declared after remainingPaymentValue and depositValue because Kotlin runs property
     * initializers in textual order; moving it above them would read uninitialized values.
     */
    val balancePayment: String = buildPreOrderBalancePaymentText(remainingPaymentValue, depositValue)

    @get:TemplateFields(
        TemplateField(name = "收银员"),
        TemplateField(name = "收银员姓名")
    )
    val cashierName: String? = cashier?.name

    @get:TemplateField(name = "收银员工号")
    val cashierNumber: String? = cashier?.jobNumber

    @get:TemplateFields(
        TemplateField(name = "下单时间"),
        TemplateField(name = "到店时间"),
        TemplateField(name = "时间")
    )
    val createTime: String? = TextUtil.formatTime(printDataSource?.dateTime)

    @get:TemplateField(name = "地址", nullText = "")
    val customerAddress: String? = printDataSource?.customerAddress

    @get:TemplateField(name = "会员等级")
    val customerLevel: String? = printDataSource?.customerLevel

    @get:TemplateField(name = "余额")
    val customerMoney: String? = printDataSource?.customerMoney?.let(NumberUtil2::formatAmount)

    @get:TemplateField(name = "会员姓名")
    val customerName: String? = printDataSource?.customerName

    @get:TemplateField(name = "会员号")
    val customerNo: String? = printDataSource?.customerNo

    @get:TemplateField(name = "积分")
    val customerPoint: String? = printDataSource?.customerPoint?.let(NumberUtil2::formatNumber)

    @get:TemplateField(name = "本次积分")
    val customerRewardPoint: String =
        NumberUtil2.formatNumber(printDataSource?.customerRewardPoint.safeAmount())

    @get:TemplateField(name = "电话")
    val customerTel: String? = printDataSource?.customerTel

    @get:TemplateFields(
        TemplateField(name = "会员模糊手机号"),
        TemplateField(name = "模糊手机号")
    )
    /**
     * Empty when there is no phone number, rather than null.
     */
    val customerVagueTel: String = customerTel?.let(TextUtil::vagueTel).orEmpty()

    @get:TemplateField(name = "点送方式")
    val delivery: String = "无"

    @get:TemplateFields(
        TemplateField(name = "定金"),
        TemplateField(name = "押金")
    )
    val deposit: String = NumberUtil2.formatAmount(depositValue)

    @get:TemplateField(name = "就餐时长")
    val diningDuration: String = printDataSource?.dateTime
        ?.let { "${DateUtil.elapsedMinutes(it)}分钟" }
        .orEmpty()

    @get:TemplateField(name = "订单优惠")
    val discountDetails: String = buildDiscountDetails()

    @get:TemplateFields(
        TemplateField(name = "导购员"),
        TemplateField(name = "导购员姓名")
    )
    val guiderName: String = printDataSource?.guiderNames.orEmpty()

    @get:TemplateField(name = "导购员编号")
    val guiderNumber: String = printDataSource?.guiderNumbers.orEmpty()

    @get:TemplateField(name = "联台桌台明细")
    val lineUpLianTai: String? = preOrderData?.lianTaiTableInfo

    @get:TemplateFields(
        TemplateField(name = "尾款"),
        TemplateField(name = "待支付")
    )
    val newBalancePayment: String = NumberUtil2.formatAmount(remainingPaymentValue)

    @get:TemplateField(name = "开台员工")
    val openTableCashier: String? = openTableCashierInfo?.name

    @get:TemplateField(name = "下单序号")
    val orderIdx: String = printDataSource?.orderNo
        ?.takeIf { it > 0 }
        ?.toString()
        .orEmpty()

    @get:TemplateFields(
        TemplateField(name = "总计"),
        TemplateField(name = "原价"),
        TemplateField(name = "现价")
    )
    val originalAmount: String = NumberUtil2.formatAmount(originalAmountValue)

    @get:TemplateFields(
        TemplateField(name = "已付"),
        TemplateField(name = "已支付")
    )
    val partialPayment: String = NumberUtil2.formatAmount(receivedAmountValue)

    @get:TemplateField(name = "付款二维码")
    val payBarcode: String = buildPayBarcode()

    @get:TemplateField(name = "支付方式")
    val payMethodForPartialPayment: String = buildPayMethod()

    @get:TemplateFields(
        TemplateField(name = "人数"),
        TemplateField(name = "就餐人数")
    )
    /**
     * A missing or non-positive people count prints 无 instead of 0.
     */
    val peopleQty: String = printDataSource?.peopleCount
        ?.takeIf { it > 0 }
        ?.toString()
        ?: "无"

    @get:TemplateFields(
        TemplateField(name = "备注"),
        TemplateField(name = "整单备注")
    )
    val remark: String? = printDataSource?.ticketRemark

    @get:TemplateField(name = "节省金额")
    val saveAmount: String = NumberUtil2.formatAmount(saveAmountValue)

    @get:TemplateField(name = "服务费")
    val serviceFee: String = preOrderData?.serviceFee
        .safeAmount()
        .takeIf { it > BigDecimal.ZERO }
        ?.let(NumberUtil2::formatAmount)
        .orEmpty()

    /**
     * The template iterates this list with PackageElementFilter applied to each element.
     */
    @get:TemplateList(elementFilter = PackageElementFilter::class)
    val productList: List<ProductPrintWrapper>? = productListParam

    @get:TemplateFields(
        TemplateField(name = "桌号(包含区域名)", nullText = ""),
        TemplateField(name = "桌号", nullText = "")
    )
    /**
     * A non-blank tablet value from the payload wins; otherwise the area and table names are
     * combined by buildTableInfo.
     */
    val tableInfo: String? = preOrderData?.tablet
        ?.takeIf { it.isNotBlank() }
        ?: buildTableInfo(printDataSource?.areaName, printDataSource?.tableName)

    @get:TemplateField(name = "桌号(不包含区域名)", nullText = "")
    val tableName: String? = resolveTableName(
        preOrderData?.tablet,
        printDataSource?.areaName,
        printDataSource?.tableName
    )

    @get:TemplateField(name = "税费")
    val taxFee: String = printDataSource?.taxFee
        ?.takeIf { it > BigDecimal.ZERO }
        ?.let(NumberUtil2::formatAmount)
        .orEmpty()

    /**
     * Computed once at construction. It is null when the rate equals NO_DISCOUNT_RATE; compareTo
     * ignores scale, so 100 and 100.00 both count as no discount.
     */
    @get:TemplateField(name = "整单折扣")
    val totalDiscount: String? = preOrderData?.totalDiscount
            ?.takeIf { it.compareTo(NumberUtil2.NO_DISCOUNT_RATE) != 0 }
            ?.let { NumberUtil2.formatNumber(it) + "%" }

    @get:TemplateField(name = "整单总计")
    val totalAmountForAll: String = NumberUtil2.formatAmount(totalAmountValue)

    @get:TemplateFields(
        TemplateField(name = "总数"),
        TemplateField(name = "商品数")
    )
    /**
     * Must stay below productList, because calculateTotalQuantity reads it and would see null,
     * giving a total of zero, if it ran first.
     */
    val totalQty: String =
        NumberUtil2.formatNumber(calculateTotalQuantity())

    @get:TemplateField(name = "网单流水号")
    val webOrderNoText: String
        get() = webOrderNo

    /**
     * Prefers the snapshot value; otherwise it is the source number only for web-order sources,
     * and empty for any other source type.
     */
    override val webOrderNo: String
        get() = printTaskSourceSnapshot?.webOrderNo ?: run {
            if (printDataSource?.sourceType == PendingOrderSourceType.WebOrder) {
                printDataSource?.sourceNumber ?: ""
            } else {
                ""
            }
        }

    /**
     * Falls back to a single-element list of the order uid, or null when that uid is not positive.
     */
    override val hangOrderUids: List<Long>?
        get() = printTaskSourceSnapshot?.hangOrderUids ?: run {
            printDataSource?.orderUid
                ?.takeIf { it > 0 }
                ?.let { listOf(it) }
        }

    override val tableUid: Long?
        get() = printTaskSourceSnapshot?.tableUid ?: run {
            printDataSource?.tableUid?.takeIf { it > 0 }
        }

    override val printerUid: Long?
        get() = printTaskSourceSnapshot?.printerUid ?: run {
            localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0 }
        }

    /**
     * The snapshot stores the action as a raw value that is mapped back with
     * PrintAction.valueFrom; without a snapshot it is always the pre-order ticket action.
     */
    override val printAction: PrintAction
        get() = printTaskSourceSnapshot?.printAction
            ?.let { PrintAction.valueFrom(it) }
            ?: PrintAction.PreOrderTicket

    override val sn: String?
        get() = printTaskSourceSnapshot?.sn

    /**
     * Like productUids, this is read from the snapshot first, so after beforeSerialize it no
     * longer depends on productList.
     */
    override val productDesc: String?
        get() = printTaskSourceSnapshot?.productDesc ?: buildProductDesc()

    override val productPrintList: List<ProductPrintWrapper>
        get() = productList.orEmpty()

    override val productUids: List<Long>?
        get() = printTaskSourceSnapshot?.productUids ?: buildProductUids()

    override fun beforeSerialize() {
        if (printTaskSourceSnapshot != null) {
            return
        }

        // Only blank web order numbers and non-positive uids become null, which keeps the getters'
        // fallback logic consistent with the live values.
        printTaskSourceSnapshot = HostPrintTaskSourceSnapshot(
            hangOrderUids = hangOrderUids,
            webOrderNo = webOrderNo.takeIf { it.isNotBlank() },
            tableUid = printDataSource?.tableUid?.takeIf { it > 0 },
            printerUid = localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0 },
            printAction = PrintAction.PreOrderTicket.value,
            productDesc = buildProductDesc(),
            productUids = buildProductUids(),
        )
    }

    /**
     * Runs after every property initializer above it, so tableInfo and cashierName are already set
     * when they are passed to the base model.
     */
    init {
        setPropertyDeviceId(localClientPrinter?.clientPrinter?.uid ?: 0L)
        setPropertyDeviceName(localClientPrinter?.clientPrinter?.name)
        setPropertyAddress(localClientPrinter?.ip)
        setPropertyOrderSn(printDataSource?.orderUid?.takeIf { it > 0 }?.toString())
        setPropertyDescription(tableInfo)
        setPropertyCashierInfo(cashierName)
        setPropertyTableInfo(tableInfo)
        setTicketStatus(buildTicketStatus("预结单", rePrint))
    }

    @TemplateField(name = "牌号", nullText = "")
    fun formatLineUP(
        args: TemplateFieldArgs
    ): String {
        // The template can pass IgnoreTableNo to suppress the table number; it defaults to false.
        val ignoreTableNo = args.getBooleanValue("IgnoreTableNo", false)
        return if (ignoreTableNo) "" else tableInfo.orEmpty()
    }

    private fun buildPayBarcode(): String {
        // Trailing slashes are trimmed so the path joins cleanly. The code link is built only when
        // both a domain and a positive table uid exist; otherwise it is empty.
        val domain = AppSettings2.getStoreWebSizeFullDomain()?.trim()?.trimEnd('/').orEmpty()
        val tableUid = printDataSource?.tableUid ?: 0L
        if (domain.isNotEmpty() && tableUid > 0L) {
            return "https://$domain/m/table?tableno=$tableUid"
        }
        return ""
    }

    private fun buildDiscountDetails(): String {
        // A null or empty discount list prints nothing.
        val discountDetails = preOrderData?.discountDetails ?: return ""
        if (discountDetails.isEmpty()) {
            return ""
        }

        // Each discount becomes one CRLF-separated line: the activity name and amount, or the
        // amount alone when the name is blank.
        return discountDetails.joinToString("\r\n") { discountDetail ->
            val amountText = NumberUtil2.formatAmount(discountDetail.discountTotalAmount.safeAmount())
            if (discountDetail.activityName.isNullOrBlank()) {
                amountText
            } else {
                "${discountDetail.activityName} $amountText"
            }
        }
    }

    /**
     * With area A and table 5 this gives A-5. It gives just 5 when the area is empty, and an empty
     * string when the table name is missing.
     */
    private fun buildTableInfo(areaName: String?, tableName: String?): String {
        if (tableName.isNullOrEmpty()) {
            return ""
        }
        return if (!areaName.isNullOrEmpty()) {
            "$areaName-$tableName"
        } else {
            tableName
        }
    }

    /**
     * Distinct non-blank product names joined with CRLF, or null when none remain.
     */
    private fun buildProductDesc(): String? {
        return productList
            ?.mapNotNull { it.product?.sdkProduct?.getName(false) }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?.joinToString("\r\n")
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Distinct positive product uids, or null when the list is empty after filtering.
     */
    private fun buildProductUids(): List<Long>? {
        return productList
            ?.mapNotNull { wrapper -> wrapper.product?.sdkProduct?.uid }
            ?.filter { it > 0L }
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
    }

    private fun calculateTotalQuantity(): BigDecimal {
        // Sums each product's qty, treating a null qty as zero, and yields zero when productList
        // is null.
        return productList?.fold(BigDecimal.ZERO) { acc, wrapper ->
            val product = wrapper.product
            val uid = product?.sdkProduct?.uid ?: 0L
            // Products with these uids are not counted in the total quantity
            if (uid == 88881238886947888L || uid == 999912388869479999L) {
                acc
            } else {
                acc.add(product?.qty.safeAmount())
            }
        } ?: BigDecimal.ZERO
    }

    /**
     * Looks up the cashier by uid and uses the first matching row.
     */
    private fun loadCashier(): SdkCashier? {
        val cashierUid = preOrderData?.cashierUid ?: 0L
        if (cashierUid <= 0L) {
            return null
        }
        return CashierDao.getInstance()
            .query("uid=?", arrayOf(cashierUid.toString()))
            .firstOrNull()
    }

    private fun loadOpenTableCashier(): SdkCashier? {
        val openTableCashierUid = printDataSource?.openTableCashierUid ?: 0L
        if (openTableCashierUid <= 0L) {
            return null
        }
        return CashierDao.getInstance()
            .query("uid=?", arrayOf(openTableCashierUid.toString()))
            .firstOrNull()
    }

    private fun buildPayMethod(): String {
        return preOrderData?.paymethod
            ?.takeIf { it.isNotBlank() }
            .orEmpty()
    }

    private fun BigDecimal?.safeAmount(): BigDecimal = this ?: BigDecimal.ZERO
}

/**
 * Produces the formatted remaining amount, then, only when the deposit is positive, a comma, the
 * deposit-received label and the formatted deposit. For example, remaining 70 with deposit 30
 * gives the formatted 70, a comma, the label and then the formatted 30. This helper formats with
 * NumberUtil, unlike the class, which uses NumberUtil2.
 */
fun buildPreOrderBalancePaymentText(
    remainingPaymentValue: BigDecimal,
    depositValue: BigDecimal,
    depositReceivedText: String = TextUtil.getString(StringRes2.str_deposit) +
        TextUtil.getString(StringRes2.deposit_status_received)
): String = buildString {
    append(NumberUtil.formatAmount(remainingPaymentValue))
    if (depositValue > BigDecimal.ZERO) {
        append(", ")
        append(depositReceivedText)
        append(NumberUtil.formatAmount(depositValue))
    }
}
