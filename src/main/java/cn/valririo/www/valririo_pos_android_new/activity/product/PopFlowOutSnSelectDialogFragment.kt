package cn.valririo.www.valririo_pos_android_new.activity.product

import android.app.Activity
import android.content.Intent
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
import java.math.BigDecimal

/**
 * The serial numbers of a flow-out line, one a line: the line goes out once per number, so OK hands back (result OK,
 * extra "product") the line with the numbers and that quantity.
 */
class PopFlowOutSnSelectDialogFragment : BaseFragment() {

    /** Kept in the arguments, so that a page the system makes again (a rotation) has its line. */
    private val product by lazy { requireArguments().getSerializable("product") as Product }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        input.setText(product.sdkProduct.productSns?.joinToString("\n") ?: "")
        val ok = Button(context)
        ok.setText(R.string.ok)
        ok.setOnClickListener {
            val sns = input.text.toString().split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            if (sns.isNotEmpty()) {
                product.sdkProduct.productSns = sns
                product.qty = BigDecimal(sns.size)
                setResult(Activity.RESULT_OK, Intent().putExtra("product", product))
            }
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
        fun newInstance(product: Product): PopFlowOutSnSelectDialogFragment {
            val fragment = PopFlowOutSnSelectDialogFragment()
            fragment.arguments = Bundle().apply { putSerializable("product", product.deepCopy()) }
            return fragment
        }
    }
}
