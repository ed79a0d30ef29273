package cn.valririo.www.valririo_pos_android_new.activity.history

import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import cache.OrderCache
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.mo.HistoryOrderQuery
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import cn.valririo.www.app.AppConfig
import common.Constance
import cn.valririo.www.app.AppState
import app.db.TicketDao
import app.db.TicketItemTable

/**
 * Activity for browsing past orders; it is the click listener for every button wired in onCreate.
 */
class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var cursor: Cursor? = null
    private var cursorAdapter: OrderAdapter? = null
    private var customer: SdkCustomer? = null
    private var cashier: SdkCashier? = null
    private var webOrder: ProductOrderAndItems? = null
    private var cashier2: SdkCashier? = null
    private var isProcessing = false
    private var selectedView: View? = null
    private lateinit var currencySymbol: String
    private var restaurantTable: SdkRestaurantTable? = null
    private var ticketUid = 0L
    private var historyOrderQuery: HistoryOrderQuery? = null
    private var exceptionOrderMode = false
    private var receiptPrinter: ProgressHelper? = null
    private val ticketTable = TicketDao.getInstance()
    private val dataManager = TicketItemTable.getInstance()
    private var pageIndex2 = 0

    private var selectedPosition = -1

    private var isReady = true

    companion object {
        fun firstMode() = minLimit

        fun secondMode() = maxLimit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryOrderNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        afterSetContentView()
        // Without cashier data the screen closes at once and nothing below runs, so onDestroy must
        // cope with a null cursor and a null helper.
        if (AppState.cashierData == null) {
            finishedEarly = true
            finish()
            return
        }

        // A cashier passed in the intent wins; otherwise the logged-in cashier is used.
        cashier = intent.getSerializableExtra("currentCashier") as? SdkCashier
        if (cashier == null) {
            cashier = AppState.cashierData.loginCashier
        }
        restaurantTable = intent.getSerializableExtra("targetTable") as? SdkRestaurantTable
        // A nonzero group uid means the screen was opened for a table holding an order group, so
        // manual input is hidden and merged printing is offered. It is 0 when no table or status
        // came in.
        ticketUid = restaurantTable?.tableStatus?.groupUid ?: 0L
        if (ticketUid != 0L) {
            binding.inputOutLl.visibility = View.GONE
            binding.mergePrintBtn.visibility = View.VISIBLE

            // Adding to the hung order is offered only while that table is waiting to be cleared.
            if (restaurantTable?.tableStatus?.status == TableInStatus.ToBeCleared) {
                binding.hangAddBtn.visibility = View.VISIBLE
            }
        }

        historyOrderQuery = intent.getSerializableExtra("historyOrderQuery") as? HistoryOrderQuery
        // sent state 15 marks an exception order
        exceptionOrderMode = intent.getBooleanExtra("exceptionOrderMode", false)
            || (historyOrderQuery?.sentState == 15)
        if (exceptionOrderMode) {
            binding.titleBar.setPageName(R.string.exception_order)
        }

        // TYPE_NULL keeps the soft keyboard from opening; the field is driven by the click
        // listener set below.
        binding.inputEt.inputType = InputType.TYPE_NULL
        binding.inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // The clear button is shown only while the field holds text.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.clearIb.visibility = View.VISIBLE
                } else {
                    binding.clearIb.visibility = View.GONE
                }
            }
        })

        setupViews()

        if (FeatureSwitch.isOrderSourceEnabled()) {
            receiptPrinter = ProgressHelper { sourceCategories ->
                applySourceCategories(sourceCategories)
            }
            binding.sourceSelectorLl.visibility = View.VISIBLE
            // pageIndex2 starts at 0, so the first source label is shown initially.
            binding.sourceTv.text = getStringArray()[pageIndex2]
            binding.sourceSelectorLl.setOnClickListener(this)
            binding.orderLs.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                }

                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    // Reports the index of the last visible row. For example, rows 10 to 14 on
                    // screen give 10 + 5 - 1 = 14. With no visible rows this yields
                    // firstVisibleItem - 1.
                    receiptPrinter?.onScrollTo(firstVisibleItem + visibleItemCount - 1)
                }
            })
        }
        currencySymbol = Constance.CURRENCY_SYMBOL
        binding.priceInfoTv.text = getString(R.string.price_with_unit, currencySymbol)
        binding.subtotalInfoTv.text = getString(R.string.subtotal_with_unit, currencySymbol)

        if (FeatureSwitch.useEmployeeTitle()) {
            binding.cashierInfoTv.setText(R.string.employee)
        }

        binding.titleBar.findViewById<View>(R.id.back_tv).setOnClickListener(this)

        binding.inputEt.setOnClickListener(this)
        binding.clearIb.setOnClickListener(this)
        binding.v.setOnClickListener(this)
        binding.h0.setOnClickListener(this)
        binding.o.setOnClickListener(this)
        binding.u.e.setOnClickListener(this)
        binding.u.c.setOnClickListener(this)
        binding.u.d.setOnClickListener(this)
        binding.u.b.setOnClickListener(this)
        binding.t.setOnClickListener(this)
        binding.refundBtn.setOnClickListener(this)
        binding.a0.setOnClickListener(this)
        binding.modifyRemarkBtn.setOnClickListener(this)
        // The click listener is attached even when the button is hidden.
        binding.modifyRemarkBtn.visibility = if (FeatureSwitch.canModifyRemark()) View.VISIBLE else View.GONE
        binding.U.setOnClickListener(this)
        binding.x.setOnClickListener(this)
        binding.mergePrintBtn.setOnClickListener(this)
        binding.hangAddBtn.setOnClickListener(this)
        binding.q.setOnClickListener(this)
        binding.k0.setOnClickListener(this)
        binding.G.setOnClickListener(this)
        binding.Z.setOnClickListener(this)

        if (AppConfig.refundWholeTicket) {
            binding.refundBtn.setText(R.string.refund_wholde_ticket)
        }
    }

    override fun onDestroy() {
        // The helper is released first, then cursors are closed and the order cache is cleared.
        receiptPrinter?.release()
        closePreviousCursor()
        OrderCache.clear()
        // The selling data no longer counts as loaded from a ticket once this screen is gone.
        AppState.sellingManager?.loadedFromTicket = false
        if (cursor != null) {
            // isClosed is checked so that a cursor already closed is not closed twice.
            if (!cursor!!.isClosed) {
                cursor!!.close()
            }
            cursor = null
        }
        super.onDestroy()
    }
}
