package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.SourceCategoryUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import com.google.gson.reflect.TypeToken
import config.CurrencyConfig
import app.db.TakeoutOrderDao
import data.TicketDatabase
import app.db.TicketItemTable
import app.invoice.InvoiceService
import logging.AppLog

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    var needLoad = false
    private var cursor: Cursor? = null
    var pageIndex = 0
        private set
    var ticketList: List<Ticket>? = null
    private var ticketItemsHashMap: HashMap<Long, List<SdkTicketItem>>? = null
    var orderSearchMode = false
        private set
    private var customer: SdkCustomer? = null
    private var chooseOrderWm: ProductOrderAndItems? = null
    var searchkeyword: String? = null
    var restaurantTable: SdkRestaurantTable? = null
        private set
    private var ticketUidToSend: Long = 0L
    private var scanQueryMode = false
    var isSearching = false
    var showAfterUploadDialog = false
    private val ticketTable = TicketDatabase.getInstance()
    private val ticketItemTable = TicketItemTable.getInstance()
    var isFirstSearch = true
        private set
    var isReturnable = false
    val perPageCount: Int

    companion object {
        fun minLimit(): Int = getMinLimit()

        fun maxLimit(): Int = getMaxLimit()
    }

    override fun onHelpClick(view: View?) {
        showFragment(HistoryOrderSettingFragment())
    }

    /**
     * True only for miniapp orders whose payment method is Wxpay, compared case-insensitively.
     * False when no order is chosen.
     */
    private fun isMiniappWxpayOrder(): Boolean {
        val order = chooseOrderWm
        if (order != null && "ZIYING_MINIAPP" == order.orderSource) {
            return "Wxpay".equals(order.paymentMethod, ignoreCase = true)
        }
        return false
    }

    private fun isPresaleOrRestrictedTicket(ticket: Ticket): Boolean {
        return isPresaleOrder() || isTicketRestricted(ticket)
    }

    private fun isPlatformOrder(): Boolean {
        val order = chooseOrderWm
        return order != null && "ZIYING_PLATFORM" == order.orderSource
    }

    private fun isPresaleOrder(): Boolean {
        val order = chooseOrderWm
        return order != null && "ZIYING_YUSHOU" == order.orderSource
    }

    /**
     * Posts to the UI thread, so this can be called from a worker thread. The callback runs after
     * the loading view is hidden.
     */
    private fun hideLoadingThen(callback: () -> Unit) {
        runOnUiThread {
            hideLoading()
            callback()
        }
    }

    // Reloads the order list without a keyword, then hands the callback on
    private fun reloadOrdersThen(callback: () -> Unit) {
        // Runs on the UI thread, so it is safe to call from a worker thread. An empty keyword
        // reloads the full list before the callback is forwarded.
        runOnUiThread {
            searchOrders("")
            forwardRunAsync(this@HistoryOrderActivityNew, callback)
        }
    }

    /**
     * Returns 0 when the list is null or empty, or when the first ticket has no sdkTicket or uid.
     */
    private fun getFirstTicketUid(): Long {
        return ticketList?.firstOrNull()?.sdkTicket?.uid ?: 0L
    }

    private fun pickPayment(payments: List<SdkTicketPayment>): SdkTicketPayment? {
        return findFirstEligiblePayment(payments)
    }

    inner class OrderCursorAdapter(context: Context, c: Cursor, autoRequery: Boolean) : CursorAdapter(context, c, autoRequery) {

        private var ticketStatusHashMap: HashMap<Long, Int>? = null
        private var checkPosition = -1
        private val invoiceExistMap = HashMap<Long, Int>()
        private lateinit var inflater: LayoutInflater

        /**
         * Entries are copied into the adapter's own map, so later changes to the caller's map are
         * not seen until this is called again.
         */
        fun setInvoiceExistMap(sourceCategories: Map<Long, Int>) {
            invoiceExistMap.clear()
            invoiceExistMap.putAll(sourceCategories)
            notifyDataSetChanged()
        }


        init {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Pass -1 to clear the selection. Any value that is not a cursor position activates no
         * row.
         */
        fun setCheckPosition(selectedPosition: Int) {
            this.checkPosition = selectedPosition
            notifyDataSetChanged()
            AppLog.i("OrderAdapter setSelectedPosition = $selectedPosition")
        }

        /**
         * The map is kept by reference, so later changes by the caller show on the next bind.
         */
        fun setTicketStatusHashMap(ticketStatusMap: HashMap<Long, Int>) {
            this.ticketStatusHashMap = ticketStatusMap
            notifyDataSetChanged()
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.adapter_history_order_new, parent, false)
            val holder = Holder(view)
            // The holder is stored in the tag so bindView reuses the view lookups instead of
            // repeating findViewById.
            view.tag = holder
            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder = view.tag as Holder
            holder.bindCursor(cursor)
            // Set on every bind because views are recycled. The initial checkPosition of -1
            // matches no cursor position, so no row starts activated.
            view.isActivated = checkPosition == cursor.position
        }

        inner class Holder(rootView: View) {
            private var snTv = rootView.findViewById<View>(R.id.sn_tv) as TextView
            private var flagTv = rootView.findViewById<View>(R.id.flag_tv) as TextView
            private var flagTv2 = rootView.findViewById<View>(R.id.flag_tv2) as TextView
            private var flagTv3 = rootView.findViewById<View>(R.id.flag_tv3) as TextView
            private var notUploadedTv = rootView.findViewById<View>(R.id.not_uploaded_tv) as TextView
            private var markNoTv = rootView.findViewById<View>(R.id.mark_no_tv) as TextView
            private val petNameTv = rootView.findViewById<View>(R.id.pet_name_tv) as TextView
            private var amountTv = rootView.findViewById<View>(R.id.amount_tv) as TextView
            private val invoiceUploadedTv = rootView.findViewById<View>(R.id.invoice_uploaded_tv) as TextView
            private val orderSourceTv = rootView.findViewById<View>(R.id.order_source_tv) as TextView


            fun bindCursor(cursor: Cursor) {
                snTv.text = cursor.getString(cursor.getColumnIndex("sn"))
                // Hidden up front so a recycled row never keeps the tag of the order it showed
                // before.
                orderSourceTv.visibility = View.GONE
                if (FeatureSwitch.isOrderSourceTagEnabled()) {
                    val idIndex = cursor.getColumnIndex("_id")
                    if (idIndex >= 0) {
                        val ticketUid = cursor.getLong(idIndex)
                        val exactMatchIndex = cursor.getColumnIndex("sellTicketUid")
                        val exactMatchUid = if (exactMatchIndex >= 0 && !cursor.isNull(exactMatchIndex)) cursor.getLong(exactMatchIndex) else 0L
                        // Looks up the ticket's own uid first, then sellTicketUid. When that
                        // column is absent or null the second lookup uses key 0.
                        var categoryCode =
                            invoiceExistMap[ticketUid] ?: invoiceExistMap[exactMatchUid]
                        // Reached only when neither uid has an entry, so the map always takes
                        // precedence over the cursor columns.
                        if (categoryCode == null) {
                            categoryCode = resolveFallbackCategoryCode(cursor)
                        }
                        categoryCode?.let { showOrderSourceTag(it) }
                    }
                }

                var mBindTables: List<SdkRestaurantTable>? = null
                if (FeatureSwitch.isTableModeEnabled()) {
                    val tablesJson = cursor.getString(cursor.getColumnIndex("tables"))
                    if (!tablesJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<SdkRestaurantTable>>() {}.type
                        mBindTables = JsonUtil.getGson().fromJson(tablesJson, type)
                    }
                }
                val mark = cursor.getString(cursor.getColumnIndex("markNo"))
                when {
                    // A single bound table's name takes priority over the mark number. With zero
                    // or several tables the mark number is shown instead.
                    mBindTables != null && mBindTables.size == 1 -> {
                        markNoTv.text = mBindTables[0].tableFullName
                        markNoTv.visibility = View.VISIBLE
                    }

                    mark != null && mark.isNotEmpty() && !FeatureSwitch.isMarkNoHidden() -> {
                        markNoTv.text = mark
                        markNoTv.visibility = View.VISIBLE
                    }
                    else -> {
                        // Cleared as well as hidden so a recycled row does not carry over the
                        // previous mark.
                        markNoTv.text = ""
                        markNoTv.visibility = View.GONE
                    }
                }

                amountTv.text = CurrencyConfig.symbol + NumberUtil2.formatAmount(
                    cursor.getDouble(
                        cursor.getColumnIndex(
                            "totalAmount"
                        )
                    )
                )

                val refund = cursor.getInt(cursor.getColumnIndex("refund"))
                // Only refund values 1 and 3 show the refund flag.
                if (refund == 1 || refund == 3) {
                    flagTv.visibility = View.VISIBLE
                } else {
                    flagTv.visibility = View.GONE
                }
                val reverse = cursor.getInt(cursor.getColumnIndex("reversed"))
                if (reverse == 1) {
                    flagTv2.visibility = View.VISIBLE
                } else {
                    flagTv2.visibility = View.GONE
                }


                //上传状态和冲正状态
                var sentState: Int? = null
                // A status pushed through setTicketStatusHashMap wins over the stored sentState
                // column. The column is used when no map is set or it has no entry for this
                // ticket.
                if (ticketStatusHashMap != null) {
                    sentState = ticketStatusHashMap!![cursor.getLong(cursor.getColumnIndex("_id"))]
                }
                if (sentState == null) {
                    sentState = cursor.getInt(cursor.getColumnIndex("sentState"))
                }
                // Only 15 shows flagTv3. Every other state is checked for 0, 2 and 4, the only
                // values that hide the not-uploaded label.
                if (sentState == 15) {
                    flagTv3.visibility = View.VISIBLE
                } else {
                    flagTv3.visibility = View.GONE
                    when (sentState) {
                        0, 2, 4 -> notUploadedTv.visibility = View.GONE
                        else -> notUploadedTv.visibility = View.VISIBLE
                    }

                }

                //开启电子发票和已接电子发票,发票上传显示
                if (InvoiceService.isEnabled()){
                    val ticketUid = cursor.getLong(cursor.getColumnIndex("_id"))
                    val code = forwardComputeUid(this@HistoryOrderActivityNew, ticketUid)
                    // Only a positive code shows the invoice-uploaded label.
                    if (code > 0) {
                        invoiceUploadedTv.visibility = View.VISIBLE
                    } else {
                        invoiceUploadedTv.visibility = View.GONE
                    }
                }else{
                    invoiceUploadedTv.visibility = View.GONE
                }
            }

            // Takes the category from the original web source, else from the stored web order, else 1
            private fun resolveFallbackCategoryCode(cursor: Cursor): Int? {
                val webOriginalIndex = cursor.getColumnIndex("webOriginalOrderSource")
                if (webOriginalIndex >= 0 && !cursor.isNull(webOriginalIndex)) {
                    val mappedCode = SourceCategoryUtil.toSourceCategory(cursor.getString(webOriginalIndex))
                    if (mappedCode != null) {
                        return mappedCode.toInt()
                    }
                }
                val webOrderNoIndex = cursor.getColumnIndex("webOrderNo")
                if (webOrderNoIndex >= 0 && !cursor.isNull(webOrderNoIndex) && cursor.getString(webOrderNoIndex).isNotBlank()) {
                    // This queries the takeout order table from inside bindView, once per bound
                    // row that has a webOrderNo.
                    val webOrderSource = TakeoutOrderDao.getInstance()
                        .findByOrderNo(cursor.getString(webOrderNoIndex))?.orderSource
                    return SourceCategoryUtil.toSourceCategory(webOrderSource)?.toInt()
                }
                // 1 is returned only when the row has no usable webOrderNo. With a webOrderNo
                // whose source does not map, the result is null and no tag is shown.
                return 1
            }

            private fun showOrderSourceTag(categoryCode: Int) {
                orderSourceTv.text = SourceCategoryUtil.getLabel(categoryCode)
                orderSourceTv.setTextColor(SourceCategoryUtil.getTextColor(categoryCode))
                orderSourceTv.background = GradientDrawable().apply {
                    cornerRadius = 2f
                    setColor(SourceCategoryUtil.getBackgroundColor(categoryCode))
                }
                orderSourceTv.visibility = View.VISIBLE
            }
        }
    }
}
