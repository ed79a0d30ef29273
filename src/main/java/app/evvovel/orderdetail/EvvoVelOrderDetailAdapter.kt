/*
 * Feeds an ExpandableListView from orderMap: each map key becomes one group, in the map's
 * iteration order, and each EvvoVelGroupOrderItem in that key's list becomes one child row.
 * GroupHolder builds a group header from the first child's batch, showing either a coupon line or
 * an order or add-order title with the guider or cashier name. ChildHolder renders a child either
 * as a single product (mainItem set) or as a combo whose items appear in a nested list. Holders
 * are kept in each row view's tag, so recycled views are rebound instead of inflated again.
 * Callers own selectedItems and the listeners; rows read them only at bind time, so a changed
 * selection shows once the rows are bound again.
 */
package app.evvovel.orderdetail

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import config.CurrencyConfig
import orderitem.OrderItemHelper
import app.pendingorder.CouponCostFormatter
import app.pendingorder.TableTransferUtil
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.QuantityFormatUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.view.NonScrollListView
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.TicketItemStandardPackage
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter.EvvoVelGroupOrderItem
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import ticket.CouponCache
import resource.ResourceHelper

/**
 * 中餐订单详情的 ExpandableListView 适配器。
 *
 * - 每个订单批次作为 group 分组显示，标题包含下单时间与点餐员（券批次显示券信息）。
 * - 子项显示单品或优惠组合，以及数量、价格、状态和优惠标记。
 */
class EvvoVelOrderDetailAdapter(
    val context: Context,
    val orderMap: Map<String, List<EvvoVelGroupOrderItem>>,
    private val cashierNameMap: Map<Long, String>,
    private val auxiliaryUnitNameMap: Map<Long, String>,
    val childClickListener: ((Int, Int) -> Unit)?,
    val subChildClickListener: ((EvvoVelGroupOrderItem) -> Unit)?,
    val qtyClickListener: ((PendingOrderItem) -> Unit)?
) : BaseExpandableListAdapter() {
    // 选中的订单项列表
    var selectedItems: List<EvvoVelGroupOrderItem>? = null

    // 优惠组合分组点击事件监听器
    var parentCouponClickListener: ((EvvoVelGroupOrderItem) -> Unit)? = null

    // 未选中任何项时点击组合名称触发
    var comboClickListener: ((List<PendingOrderItem>) -> Unit)? = null

    // 组合子商品名称或备注点击事件监听器
    var productClickListener: ((PendingOrderItem) -> Unit)? = null

    // 缓存 Helper，避免每次调用时重新创建对象。
    private val helper: CouponCostFormatter by lazy {
        // Created on first use, which is the first bind of a coupon batch header (type 1); both
        // formatCouponLabel and resolveConsumeDate go through this one instance.
        CouponCostFormatter()
    }

    /**
     * Always null. Both holders read orderMap by position instead of going through this method.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? = null

    /**
     * Ids are just positions. Because hasStableIds returns false, the list does not treat them as
     * identities across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val holder: ChildHolder
        // A recycled child view is expected to come from this branch, so its tag casts to
        // ChildHolder. Any other tag would throw ClassCastException at the cast below.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.adapter_evvovel_order_detail_product,
                parent, false
            )
            holder = ChildHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildHolder
        }
        // Binding runs on every call, fresh or recycled, and resets the row's text, visibility and
        // click listeners for the item now at this position.
        holder.bind(groupPosition, childPosition)
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // groupPosition indexes the map's keys in iteration order; elementAt walks the keys each
        // call. An out-of-range position throws IndexOutOfBoundsException, while getValue always
        // finds the key because it comes from the map itself.
        return orderMap.getValue(orderMap.keys.elementAt(groupPosition)).size
    }

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val holder: GroupHolder
        // Same reuse pattern as getChildView; a recycled group view must carry a GroupHolder tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.adapter_evvovel_order_detail_title,
                parent,
                false
            )
            holder = GroupHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GroupHolder
        }
        holder.bind(groupPosition)
        return view
    }

    override fun getGroupCount(): Int {
        // One group per key, so an empty map shows no groups at all.
        return orderMap.size
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Builds one tag per attribute: the name, then "(symbol amount)" only when discountPrice is
     * non-zero, then "X" plus the count only when selectedQty is above 1. For example, an
     * attribute with discountPrice 2 and selectedQty 3 yields name + "(" + symbol + formatted 2 +
     * ")X3". A null or empty attribute list hides the layout.
     */
    private fun bindAttributeTags(pendingOrderItem: PendingOrderItem, predicateLayout: PredicateLayout) {
        if (CollectionUtil.isNotEmpty(pendingOrderItem.productAttributes)) {
            val tags = ArrayList<String>()
            for (attribute in pendingOrderItem.productAttributes) {
                // A null price counts as zero. compareTo is used instead of equals so that values
                // differing only in scale, such as 0.00 and 0, still count as zero.
                val discountPrice = attribute.discountPrice ?: BigDecimal.ZERO
                val builder = StringBuilder(32)
                builder.append(attribute.attributeName)
                if (discountPrice.compareTo(BigDecimal.ZERO) != 0) {
                    builder.append("(")
                    builder.append(CurrencyConfig.symbol)
                    builder.append(TextUtil.formatAmount(attribute.discountPrice))
                    builder.append(")")
                }
                if (attribute.selectedQty > 1) {
                    builder.append("X")
                    builder.append(attribute.selectedQty)
                }
                tags.add(builder.toString())
            }
            predicateLayout.visibility = View.VISIBLE
            // The layout may be recycled with the previous row's tags, so the old children are
            // cleared before the new ones are added.
            predicateLayout.removeAllViews()
            for (tag in tags) {
                val tagView = LayoutInflater.from(context).inflate(R.layout.adapter_remark_tag, null)
                tagView.findViewById<TextView>(R.id.tag_tv).text = tag
                predicateLayout.addView(tagView)
            }
        } else {
            predicateLayout.visibility = View.GONE
        }
    }

    /**
     * Returns null for a null or empty standardPackage and for any exception Gson throws while
     * parsing. The combo branch then falls back to the promotion-combo fields of the first item.
     */
    private fun parseStandardPackage(item: PendingOrderItem): TicketItemStandardPackage? {
        if (item.standardPackage.isNullOrEmpty()) {
            return null
        }
        return try {
            JsonUtil.gson().fromJson(item.standardPackage, TicketItemStandardPackage::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Maps a dish status to the container's fill and stroke colours, the dot's stroke colour, the
     * text colour and the label. ServeAtOnce and UrgentProduction share the same colours and
     * differ only in label. Any status not listed falls to the else branch, which uses the normal
     * colours and the activate label.
     */
    private fun bindDishesStatus(statusLl: LinearLayout, dotV: View, statusTv: TextView, dishesStatus: DishesStatus) {
        when (dishesStatus) {
            DishesStatus.ServeAtOnce -> {
                ResourceHelper.setSolidStrokeBackground(
                    statusLl,
                    ResourceHelper.getColor(R.color.evvoVelDishesUrgentProductionSolid),
                    ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction)
                )
                ResourceHelper.setStrokeBackground(dotV, ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction))
                statusTv.setTextColor(ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction))
                statusTv.text = TextUtil.getString(R.string.dish_serve_at_once)
            }
            DishesStatus.DelayedProduction -> {
                ResourceHelper.setSolidStrokeBackground(
                    statusLl,
                    ResourceHelper.getColor(R.color.evvoVelDishesDelayedProductionSolid),
                    ResourceHelper.getColor(R.color.evvoVelDishesDelayedProduction)
                )
                ResourceHelper.setStrokeBackground(dotV, ResourceHelper.getColor(R.color.evvoVelDishesDelayedProduction))
                statusTv.setTextColor(ResourceHelper.getColor(R.color.evvoVelDishesDelayedProduction))
                statusTv.text = TextUtil.getString(R.string.wait_call)
            }
            DishesStatus.UrgentProduction -> {
                ResourceHelper.setSolidStrokeBackground(
                    statusLl,
                    ResourceHelper.getColor(R.color.evvoVelDishesUrgentProductionSolid),
                    ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction)
                )
                ResourceHelper.setStrokeBackground(dotV, ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction))
                statusTv.setTextColor(ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction))
                statusTv.text = TextUtil.getString(R.string.urge_serve)
            }
            DishesStatus.ServeOfFood -> {
                ResourceHelper.setSolidStrokeBackground(
                    statusLl,
                    ResourceHelper.getColor(R.color.evvoVelDishesServeOfFoodSolid),
                    ResourceHelper.getColor(R.color.evvoVelDishesServeOfFood)
                )
                ResourceHelper.setStrokeBackground(dotV, ResourceHelper.getColor(R.color.evvoVelDishesServeOfFood))
                statusTv.setTextColor(ResourceHelper.getColor(R.color.evvoVelDishesServeOfFood))
                statusTv.text = TextUtil.getString(R.string.completed)
            }
            else -> {
                ResourceHelper.setSolidStrokeBackground(
                    statusLl,
                    ResourceHelper.getColor(R.color.evvoVelDishesNormalSolid),
                    ResourceHelper.getColor(R.color.evvoVelDishesNormal)
                )
                ResourceHelper.setStrokeBackground(dotV, ResourceHelper.getColor(R.color.evvoVelDishesNormal))
                statusTv.setTextColor(ResourceHelper.getColor(R.color.evvoVelDishesNormal))
                statusTv.text = TextUtil.getString(R.string.activate)
            }
        }
    }

    /**
     * Both sign views are hidden or replaced on every call, so no sign from a recycled row
     * survives. A combo (items non-empty) shows only the combo tag. A single item can show a weigh
     * sign in signTv1 and a gift or discount sign in signTv2. With neither mainItem nor items,
     * both signs stay hidden.
     */
    private fun bindGroupSign(signTv1: TextView, signTv2: TextView, groupOrderItem: EvvoVelGroupOrderItem) {
        if (!groupOrderItem.items.isNullOrEmpty()) {
            signTv1.visibility = View.VISIBLE
            signTv2.visibility = View.GONE
            signTv1.text = TextUtil.getString(R.string.combo_str)
            ResourceHelper.setStrokeBackground(signTv1, ResourceHelper.getColor(R.color.evvoVelDishesNormal))
        } else {
            signTv1.visibility = View.GONE
            signTv2.visibility = View.GONE
            val item = groupOrderItem.mainItem ?: return
            val weighSign = OrderItemHelper.getSignText(
                item,
                TextUtil.getString(R.string.wait_weigh_short),
                TextUtil.getString(R.string.has_weigh_short)
            )
            // signTv1 appears only when OrderItemHelper returns non-empty text for the
            // waiting-to-weigh or weighed state.
            if (!weighSign.isNullOrEmpty()) {
                signTv1.visibility = View.VISIBLE
                signTv1.text = weighSign
                ResourceHelper.setStrokeBackground(signTv1, ResourceHelper.getColor(R.color.evvoVelDishesDelayedProduction))
            }
            val discountDetails = item.discountDetails
            if (StringUtil.isNotEmpty(discountDetails)) {
                val type = DiscountDetailListType().type
                // This parse has no try/catch around it, unlike parseStandardPackage, so malformed
                // discountDetails JSON raises an exception out of the row bind.
                val details: List<SdkDiscountDetail>? = JsonUtil.gson().fromJson(discountDetails, type)
                if (!details.isNullOrEmpty()) {
                    signTv2.visibility = View.VISIBLE
                    // A manual-gift entry takes precedence: if any detail has the ITEM_MANUAL_GIFT
                    // type, the gift label is shown and the generic discount label is skipped.
                    val manualGift = details.firstOrNull {
                        DiscountType.ITEM_MANUAL_GIFT.name == it.discountType
                    }
                    if (manualGift != null) {
                        signTv2.text = TextUtil.getString(R.string.main_as_gift)
                        ResourceHelper.setStrokeBackground(signTv2, ResourceHelper.getColor(R.color.evvoVelDishesManualGift))
                        return
                    }
                    signTv2.text = TextUtil.getString(R.string.discount)
                    ResourceHelper.setStrokeBackground(signTv2, ResourceHelper.getColor(R.color.evvoVelDishesUrgentProduction))
                }
            }
        }
    }

    /**
     * A non-empty remark is shown after the remark label string; a null or empty remark hides the
     * view.
     */
    private fun bindRemark(remark: String?, remarkTv: TextView) {
        if (!remark.isNullOrEmpty()) {
            remarkTv.visibility = View.VISIBLE
            remarkTv.text = ResourceHelper.getString(R.string.customer_recharge_remark) + remark
        } else {
            remarkTv.visibility = View.GONE
        }
    }

    /**
     * Looks up each row view once when the row is inflated, then rebinds them for whichever item
     * occupies the row.
     */
    inner class ChildHolder(private val itemView: View) {
        private val checkIv: AppCompatImageView = itemView.findViewById(R.id.check_iv)
        private val nameTv: TextView = itemView.findViewById(R.id.name_tv)
        private val qtyTv: TextView = itemView.findViewById(R.id.qty_tv)
        private val subtotalTv: TextView = itemView.findViewById(R.id.subtotal_tv)
        private val sellPriceTv: TextView = itemView.findViewById(R.id.sell_price_tv)
        private val pluTagLayout: PredicateLayout = itemView.findViewById(R.id.plu_tag_pl)
        private val pluRemarkTv: TextView = itemView.findViewById(R.id.plu_remark_tv)
        private val groupProductList: NonScrollListView = itemView.findViewById(R.id.group_product_ls)
        private val groupProductDivider: View = itemView.findViewById(R.id.group_product_dv)
        private val takePackTv: TextView = itemView.findViewById(R.id.take_pack_tv)
        private val signTv1: TextView = itemView.findViewById(R.id.sign_tv_1)
        private val signTv2: TextView = itemView.findViewById(R.id.sign_tv_2)
        private val passProductMarkTv: TextView = itemView.findViewById(R.id.pass_product_mark_tv)
        private val dishesStatusLl: LinearLayout = itemView.findViewById(R.id.dishes_status_ll)
        private val dishesDotV: View = itemView.findViewById(R.id.dishes_dot_v)
        private val dishesStatusTv: TextView = itemView.findViewById(R.id.dishes_status_tv)

        /**
         * Resolves the child by key order and list index, exactly as getChildrenCount counts them,
         * so positions must come from this adapter's current orderMap.
         */
        fun bind(groupPosition: Int, childPosition: Int) {
            val key = orderMap.keys.elementAt(groupPosition)
            val childList = orderMap.getValue(key)
            val groupOrderItem = childList[childPosition]

            // A tap on the check icon sends a single product to childClickListener by position and
            // a combo, as the whole group item, to parentCouponClickListener. A child with neither
            // mainItem nor items does nothing.
            checkIv.setOnClickListener {
                if (groupOrderItem.items.isNullOrEmpty()) {
                    groupOrderItem.mainItem?.let {
                        childClickListener?.invoke(groupPosition, childPosition)
                    }
                } else {
                    parentCouponClickListener?.invoke(groupOrderItem)
                }
            }
            // Cleared on every bind, because only the standard-package combo case below installs a
            // name click handler.
            nameTv.setOnClickListener(null)
            val mainProduct = groupOrderItem.mainItem
            if (mainProduct != null) {
                // 单品。
                checkIv.visibility =
                    if (mainProduct.productUid == 88881238886947888L) {
                        // The check icon is hidden for the product uid equal to this constant.
                        // INVISIBLE keeps its space in the layout, where GONE would not.
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                // Selection is tested with contains, so it depends on equality of
                // EvvoVelGroupOrderItem, not on uid.
                checkIv.isActivated = selectedItems?.contains(groupOrderItem) == true
                nameTv.text = mainProduct.productName
                // The default quantity text is replaced when the item is not weighed and has an
                // auxiliary quantity. For example, quantity 2, auxiliary quantity 4 and unit name
                // U give formatQty(2) + "(" + formatQty(4) + "U)". If the unit uid is missing from
                // auxiliaryUnitNameMap, the text null is concatenated.
                qtyTv.text = OrderItemHelper.getQuantityText(mainProduct)
                // 未称重且有附加数量时显示数量和附加数量单位
                if (!OrderItemHelper.isWeighed(mainProduct)) {
                    if (mainProduct.auxiliaryQuantity != null) {
                        val unitName = auxiliaryUnitNameMap[mainProduct.auxiliaryProductUnitUid]
                        qtyTv.text = TextUtil.formatQty(mainProduct.quantity) + "(" + TextUtil.formatQty(mainProduct.auxiliaryQuantity) + unitName + ")"
                    }
                }
                sellPriceTv.text = NumberUtil2.format(mainProduct.sellPrice)
                // Weighed items take their subtotal text from OrderItemHelper; all others format
                // subTotal directly.
                subtotalTv.text = if (OrderItemHelper.isWeighed(mainProduct)) {
                    OrderItemHelper.getWeighedSubtotal(mainProduct)
                } else {
                    NumberUtil2.format(mainProduct.subTotal)
                }
                bindAttributeTags(mainProduct, pluTagLayout)
                bindRemark(mainProduct.remark, pluRemarkTv)
                // The nested combo list and its adapter are cleared, so a row recycled from a
                // combo no longer shows that combo's products.
                groupProductDivider.visibility = View.GONE
                groupProductList.visibility = View.GONE
                groupProductList.adapter = null
                dishesStatusLl.visibility = View.VISIBLE
                bindGroupSign(signTv1, signTv2, groupOrderItem)
                takePackTv.visibility = if (mainProduct.isPacked) View.VISIBLE else View.GONE
                // The cooking status is hidden for the two product uids equal to these constants
                // and shown for every other product.
                if (mainProduct.productUid != 999912388869479999L &&
                    mainProduct.productUid != 88881238886947888L
                ) {
                    dishesStatusLl.visibility = View.VISIBLE
                    bindDishesStatus(dishesStatusLl, dishesDotV, dishesStatusTv, mainProduct.dishesStatus)
                } else {
                    dishesStatusLl.visibility = View.GONE
                }
                passProductMarkTv.visibility = View.GONE
                // Tapping the quantity or the price opens the quantity callback only when the
                // child's type is 0; these handlers are removed again in the combo branch.
                qtyTv.setOnClickListener {
                    if (groupOrderItem.type == 0) {
                        qtyClickListener?.invoke(mainProduct)
                    }
                }
                sellPriceTv.setOnClickListener {
                    if (groupOrderItem.type == 0) {
                        qtyClickListener?.invoke(mainProduct)
                    }
                }
            } else {

                // 优惠组合分组。
                val firstChild = groupOrderItem.items!![0]
                // Reaching this branch assumes items is non-null and non-empty. A child with
                // neither mainItem nor items, or with an empty items list, throws here. Header
                // fields come from the first item's standard package when it parses, and otherwise
                // from that item's promotion-combo fields.
                val standardPackage = parseStandardPackage(firstChild)
                if (standardPackage != null) {
                    nameTv.text = standardPackage.name
                    qtyTv.text = NumberUtil2.format(standardPackage.qty)
                    subtotalTv.text = NumberUtil2.format(standardPackage.price)
                    sellPriceTv.text = NumberUtil2.format(standardPackage.sellPrice)
                } else {
                    nameTv.text = firstChild.promotionComboGroupName
                    qtyTv.text = NumberUtil2.format(firstChild.promotionComboGroupQuantity)
                    subtotalTv.text = NumberUtil2.format(firstChild.promotionComboGroupSystemPrice)
                    sellPriceTv.text = NumberUtil2.format(firstChild.promotionComboGroupSellPrice)
                }
                checkIv.visibility = View.VISIBLE
                // The combo shows as checked only if every item's uid matches the mainItem uid of
                // some selected entry. Selected sub-items are therefore expected in selectedItems
                // as wrapped entries, like those built by the nested item click below. A null
                // selectedItems leaves it unchecked.
                checkIv.isActivated = groupOrderItem.items!!.all { item ->
                    selectedItems?.any { it.mainItem?.uid == item.uid } == true
                }
                bindGroupSign(signTv1, signTv2, groupOrderItem)
                takePackTv.visibility = View.GONE
                pluTagLayout.visibility = View.GONE
                pluRemarkTv.visibility = View.GONE
                dishesStatusLl.visibility = View.GONE
                groupProductList.visibility = View.VISIBLE
                groupProductDivider.visibility = View.VISIBLE
                // A new nested adapter is built on every bind, over the same items list that the
                // item click handler indexes into. Price and subtotal cells show "--" for each
                // combo item.
                groupProductList.adapter = object : CommonAdapter<PendingOrderItem>(
                    context,
                    groupOrderItem.items,
                    R.layout.adapter_evvovel_order_detail_combo_product
                ) {
                    override fun convert(helper: ViewHolder?, item: PendingOrderItem, position: Int) {
                        helper?.setText(R.id.name_tv, item.productName)
                        // 有附加数量时显示附加数量单位
                        if (item.auxiliaryQuantity != null) {
                            val unitName = auxiliaryUnitNameMap[item.auxiliaryProductUnitUid]
                            helper?.setText(
                                R.id.qty_tv,
                                QuantityFormatUtil.format(item.quantity, item.auxiliaryQuantity, unitName, false)
                            )
                        } else {
                            helper?.setText(
                                R.id.qty_tv,
                                QuantityFormatUtil.format(item.quantity, item.auxiliaryQuantity, null, false)
                            )
                        }
                        helper?.setText(R.id.sell_price_tv, "--")
                        helper?.setText(R.id.subtotal_tv, "--")
                        // The nested rows assume CommonAdapter always supplies a non-null
                        // ViewHolder; a null one throws here.
                        helper!!.run {
                            bindAttributeTags(item, getView(R.id.plu_tag_pl))
                            bindRemark(item.remark, getView(R.id.plu_remark_tv))
                            getView<TextView>(R.id.name_tv).setOnClickListener {
                                // Taps on a combo item's name or remark are dropped when
                                // SelectionUtil.canOperate returns false for the group's type;
                                // otherwise the single item goes to productClickListener.
                                if (!SelectionUtil.canOperate(groupOrderItem.type, true)) {
                                    return@setOnClickListener
                                }
                                productClickListener?.invoke(item)
                            }
                            getView<TextView>(R.id.plu_remark_tv).setOnClickListener {
                                if (!SelectionUtil.canOperate(groupOrderItem.type, true)) {
                                    return@setOnClickListener
                                }
                                productClickListener?.invoke(item)
                            }
                            setVisible(R.id.take_pack_tv, if (item.isPacked) View.VISIBLE else View.GONE)
                            getUIView(R.id.dishes_status_ll).visibility = View.VISIBLE
                            bindDishesStatus(
                                getView(R.id.dishes_status_ll),
                                getView(R.id.dishes_dot_v),
                                getView(R.id.dishes_status_tv),
                                item.dishesStatus
                            )
                            if (groupOrderItem.items!!.isNotEmpty()) {
                                setVisible(R.id.group_item_check_iv, View.VISIBLE)
                                // Each sub-item's check state uses the same uid-against-mainItem
                                // test as the combo check icon above.
                                val isItemSelected = selectedItems?.any { it.mainItem?.uid == item.uid } == true
                                getView<AppCompatImageView>(R.id.group_item_check_iv).isActivated = isItemSelected
                            } else {
                                setVisible(R.id.group_item_check_iv, View.INVISIBLE)
                            }
                        }
                    }
                }
                if (groupOrderItem.items!!.isNotEmpty()) {
                    // index is a position in the nested list, which matches the order of the items
                    // list its adapter was built on.
                    groupProductList.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
                        val pendingOrderItem = groupOrderItem.items!![index]
                        // The wrapped item's type is 2 when the parent combo's type is 1, and 3
                        // for any other parent type; for example, a parent of type 0 gives 3.
                        val orderType = if (groupOrderItem.type == 1) 2 else 3
                        // The tapped item is wrapped as a new EvvoVelGroupOrderItem with no
                        // sub-items and the parent's batch, so the listener gets the same wrapper
                        // shape that selectedItems is matched against.
                        val subGroupOrderItem = EvvoVelGroupOrderItem(pendingOrderItem, null,
                            groupOrderItem.batch, orderType)
                        subChildClickListener?.invoke(subGroupOrderItem)
                    }
                } else {
                    groupProductList.onItemClickListener = null
                }
                val customerPassProductUid = firstChild.customerPassProductUid
                // The pass-product mark depends on the first item alone: it is shown when that
                // item's customerPassProductUid is neither null nor 0.
                passProductMarkTv.visibility = if (customerPassProductUid != null && customerPassProductUid != 0L) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Handlers left on these views by a previous single-product bind of this recycled
                // row are removed.
                qtyTv.setOnClickListener(null)
                sellPriceTv.setOnClickListener(null)

                // 标准套餐带有效的 groupBatchUId 时，未选中任何项时点击组合名称触发组合回调。
                val standardPackageGroupUid = groupOrderItem.items!!.firstOrNull()
                    ?.let { parseStandardPackage(it) }
                    ?.groupBatchUId
                    ?.takeIf { it > 0L }
                if (standardPackageGroupUid != null) {
                    nameTv.setOnClickListener {
                        if (selectedItems.isNullOrEmpty()) {
                            comboClickListener?.invoke(groupOrderItem.items!!)
                        }
                    }
                } else {
                    nameTv.setOnClickListener(null)
                }
            }
            // A tap on the whole row mirrors the check icon, with one difference: when items is
            // null or empty, childClickListener fires even if mainItem is null.
            itemView.setOnClickListener {
                if (!groupOrderItem.items.isNullOrEmpty()) {
                    parentCouponClickListener?.invoke(groupOrderItem)
                } else {
                    childClickListener?.invoke(groupPosition, childPosition)
                }
            }

        }
    }

    /**
     * Builds the header text for one group; everything it shows is taken from the group's first
     * child.
     */
    inner class GroupHolder(private val itemView: View) {
        private val infoTv: TextView = itemView.findViewById(R.id.info_tv)

        /**
         * An empty child list for a key throws at childList[0], so every group is assumed to have
         * at least one child.
         */
        fun bind(groupPosition: Int) {
            val key = orderMap.keys.elementAt(groupPosition)
            val childList = orderMap.getValue(key)
            val firstChild = childList[0]
            val batch = firstChild.batch
            var cashierText = TextUtil.getString(R.string.null_str)

            // 优先使用批次记录的导购员列表，缺失时按 cashierUid 查找收银员名称。
            if (StringUtil.isNotEmpty(batch.guiders)) {
                val type = object : TypeToken<List<SdkSaleGuider>>() {}.type
                // Only the first guider is shown, as name, a space, then job number. A parsed
                // empty list leaves the placeholder null string. cashierNameMap is consulted only
                // when guiders is empty.
                val sdkGuiders: List<SdkSaleGuider> = JsonUtil.gson().fromJson(batch.guiders, type)
                if (sdkGuiders.isNotEmpty()) {
                    val sdkGuider = sdkGuiders[0]
                    cashierText = sdkGuider.guiderName + " " + sdkGuiders[0].guiderJobNumber
                }
            } else {
                // Falls back to the placeholder string when cashierUid has no entry in
                // cashierNameMap.
                cashierText = cashierNameMap[batch.cashierUid] ?: TextUtil.getString(R.string.null_str)
            }
            val createdText = DateUtil.formatDateTime(batch.createdDateTime)

            // Type 1 marks a coupon batch; every other type gets the order or add-order title.
            if (firstChild.type == 1) {
                // 券批次：显示券名称（灰色）、有效期及转台来源。
                val couponCost = CouponCache.couponCosts()?.firstOrNull {
                    it.pendingOrderUid == firstChild.pendingOrderUid
                }
                val thirdCoupon = CouponCache.thirdCouponInfos()?.firstOrNull {
                    it.pendingOrderUid == firstChild.pendingOrderUid
                }
                val couponName = helper.formatCouponLabel(couponCost, thirdCoupon)
                val thirdInfo = StringBuilder().apply {
                    append(couponName).append("  ").append(TextUtil.getString(R.string.validate_coupon_date))
                        .append(DateUtil.formatDate(helper.resolveConsumeDate(couponCost, thirdCoupon)))
                        .append(TableTransferUtil.transferSourceLabel(batch))
                }.toString()
                val spannableString = SpannableString(thirdInfo)
                // Only the coupon name prefix, characters 0 to couponName.length, is coloured
                // grey. For a ten-character name, characters 0 to 9 turn grey and the validity
                // date and transfer label keep the default colour.
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ResourceHelper.getColor(R.color.gray01)
                    ),
                    0,
                    couponName.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                infoTv.text = spannableString
            } else {
                // The initial order and later additions use different title formats, each filled
                // with the formatted creation time and the cashier text. The table-transfer source
                // label is appended after either one.
                val info = if (batch.isInitialOrder) {
                    ResourceHelper.getString(R.string.chinese_food_order_title, createdText, cashierText)
                } else {
                    ResourceHelper.getString(R.string.chinese_food_add_order_title, createdText, cashierText)
                }
                infoTv.text = info + TableTransferUtil.transferSourceLabel(batch)
            }


        }
    }

    companion object {
        /**
         * A named TypeToken subclass keeps the List<SdkDiscountDetail> element type for Gson. A
         * new instance is created at each bindGroupSign parse.
         */
        private class DiscountDetailListType : TypeToken<List<SdkDiscountDetail>>()
    }
}
