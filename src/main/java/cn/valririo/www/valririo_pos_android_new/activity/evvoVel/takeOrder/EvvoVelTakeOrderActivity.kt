/*
 * Runs the order-taking screen for one restaurant table, or for a group of linked tables, on top
 * of the shared selling state in AppState.sellingManager. onCreate reads the table, the status uid
 * and an optional CombinedTableOrderContext from the intent, and initViews starts a table order in
 * the selling manager. onViewsReady either restores earlier state or opens each linkable table in
 * turn, using checkoutNextTable and onActivityResult. Bus events for customers, pending-order
 * notifications, refreshes and product picks keep the cart, the totals and the customer area
 * current while the screen is open. onDestroy disables temporary products, releases the table
 * status and the selling session, and unlocks the order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.BaseAdapter
import android.widget.CursorAdapter
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.hostclient.objects.request.DeletePendingOrderRequest
import cn.valririo.www.mo.GroupProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.ProductSelectedEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.data.CDCustomer
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.PopEvvoVelModifyGuideFragment2
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.tableSelect.EvvoVelCombinedTableSelectActivity
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopNumberInputFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.app.AppConfig as SellFragment
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityEvvovelTakeOrderBinding
import cn.valririo.www.valririo_pos_android_new.databinding.MainCtgProductLlBinding
import cn.valririo.www.valririo_pos_android_new.databinding.MainSaleListBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkPromotionComboGroup
import cn.valririo.www.vo.SdkRestaurantTable
import db.CategoryTableFilter
import app.db.DbHelper
import app.db.ProductDao2
import app.db.PromotionComboGroupTable
import db.RetailCategoryTableFilter
import db.PromotionComboProductTable as TablePromotionCombo
import com.squareup.otto.Subscribe as h_2
import display.CustomerDisplay
import api.ApiRequest
import api.ApiConfig
import api.ApiRequest as DataRequest
import json.GsonProvider
import logger.AppLogger
import order.DishService
import order.PayAmountCalculator
import order.PendingOrderService
import order.TableService
import order.TableStatusService
import sale.SaleListHelper
import app.flowsearch.ShoppingCardSelector as CustomerNavigator
import app.flowsearch.SaleItemListener
import app.flowsearch.SaleListAdapter
import sell.TableCountProvider
import app.checkout.SellingManager
import app.settings.AppSettings2
import app.settings.OperateLogUtil
import state.TakeOrderState
import cn.valririo.www.app.AppConfig
import config.CurrencyConfig as MoneyConfig
import cn.valririo.www.app.AppState
import app.pendingorder2.PendingOrderPaymentStore
import table.TableStatusChecker
import tableselect.CombinedTableSelectMode
import takeorder.CombinedTableOrderContext
import takeorder.ProductDetailPopup
import takeorder.TakeOrderHelper
import clientdisplay.ClientDisplayHelper
import logger.AppLogger as LifecycleLogger
import navigation.ActivityNavigator
import resource.ResourceHelper
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The order-taking activity. getTableCount from TableCountProvider gives package screens the
 * number of tables in the combined order, and View.OnClickListener routes the cart buttons through
 * onClick.
 */
class EvvoVelTakeOrderActivity : BaseMainActivity(), View.OnClickListener, TableCountProvider {
    companion object

    private lateinit var binding: ActivityEvvovelTakeOrderBinding
    private lateinit var mainSaleListContainer: MainSaleListBinding
    private lateinit var mainCtgProductContainer: MainCtgProductLlBinding

    /**
     * Set in onCreate from the "argu_table" extra before initViews runs. Its uid filters
     * categories, products and combo groups to what this table may sell, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var table: SdkRestaurantTable

    /**
     * Taken from the "tableStatusUid" extra, or a freshly generated uid when the extra is absent.
     * Every incoming notification is matched against this value to decide whether another device
     * changed or removed this table.
     */
    var tableStatusUid: Long = 0
        private set
    /**
     * Equals the "originalTableStatusUid" extra, except that a missing or 0 extra falls back to
     * tableStatusUid. For example, extras with no original uid and tableStatusUid 77 give 77.
     */
    var originalTableStatusUid: Long = 0
        private set
    /**
     * While true, the back key and onBack do nothing. The notify handler clears it on every
     * failure path, and after the success branches that reach the end of handleNotifyAction.
     */
    var isRequesting = false
    /**
     * Looked up from the self-service order's orderNo in onCreate. It is bound into the title bar
     * and sent as the only uid when a timed-out action asks the host for the order's state.
     */
    var localOrderUid: Long = 0
        private set

    /**
     * Holds the adapter currently on the sale ListView, so that setListAdapter can close the old
     * CursorAdapter's cursor before it installs the next one.
     */
    private var listAdapter: BaseAdapter? = null
    var saleListAdapter: SaleListAdapter? = null
    private var cartListener: SaleItemListener? = null

    /**
     * Collects the temporary products added through request code 3007. disableTempProducts sets
     * each of them to disabled and uploads them in onDestroy.
     */
    private val sdkProductsToDisable = ArrayList<SdkProduct>()

    val tablesSnapshot = ArrayList<SdkRestaurantTable>()

    /**
     * Optional "msg" intent extra. When it is non-empty, onViewsReady shows it once in a
     * single-button warning dialog.
     */
    private var msg: String? = null
    var hasPendingRefresh = false
    /**
     * Starts from AppSettings2.isCheckoutEnabled and may be turned off in onCreate. It decides the
     * button labels and whether checkout_tv checks out or only places the order.
     */
    private var useCheckoutFlow = false
    var extraMsg: String? = null

    val requestCounter = AtomicInteger(0)

    var currentTableStatus: TableStatus? = null
    var pendingOrderExtend: PendingOrderExtend? = null
    var productList: List<Product>? = null
    var orderAmount: BigDecimal? = BigDecimal.ZERO

    /**
     * From the "hasStandardPackage" extra. When it is true, menu entry 1 only shows a warning and
     * never opens the package screens.
     */
    private var hasStandardPackage = false

    /**
     * Optional context from the intent. Only the EXISTING_COMBINED_TABLE type changes behaviour
     * here: the title, the table count, item-click allocation and the opening of each linked
     * table. It is cleared in onDestroy.
     */
    var combinedOrderContext: CombinedTableOrderContext? = null
        private set
    /**
     * Tables chosen in the combined-table selector, replaced on each OK result for request 3020.
     * updateTitleBar seeds the list with the current table when it is empty, so the title always
     * counts at least one table.
     */
    val combinedTables: MutableList<SdkRestaurantTable> = ArrayList()
    /**
     * People count per table from the selector result. It is cleared before each new selection is
     * copied in, so counts from an earlier pick never linger, and LinkedHashMap keeps them in
     * insertion order.
     */
    val peopleCountMap = LinkedHashMap<Long, Int>()
    var combinedGuider: String? = null
        private set
    var guiderName: String? = null
    /**
     * Chooses between the combined-table failure message and the host's own message when an order
     * request fails.
     */
    var hasLinkedTables = false
    val tableStatusList: MutableList<TableStatus> = ArrayList()
    /**
     * A non-null value makes failed order requests call TakeOrderHelper.rollbackCombinedTables
     * before reporting the error.
     */
    var pendingProducts: List<Product>? = null
    var addedProducts: List<Product>? = null
    var selectedTables: List<SdkRestaurantTable>? = null

    /**
     * Queue of combined tables still to be opened, filled by prepareCombinedTables. tableIndex
     * points at the next entry, and needRefresh lets onActivityResult resume the walk.
     */
    private val linkableTables = ArrayList<SdkRestaurantTable>()
    private var tableIndex = 0
    private var needRefresh = false

    /**
     * Each service is created on first use only and then kept for the activity's lifetime.
     */
    val pendingOrderService: PendingOrderService by lazy { PendingOrderService() }
    val tableService: TableService by lazy { TableService() }
    val tableStatusService: TableStatusService by lazy { TableStatusService() }
    val dishService: DishService by lazy { DishService() }

    /**
     * Maps a CustomerEvent type onto the customer-facing display. Types 1 and 9 clear the
     * customer. Types 0 and 7 copy the selected customer's id, name, money, points, number, photo
     * and category name, or clear it when none is selected. Any other type, such as 6, posts the
     * event without setting a customer. The same event goes to both the bus and
     * ClientDisplayHelper.
     */
    private fun postClientDisplayEvent(type: Int) {
        val event = ClientDisplayEvent(1)
        when (type) {
            1, 9 -> event.setCDCustomer(null)
            0, 7 -> AppState.sellingManager.state.customer?.let { sdkCustomer ->
                val cdCustomer = CDCustomer()
                cdCustomer.setId(sdkCustomer.uid)
                cdCustomer.setName(sdkCustomer.name)
                cdCustomer.setMoney(sdkCustomer.money)
                cdCustomer.setPoint(sdkCustomer.point)
                cdCustomer.setNumber(sdkCustomer.number)
                cdCustomer.setPhotoPath(sdkCustomer.photoPath)
                sdkCustomer.sdkCustomerCategory?.let { category ->
                    cdCustomer.setCustomerCategoryName(category.name)
                }
                event.setCDCustomer(cdCustomer)
            } ?: event.setCDCustomer(null)
        }
        BusProvider.getInstance().post(event)
        ClientDisplayHelper.post(event)
    }

    /**
     * Runs only while a customer is selected. When the selected customer equals the event's
     * customer, the state takes the event's instance, and the customer area is redrawn in both
     * cases. The separate sdkCustomer slot gets the same replacement but no redraw.
     */
    private fun onCustomerUpdated(eventSdkCustomer: SdkCustomer) {
        AppState.sellingManager.state.customer?.let {
            if (it == eventSdkCustomer) {
                AppState.sellingManager.state.customer = eventSdkCustomer
            }
            showCustomer(AppState.sellingManager.state.customer)
        }

        AppState.sellingManager.state.sdkCustomer?.let {
            if (it == eventSdkCustomer) {
                AppState.sellingManager.state.sdkCustomer = eventSdkCustomer
            }
        }
    }

    /**
     * Shopping cards from the event are kept only when they belong to the currently selected
     * customer. Events for any other customer, or arriving with no customer selected, are dropped.
     */
    private fun updateShoppingCards(event: CustomerEvent) {
        AppState.sellingManager.state.customer?.let {
            if (it == event.sdkCustomer) {
                AppState.sellingManager.state.shoppingCards = event.sdkShoppingCards
            }
        }
    }

    /**
     * Takes touch focus and then selects the position SaleListHelper reports as last, so the
     * newest cart line is visible.
     */
    private fun focusSaleList() {
        mainSaleListContainer.saleLs.requestFocusFromTouch()
        mainSaleListContainer.saleLs.setSelection(SaleListHelper.getLastPosition())
    }

    /**
     * When the cashier lacks the required authority, an auth dialog asks for a cashier who has it.
     * On success the dialog closes and the selector opens; cancelling leaves the screen unchanged.
     */
    private fun requireAuthThenSelectTables() {
        if (!AppState.hasAuthority(1747121134672104048L)) {
            val dialog = AuthDialogFragment.newInstance(1747121134672104048L)
            dialog.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    dialog.dismissAllowingStateLoss()
                    openCombinedTableSelect()
                }

                override fun onCancel() {}
            })
            dialog.show(this)
        } else {
            openCombinedTableSelect()
        }
    }

    /**
     * Resets the customer area to its empty look without recalculating. Customer event type 9 uses
     * it, while type 1 uses clearCustomerDisplay, which also recalculates.
     */
    private fun showNoCustomer() {
        mainSaleListContainer.customerRl.setBackgroundColor(ResourceHelper.getAttrColor(this, R.attr.grayNull))
        mainSaleListContainer.customerNameTv.text = getString(R.string.select_customer)
        mainSaleListContainer.customerIv.setImageUrl(null, ManagerApp.getImageLoader())
    }

    /**
     * Same reset as showNoCustomer, followed by recalculate, so totals are recomputed after the
     * customer is removed.
     */
    private fun clearCustomerDisplay() {
        mainSaleListContainer.customerRl.setBackgroundColor(ResourceHelper.getAttrColor(this, R.attr.grayNull))
        mainSaleListContainer.customerNameTv.text = getString(R.string.select_customer)
        mainSaleListContainer.customerIv.setImageUrl(null, ManagerApp.getImageLoader())
        AppState.sellingManager.recalculate()
    }

    /**
     * A non-empty photo path is appended to the image host to form the URL; an empty one loads no
     * image. The customer's discount is then applied, totals are recalculated and the product
     * prices are refreshed, in that order.
     */
    private fun showCustomer(customer: SdkCustomer) {
        mainSaleListContainer.customerRl.setBackgroundColor(ResourceHelper.getAttrColor(this, R.attr.mainColorLight4))
        mainSaleListContainer.customerNameTv.text = "${customer.name} ${customer.tel}"
        val photoPath = customer.photoPath
        if (StringUtil.isNotEmpty(photoPath)) {
            mainSaleListContainer.customerIv.setImageUrl(ApiConfig.getImageHost() + photoPath, ManagerApp.getImageLoader())
        } else {
            mainSaleListContainer.customerIv.setImageUrl(null, ManagerApp.getImageLoader())
        }

        SellingManager.setCurrentCustomerDiscount(customer)
        AppState.sellingManager.recalculate()

        refreshProductPrices(false)
    }

    /**
     * An existing combined order gets a title built from the config title, the table count and the
     * summed people. For example, statuses with 2 and 4 people plus one table with no status give
     * 3 tables and 6 people. Any other table gets either the linkable title or the plain one.
     */
    private fun updateTitleBar() {
        val context = combinedOrderContext
        if (context != null && context.type == CombinedTableOrderContext.Type.EXISTING_COMBINED_TABLE) {
            var totalPeople = 0
            for (contextItem in context.tables) {
                totalPeople += contextItem.tableStatus?.peopleCount ?: 0
            }

            binding.barCl.updateTitle(
                false,
                getString(
                    R.string.combined_table_take_order_title,
                    context.config?.title ?: "",
                    context.tables.size,
                    totalPeople
                )
            )
            return
        }

        val tableStatus = table.tableStatus
        // Uses the group statuses when there are any, otherwise the table's own status, otherwise
        // an empty list. all() over an empty list is true, so it then adds no condition.
        val statuses = tableStatus?.groupTableStatuses?.takeIf { it.isNotEmpty() }
            ?: tableStatus?.let { listOf(it) }
            ?: emptyList()

        // A freshly booked table without order, mark number or deposit can be linked with other tables
        val shouldShowCombined = !AppConfig.disableCombinedTable &&
                tableStatus != null &&
                tableStatus.status == TableInStatus.BookedUp &&
                tableStatus.pendingOrderUid <= 0L &&
                tableStatus.markNo.isNullOrEmpty() &&
                tableStatus.sourceType == PendingOrderSourceType.Normal &&
                (tableStatus.deposit ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) <= 0 &&
                statuses.all {
                    // Each grouped status must meet the same booked, no-order, no-mark,
                    // normal-source and zero-deposit rules as the main status. A deposit of null
                    // counts as zero.
                    it.status == TableInStatus.BookedUp &&
                            it.pendingOrderUid <= 0L &&
                            it.markNo.isNullOrEmpty() &&
                            it.sourceType == PendingOrderSourceType.Normal &&
                            (it.deposit ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) <= 0
                } &&
                !TableStatusChecker.hasUnfinishedOrder(tableStatus) &&
                PendingOrderPaymentStore.getInstance().query(
                    "tableStatusUid=?",
                    arrayOf(tableStatus.uid.toString())
                ).isEmpty()

        // Seeding combinedTables with the current table makes refreshCombinedTableTitle show the
        // single-table link label. It also means the selector later receives this table's uid as
        // already chosen.
        if (shouldShowCombined) {
            if (combinedTables.isEmpty()) {
                combinedTables.add(table)
            }
            refreshCombinedTableTitle()
        } else {
            binding.barCl.updateTitle(false)
        }
    }

    /**
     * Sets every collected temporary product to enable 0 and sends all of them in one
     * insert-or-update request with the default params. The request has no listener, so its
     * outcome is not checked. Nothing is sent when the list is empty.
     */
    private fun disableTempProducts() {
        if (sdkProductsToDisable.isNotEmpty()) {
            for (product in sdkProductsToDisable) {
                product.setEnable(0)
            }

            val url = ApiConfig.buildUrl("auth/pad/products/insertorupdate/")
            val body = HashMap<String, Any>(ApiConfig.DefaultParams)
            body["sdkProducts"] = sdkProductsToDisable

            ManagerApp.getRequestQueue().add(DataRequest<Any>(url, body, null, "disableTempDishList"))
        }
    }

    /**
     * Only an existing combined order counts its tables, and coerceAtLeast(1) keeps the count at 1
     * or more. For example, a context with 3 tables gives 3, an empty one gives 1, and any other
     * order gives 1.
     */
    private fun getCombinedTableCount(): Int {
        val context = combinedOrderContext
        return if (context != null && context.type == CombinedTableOrderContext.Type.EXISTING_COMBINED_TABLE) {
            context.tables.size.coerceAtLeast(1)
        } else {
            1
        }
    }

    /**
     * Closes the cursor of the previous adapter when it is a CursorAdapter with an open cursor, so
     * replacing the list never leaves it open. The new adapter is set on the ListView before it is
     * stored.
     */
    private fun setListAdapter(adapter: BaseAdapter?) {
        listAdapter?.let {
            if (it is CursorAdapter && it.cursor != null) {
                it.cursor.close()
            }
            listAdapter = null
        }

        mainSaleListContainer.saleLs.adapter = adapter

        listAdapter = adapter
    }

    /**
     * Sets sell type 5 and sub type 3 before the selling manager starts a table order for this
     * table uid. initSelling then runs against that new order.
     */
    private fun enterTableOrder() {
        SellFragment.sellType = 5
        SellFragment.sellSubType = 3

        AppState.sellingManager.startTableOrder(true, table.uid)

        initSelling()
    }

    /**
     * Opens the allocation dialog with a copy of the context's tables. The allocated quantity and
     * combined-table info are written back onto the cart's own product object, which is then
     * pushed to the selling manager and redrawn.
     */
    private fun allocateCombinedProduct(product: Product, index: Int) {
        val context = combinedOrderContext ?: return
        val tables = context.tables ?: return
        val dialog = CombinedProductAllocationDialogFragment.newInstance(
            product,
            ArrayList(tables)
        )
        dialog.setOnAllocatedListener { allocatedProduct ->
            product.setQty(allocatedProduct.qty)
            product.setPendingOrderItemCombinedTableInfo(allocatedProduct.pendingOrderItemCombinedTableInfo)
            AppState.sellingManager.updateProduct(product)
            saleListAdapter?.notifyDataSetChanged()
        }
        dialog.show(this)
    }

    /**
     * In the foreground, a non-cancelable single-button dialog shows the message, and both cancel
     * and confirm run the exit path when exit is true. In the background, a toast replaces the
     * dialog and the exit happens at once. releaseFirst false skips
     * TakeOrderHelper.releaseBeforeExit, and every exit sets result 1.
     */
    private fun showWarningAndExit(msg: String, exit: Boolean = true, releaseFirst: Boolean = true) {
        if (isForeground) {
            val fragment = WarningDialogFragment.newInstance(msg)
            fragment.setSingleButton(true)
            fragment.isCancelable = false
            fragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onCancel() {
                    if (exit) {
                        if (releaseFirst) {
                            TakeOrderHelper.releaseBeforeExit(this@EvvoVelTakeOrderActivity)
                        }
                        recordExit("$tag doExit")
                        setResult(1)
                        finish()
                    }
                }

                override fun onConfirm(data: Intent?) {
                    if (exit) {
                        if (releaseFirst) {
                            TakeOrderHelper.releaseBeforeExit(this@EvvoVelTakeOrderActivity)
                        }
                        recordExit("$tag doExit")
                        setResult(1)
                        finish()
                    }
                }

                override fun onClose() {}
            })
            fragment.show(this)
        } else {
            showToast(msg)
            if (exit) {
                if (releaseFirst) {
                    TakeOrderHelper.releaseBeforeExit(this)
                }
                recordExit("$tag doExit")
                setResult(1)
                finish()
            }
        }
    }

    /**
     * Switches the title bar to combined mode and shows the table's full name on the back button.
     * For example, 3 tables give the entry-count text with 3, while 1 table gives the plain link
     * label.
     */
    private fun refreshCombinedTableTitle() {
        val size = combinedTables.size
        binding.barCl.updateTitle(true)
        val backTv = binding.barCl.getTitleBar().backTv
        backTv.text = table.tableFullName

        val bar = binding.barCl
        val combinedText = if (size > 1) {
            getString(R.string.combined_table_entry_count, size)
        } else {
            getString(R.string.liantai)
        }
        bar.setCombinedTableText(combinedText)
    }

    /**
     * A cart that already holds a PROMOTION_GROUP reopens the package screen at that group's
     * index. Otherwise a number dialog starting at zero asks for the package amount, which is
     * stored in TakeOrderState before the package screen opens with index -1.
     */
    private fun addProductOrPackage() {
        if (hasStandardPackage) {
            val fragment = WarningDialogFragment.newInstance(getString(R.string.standard_package_ordering_warn))
            fragment.setSingleButton(true)
            fragment.show(this)
        } else {
            val promotionIndex = AppState.sellingManager.groupProducts.indexOfFirst {
                it.groupType == "PROMOTION_GROUP"
            }

            if (promotionIndex != -1) {
                ActivityNavigator.openPackageProducts(this, promotionIndex, table, getCombinedTableCount())
            } else {
                val numberDialog = PopNumberInputFragment.newInstance(
                    BigDecimal.ZERO,
                    getString(R.string.standard_package),
                    getString(R.string.stand_package_amount)
                )
                numberDialog.setOnConfirmListener { amount ->
                    TakeOrderState.setPackageAmount(amount)
                    ActivityNavigator.openPackageProducts(this, -1, table, getCombinedTableCount())
                }
                numberDialog.show(baseActivity)
            }
        }
    }

    /**
     * Binds the title bar and its menu, where 0 edits guides, 1 adds a package and 2 links tables.
     * It then starts the table order and fills the cart footer with zero totals until
     * refreshSaleList replaces them.
     */
    private fun initViews() {
        binding.barCl.getTitleBar().backTv.setOnClickListener(this)
        binding.barCl.bind(table, localOrderUid, tableStatusUid)
        updateTitleBar()
        binding.barCl.setSearchRv(binding.searchRv)

        binding.barCl.setOnListener(object : EvvoVelTakeOrderBar.OnMenuListener {
            override fun onMenuClick(menu: Int) {
                when (menu) {
                    0 -> {
                        openModifyGuide()
                    }

                    1 -> {
                        addProductOrPackage()
                    }

                    2 -> {
                        requireAuthThenSelectTables()
                    }
                }
            }
        })

        enterTableOrder()

        val saleSb = StringBuilder()
        saleSb.append(getString(R.string.all_count, "0"))
            .append(" ")
            .append(ResourceHelper.getString(R.string.amount))
            .append(MoneyConfig.symbol)
            .append("0")

        mainSaleListContainer.mainCartRlContainer.qtyTv.text = saleSb.toString()

        mainSaleListContainer.mainCartRlContainer.discountTv.text = ResourceHelper.getString(R.string.discount) + "0"

        mainSaleListContainer.mainCartRlContainer.discountTv.text = ResourceHelper.getString(R.string.hang) + "0"

        // These stay hidden until a type 19 refresh finds products in the cart, and
        // refreshSaleList with isClear hides them again.
        mainSaleListContainer.funDv.visibility = View.GONE
        mainSaleListContainer.getHangLl.visibility = View.GONE
        mainSaleListContainer.clearLl.visibility = View.GONE

        // With checkout enabled, both buttons show: hangTv places the order and checkoutTv checks
        // out. Without it, hangTv is hidden and checkoutTv carries the order label.
        if (useCheckoutFlow) {
            mainSaleListContainer.hangTv.setOnClickListener(this)
            mainSaleListContainer.hangTv.text = getString(R.string.chinese_food_order)
            mainSaleListContainer.checkoutTv.text = getString(R.string.check_out) + " " + MoneyConfig.symbol + " 0.00"
        } else {
            mainSaleListContainer.checkoutTv.text = getString(R.string.chinese_food_order) + " " + MoneyConfig.symbol + " 0.00"
            mainSaleListContainer.hangTv.visibility = View.GONE
        }
        mainSaleListContainer.checkoutTv.setOnClickListener(this)

        mainSaleListContainer.customerRl.setOnClickListener(this)

        mainSaleListContainer.switchTv.setOnClickListener(this)

        mainSaleListContainer.clearLl.setOnClickListener(this)

        val detailMap = TakeOrderHelper.getDetailMap()

        // The detail-list icon is active only when TakeOrderHelper has detail data and the setting
        // is on; otherwise it is hidden.
        if (!detailMap.isNullOrEmpty() && AppSettings2.isDetailListEnabled()) {
            mainSaleListContainer.detailListIv.setOnClickListener(this)
        } else {
            mainSaleListContainer.detailListIv.visibility = View.GONE
        }

        // Created once here and attached to every SaleListAdapter that refreshSaleList builds.
        cartListener = SaleItemActionListener(this)
        // Rapid repeat taps are dropped, and only sale modes 1, 2, 6 and 13 react. Taps are also
        // ignored while SellingManager callbacks are pending.
        mainSaleListContainer.saleLs.setOnItemClickListener { _, _, position, _ ->
            if (ClickGuard.isFastClick()) {
                return@setOnItemClickListener
            }

            val mode = AppState.sellingManager.saleMode
            if (mode == 1 || mode == 2 || mode == 13 || mode == 6) {
                if (SellingManager.callbacksPending) {
                    return@setOnItemClickListener
                }

                // The list may be rebuilt between a redraw and the tap. With 3 groups, position 3
                // fails the check (2 < 3), so the tap is logged and ignored.
                if (AppState.sellingManager.groupProducts.size - 1 < position) {
                    OperateLogUtil.log("销售列表已经刷新，点击的商品位置数组越界")
                    return@setOnItemClickListener
                }

                val groupProduct = AppState.sellingManager.groupProducts[position]
                val mainProduct = groupProduct.mainProduct
                // A group without a main product is a combo or a package. A combo opens the combo
                // selector, and a package reopens the package screen.
                if (mainProduct == null) {
                    if (groupProduct.groupType == "PROMOTION_COMBO") {
                        val groupUid = groupProduct.groupUid
                        var curGroup: SdkPromotionComboGroup? = null
                        for (promotionComboGroup in AppState.sellingManager.comboGroups) {
                            val uid = promotionComboGroup.uid
                            // A null groupUid never matches, so such a combo ends in the
                            // combo-not-exist toast.
                            if (groupUid != null && uid == groupUid) {
                                curGroup = promotionComboGroup
                                break
                            }
                        }
                        if (curGroup == null) {
                            showToast(R.string.combo_not_exist)
                            return@setOnItemClickListener
                        }

                        // Combo products are found through the group's promotion rule. An empty
                        // result stops the tap with a toast before the selector opens.
                        val ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid)
                        val products = TablePromotionCombo.getInstance().queryList("promotionRuleUid=?", arrayOf("" + ruleUid.toString()))
                        if (products.isEmpty()) {
                            showToast(R.string.combo_product_not_exist)
                            return@setOnItemClickListener
                        }

                        AppLogger.i("comboGroup = $curGroup")

                        comboGroupSelector().showCombo(
                            curGroup.comboName,
                            products,
                            curGroup.comboPrice,
                            curGroup.comboPriceMax,
                            position,
                            curGroup.defaultImagePath
                        )

                        return@setOnItemClickListener
                    }

                    if (groupProduct.groupType == "PROMOTION_GROUP") {
                        // Marks the package as being edited and presets the package amount to the
                        // group's current subtotal before reopening it at this position.
                        TakeOrderState.setEditingPackage(true)

                        TakeOrderState.setPackageAmount(groupProduct.groupSubtotal)

                        ActivityNavigator.openPackageProducts(this, position, table, getCombinedTableCount())
                    }
                } else {
                    val product = groupProduct.mainProduct
                    // In an existing combined order, tapping a normal product opens the table
                    // allocation dialog instead of the ordinary editor.
                    if (combinedOrderContext?.type == CombinedTableOrderContext.Type.EXISTING_COMBINED_TABLE) {
                        allocateCombinedProduct(product, position)
                        return@setOnItemClickListener
                    }
                    productActionHelper().edit(product, position)
                }
            }
        }
    }

    /**
     * Returns false unless the context is an existing combined order. Otherwise it clears the
     * open-table state and queues each table whose status has no pending order, one per status
     * uid. For example, A(status 1, no order), B(status 1, no order) and C(status 2, order 55)
     * queue only A, because distinctBy keeps the first table for status 1 and C already has an
     * order.
     */
    private fun prepareCombinedTables(): Boolean {
        val context = combinedOrderContext
        if (context == null || context.type != CombinedTableOrderContext.Type.EXISTING_COMBINED_TABLE) {
            return false
        }

        TakeOrderState.setOpenTable(null)
        TakeOrderState.setOpenTableExtra(null)
        linkableTables.clear()
        // Only tables without an order yet, one per table status
        linkableTables.addAll(
            context.tables
                .filter { (it.tableStatus?.pendingOrderUid ?: 0L) <= 0L }
                .distinctBy { it.tableStatus?.uid }
        )
        tableIndex = 0
        needRefresh = true
        return true
    }

    /**
     * True when the update carries this screen's status or deletes its uid. Null lists count as no
     * match.
     */
    private fun isTableAffected(simpleDto: ChangeTableStatusAndPendingOrderSimpleDto): Boolean {
        return simpleDto.tableStatuses?.any { it.uid == tableStatusUid } == true ||
                simpleDto.deleteTableStatusUIds?.contains(tableStatusUid) == true
    }

    /**
     * Passes the current cart groups to the guide editor. Only an OK result whose "argu_data" is a
     * non-empty CopyOnWriteArrayList replaces the cart, so an empty result never wipes it.
     */
    private fun openModifyGuide() {
        val fragment = PopEvvoVelModifyGuideFragment2.newInstance(AppState.sellingManager.groupProducts)
        fragment.setResultListener(object : BaseFragment.FragmentResultListener {
            override fun onResult(resultCode: Int, intent: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent?.getSerializableExtra("argu_data") == null) {
                        return
                    }
                    @Suppress("UNCHECKED_CAST")
                    val groupProducts = intent.getSerializableExtra("argu_data") as CopyOnWriteArrayList<GroupProduct>
                    if (groupProducts.isNotEmpty()) {
                        AppState.sellingManager.groupProducts = groupProducts
                        this@EvvoVelTakeOrderActivity.refreshSaleList(false)
                    }
                }
            }
        })
        showFragment(fragment)
    }

    /**
     * Does nothing when the table has no status. Otherwise the selector receives the mode, this
     * status uid as fixed, and the uids already in combinedTables, and it answers under request
     * code 3020.
     */
    private fun openCombinedTableSelect() {
        val status = table.tableStatus ?: return
        val intent = Intent(this, EvvoVelCombinedTableSelectActivity::class.java).apply {
            putExtra("combined_table_select_mode", CombinedTableSelectMode.SINGLE_FIRST_ORDER)
            putExtra("fixed_table_status_uid", status.uid)
            putExtra("selected_table_uids", combinedTables.map { it.uid }.toLongArray())
        }
        startActivityForResult(intent, 3020)
    }

    /**
     * Releases this table's status through tableStatusService. When the table carries no status, a
     * minimal one is built from tableStatusUid, the table uid and row version 0.
     */
    private fun saveTableStatus() {
        val status = table.tableStatus ?: TableStatus().apply {
            uid = tableStatusUid
            tableUid = table.uid
            rowVersion = 0L
        }

        tableStatusService.releaseTableStatus(status)
    }

    /**
     * tableIndex advances before each table is handled, so a later call resumes with the next
     * table. Tables without a status are skipped. When openTable's second value is true, the
     * product screen opens and the loop stops until onActivityResult (request 3004) calls back
     * here. Once the queue is used up, finishTableOpening runs. For example, with two queued
     * tables where the first returns false, both are opened in this single call.
     */
    private fun checkoutNextTable() {
        while (tableIndex < linkableTables.size) {
            val contextTable = linkableTables[tableIndex++]
            val status = contextTable.tableStatus ?: continue

            val result = pendingOrderService.openTable(
                contextTable,
                status.peopleCount.toString(),
                status.isPrepare,
                true
            )
            TakeOrderState.setOpenTable(result.first)

            if (!result.third.isNullOrEmpty()) {
                showToast(result.third)
            }

            if (result.second) {
                ActivityNavigator.openTableProducts(
                    this,
                    status.peopleCount,
                    contextTable
                )
                return
            }
        }

        TakeOrderHelper.finishTableOpening()
    }

    /**
     * Ignored while a request is running. Otherwise the order is released and the exit is logged
     * before the base back handling.
     */
    override fun onBack() {
        if (isRequesting) {
            return
        }

        TakeOrderHelper.releaseBeforeExit(this)
        recordExit("$tag doExit")
        super.onBack()
    }

    /**
     * Restricts the product cursor to the given categories and to products available at this
     * table's uid.
     */
    override fun queryProductCursor(categoryUids: List<Long>): Cursor {
        return ProductDao2.getInstance().cursorForClientPad(categoryUids, arrayListOf(table.uid), false)
    }

    /**
     * A null message falls back to a fixed text.
     */
    fun showHangFailed(errorMsg: String?) {
        val fragment = WarningDialogFragment.newInstance(errorMsg ?: "挂单失败")
        fragment.setSingleButton(true)
        fragment.show(this)
    }

    /**
     * Only confirm closes the screen, with result 1, and tapping outside does not dismiss the
     * dialog. Unlike showWarningAndExit, it does not call releaseBeforeExit.
     */
    fun showTableChangedDialog(msg: String) {
        val fragment = WarningDialogFragment.newInstance(msg)
        fragment.setSingleButton(true)
        fragment.setCancelableOnTouchOutside(false)
        fragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
            override fun onCancel() {}

            override fun onConfirm(data: Intent?) {
                recordExit(" 桌台状态已更新")
                setResult(1)
                finish()
            }

            override fun onClose() {}
        })
        fragment.show(this)
    }

    /**
     * 3004 resumes opening linked tables when needRefresh is set, whatever the result code. 3020
     * copies a non-empty table selection together with its people counts and guider. 6034 always
     * recalculates. 3006, 3007 and 3008 act only on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3004) {
            if (needRefresh) {
                checkoutNextTable()
            }
            return
        }
        if (requestCode == 3020) {
            if (resultCode == Activity.RESULT_OK) {
                @Suppress("UNCHECKED_CAST")
                val selected = data?.getSerializableExtra("selected_combined_tables") as? ArrayList<SdkRestaurantTable>
                if (!selected.isNullOrEmpty()) {
                    // The table list and people map are replaced, not merged. A missing people
                    // extra leaves the map empty, and a missing guider extra sets combinedGuider
                    // to null.
                    combinedTables.clear()
                    combinedTables.addAll(selected)
                    peopleCountMap.clear()
                    @Suppress("UNCHECKED_CAST")
                    val people = data!!.getSerializableExtra("selected_combined_table_people") as? HashMap<Long, Int>
                    if (people != null) {
                        peopleCountMap.putAll(people)
                    }
                    combinedGuider = data.getStringExtra("selected_combined_table_guider")
                    refreshCombinedTableTitle()
                }
            }
            return
        }
        if (requestCode == 6034) {
            AppState.sellingManager.recalculate()
            return
        }
        when (requestCode) {
            3006 -> {
                if (resultCode == Activity.RESULT_OK) {
                    saleListAdapter?.notifyDataSetChanged()
                }
            }

            3007 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val product = data!!.getSerializableExtra("product") as Product
                    // The temporary product is queued for disabling on destroy, prepared by
                    // TextUtil.initTempProduct, and added to the cart with index -1.
                    sdkProductsToDisable.add(product.sdkProduct)
                    TextUtil.initTempProduct(product)
                    AppState.sellingManager.addProduct(product, -1, true, false)
                }
            }

            3008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    saleListAdapter?.let {
                        setListAdapter(it)
                    }
                }
            }
        }
    }

    /**
     * Rapid repeat clicks are dropped. checkout_tv checks out only in checkout mode and otherwise
     * places the order, while hang_tv always places the order.
     */
    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.back_tv -> {
                onBack()
            }

            R.id.clear_ll -> {
                TakeOrderHelper.clear(this)
            }

            R.id.checkout_tv -> {
                if (useCheckoutFlow) {
                    TakeOrderHelper.checkout(this)
                } else {
                    TakeOrderHelper.placeOrder(this)
                }
            }

            R.id.switch_tv, R.id.customer_rl -> {
                // A selected customer opens the detail screen unless customerMode is 4;
                // customerMode 4 or no customer opens the search screen.
                val loginMember = AppState.sellingManager.state.customer
                if (loginMember != null && AppConfig.customerMode != 4) {
                    CustomerNavigator.openCustomerDetail(baseActivity, loginMember)
                } else {
                    CustomerNavigator.openCustomerSearch(baseActivity)
                }
            }

            R.id.hang_tv -> {
                TakeOrderHelper.placeOrder(this)
            }

            R.id.detail_list_iv -> {
                ProductDetailPopup(baseActivity).show(mainSaleListContainer.detailListIv)
            }
        }
    }

    /**
     * The order of steps matters. Helper state is initialised first, and the binding must exist
     * before any view access. table and the combined context must be read before initViews, which
     * binds the title bar and starts the table order with them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TakeOrderHelper.init()

        setupWindow()

        binding = ActivityEvvovelTakeOrderBinding.inflate(layoutInflater)
        mainSaleListContainer = binding.mainSaleListContainer
        mainCtgProductContainer = binding.mainCtgProductContainer
        setContentView(binding.root)

        isTakeOrderMode = true

        table = intent.getSerializableExtra("argu_table") as SdkRestaurantTable

        combinedOrderContext = intent.getSerializableExtra("combinedTableOrderContext") as? CombinedTableOrderContext

        // The selling state's table list becomes a copy of the context's tables, so later code
        // that reads restaurantTables sees every combined table.
        combinedOrderContext?.let {
            AppState.sellingManager.state.restaurantTables = ArrayList(it.tables)
        }

        tableStatusUid = intent.getLongExtra("tableStatusUid", NumberUtil2.generateUid())
        hasStandardPackage = intent.getBooleanExtra("hasStandardPackage", false)
        originalTableStatusUid = intent.getLongExtra("originalTableStatusUid", 0L).let { if (it == 0L) tableStatusUid else it }
        msg = intent.getStringExtra("msg")

        localOrderUid = pendingOrderService.getLocalOrderUid(AppState.sellingManager.state.selfServiceOrder?.orderNo)

        useCheckoutFlow = AppSettings2.isCheckoutEnabled()
        if (useCheckoutFlow) {
            val firstTable = AppState.sellingManager.state.restaurantTables[0]
            val markNo = firstTable.tableStatus?.markNo
            // A mark number shared by several table statuses disables checkout here
            if (!markNo.isNullOrEmpty()) {
                // Checkout stays on only when exactly one table status row carries this mark
                // number; a count of 2, for example, turns it off.
                useCheckoutFlow = DbHelper.count("tablestatus", "markNo=?", arrayOf(markNo)) == 1L
            }
        }

        initViews()

        initCategoryView()

        initProductView()

        val loginMember = AppState.sellingManager.state.customer
        if (loginMember != null) {
            mainSaleListContainer.customerIv.measure(0, 0)

            // With a customer already selected, the customer area is filled at once. Otherwise the
            // default and error images are set to the member icon before an empty image is loaded.
            showCustomer(loginMember)
        } else {
            mainSaleListContainer.customerIv.setDefaultImageResId(R.drawable.ic_member2_f24_new)
            mainSaleListContainer.customerIv.setErrorImageResId(R.drawable.ic_member2_f24_new)
            mainSaleListContainer.customerIv.setImageUrl(null, ManagerApp.getImageLoader())
        }
    }

    /**
     * Dispatches on the event type: 0 shows the selected customer, 1 clears it with a
     * recalculation, 6 updates shopping cards, 7 takes the updated customer, 9 clears without
     * recalculation and 10 refreshes the customer. Every type, listed or not, is then passed on to
     * the client display.
     */
    @h_2
    fun onCustomerEvent(event: CustomerEvent) {
        val type = event.type
        AppLogger.i("onCustomerEvent type = $type")
        when (type) {
            0 -> {
                showCustomer(AppState.sellingManager.state.customer)
            }

            1 -> {
                clearCustomerDisplay()
            }

            6 -> {
                updateShoppingCards(event)
            }

            7 -> {
                onCustomerUpdated(event.sdkCustomer)
            }

            9 -> {
                showNoCustomer()
            }

            10 -> {
                refreshCustomer(false)
            }
        }

        postClientDisplayEvent(type)
    }

    /**
     * Helper state is reset and the bar released first. Temporary products are disabled and the
     * table status and selling session released before the combined-table state is dropped and the
     * order unlocked, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        TakeOrderHelper.reset()

        binding.barCl.release()

        disableTempProducts()
        saveTableStatus()
        releaseSelling()
        combinedTables.clear()
        peopleCountMap.clear()
        pendingProducts = null
        addedProducts = null
        selectedTables = null
        combinedOrderContext = null
        TakeOrderHelper.unlockOrder(this)
        super.onDestroy()
    }

    /**
     * Keys other than back go to the base class. Back is swallowed while a request runs, goes to
     * the base class while a fragment is shown, and otherwise runs onBack and is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }

        if (isRequesting) {
            return true
        }

        if (currentFragment != null) {
            return super.onKeyDown(keyCode, event)
        }

        onBack()

        return true
    }

    override fun onPause() {
        LifecycleLogger.getInstance().log(tag, "-onPause")
        super.onPause()
    }

    /**
     * The handling runs on the UI thread. NOTIFY_ACTION carries results of requests, and
     * NOTIFY_SYNC carries changes made elsewhere; other notify types are ignored.
     */
    @h_2
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        AppLogger.i("点菜页面onPendingOrderNotifyEvent")
        runOnUiThread {
            val notifyInformation = event.notifyInformation
            val notifyType = notifyInformation.notifyType

            fun handleNotifyAction() {
                val callbackData = notifyInformation.callbackData
                // Only callbacks tagged with this activity's tag are results of its own requests.
                // All other callbacks fall through to the checks for changes by other sources
                // further down.
                if (callbackData.actionTag == tag) {
                    val actionType = callbackData.actionType
                    if (notifyInformation.code == 0) {
                        hideLoading()

                        // A successful 1004 returns here, before isRequesting is cleared at the
                        // end of this block, and lets TakeOrderHelper.onOrderSubmitted finish the
                        // flow.
                        if (actionType == 1004) {
                            TakeOrderHelper.onOrderSubmitted(this)
                            return
                        }

                        when (actionType) {
                            2009 -> {
                                TakeOrderHelper.onActionSucceeded(this, actionType)
                            }

                            2100, 2104 -> {
                                TakeOrderHelper.onPendingOrderExtendsResult(this, actionType, callbackData.pendingOrderExtends)
                            }

                            2001, 2002, 2015, 2016 -> {
                                TakeOrderHelper.onActionSucceeded(this, actionType)
                            }

                            4001, 4002, 4003 -> {
                                TakeOrderHelper.onActionSucceeded(this, actionType)
                            }
                        }
                    } else {
                        // Code -1002 unlocks the order for action 1004 and rolls back linked
                        // tables when products were pending. It then shows the link-failure
                        // message, or else the table-changed dialog, which closes the screen on
                        // confirm.
                        if (notifyInformation.code == -1002) {
                            if (actionType == 1004) {
                                TakeOrderHelper.unlockOrder(this)
                            }

                            val hasPendingProducts = pendingProducts != null
                            if (hasPendingProducts) {
                                TakeOrderHelper.rollbackCombinedTables(this)
                            }

                            hideLoading()
                            if (hasPendingProducts && hasLinkedTables) {
                                showHangFailed(getString(R.string.combined_table_link_success_order_fail))
                            } else {
                                showTableChangedDialog(notifyInformation.msg)
                            }
                            isRequesting = false
                            return
                        }

                        // Action 1004 with code -999 goes to the timeout handler without unlocking
                        // the order here.
                        if (actionType == 1004 && notifyInformation.code == -999) {
                            TakeOrderHelper.onOrderTimeout(this)
                            return
                        }

                        if (actionType == 1004) {
                            TakeOrderHelper.unlockOrder(this)
                        }

                        // Any other failure with pending products, except 2100 and 2104, rolls
                        // back the linked tables. The message shown depends on hasLinkedTables.
                        if (pendingProducts != null && actionType != 2100 && actionType != 2104) {
                            TakeOrderHelper.rollbackCombinedTables(this)
                            hideLoading()
                            isRequesting = false
                            showHangFailed(
                                if (hasLinkedTables)
                                    getString(R.string.combined_table_link_success_order_fail)
                                else
                                    notifyInformation.msg
                            )
                            return
                        }

                        // For 2100 and 2104, linked tables are rolled back in every case. With
                        // hasLinkedTables set, the link-failure message is shown immediately;
                        // otherwise handling continues.
                        if ((actionType == 2100 || actionType == 2104) && hasLinkedTables) {
                            TakeOrderHelper.rollbackCombinedTables(this)
                            hideLoading()
                            isRequesting = false
                            showHangFailed(getString(R.string.combined_table_link_success_order_fail))
                            return
                        }

                        if (actionType == 2100 || actionType == 2104) {
                            TakeOrderHelper.rollbackCombinedTables(this)
                        }

                        // A failed 2016 offers a retry button that calls
                        // TakeOrderHelper.retrySync, instead of a plain error.
                        if (callbackData.actionType == 2016) {
                            val fragment = WarningDialogFragment.newInstance(R.string.chinese_food_synchronization_with_host_failed)
                            fragment.setSingleButton(true)
                            fragment.setPositiveText(getString(R.string.retry))
                            fragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                                override fun onCancel() {}

                                override fun onClose() {}

                                override fun onConfirm(data: Intent?) {
                                    TakeOrderHelper.retrySync(this@EvvoVelTakeOrderActivity)
                                }
                            })
                            fragment.show(this)
                            isRequesting = false
                            return
                        }

                        // For these action types with code -999, the result is unknown, so the
                        // host is asked for this order's state. Result 0 counts as success;
                        // anything else shows the original message. isRequesting is cleared
                        // immediately, before the answer arrives.
                        if ((actionType == 2009 || actionType == 2002 || actionType == 2001 ||
                                    actionType == 4001 || actionType == 4003 || actionType == 2015) &&
                            notifyInformation.code == -999
                        ) {
                            LifecycleLogger.getInstance().log(
                                tag,
                                "actionType: $actionType, 操作返回超时"
                            )
                            val orderUids = ArrayList<Long>()
                            orderUids.add(localOrderUid)

                            // The host did not answer in time, so ask it for the order's actual state
                            pendingOrderService.queryOrderState(tag, orderUids) { resultCode, _ ->
                                hideLoading()
                                if (resultCode == 0) {
                                    TakeOrderHelper.onActionSucceeded(this, actionType)
                                } else {
                                    showHangFailed(notifyInformation.msg)
                                }
                            }

                            isRequesting = false
                            return
                        }

                        // All remaining failures hide the loading view and show the host's
                        // message.
                        hideLoading()
                        showHangFailed(notifyInformation.msg)
                    }

                    isRequesting = false
                    return
                }

                // Successful 4010, 4011 or 4012 actions from other sources close this screen when
                // they touch this table status, skipping the release step. The handler returns
                // after these actions whether or not the table was affected.
                if (notifyInformation.code == 0 &&
                    (callbackData.actionType == 4010 || callbackData.actionType == 4011 || callbackData.actionType == 4012) &&
                    notifyInformation.actionItem != null
                ) {
                    val dto = JsonUtil.getGson().fromJson(
                        notifyInformation.actionItem.actionData,
                        ChangeTableStatusAndPendingOrderSimpleDto::class.java
                    )
                    if (dto != null && isTableAffected(dto)) {
                        showWarningAndExit(getString(R.string.chinese_food_table_online_paid_confirm_warning), true, false)
                        isRequesting = false
                    }
                    return
                }

                // A successful 4004 from SelfOrderHangManager that lists this table status closes
                // the screen without the release step. Deleted status uids are not checked on this
                // path.
                if ("SelfOrderHangManager" == callbackData.actionTag &&
                    callbackData.actionType == 4004 &&
                    notifyInformation.code == 0
                ) {
                    val actionData = notifyInformation.actionItem?.actionData
                    if (!actionData.isNullOrEmpty()) {
                        val dto = JsonUtil.getGson().fromJson(actionData, ChangeTableStatusAndPendingOrderSimpleDto::class.java)
                        val statuses = dto?.tableStatuses
                        if (statuses != null) {
                            val matched = statuses.firstOrNull { it.uid == tableStatusUid }
                            if (matched != null) {
                                showWarningAndExit("桌台已完成扫码下单，请确认后再操作", true, false)
                            }
                        }
                    }
                }
            }

            // Only successful syncs with an action item are handled. 2006 reacts to a delete
            // request for this table status, and 6004 reacts to this status turning ToBeCleared or
            // being deleted. Both exit through the default release path.
            fun handleNotifySync() {
                if (notifyInformation.code == 0 && notifyInformation.actionItem != null) {
                    val actionItem = notifyInformation.actionItem
                    when (actionItem.actionType) {
                        2006 -> {
                            val request = GsonProvider.get().fromJson(
                                notifyInformation.actionItem.actionData,
                                DeletePendingOrderRequest::class.java
                            )
                            if (request != null && request.tableStatusUid == tableStatusUid) {
                                showWarningAndExit(getString(R.string.other_extension_has_invalidate_warning))
                            }
                        }

                        6004 -> {
                            val data = JsonUtil.getGson().fromJson(
                                notifyInformation.actionItem.actionData,
                                ChangeTableStatusAndPendingOrderSimpleDto::class.java
                            )

                            if (data != null) {
                                if (!data.tableStatuses.isNullOrEmpty()) {
                                    for (tableStatus in data.tableStatuses) {
                                        if (tableStatus.uid == tableStatusUid && tableStatus.status == TableInStatus.ToBeCleared) {
                                            showWarningAndExit(getString(R.string.other_extension_has_modified_warning))
                                        }
                                    }
                                }

                                if (!data.deleteTableStatusUIds.isNullOrEmpty()) {
                                    if (data.deleteTableStatusUIds.contains(tableStatusUid)) {
                                        showWarningAndExit(getString(R.string.other_extension_has_invalidate_warning))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            when (notifyType) {
                NotifyType.NOTIFY_ACTION -> {
                    handleNotifyAction()
                }

                NotifyType.NOTIFY_SYNC -> {
                    handleNotifySync()
                }

                else -> {}
            }
        }
    }

    /**
     * Refreshes are skipped entirely while TakeOrderState reports busy, including the base
     * handling. Type 19 rebuilds the cart, reloads tastes and shows the clear controls only when
     * the cart has products.
     */
    @h_2
    fun onRefreshEvent(refreshEvent: RefreshEvent) {
        if (TakeOrderState.isBusy()) {
            return
        }

        if (refreshEvent.type == 19) {
            refreshSaleList(false)

            SellingManager.reloadTastes()

            val hasOrders = !AppState.sellingManager.state.products.isEmpty()
            mainSaleListContainer.clearLl.visibility = if (hasOrders) View.VISIBLE else View.GONE
            mainSaleListContainer.funDv.visibility = if (hasOrders) View.VISIBLE else View.GONE
        }

        onBaseRefresh(refreshEvent)
    }

    override fun onResume() {
        super.onResume()

        // Puts focus back on the last cart line after the activity resumes.
        D4()

        LifecycleLogger.getInstance().log(tag, "-onResume")
    }

    override fun onStop() {
        LifecycleLogger.getInstance().log(tag, "-onStop")
        super.onStop()
    }

    /**
     * Null or empty input is returned unchanged. Options whose parent uid is -998 are kept when
     * the retail filter allows them for this table, and all others when the category filter does.
     */
    override fun filterCategoryOptions(categoryOptions: List<SdkCategoryOption>?): List<SdkCategoryOption>? {
        if (categoryOptions.isNullOrEmpty()) {
            return categoryOptions
        }

        val list = ArrayList<SdkCategoryOption>()
        for (categoryOption in categoryOptions) {
            val category = categoryOption.sdkCategory
            if (category.parentUid == -998L) {
                if (RetailCategoryTableFilter.isAvailable(categoryOption.categoryUid, table.uid)) {
                    list.add(categoryOption)
                }
            } else if (CategoryTableFilter.isAvailable(categoryOption.categoryUid, table.uid)) {
                list.add(categoryOption)
            }
        }

        return list
    }

    /**
     * The base refresh runs first, and then this screen's footer, buttons and adapter are rebuilt.
     * An isClear call also hides the clear controls.
     */
    override fun refreshSaleList(isClear: Boolean) {
        super.refreshSaleList(isClear)

        if (isClear) {
            mainSaleListContainer.clearLl.visibility = View.GONE
            mainSaleListContainer.funDv.visibility = View.GONE
        }

        val sellingData = AppState.sellingManager.state
        // The status comes from this table, or else from the first table in the selling state. The
        // deposit comes from the pending order for that status, or else from the first pending
        // order.
        val firstTable = table.tableStatus ?: sellingData.restaurantTables?.firstOrNull()?.tableStatus
        val relateDeposit = sellingData.pendingOrders?.firstOrNull { it.tableStatusUid == firstTable?.uid }?.deposit
            ?: sellingData.pendingOrders?.firstOrNull()?.deposit

        val payAmountToShow = PayAmountCalculator.calculate(
            AppState.sellingManager.netAmount,
            firstTable,
            relateDeposit,
            sellingData.prepayment?.amount
        )

        // Both order buttons are enabled only when the cart holds products.
        val hasOrder = !sellingData.products.isNullOrEmpty()
        mainSaleListContainer.hangTv.isEnabled = hasOrder
        mainSaleListContainer.checkoutTv.isEnabled = hasOrder

        if (useCheckoutFlow) {
            mainSaleListContainer.hangTv.setOnClickListener(this)
            mainSaleListContainer.checkoutTv.text = getString(R.string.check_out) + " " + MoneyConfig.symbol + NumberUtil2.formatAmount(payAmountToShow)
        } else {
            mainSaleListContainer.checkoutTv.text = getString(R.string.chinese_food_order) + " " + MoneyConfig.symbol + NumberUtil2.formatAmount(payAmountToShow)
        }

        val saleSb = StringBuilder()
        saleSb.append(
            getString(
                R.string.subtotal_info,
                AppState.sellingManager.groupProducts.size, NumberUtil2.formatQty(
                    sellingData.totalQty
                )
            )
        )
        // Each line is sellPrice × qty plus its tag extras, rounded HALF_UP to 2 places before it
        // is added. A tag with fixedPrice 1 is charged per selected count only; other tags are
        // also multiplied by the line quantity. For example, price 12.00, qty 2 and a non-fixed
        // tag of 3.00 with selectedQty 1 give 24 + 6 = 30.00, or 27.00 when the tag is fixed.
        var totalAmount = BigDecimal.ZERO
        val items = sellingData.products
        for (item in items) {
            val qty = item.qty
            val price = item.sdkProduct.sellPrice
            val itemAmount = price.multiply(qty)

            var tagExtraSum = BigDecimal.ZERO
            val tags = item.tags
            if (CollectionUtil.isNotEmpty(tags)) {
                for (tag in tags) {
                    val modifierPrice = NumberUtil2.toBigDecimal(tag.originalAttributeValue)
                    tagExtraSum += if (tag.fixedPrice != null && tag.fixedPrice == 1) {
                        modifierPrice.multiply(BigDecimal(tag.selectedQty))
                    } else {
                        modifierPrice.multiply(BigDecimal(tag.selectedQty)).multiply(qty)
                    }
                }
            }

            totalAmount += itemAmount.add(tagExtraSum).setScale(2, RoundingMode.HALF_UP)
        }

        saleSb.append(" ")
            .append(ResourceHelper.getString(R.string.amount))
            .append(MoneyConfig.symbol)
            .append(NumberUtil2.formatAmount(totalAmount))

        mainSaleListContainer.mainCartRlContainer.qtyTv.text = saleSb.toString()

        // The discount is the list total minus the sale amount plus any prepayment. For example,
        // 30.00 against an amount of 25.00 with no prepayment shows 5.00.
        var totalSaleAmount = sellingData.amount
        val prepayPayment = sellingData.prepayment
        if (prepayPayment != null) {
            totalSaleAmount = totalSaleAmount.add(prepayPayment.amount)
        }

        mainSaleListContainer.mainCartRlContainer.discountTv.text = ResourceHelper.getString(R.string.discount) + NumberUtil2.formatAmount(
            totalAmount.subtract(totalSaleAmount)
        )

        // A new adapter is built on each refresh, and setListAdapter swaps it in, closing any
        // cursor on the old one.
        saleListAdapter = SaleListAdapter(this).apply {
            setListener(cartListener)
        }

        setListAdapter(saleListAdapter)

        // With the detail list enabled, the category and product lists are refreshed as well.
        if (AppSettings2.isDetailListEnabled()) {
            categoryAdapter().notifyDataSetChanged()
            refreshCategoryList()
            refreshProductList()
        }

        D4()

        val currentProduct = AppState.sellingManager.currentProduct
        // The customer display gets the current product's price only on refreshes that do not
        // clear the cart.
        if (!isClear && currentProduct != null) {
            CustomerDisplay.show(
                "s1",
                NumberUtil2.formatAmount(currentProduct.sdkProduct.sellPrice)
            )
        }
    }

    /**
     * Categories with no options in AppState.categoryOptionMap do nothing. For uid -998 the
     * children are filtered with the retail filter; for any other uid the normal filter is used.
     * Sub categories open only when at least one option survives.
     */
    override fun onCategorySelected(uid: Long, position: Int) {
        val category = AppState.categoryOptionMap[uid]
        if (CollectionUtil.isNotEmpty(category)) {
            if (uid == -998L) {
                val options = ArrayList<SdkCategoryOption>()
                for (option in category!!) {
                    if (RetailCategoryTableFilter.isAvailable(option.categoryUid, table.uid)) {
                        options.add(option)
                    }
                }

                if (options.isNotEmpty()) {
                    // position must index AppState.categoryOptions the same way as the list the
                    // tap came from.
                    showSubCategories(AppState.categoryOptions[position], options)
                }
            } else {
                val ctgOptions = ArrayList<SdkCategoryOption>()
                for (option in category!!) {
                    if (CategoryTableFilter.isAvailable(option.categoryUid, table.uid)) {
                        ctgOptions.add(option)
                    } else {
                        // A parent category stays visible when any of its sub categories is available
                        val subCategories = AppState.categoryOptionMap[option.sdkCategory.uid]
                        if (!subCategories.isNullOrEmpty()) {
                            val categoryList = ArrayList<SdkCategory>()
                            for (subOption in subCategories) {
                                categoryList.add(subOption.sdkCategory)
                            }

                            // For example, a child hidden at this table that has one available
                            // grandchild stays in the list, while a child with no available
                            // grandchildren is dropped.
                            val visible = CategoryTableFilter.filterAvailable(categoryList, table.uid)
                            if (visible.isNotEmpty()) {
                                ctgOptions.add(option)
                            }
                        }
                    }
                }

                if (ctgOptions.isNotEmpty()) {
                    showSubCategories(AppState.categoryOptions[position], ctgOptions)
                }
            }
        }
    }

    /**
     * Ignored while busy or when the event has no product. Type 4 edits the product at the event's
     * position, type 5 adds it in a batch and every other type adds it once.
     */
    @h_2
    fun setProductSelectEvent(event: ProductSelectedEvent) {
        if (TakeOrderState.isBusy()) {
            return
        }

        val type = event.type
        val position = event.position
        val product = event.product ?: return

        if (type == 4) {
            productActionHelper().edit(product, position)
        } else if (type == 5) {
            productSellHelper().addBatch(product, false)
        } else {
            productSellHelper().add(product, false)
        }
    }

    /**
     * Clicks the first category when one exists, or else warns that there are no products. When
     * restore succeeds, or there is no combined context to prepare, table opening finishes at
     * once; otherwise the linked tables are opened one by one. The startup message, if any, is
     * shown last.
     */
    override fun onViewsReady(): Boolean {
        if (categoryAdapter().count > 0) {
            mainCtgProductContainer.ctgLs.performItemClick(null, 0, 0L)
        } else {
            val fragment = WarningDialogFragment.newInstance(R.string.product_empty_hint)
            fragment.setSingleButton(true)
            fragment.show(this)
        }

        if (!TakeOrderHelper.restore(this) && prepareCombinedTables()) {
            checkoutNextTable()
        } else {
            TakeOrderHelper.finishTableOpening()
        }

        if (!msg.isNullOrEmpty()) {
            val fragment = WarningDialogFragment.newInstance(msg)
            fragment.setSingleButton(true)
            fragment.show(baseActivity)
        }

        return super.onViewsReady()
    }

    /**
     * Loads the combo groups for the category at this table into the selling manager, where item
     * clicks look them up by uid.
     */
    override fun loadComboGroups(comboCategoryUid: Long) {
        val sellingMrg = AppState.sellingManager
        sellingMrg.comboGroups = PromotionComboGroupTable.getInstance().queryByCategory(true, comboCategoryUid, arrayListOf(table.uid))
    }

    /**
     * Returns the combined table count, which is 1 for a non-combined order.
     */
    override fun getTableCount(): BigDecimal {
        return BigDecimal(getCombinedTableCount())
    }

    /**
     * Posts to the list's queue so focus moves only after pending layout work. It is skipped when
     * the view is no longer active.
     */
    private fun D4() {
        mainSaleListContainer.saleLs.post {
            if (isViewActive()) {
                focusSaleList()
            }
        }
    }
}
