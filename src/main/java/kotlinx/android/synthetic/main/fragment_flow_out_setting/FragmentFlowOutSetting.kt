// The view accessors that the Kotlin Android Extensions plugin made for layout fragment_flow_out_setting
// (the plugin is gone in Kotlin 2); each looks its view up in the fragment's view by id.
package kotlinx.android.synthetic.main.fragment_flow_out_setting

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

val Fragment.close_iv: ImageView get() = requireView().findViewById(R.id.close_iv)
val Fragment.left_empty_ll: LinearLayout get() = requireView().findViewById(R.id.left_empty_ll)
val Fragment.weight_product_repeat_cb: CheckBox get() = requireView().findViewById(R.id.weight_product_repeat_cb)
