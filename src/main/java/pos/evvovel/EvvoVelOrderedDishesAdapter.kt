/*
 * Feeds an ExpandableListView with ordered dishes grouped by the keys of orderMap. Each group
 * header shows the first order's time, the total quantity and the total amount, and its children
 * are single dishes or combos. Positions are mapped to keys through the iteration order of
 * orderMap.keys, so that order must not change while the adapter is in use. Rows are recycled
 * through view tags holding ChildHolder or GroupHolder, which read orderMap directly.
 */
package pos.evvovel

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.appcompat.widget.AppCompatTextView
import config.CurrencyConfig
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter.EvvoVelGroupOrderItem
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterEvvovelCustomerOrderingOrderedDishesBinding
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding
import cn.valririo.www.util.CollectionUtils
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DecimalUtils
import cn.valririo.www.util.TextUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import java.math.BigDecimal

/**
 * Suppressed because the texts below are built by concatenation, for example "×" followed by a
 * formatted quantity.
 */
@SuppressLint("SetTextI18n")
class EvvoVelOrderedDishesAdapter(
    val context: Context,
    val orderMap: Map<String, List<EvvoVelGroupOrderItem>>,
) : BaseExpandableListAdapter() {
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val binding: AdapterEvvovelCustomerOrderingOrderedDishesBinding
        val view: View
        val holder: ChildHolder
        // A row is inflated only when no recycled view is offered. Its holder is stored in the tag
        // so that later reuse skips inflation.
        if (convertView == null) {
            binding =
                AdapterEvvovelCustomerOrderingOrderedDishesBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            view = binding.root
            holder = ChildHolder(binding)
            view.tag = holder
        } else {
            view = convertView
            // The cast expects a view that came from this method; group rows carry GroupHolder
            // tags instead.
            holder = view.tag as ChildHolder
        }

        holder.bindChild(groupPosition, childPosition)
        return view
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // elementAt walks the key set up to groupPosition, so every lookup by position is linear
        // in the group index.
        return orderMap.getValue(orderMap.keys.elementAt(groupPosition)).size
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        return orderMap.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val binding: AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding
        val view: View
        val holder: GroupHolder
        if (convertView == null) {
            binding =
                AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            view = binding.root
            holder = GroupHolder(binding)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GroupHolder
        }

        holder.bindGroupHeader(groupPosition)
        return view
    }

    /**
     * IDs are plain positions, so they are reported as unstable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Joins attribute names and the remark with "/". For example, attributes (Spicy, 0) and
     * (Large, 2) with remark "no onion" give "Spicy/Large <symbol>2/no onion". The attribute value
     * is appended as its raw string.
     */
    private fun setTagText(pendingOrderItem: PendingOrderItem, tagTv: AppCompatTextView) {
        val sdkProductAttributeList = pendingOrderItem.productAttributes
        // 记录属性和备注文案
        val valStringList = ArrayList<String>()
        if (CollectionUtils.isNotEmpty(sdkProductAttributeList)) {
            for (sdkProductAttribute in sdkProductAttributeList) {
                val tempPrice = DecimalUtils.parseDecimal(sdkProductAttribute.attributeValue)
                val sb = StringBuilder(32)
                sb.append(sdkProductAttribute.attributeName)
                // BigDecimal.compareTo ignores scale, so a value such as "0.00" also counts as
                // zero and no price is shown.
                if (tempPrice.compareTo(BigDecimal.ZERO) != 0) {
                    sb.append(" ").append(CurrencyConfig.symbol)
                        .append(sdkProductAttribute.attributeValue)
                }

                valStringList.add(sb.toString())
            }
        }
        //显示备注
        if (!pendingOrderItem.remark.isNullOrEmpty()) {
            valStringList.add(pendingOrderItem.remark)
        }

        if (valStringList.size > 0) {
            val sb = StringBuilder()
            valStringList.forEach {
                sb.append(it).append("/")
            }

            // Dropping the last character removes the trailing "/" added after the final entry.
            tagTv.text = sb.substring(0, sb.length - 1)
            tagTv.visibility = View.VISIBLE
        } else {
            // Hiding the tag also clears any tag left over on a recycled row when there are no
            // attributes and no remark.
            tagTv.visibility = View.GONE
        }
    }

    inner class ChildHolder(private val binding: AdapterEvvovelCustomerOrderingOrderedDishesBinding) {
        fun bindChild(groupPosition: Int, childPosition: Int) {
            // An entry with an order item is a single dish. Otherwise it is a combo, and its first
            // combo entry supplies the combo name, quantity and price.
            val item = orderMap.getValue(orderMap.keys.elementAt(groupPosition))[childPosition]
            if (item.getOrderItem() != null) {
                val i = item.getOrderItem()
                binding.nameTv.text = i.productName
                binding.qtyTv.text = "×" + DecimalUtils.formatDecimal(i.quantity)
                binding.subtotalTv.text = DecimalUtils.formatDecimal(i.subTotal)

                setTagText(i, binding.tagTv)

                binding.groupProductLs.visibility = View.GONE
                binding.groupProductLs.visibility = View.GONE
                // Clearing the adapter stops a recycled combo row from still holding the previous
                // combo's products.
                binding.groupProductLs.adapter = null

            } else {
                // The combo list must be non-null and non-empty here, because index 0 carries the
                // combo-level fields.
                val i = item.getComboItems()!![0]
                binding.nameTv.text = i.promotionComboGroupName
                binding.qtyTv.text = "×" + DecimalUtils.formatDecimal(i.promotionComboGroupQuantity)
                binding.subtotalTv.text = DecimalUtils.formatDecimal(i.promotionComboGroupSellPrice)


                binding.tagTv.visibility = View.GONE
                binding.groupProductLs.visibility = View.VISIBLE
                // Each combo member gets its own row with its name, quantity and the same tag text
                // as single dishes. helper must be non-null to fetch the tag view.
                binding.groupProductLs.adapter = object : CommonAdapter<PendingOrderItem>(
                    context,
                    item.getComboItems(),
                    R.layout.adapter_evvovel_customer_ordering_ordered_dishes_combo_product
                ) {

                    override fun convert(helper: ViewHolder?, item: PendingOrderItem, position: Int) {
                        helper?.setText(R.id.name_tv, item.productName)
                        helper?.setText(R.id.qty_tv, DecimalUtils.formatDecimal(item.quantity))

                        setTagText(
                            item,
                            helper!!.getView(R.id.tag_tv)
                        )
                    }

                }

            }
        }
    }


    inner class GroupHolder(private val binding: AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding) {
        fun bindGroupHeader(groupPosition: Int) {

            // The header time comes from the first entry's order, so every group list must be
            // non-empty.
            val time = orderMap.getValue(orderMap.keys.elementAt(groupPosition))[0].getOrder().createdDateTime.run {
                DateUtil.formatDate(DateUtil.parseDateTime(this), "onlyTime")
            }
            val list = orderMap.getValue(orderMap.keys.elementAt(groupPosition))
            var amount = BigDecimal.ZERO
            var qty = BigDecimal.ZERO
            // A combo adds its group quantity and sell price once, not its member lines. For
            // example, a dish with qty 2 and subtotal 10 plus a combo with qty 1 and price 25
            // gives qty 3 and amount 35.
            list.forEach {
                if (it.getOrderItem() != null) {
                    qty = qty.add(it.getOrderItem().quantity)
                    amount = amount.add(it.getOrderItem().subTotal)
                } else {
                    qty = qty.add(it.getComboItems()!![0].promotionComboGroupQuantity)
                    amount = amount.add(it.getComboItems()!![0].promotionComboGroupSellPrice)
                }
            }

            // The time and the formatted quantity text are joined directly, with no separator
            // added here.
            binding.timeTv.text = time + TextUtil.formatString(
                R.string.ordered_subtotal_info,
                TextUtil.formatNumber(qty)
            )
            binding.amountTv.text = TextUtil.getString(R.string.all_str) + CurrencyConfig.symbol + TextUtil.formatNumber(amount)
        }
    }
}
