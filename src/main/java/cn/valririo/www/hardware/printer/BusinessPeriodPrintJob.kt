/*
 * Turns a business-period sales statistics DTO into the text lines of a printed report. A header
 * holds the title, company, time range, print time and cashier, followed by rows of sale amount,
 * real amount and ticket count per period. toPrintStrings has to come first, because it sets the
 * printer and printUtil that every builder reads and narrows the column widths for 32-column
 * printers. When header.groupBy is businesstime, the meal-period definitions are listed before the
 * table. A single summary gets one plain table, and several get one dated block each.
 */
package cn.valririo.www.hardware.printer

import cn.valririo.www.app.AppState
import cn.valririo.www.hardware.printer.oject.PrintJob
import cn.valririo.www.mo.BusinessPeriodSaleStatisticsDTO
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.TimeUtils

class BusinessPeriodPrintJob(private val statistics: BusinessPeriodSaleStatisticsDTO) : PrintJob() {

    /**
     * Defaults sum to 48 columns (27 + 12 + 9); toPrintStrings switches to 18 + 8 + 6 = 32 only
     * when lineWidth is exactly 32.
     */
    private var nameWidth: Int = 27
    private var moneyWidth: Int = 12
    private var countWidth: Int = 9

    private fun buildBusinessTimeLines(): Collection<String> {
        val lines = mutableListOf<String>()
        // With no businesstime entries, neither the period lines nor their divider are added.
        if (CollectionUtil.isNotEmpty(statistics.printData.businesstimeList)) {
            for (businesstime in statistics.printData.businesstimeList) {
                lines.add("${businesstime.name}：${businesstime.range}${printer.LF}")
            }
            lines.add(printUtil.getDividerLine())
        }
        return lines
    }

    private fun buildSummaryLines(): Collection<String> {
        val lines = mutableListOf<String>()
        val groupByType = statistics.printData.header.groupBy

        // Matched without case, so BusinessTime also lists the periods and labels the column 餐段;
        // any other value gets 时段 and no period list.
        val groupByName = if (groupByType.equals("businesstime", true)) {
            lines.addAll(buildBusinessTimeLines())
            "餐段"
        } else {
            "时段"
        }

        if (CollectionUtil.isNotEmpty(statistics.printData.summaryList)) {
            // Exactly one summary prints a single table with no dateTime heading; two or more go
            // through buildSummaryBlocks.
            if (statistics.printData.summaryList.size == 1) {
                lines.addAll(buildSingleSummary(groupByName))
            } else {
                lines.addAll(buildSummaryBlocks(groupByName))
            }
        }
        return lines
    }

    private fun buildHeaderLines(): MutableList<String> {
        val lines = mutableListOf<String>()
        lines.addAll(printUtil.wrapText("餐时段营业统计报表"))
        AppState.sdkUser?.let {
            lines.addAll(printUtil.wrapText(it.company))
        } ?: lines.addAll(printUtil.wrapText(""))
        lines.add(printUtil.getDividerLine())
        lines.add("时间范围：${TimeUtils.convertFormat(statistics.printData.header.beginDateTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")}至${TimeUtils.convertFormat(statistics.printData.header.endDateTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")}${printer.LF}")
        lines.add("打印时间：${TimeUtils.now()}${printer.LF}")
        // A missing cashierData or a missing loginCashier both print the label with no name after
        // it.
        if (AppState.cashierData == null || AppState.cashierData.loginCashier == null) {
            lines.add("打印人：${printer.LF}")
        } else {
            lines.add("打印人：${AppState.cashierData.loginCashier.name}(${AppState.cashierData.loginCashier.jobNumber})${printer.LF}")
        }
        lines.add(printUtil.getDividerLine())
        return lines
    }

    private fun buildSummaryBlocks(groupByName: String): Collection<String> {
        val lines = mutableListOf<String>()
        for ((index, summaryListDTO0) in statistics.printData.summaryList.withIndex()) {
            // The cast with as throws ClassCastException if an item is not a SummaryListDTO.
            val summaryListDTO = summaryListDTO0 as BusinessPeriodSaleStatisticsDTO.PrintDataDTO.SummaryListDTO

            lines.add("${summaryListDTO.dateTime}${printer.LF}")
            lines.add(printUtil.getDividerLine())
            lines.add(printUtil.formatRow(groupByName, "营业额", "营业实收", "订单量", nameWidth, moneyWidth, countWidth))
            for (item in summaryListDTO.list) {
                lines.add(printUtil.formatRow(item.name, item.saleAmount, item.realAmount, item.ticketNum, nameWidth, moneyWidth, countWidth))
            }

            // Dividers go only between blocks, so three blocks get two dividers.
            if (index < statistics.printData.summaryList.size - 1) {
                lines.add(printUtil.getDividerLine())
            }
        }
        return lines
    }

    private fun buildSingleSummary(groupByName: String): Collection<String> {
        val lines = mutableListOf<String>()
        lines.add(printUtil.formatRow(groupByName, "营业额", "营业实收", "订单量", nameWidth, moneyWidth, countWidth))
        val summaryList0 = statistics.printData.summaryList[0] as BusinessPeriodSaleStatisticsDTO.PrintDataDTO.SummaryListDTO
        for (item in summaryList0.list) {
            lines.add(printUtil.formatRow(item.name, item.saleAmount, item.realAmount, item.ticketNum, nameWidth, moneyWidth, countWidth))
        }
        return lines
    }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String> {
        // Must be set before any builder runs, since they all read printer and printUtil.
        this.printer = printer
        printUtil = PrintUtil(this@BusinessPeriodPrintJob.printer)

        val lines = mutableListOf<String>()

        if (this.printer.lineWidth == 32) {
            nameWidth = 18
            moneyWidth = 8
            countWidth = 6
        }

        lines.addAll(buildHeaderLines())
        lines.addAll(buildSummaryLines())

        return lines
    }
}
