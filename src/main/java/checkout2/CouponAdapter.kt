/*
 * Binds a list of coupons chosen for use to list rows, each showing the coupon code, the quantity
 * and the currency-formatted deal value. Each row's cancel icon removes that entry from the
 * caller's own list, redraws the list and then runs the update callback, so the owner can
 * recompute totals from the shortened list.
 */
package checkout2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import config.CurrencyConfig
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.TextUtil
import kotlinx.android.synthetic.main.adapter_tuangou_coupon.view.*
import resource.ResourceHelper

class CouponAdapter(private val context: Context, useCoupons: MutableList<UsePrepareCoupon>, val update: () -> Unit) : BaseAdapter() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * This is the same list object passed to the constructor, so removals are seen by the caller.
     */
    val tuangouUseCoupons = useCoupons

    override fun getCount() = tuangouUseCoupons.size

    override fun getItem(position: Int) = tuangouUseCoupons[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        var convertView = v
        // A recycled view is reused, and every field is rebound below, so old row data never
        // shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_tuangou_coupon, parent, false)
        }
        val usePrepareCoupon = tuangouUseCoupons[position]
        val preparecoupon = usePrepareCoupon.prepareCoupon
        convertView!!.coupon_num_tv.text = preparecoupon.couponCode
        convertView.coupon_qty_tv.text = ResourceHelper.getString(R.string.coupon_use_num, usePrepareCoupon.qty)
        convertView.coupon_money_tv.text = CurrencyConfig.symbol + TextUtil.formatAmount(preparecoupon.dealValue)
        // The listener captures the position at bind time; notifyDataSetChanged rebinds the rows,
        // so after removing index 1 of 3, the old index 2 is rebound as 1.
        convertView.coupon_cancel_iv.setOnClickListener {
            tuangouUseCoupons.removeAt(position)
            notifyDataSetChanged()
            update()
        }
        return convertView
    }
}
