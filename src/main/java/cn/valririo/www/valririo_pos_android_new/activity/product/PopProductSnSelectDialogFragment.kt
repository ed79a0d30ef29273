/*
 * Edits a cart line's serial numbers in a multi-line text box, one number per line. OK trims the
 * lines and drops blank ones, writes the result onto the same Product object, and passes that
 * object to the listener. newInstance must set product before the view is created, because product
 * is lateinit and is not kept in the arguments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment

/** The serial numbers (SN) of a cart line, one a line: typed or scanned; OK hands the line back with them. */
class PopProductSnSelectDialogFragment : BaseFragment() {

    fun interface OnSnSelected {
        fun onSelected(product: Product)
    }

    /**
     * The caller's own object, changed in place. The listener receives the same instance.
     */
    private lateinit var product: Product
    private var onSnSelected: OnSnSelected? = null

    fun setOnSnSelected(listener: OnSnSelected) {
        onSnSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // The box is filled with the productSns list joined by newlines. When there is no list it
        // falls back to productSn, and then to empty.
        input.setText(product.sdkProduct.productSns?.joinToString("\n") ?: product.productSn ?: "")
        val ok = Button(context)
        ok.setText(R.string.ok)
        ok.setOnClickListener {
            // Example: " A1 \n\nB2" gives [A1, B2].
            val sns = input.text.toString().split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            // An empty result is still written. productSn then becomes null.
            product.sdkProduct.productSns = sns
            product.productSn = sns.firstOrNull()
            // The listener is called before the back stack is popped.
            onSnSelected?.onSelected(product)
            parentFragmentManager.popBackStack()
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(input)
        layout.addView(ok)
        rootView = layout
        onRootViewInflated()
        return layout
    }

    companion object {
        fun newInstance(product: Product): PopProductSnSelectDialogFragment {
            val fragment = PopProductSnSelectDialogFragment()
            fragment.product = product
            return fragment
        }
    }
}
