/*
 * Shows the locally stored product price schedule details as a list, or an empty placeholder when
 * there are none. onCreateView only inflates the layout. All data work happens in onViewCreated:
 * it reads the details from TableProductPriceScheduleDetail. When the list has items, it marks
 * them all read, notifies the message center, and binds each detail to a row with its name,
 * barcode, old price, preset price and execution time. Prices are shown with the currency symbol.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.view.RecyclerViewItemDecoration
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import cn.valririo.www.vo.ProductPriceScheduleDetailVo
import f2.MessageCenterComm
import views.ViewIds
import resource.ResourceHelper
import config.CurrencyConfig
import app.db.ProductPriceScheduleSync
import app.db.TableProductPriceScheduleDetail

class MessageProductPriceScheduleFragment : BaseFragment() {

    companion object

    private var priceScheduleDetails: MutableList<ProductPriceScheduleDetailVo> = ArrayList()

    init {
        fragmentId = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null here gives the fragment no view, so the framework does not call
        // onViewCreated and none of the list setup runs.
        if (isViewLocked) return null
        rootView = inflater.inflate(R.layout.fragment_message_product_price_schedule, container, false)
        initView()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This replaces the initial empty list with the table's list, and the adapter below is
        // built on this same reference.
        priceScheduleDetails = TableProductPriceScheduleDetail.getInstance().productPriceScheduleDetailVos

        if (CollectionUtil.isNotEmpty(priceScheduleDetails)) {
            // Schedules are marked read, and the message center told, only when there is at least
            // one detail to show; an empty table changes no read state.
            ProductPriceScheduleSync.getInstance().markAllRead()
            MessageCenterComm.notifyPriceScheduleRead()
            requireView().findViewById<RelativeLayout>(ViewIds.empty_rl).visibility = android.view.View.GONE

            requireView().findViewById<RecyclerView>(ViewIds.data_rv).layoutManager = LinearLayoutManager(activity)
            // The decoration gets the theme's gray08 colour, the value 2 and a 20dp dimension
            // converted to pixels.
            requireView().findViewById<RecyclerView>(ViewIds.data_rv).addItemDecoration(
                RecyclerViewItemDecoration(ResourceHelper.getAttrColor(activity, R.attr.gray08),
                    2, getDimensionPx(R.dimen.dp_20))
            )
            requireView().findViewById<RecyclerView>(ViewIds.data_rv).adapter = object :
                CommonRecyclerViewAdapter<ProductPriceScheduleDetailVo>(
                    activity, priceScheduleDetails, R.layout.adapter_message_product_price_schedule
                ) {
                override fun convert(holder: ViewHolder, item: ProductPriceScheduleDetailVo, position: Int) {
                    holder.setText(R.id.name_tv, item.productName)
                    holder.setText(R.id.barcode_tv, item.productBarcode)
                    // Both prices go through NumberUtil2.formatAmount and get
                    // CurrencyConfig.symbol prepended, so the old and preset prices appear in the
                    // same format side by side.
                    holder.setText(R.id.original_sell_price_tv, CurrencyConfig.symbol + NumberUtil2.formatAmount(item.oldSellPrice))
                    holder.setText(R.id.preset_sell_price_tv, CurrencyConfig.symbol + NumberUtil2.formatAmount(item.presetPrice))
                    holder.setText(R.id.execution_time_tv, item.executionTime)
                }
            }
        } else {
            // With no details, only the placeholder is shown; the RecyclerView gets no layout
            // manager or adapter.
            requireView().findViewById<RelativeLayout>(ViewIds.empty_rl).visibility = android.view.View.VISIBLE
        }
    }
}
