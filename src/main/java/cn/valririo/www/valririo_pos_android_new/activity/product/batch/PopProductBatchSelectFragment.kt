/*
 * Shows the enabled batches of one product, each as batch number and current stock, and assigns
 * the tapped batch to that product. newInstance sets the product, the refund flag and the list
 * position directly on the fragment, and onCreateView reads them, so the fragment must be made
 * through newInstance. After a pick, the product is handed to the listener with its position, and
 * the fragment pops itself off the back stack.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.batch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.db.ProductBatchTable
import cn.valririo.www.mo.Product
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkProductBatch

/**
 * The batches in use of a cart line's product (batch number and stock): the one picked takes the line's quantity
 * and the line goes back to its row (position). On a return line (refund) the stock is not a limit.
 */
class PopProductBatchSelectFragment : BaseFragment() {

    /**
     * Receives the same product object that was passed in, now carrying the picked batch, plus the
     * row position given to newInstance.
     */
    fun interface OnDataBackListener {
        fun onDataBack(product: Product, position: Int)
    }

    private lateinit var product: Product
    private var refund = false
    private var position = -1
    private var listener: OnDataBackListener? = null

    fun setOnDataBackListener(listener: OnDataBackListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reads only this product's batches that have enabled=1, with the uid passed as a bound
        // string argument.
        val batches = ProductBatchTable.getInstance().query("productUid=? AND enabled=1", arrayOf(product.sdkProduct.uid.toString()))
        // rows is built from batches in the same order, so a list index selects the matching
        // batch.
        val rows = batches.map { it.productBatch.batchNo + "  " + NumberUtil2.formatNumber(it.productBatch.currentStock) }
        val listView = ListView(inflater.context)
        listView.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, rows)
        listView.setOnItemClickListener { _, _, which, _ ->
            val batch = batches[which].productBatch
            // abs compares a negative quantity by its size. Selling 3 from a batch holding 2 shows
            // a toast and keeps the list open, while a refund line skips this check.
            if (!refund && product.qty.abs() > batch.currentStock) {
                showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.no_batch_to_sale_current)
                return@setOnItemClickListener
            }
            // Replaces any earlier batch assignment with a single batch that takes the line's
            // whole quantity.
            product.productBatches = mutableListOf(SdkProductBatch(batch, product.qty))
            listener?.onDataBack(product, position)
            parentFragmentManager.popBackStack()
        }
        rootView = listView
        onRootViewInflated()
        return listView
    }

    companion object {
        fun newInstance(product: Product, refund: Boolean, multiple: Boolean, position: Int): PopProductBatchSelectFragment {
            val fragment = PopProductBatchSelectFragment()
            fragment.product = product
            fragment.refund = refund
            fragment.position = position
            return fragment
        }
    }
}
