// The view accessors that the Kotlin Android Extensions plugin made for layout adapter_tuangou_coupon
// (the plugin is gone in Kotlin 2); each looks its view up by id.
package kotlinx.android.synthetic.main.adapter_tuangou_coupon.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

val View.coupon_num_tv: TextView get() = findViewById(R.id.coupon_num_tv)
val View.coupon_qty_tv: TextView get() = findViewById(R.id.coupon_qty_tv)
val View.coupon_money_tv: TextView get() = findViewById(R.id.coupon_money_tv)
val View.coupon_cancel_iv: ImageView get() = findViewById(R.id.coupon_cancel_iv)
