package cn.valririo.www.valririo_pos_android_new.activity.history

import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterCustomerHistoryProductNewBinding
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkTicketItem
import logging.AppLog
import display.ProductNameUtil
import java.math.BigDecimal

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    private var cashier2: SdkCashier? = null
    private var listLoaded = true
    private var customerSearchPending = false

    inner class ProductAdapter : BaseAdapter() {
        private var items: List<SdkTicketItem>
        private var refundQtyMap: LongSparseArray<BigDecimal>

        init {
            val ticketItems = getTicketStatusMap()!!
            // The rows are the items of the first selected ticket. This needs at least one
            // selected ticket and a map entry for its uid, or the `!!` throws.
            items = ticketItems[selectedTickets!![0].sdkTicket.uid]!! as List<SdkTicketItem>
            refundQtyMap = LongSparseArray(items.size)

            // Every ticket after the first one adds its item quantities to the refunded amount
            var mainTicket = true
            for (ticketVo in selectedTickets!!) {
                if (!mainTicket) {
                    val ticketItems = getTicketStatusMap()!!
                    val returnTicketItems = ticketItems[ticketVo.sdkTicket.uid]
                    if (returnTicketItems != null) {
                        for (retItem in returnTicketItems) {
                            var parentUid = retItem.originalTicketItemUid
                            // An `originalTicketItemUid` of 0 falls back to the product uid, so
                            // map keys can be either ticket item uids or product uids.
                            if (retItem.originalTicketItemUid == 0L) {
                                parentUid = retItem.sdkProduct.uid
                            }
                            // The first return for a key stores its quantity and later returns add
                            // to it. For example, returns of 1 and 2 against the same key give 3.
                            if (refundQtyMap[parentUid] == null) {
                                refundQtyMap.put(parentUid, retItem.quantity)
                            } else {
                                refundQtyMap.put(parentUid, refundQtyMap[parentUid].add(retItem.quantity))
                            }
                        }
                    }
                }
                // This is cleared only after the first pass, so the first ticket's own items never
                // count as refunds.
                mainTicket = false
            }
        }

        override fun getCount(): Int {
            AppLog.i("ProductAdapter getCount = " + items.size)
            return items.size
        }

        override fun getItem(position: Int): Any {
            val item = items[position]
            return item
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: Holder
            val retView: View
            if (convertView == null) {
                val itemBinding = AdapterCustomerHistoryProductNewBinding.c(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                holder = Holder(itemBinding)
                retView = itemBinding.root
                retView.tag = holder
            } else {
                holder = convertView.tag as Holder
                retView = convertView
            }

            val item = items[position]
            AppLog.i("ProductAdapter item = $item")
            // A recycled holder already showing an equal item is not rebound.
            if (holder.boundItem == null || holder.boundItem != item) {
                holder.bind(item, position)
            }

            return retView
        }

        private inner class Holder constructor(viewBinding: AdapterCustomerHistoryProductNewBinding) {
            private val viewBinding: AdapterCustomerHistoryProductNewBinding
            var boundItem: SdkTicketItem? = null
                private set

            init {
                this.viewBinding = viewBinding
            }

            fun bind(item: SdkTicketItem, position: Int) {
                val product = item.sdkProduct

                if (product != null) {
                    viewBinding.nameTv.text = ProductNameUtil.getNameWithArticle(product)
                } else {
                    viewBinding.nameTv.text = item.name
                }

                // The row number starts at 1.
                viewBinding.numTv.text = (position + 1).toString()

                val guidersSb = StringBuilder(32)
                // Sale guiders take priority over `sdkGuiders`. Entries with uid 0 are left out of
                // both lists.
                if (item.sdkSaleGuiders != null && item.sdkSaleGuiders.isNotEmpty()) {
                    for (guider in item.sdkSaleGuiders) {
                        if (guider.guiderUid != 0L) {
                            guidersSb.append(guider.guiderName).append(",")
                        }
                    }
                } else if (item.sdkGuiders != null && item.sdkGuiders.isNotEmpty()) {
                    for (guider in item.sdkGuiders) {
                        if (guider.uid != 0L) {
                            guidersSb.append(guider.name).append(",")
                        }
                    }
                }

                // This drops the trailing comma, so "A,B," becomes "A,B". An empty builder is left
                // as it is.
                if (guidersSb.isNotEmpty()) {
                    guidersSb.deleteCharAt(guidersSb.length - 1)
                }

                viewBinding.itemGuiderTv.text = guidersSb.toString()

                val qtyTv = viewBinding.root.findViewById<View>(R.id.qty_tv) as TextView
                qtyTv.text = TextUtil.formatItemQuantity(item)

                //退货数量
                val retQtyTv = viewBinding.root.findViewById<TextView>(R.id.refund_qty_tv)
                // Both key kinds are looked up because refunds may be keyed by item uid or by
                // product uid, and the two totals are summed.
                val qty1 = refundQtyMap[item.uid] ?: BigDecimal.ZERO
                val qty2 = refundQtyMap[item.sdkProduct.uid] ?: BigDecimal.ZERO
                val qtyx = qty1.add(qty2)
                // The refund label is hidden when the total is zero or below.
                if (qtyx.signum() <= 0) {
                    retQtyTv.text = ""
                    retQtyTv.visibility = View.GONE
                } else {
                    retQtyTv.text = getString(R.string.refund_str) + TextUtil.formatProductQuantity(product, qtyx)
                    retQtyTv.visibility = View.VISIBLE
                }

                //单价
                viewBinding.priceTv.text = NumberUtil2.formatMoney(item.sellPrice)
                //合计
                viewBinding.subtotalTv.text = NumberUtil2.formatMoney(item.totalAmount)
                //标签
                TicketTagLabels.bindTags(viewBinding.tagPl, this_, item)
                // This is set last so the check in `getView` sees the item only after a full bind.
                boundItem = item
            }
        }
    }

    companion object {
        var firstMode = 0
            private set
        var secondMode = 0
            private set
    }
}
