/*
 * Binds chosen V2 coupons to list rows, each showing the code, the quantity and the
 * currency-formatted couponUseAmount. The cancel icon on a row removes that entry from the shared
 * useCoupons list, redraws the list and then calls update so the owner can react to the change.
 */
package checkout2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import config.CurrencyConfig
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.TextUtil
import kotlinx.android.synthetic.main.adapter_tuangou_coupon.view.*
import resource.ResourceHelper

class CouponV2Adapter(private val context: Context, val useCoupons: MutableList<UsePrepareCouponV2>, val update: () -> Unit) : BaseAdapter() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount() = useCoupons.size

    override fun getItem(position: Int) = useCoupons[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {
        var convertView = v
        // Recycled views are reused, and every field below is rebound, so stale content never
        // remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_tuangou_coupon, parent, false)
        }
        val usePrepareCoupon = useCoupons[position]
        val preparecoupon = usePrepareCoupon.prepareCoupon
        convertView!!.coupon_num_tv.text = preparecoupon.couponCode
        convertView.coupon_qty_tv.text = ResourceHelper.getString(R.string.coupon_use_num, usePrepareCoupon.qty)
        convertView.coupon_money_tv.text = CurrencyConfig.symbol + TextUtil.formatAmount(preparecoupon.couponUseAmount)
        // The position is captured at bind time and refreshed by the rebind that
        // notifyDataSetChanged triggers.
        convertView.coupon_cancel_iv.setOnClickListener {
            useCoupons.removeAt(position)
            notifyDataSetChanged()
            update()
        }
        return convertView
    }
}
