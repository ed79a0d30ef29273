/*
 * Renders placed orders as an expandable list in which each key of orderMap becomes a group and
 * that key's EvvoVelGroupOrderItem entries become its children. Each entry is either a single
 * pending item or a combo. Groups and children are found by position through the map's key
 * iteration order, so that order must stay fixed while the list is shown. getGroupView and
 * getChildView inflate a view binding once, store a holder in the view's tag, and call the
 * holder's bind on every reuse. GroupHolder sums a batch's quantity and amount for the header,
 * while ChildHolder fills one dish row and nests a CommonAdapter list for a combo's contents.
 */
package evvovel.orderdisplay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter.EvvoVelGroupOrderItem
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterEvvovelOrderedDishesItemBinding
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterEvvovelOrderedDishesTitleBinding
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterRemarkTagBinding
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.TicketItemStandardPackage

import java.math.BigDecimal

import cn.valririo.www.app.AppState
import config.CurrencyConfig
import orderitem.OrderItemHelper
import resource.ResourceHelper

/**
 * 中餐模式 已下单菜品列表 Adapter
 */
class OrderedDishesAdapter(
    val context: Context,
    val orderMap: Map<String, MutableList<EvvoVelGroupOrderItem>>
) : BaseExpandableListAdapter() {
    /**
     * Resolves the group's key by its position in key order and returns the size of that key's
     * list.
     */
    override fun getGroup(groupPosition: Int) = orderMap.getValue(orderMap.keys.elementAt(groupPosition)).size

    /**
     * No child object is exposed; ChildHolder.bind reads each row straight from orderMap.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun getGroupCount() = orderMap.size
    /**
     * elementAt walks the key set from the start, so every lookup costs time in proportion to the
     * group index.
     */
    override fun getChildrenCount(groupPosition: Int) = orderMap.getValue(orderMap.keys.elementAt(groupPosition)).size
    override fun hasStableIds() = true
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val groupHolder: GroupHolder

        // A null convertView means there is no row to reuse; otherwise its tag holds the holder
        // that was stored when the view was created here, which the cast depends on.
        val view = if (convertView == null) {
            val binding = AdapterEvvovelOrderedDishesTitleBinding.inflate(LayoutInflater.from(context))
            val newView = binding.root

            groupHolder = GroupHolder(binding)
            newView.tag = groupHolder

            newView
        } else {
            groupHolder = convertView.tag as GroupHolder
            convertView
        }
        // bind runs for both new and reused views, so bind must set every field and visibility
        // itself rather than rely on what the view showed before.
        groupHolder.bind(groupPosition)
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val childHolder: ChildHolder

        val view = if (convertView == null) {
            val binding = AdapterEvvovelOrderedDishesItemBinding.inflate(LayoutInflater.from(context))
            val newView = binding.root

            childHolder = ChildHolder(binding)
            newView.tag = childHolder

            newView
        } else {
            childHolder = convertView.tag as ChildHolder
            convertView
        }
        childHolder.bind(groupPosition, childPosition)
        return view
    }


    /**
     * Holds one dish row. Because a reused row may switch between a single item and a combo, each
     * branch of bind sets the visibility of signTv1, pluTagPl and groupProductLs explicitly.
     */
    inner class ChildHolder(private val binding: AdapterEvvovelOrderedDishesItemBinding) {
        /**
         * 更新已下单菜品列表 item 的 数据
         */
        fun bind(groupPosition: Int, childPosition: Int) {
            // Finds the entry by the group key and then by childPosition; a position outside the
            // list throws.
            val currentOrder =
                orderMap.getValue(orderMap.keys.elementAt(groupPosition))[childPosition]

            // 已下单菜品
            val pendingOrderItem = currentOrder.pendingOrderItem

            // A non-null pendingOrderItem means a single dish. Otherwise the entry is treated as a
            // combo, and comboItems must be non-null and non-empty, or the !! and [0] below throw.
            if (pendingOrderItem != null) {

                // 菜品名称
                binding.nameTv.text = pendingOrderItem.productName

                // 菜品 sign
                updateSignTag(binding.signTv1, pendingOrderItem)

                // 菜品售价
                binding.priceTv.text = CurrencyConfig.symbol + TextUtil.formatNumber(pendingOrderItem.sellPrice)

                // 菜品数量
                binding.qtyTv.text = OrderItemHelper.getQuantityText(pendingOrderItem)

                // 菜品图片

                TextUtil.loadImageByBarcode(
                    binding.pictureIv,
                    pendingOrderItem.barcode,
                    ResourceHelper.getDefaultImageRes(false)
                )

                // 菜品做法
                updateAttributes(pendingOrderItem, binding.pluTagPl)

                binding.groupProductLs.visibility = View.GONE
            } else {
                // 套餐菜品
                val comboItemList = currentOrder.comboItems!!
                // The first combo item supplies the combo-level fields used for the row: name,
                // price, quantity and standardPackage.
                val firstItem = comboItemList[0]

                binding.signTv1.visibility = View.GONE

                // 套餐名称
                if (firstItem.standardPackage.isNullOrEmpty()) {
                    binding.nameTv.text = firstItem.promotionComboGroupName
                    // 套餐售价
                    binding.priceTv.text = CurrencyConfig.symbol + TextUtil.formatNumber(firstItem.promotionComboGroupSellPrice)
                    // 套餐数量 TODO 套餐会不会有数量显示 。。待定 先留着这个TextView
                    binding.qtyTv.text =
                        TextUtil.formatNumber(firstItem.promotionComboGroupQuantity)

                    // 菜品图片
                    val promotionComboGroup = AppState.promotionComboGroups
                        .firstOrNull { it.uid == firstItem.promotionComboGroupUid }

                    TextUtil.loadImageByPath(
                        binding.pictureIv,
                        promotionComboGroup?.defaultImagePath,
                        ResourceHelper.getDefaultComboImage(false)
                    )
                } else {
                    // A standard package is stored as JSON on the first item. It is parsed here,
                    // and its name, sellPrice and qty fill the row; no image path is passed, so
                    // only the default combo image is given.
                    val tisp = JsonUtil.getInstance()
                        .fromJson(
                            firstItem.standardPackage,
                            TicketItemStandardPackage::class.java
                        )
                    binding.nameTv.text = tisp.name
                    // 套餐售价
                    binding.priceTv.text = CurrencyConfig.symbol + TextUtil.formatNumber(tisp.sellPrice)
                    // 套餐数量
                    binding.qtyTv.text = TextUtil.formatNumber(tisp.qty)

                    TextUtil.loadImageByPath(
                        binding.pictureIv,
                        null,
                        ResourceHelper.getDefaultComboImage(false)
                    )
                }

                // Combo rows hide the outer attribute tags because each nested item row shows its
                // own tags.
                binding.pluTagPl.visibility = View.GONE

                binding.groupProductLs.visibility = View.VISIBLE

                // 套餐菜品 list
                binding.groupProductLs.adapter = object : CommonAdapter<PendingOrderItem>(
                    context,
                    currentOrder.comboItems,
                    R.layout.adapter_evvovel_ordered_dishes_combo_item
                ) {
                    // Fills one nested row with the same sign and attribute helpers used by the
                    // single-item row.
                    override fun convert(helper: ViewHolder?, item: PendingOrderItem, position: Int) {
                        if (helper == null) {
                            return
                        }
                        // 菜品名称
                        helper.setText(R.id.name_tv, item.productName)

                        // 菜品 sign
                        updateSignTag(helper.getView(R.id.sign_tv_1) as TextView, item)

                        // 菜品数量
                        helper.setText(
                            R.id.qty_tv,
                            if (OrderItemHelper.isExcludedFromTotal(item)) {
                                // Items excluded from the total show OrderItemHelper's quantity
                                // text, and all others show a multiplication sign before the
                                // formatted quantity, for example ×2.
                                OrderItemHelper.getQuantityText(item)
                            } else {
                                "×${TextUtil.formatNumber(item.quantity)}"
                            }
                        )

                        // 菜品做法
                        updateAttributes(item, helper.getView(R.id.plu_tag_pl) as PredicateLayout)
                    }
                }
            }

        }

        /**
         * 更新菜品sign
         */
        private fun updateSignTag(signTv: TextView, pendingOrderItem: PendingOrderItem) {
            // OrderItemHelper chooses the sign text and receives the two short labels from
            // R.string.wait_weigh_short and R.string.has_weigh_short.
            val sign =
                OrderItemHelper.getSignText(
                    pendingOrderItem,
                    TextUtil.getString(R.string.wait_weigh_short),
                    TextUtil.getString(R.string.has_weigh_short)
                )

            // A null or empty sign hides the tag. Any other sign is shown in the
            // evvoVelDishesDelayedProduction color.
            if (sign.isNullOrEmpty()) {
                signTv.visibility = View.GONE
            } else {
                signTv.visibility = View.VISIBLE
                signTv.text = sign
                ResourceHelper.applyColor(
                    signTv,
                    ResourceHelper.getColor(R.color.evvoVelDishesDelayedProduction)
                )
            }
        }


        /**
         * 更新菜品做法
         */
        private fun updateAttributes(pendingOrderItem: PendingOrderItem,  predicateLayout: PredicateLayout) {
            // Each attribute becomes one tag: the attribute name, followed by a space, the
            // currency symbol and the price when discountPrice is non-zero. For a name Spicy with
            // discountPrice 0, the tag is just Spicy.
            if (CollectionUtil.isNotEmpty(pendingOrderItem.productAttributes)) {

                val attributeList = ArrayList<String>()

                pendingOrderItem.productAttributes.forEach {
                    // A null discountPrice counts as zero. compareTo ignores scale, so 0.00 is
                    // also treated as zero, which equals would not do.
                    val discountPrice = it.discountPrice ?: BigDecimal.ZERO
                    attributeList.add(
                        StringBuilder(32).run {

                            append(it.attributeName)

                            if (discountPrice.compareTo(BigDecimal.ZERO) != 0) {
                                append(" ")
                                append(CurrencyConfig.symbol)
                                append(TextUtil.formatNumber(it.discountPrice))
                            }
                            toString()
                        })
                }

                predicateLayout.visibility = View.VISIBLE
                // The layout is reused across recycled rows, so old tags are removed before new
                // ones are added; otherwise the tags would accumulate.
                predicateLayout.removeAllViews()

                attributeList.forEach {
                    val binding =
                        AdapterRemarkTagBinding.inflate(LayoutInflater.from(context))
                    binding.tagTv.text = it
                    predicateLayout.addView(binding.root)
                }
            } else {
                predicateLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Fills a batch header with the first entry's order time, the summed quantity and the summed
     * amount.
     */
    inner class GroupHolder(private val binding: AdapterEvvovelOrderedDishesTitleBinding) {
        /**
         * 更新已下单菜品列表 组 的 数据
         */
        fun bind(groupPosition: Int) {
            val currentOrders =
                orderMap.getValue(orderMap.keys.elementAt(groupPosition))

            // 下单时间 为同批次第一个菜点餐时间
            val orderTime =
                DateUtil.formatDateTime(DateUtil.parseDateTime(currentOrders[0].pendingOrder.createdDateTime), "onlyTime")

            var orderQty = BigDecimal.ZERO
            var orderAmount = BigDecimal.ZERO

            //TODO 可能考虑退菜叫起等情况
            currentOrders.forEach {
                // A single item adds both its quantity and its subTotal unless OrderItemHelper
                // excludes it from totals.
                it.pendingOrderItem?.let { pendingOrderItem ->
                    if (!OrderItemHelper.isExcludedFromTotal(pendingOrderItem)) {
                        orderQty += pendingOrderItem.quantity
                        orderAmount += pendingOrderItem.subTotal
                    }

                } ?: kotlin.run {
                    // For a combo, quantity is summed over its non-excluded items, but the amount
                    // is added once for the whole combo from the first item. For example, three
                    // items with quantity 1 each and a package price of 30 add 3 to the quantity
                    // and 30 to the amount.
                    it.comboItems?.let { list ->
                        if (list.isNotEmpty()) {
                            list.forEach { pendingOrderItem ->
                                if (!OrderItemHelper.isExcludedFromTotal(pendingOrderItem)) {
                                    orderQty += pendingOrderItem.quantity
                                }
                            }

                            // 套餐某一菜品拥有该标准套餐 即为标准套餐 套餐价格只需考虑 该菜品
                            val pendingOrderItem = list[0]
                            // A standard package adds its parsed price field, whereas the child
                            // row displays sellPrice. Without a package, the first item's
                            // promotionComboGroupSystemPrice is added.
                            if (!pendingOrderItem.standardPackage.isNullOrEmpty()) {
                                val ticketItemStandardPackage =
                                    JsonUtil.getInstance()
                                        .fromJson(
                                            pendingOrderItem.standardPackage,
                                            TicketItemStandardPackage::class.java
                                        )
                                orderAmount += ticketItemStandardPackage.price
                            } else {
                                orderAmount += pendingOrderItem.promotionComboGroupSystemPrice
                            }
                        }
                    }
                }
            }

            // The title string is formatted with the order time and the summed quantity, and the
            // total line is the all_str text, then the currency symbol, then the amount.
            binding.infoTv.text = TextUtil.formatString(
                R.string.chinese_food_ordered_dishes_title,
                orderTime,
                TextUtil.formatNumber(orderQty)
            )

            binding.totalAmountTv.text =
                TextUtil.getString(R.string.all_str) + CurrencyConfig.symbol + TextUtil.formatNumber(orderAmount)
        }

    }

}
