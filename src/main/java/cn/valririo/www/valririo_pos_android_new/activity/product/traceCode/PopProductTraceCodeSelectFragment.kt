/*
 * Lets the user edit a product's trace codes as multi-line text, one code per line, and writes the
 * result back onto the same product object. newInstance must set the product before the view is
 * built, because onCreateView reads its trace codes to prefill the box. OK parses the text, calls
 * the listener and pops the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.traceCode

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

/** The trace codes of a cart line, one a line: typed or scanned; OK hands the line back with them. */
class PopProductTraceCodeSelectFragment : BaseFragment() {

    fun interface OnTraceCodeSelected {
        fun onSelected(product: Product)
    }

    private lateinit var product: Product
    private var onTraceCodeSelected: OnTraceCodeSelected? = null

    fun setOnTraceCodeSelected(listener: OnTraceCodeSelected) {
        onTraceCodeSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // A null list prefills nothing; otherwise each code appears on its own line.
        input.setText(product.traceCodeList?.joinToString("\n") ?: "")
        val ok = Button(context)
        ok.setText(R.string.ok)
        ok.setOnClickListener {
            // Each line is trimmed and blank lines are dropped, so " A1 ", an empty line and "B2"
            // become [A1, B2]. Duplicates stay, and an empty box sets an empty list.
            product.traceCodeList = input.text.toString().split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            onTraceCodeSelected?.onSelected(product)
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
        fun newInstance(product: Product): PopProductTraceCodeSelectFragment {
            val fragment = PopProductTraceCodeSelectFragment()
            fragment.product = product
            return fragment
        }
    }
}
