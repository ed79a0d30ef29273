// The view accessors that the Kotlin Android Extensions plugin made for layout fragment_flow_in_setting
// (the plugin is gone in Kotlin 2); each looks its view up in the fragment's view by id.
package kotlinx.android.synthetic.main.fragment_flow_in_setting

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

/**
 * requireView() throws IllegalStateException when the fragment has no view, so these accessors
 * work only between onCreateView and onDestroyView. Each access walks the view tree again, so keep
 * the result in a local when it is used repeatedly.
 */
val Fragment.close_iv: ImageView get() = requireView().findViewById(R.id.close_iv)
val Fragment.left_empty_ll: LinearLayout get() = requireView().findViewById(R.id.left_empty_ll)
val Fragment.goods_number_ll: LinearLayout get() = requireView().findViewById(R.id.goods_number_ll)
val Fragment.sn_ll: LinearLayout get() = requireView().findViewById(R.id.sn_ll)
val Fragment.supplier_ll: LinearLayout get() = requireView().findViewById(R.id.supplier_ll)
val Fragment.ctg_ll: LinearLayout get() = requireView().findViewById(R.id.ctg_ll)
val Fragment.subtotal_ll: LinearLayout get() = requireView().findViewById(R.id.subtotal_ll)
val Fragment.unit_ll: LinearLayout get() = requireView().findViewById(R.id.unit_ll)
val Fragment.last_price_ll: LinearLayout get() = requireView().findViewById(R.id.last_price_ll)
/**
 * If this id belonged to a view of another class in the layout, reading the property would fail
 * with a ClassCastException.
 */
val Fragment.goods_number_cb: CheckBox get() = requireView().findViewById(R.id.goods_number_cb)
val Fragment.sn_cb: CheckBox get() = requireView().findViewById(R.id.sn_cb)
val Fragment.supplier_cb: CheckBox get() = requireView().findViewById(R.id.supplier_cb)
val Fragment.ctg_cb: CheckBox get() = requireView().findViewById(R.id.ctg_cb)
val Fragment.subtotal_cb: CheckBox get() = requireView().findViewById(R.id.subtotal_cb)
val Fragment.unit_cb: CheckBox get() = requireView().findViewById(R.id.unit_cb)
val Fragment.last_price_cb: CheckBox get() = requireView().findViewById(R.id.last_price_cb)
val Fragment.search_mode_ll: LinearLayout get() = requireView().findViewById(R.id.search_mode_ll)
val Fragment.weight_product_repeat_ll: LinearLayout get() = requireView().findViewById(R.id.weight_product_repeat_ll)
val Fragment.choose_supplier_first_cb: CheckBox get() = requireView().findViewById(R.id.choose_supplier_first_cb)
val Fragment.have_to_print_cb: CheckBox get() = requireView().findViewById(R.id.have_to_print_cb)
val Fragment.set_gift_qty_cb: CheckBox get() = requireView().findViewById(R.id.set_gift_qty_cb)
/**
 * weight_product_repeat_cb, close_iv and left_empty_ll are declared the same way for
 * fragment_flow_out_setting and read the same R.id values, so whichever package is imported, the
 * same view is found.
 */
val Fragment.weight_product_repeat_cb: CheckBox get() = requireView().findViewById(R.id.weight_product_repeat_cb)
