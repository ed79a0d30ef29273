/*
 * Lists customer reminder items for one chosen day (yesterday, today or tomorrow), fetched from
 * the message center in pages of 10. onViewCreated registers for bus events, wires the day buttons
 * and the adapter, and requests page 1 for today. Replies come back through onHttpRespond, which
 * accepts only tags this fragment marked pending and appends the rows to remindItems. remindItems
 * is the same list the adapter displays. The adapter's load-more callback moves pageIndex forward
 * and requests again. Choosing another day resets the list, page and first-load flag before
 * fetching.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message

import logging.AppLog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.DateUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.MessageRemindItemsResult
import com.squareup.otto.Subscribe
import f2.MessageCenterComm
import views.ViewIds
import app.db.ProductReminderTable

class MessageRemindItemsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Page numbers are 1-based: this resets to 1 on every day switch and grows by one per
     * load-more.
     */
    private var pageIndex: Int = 1
    /**
     * This is created in setupViews, which must run before onClick or onHttpRespond touch it.
     */
    private lateinit var remindItemsAdapter: MessageRemindItemsAdapter
    /**
     * This list is passed to the adapter's constructor and is cleared or appended to in place, so
     * notifyDataSetChanged reflects its contents.
     */
    private var remindItems: MutableList<MessageRemindItemsResult.RemindItem> = ArrayList()
    /**
     * This stays true until the first reply for the current day is handled, and it decides whether
     * an empty reply ends loading.
     */
    private var isFirstLoad: Boolean = true
    /**
     * The date sent with every query starts at today, matching the today button being active in
     * setupViews.
     */
    private var queryDate: String = DateUtil.getToday()

    init {
        fragmentId = -1
    }

    companion object {
        @JvmStatic
        fun create(): MessageRemindItemsFragment {
            return MessageRemindItemsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isViewLocked) return null
        rootView = inflater.inflate(R.layout.fragment_message_remind_items, container, false)
        initView()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens before the first request so the bus reply can reach onHttpRespond.
        registerBus()
        setupViews()
        requestRemindItems()
    }

    private fun setupViews() {
        requireView().findViewById<Button>(ViewIds.yesterday_btn).isActivated = false
        requireView().findViewById<Button>(ViewIds.tomorrow_btn).isActivated = false
        requireView().findViewById<Button>(ViewIds.today_btn).isActivated = true

        requireView().findViewById<Button>(ViewIds.yesterday_btn).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.tomorrow_btn).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.today_btn).setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.messages_recycle_view).layoutManager = linearLayoutManager
        // The adapter is built here and not at field initialisation because its constructor calls
        // requireView(), which needs the view to exist.
        remindItemsAdapter = MessageRemindItemsAdapter()
        remindItemsAdapter.setShowFooter(true)
        remindItemsAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                AppLog.debug("jdoe", "on load more >>>>>>>>>>>>")
                // The page advances before the request, so after page 1 has loaded this fetches
                // page 2 for the same queryDate.
                remindItemsAdapter.loadMoreStart()
                pageIndex++
                requestRemindItems()
            }
        })
        requireView().findViewById<RecyclerView>(ViewIds.messages_recycle_view).adapter = remindItemsAdapter
    }

    private fun requestRemindItems() {
        // The page size is fixed at 10. The same tag is added to the pending tags, which
        // onHttpRespond checks before accepting a reply.
        MessageCenterComm.queryNeedRemindItems(pageIndex, 10, queryDate, tagPrefix + "queryNeedRemindItems")
        addPendingTag(tagPrefix + "queryNeedRemindItems")
    }

    // Keeps only the first 10 characters (the date part) of a date-time string.
    private fun trimToDate(dateTime: String?): String {
        // Null or empty input gives "". A string shorter than 10 characters comes back unchanged,
        // and a "yyyy-MM-dd HH:mm:ss" value becomes "yyyy-MM-dd".
        if (dateTime.isNullOrEmpty()) {
            return ""
        }
        var date = dateTime
        if (date!!.length >= 10) {
            date = date.substring(0, 10)
        }
        return date
    }

    override fun onClick(view: View?) {
        // All three branches follow the same steps: activate the tapped button, deactivate the
        // others, reset isFirstLoad, clear the list, set queryDate, return to page 1 and request.
        when (view?.id) {
            R.id.yesterday_btn -> {
                // Tapping the day that is already active does nothing, so repeated taps do not
                // refetch or clear the list.
                if (!requireView().findViewById<Button>(ViewIds.yesterday_btn).isActivated) {
                    requireView().findViewById<Button>(ViewIds.yesterday_btn).isActivated = true
                    requireView().findViewById<Button>(ViewIds.today_btn).isActivated = false
                    requireView().findViewById<Button>(ViewIds.tomorrow_btn).isActivated = false
                    isFirstLoad = true
                    // Clearing before the request keeps the previous day's rows from mixing with
                    // the new day's.
                    remindItems.clear()
                    remindItemsAdapter.notifyDataSetChanged()
                    queryDate = DateUtil.getYesterdayDate()
                    pageIndex = 1
                    requestRemindItems()
                }
            }
            R.id.tomorrow_btn -> {
                if (!requireView().findViewById<Button>(ViewIds.tomorrow_btn).isActivated) {
                    requireView().findViewById<Button>(ViewIds.tomorrow_btn).isActivated = true
                    requireView().findViewById<Button>(ViewIds.today_btn).isActivated = false
                    requireView().findViewById<Button>(ViewIds.yesterday_btn).isActivated = false
                    isFirstLoad = true
                    remindItems.clear()
                    remindItemsAdapter.notifyDataSetChanged()
                    queryDate = DateUtil.getTomorrowDate()
                    pageIndex = 1
                    requestRemindItems()
                }
            }
            R.id.today_btn -> {
                if (!requireView().findViewById<Button>(ViewIds.today_btn).isActivated) {
                    requireView().findViewById<Button>(ViewIds.today_btn).isActivated = true
                    requireView().findViewById<Button>(ViewIds.tomorrow_btn).isActivated = false
                    requireView().findViewById<Button>(ViewIds.yesterday_btn).isActivated = false
                    isFirstLoad = true
                    remindItems.clear()
                    remindItemsAdapter.notifyDataSetChanged()
                    queryDate = DateUtil.getToday()
                    pageIndex = 1
                    requestRemindItems()
                }
            }
        }
    }

    @Subscribe
    fun onHttpRespond(respondData: ApiRespondData<*>) {
        // The loading indicator is dismissed for every bus reply, including ones whose tag is
        // ignored below.
        dismissLoading()
        if (!pendingTags.contains(respondData.tag)) return
        if (respondData.tag == tagPrefix + "queryNeedRemindItems") {
            if (respondData.isSuccess) {
                // A successful reply with a null result returns here and leaves the footer state
                // unchanged.
                val result = respondData.result as MessageRemindItemsResult? ?: return
                var listSize = 0
                if (result.remindItems.isNotEmpty()) {
                    listSize = result.remindItems.size
                    remindItems.addAll(result.remindItems)
                    remindItemsAdapter.notifyDataSetChanged()
                    // Once rows arrive, the empty-message placeholder is hidden if it is showing.
                    if (requireView().findViewById<RelativeLayout>(ViewIds.msg_null_rl).visibility == android.view.View.VISIBLE) {
                        requireView().findViewById<RelativeLayout>(ViewIds.msg_null_rl).visibility = android.view.View.GONE
                    }
                }
                // An empty first page for a day only clears the flag and leaves the footer as it
                // is. Otherwise a page shorter than result.pageSize ends loading: with pageSize
                // 10, 4 rows or an empty later page call loadMoreEnd, while 10 rows call
                // loadMoreSuccess so another load-more can follow.
                if (listSize == 0 && isFirstLoad) {
                    isFirstLoad = false
                } else {
                    isFirstLoad = false
                    if (listSize < result.pageSize) {
                        remindItemsAdapter.loadMoreEnd()
                    } else {
                        remindItemsAdapter.loadMoreSuccess()
                    }
                }
            }
        }
    }

    /**
     * The adapter is handed remindItems and the RecyclerView from requireView(), so it can only be
     * built while the fragment's view exists.
     */
    inner class MessageRemindItemsAdapter : BaseRecyclerViewAdapter<MessageRemindItemsResult.RemindItem>(
        remindItems,
        requireView().findViewById<RecyclerView>(ViewIds.messages_recycle_view)
    ) {

        override fun getViewType(position: Int): Int {
            // Every position uses the same view type, so every row is inflated from
            // adapter_message_remind_items.
            return 1
        }

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.adapter_message_remind_items, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ViewHolder
            // The row is picked by position from mDataList, the adapter's data list.
            viewHolder.bind(mDataList[position])
        }

        inner class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {

            fun bind(remindItem: MessageRemindItemsResult.RemindItem) {
                // The phone number is added on a second line only when a name is present; a row
                // with a phone number but no name shows nothing in this field.
                if (!remindItem.customerName.isNullOrEmpty()) {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append(remindItem.customerName)
                    if (!remindItem.customerTel.isNullOrEmpty()) {
                        stringBuilder.append("\n")
                        stringBuilder.append(remindItem.customerTel)
                    }
                    itemView.findViewById<TextView>(ViewIds.customer_name_tv).text = stringBuilder.toString()
                } else {
                    itemView.findViewById<TextView>(ViewIds.customer_name_tv).text = ""
                }
                itemView.findViewById<TextView>(ViewIds.buy_product_tv).text = remindItem.name
                // The reminder period comes from the local ProductReminderTable by productUid, and
                // stays blank when no reminder exists for that product.
                val reminder = ProductReminderTable.getInstance().findReminderByProductUid(remindItem.productUid)
                if (reminder != null) {
                    itemView.findViewById<TextView>(ViewIds.period_tv).text = getString(R.string.reminder_day, reminder.cycleDays)
                } else {
                    itemView.findViewById<TextView>(ViewIds.period_tv).text = ""
                }
                // Only the date part of the item's datetime is shown, via trimToDate.
                itemView.findViewById<TextView>(ViewIds.last_consumption_time_tv).text = trimToDate(remindItem.datetime)
            }
        }
    }
}
