/*
 * Lists the current sale's products that are not fee products and lets the user mark each one as
 * wait or serve at once, then writes those choices back into the products. onCreate builds rows
 * from the shared selling state and seeds a SelectionState with every row key, the rows already in
 * delayed production and the rows whose flag is 7. Each click, whether on a single row or on a
 * select-all toggle, changes that SelectionState and then repaints the header, the count and the
 * whole list. Confirm turns each row's choice into a product flag and returns RESULT_OK, while
 * back and cancel change nothing and return RESULT_CANCELED.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityEvvovelProductDelayProductionBinding
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterEvvovelProductDelayProductionBinding
import cn.valririo.www.valririo_pos_android_new.view.RecyclerViewItemDecoration
import resource.ResourceHelper
import cn.valririo.www.app.AppState
import ticket.DishesStatusHelper
import z3.SelectionState

class EvvoVelProductDelayProductionActivity : BaseActivity() {

    companion object

    /**
     * rowKey is the row's index in the filtered list, so it matches the adapter position used by
     * rows[position].
     */
    private data class DishesStatusRow(
        val rowKey: Int,
        val product: Product
    )

    private lateinit var binding: ActivityEvvovelProductDelayProductionBinding
    private lateinit var adapter: ProductAdapter
    private lateinit var selectionState: SelectionState
    /**
     * Stays empty until loadProductRows runs, and the adapter reports zero items until then.
     */
    private var rows: List<DishesStatusRow> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEvvovelProductDelayProductionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadProductRows()
        setupViews()
        // Must run after both calls above, because it reads the lateinit selectionState and
        // adapter; calling it earlier would throw UninitializedPropertyAccessException.
        updateSelectionState()
    }

    private fun loadProductRows() {
        val products = AppState.sellingManager.state.resultPlus
        // Keeps only the products that are not fee products. For example, products [A, fee F, B]
        // give row A with key 0 and row B with key 1.
        val feeProducts = products.filter { !DishesStatusHelper.isFeeProduct(it.sdkProduct.uid) }

        rows = feeProducts.mapIndexed { index, product -> DishesStatusRow(index, product) }

        // Preselects the rows whose status, computed from uid, flag and serveLaterQuantity, is
        // DelayedProduction.
        val selectedRows = rows.filter { row ->
            DishesStatusHelper.getDishesStatus(row.product.sdkProduct.uid, row.product.flag, false, row.product.serveLaterQuantity) ==
                DishesStatus.DelayedProduction
        }.map { row -> row.rowKey }
        // Rows whose flag is exactly 7 go into SelectionState's third list.
        val hadLabelRows = rows.filter { row -> row.product.flag == 7 }.map { row -> row.rowKey }
        selectionState = SelectionState(
            rows.map { row -> row.rowKey },
            selectedRows,
            hadLabelRows
        )
    }

    private fun setupViews() {
        binding.titleBar.getBackTv().setOnClickListener { cancel() }
        binding.waitSelectAllLl.setOnClickListener {
            selectionState.toggleAllWait()
            refreshSelection()
        }
        binding.serveAtOnceSelectAllLl.setOnClickListener {
            selectionState.toggleAllServeAtOnce()
            refreshSelection()
        }
        binding.cancelBtn.setOnClickListener { cancel() }
        binding.confirmBtn.setOnClickListener { confirmSelection() }

        binding.productRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.productRv.addItemDecoration(RecyclerViewItemDecoration(ResourceHelper.getColor(R.color.gray06), 1, 0))
        adapter = ProductAdapter()
        binding.productRv.adapter = adapter
    }

    private fun refreshSelection() {
        updateSelectionState()
    }

    /**
     * Rebinds every row, because a select-all click can change the state of every row at once.
     */
    private fun updateSelectionState() {
        binding.waitSelectAllLl.isActivated = selectionState.isAllWait()
        binding.serveAtOnceSelectAllLl.isActivated = selectionState.isAllServeAtOnce()
        binding.subtotalTv.text = getString(R.string.dish_status_selected_count, selectionState.getSelectedCount())
        adapter.notifyDataSetChanged()
    }

    private fun confirmSelection() {
        val products = AppState.sellingManager.state.resultPlus
        // Fee products are reset; the listed rows get the status chosen on screen
        products.filter { DishesStatusHelper.isFeeProduct(it.sdkProduct.uid) }.forEach { product ->
            product.flag = 0
            product.serveLaterQuantity = null
        }
        // Each row's flag comes from its two selection booleans. The serve-later quantity is kept
        // only when the new flag is 5 and cleared for every other flag.
        rows.forEach { row ->
            row.product.flag = DishesStatusHelper.toProductFlag(
                selectionState.isWait(row.rowKey),
                selectionState.isServeAtOnce(row.rowKey)
            )
            if (row.product.flag != 5) {
                row.product.serveLaterQuantity = null
            }
        }
        // The products in the shared selling state are changed in place before finishing, so the
        // caller reads the result from that state and not from intent extras.
        setResult(RESULT_OK)
        finish()
    }

    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private inner class ProductAdapter : RecyclerView.Adapter<ProductViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
            val itemBinding = AdapterEvvovelProductDelayProductionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ProductViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            holder.bind(rows[position])
        }

        override fun getItemCount(): Int = rows.size
    }

    private inner class ProductViewHolder(
        private val itemBinding: AdapterEvvovelProductDelayProductionBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(row: DishesStatusRow) {
            itemBinding.productTv.text = row.product.sdkProduct.name
            itemBinding.waitStatusLl.isActivated = selectionState.isWait(row.rowKey)
            itemBinding.serveAtOnceStatusLl.isActivated = selectionState.isServeAtOnce(row.rowKey)

            // Listeners are set again on every bind because recycled holders show different rows,
            // and each listener captures the row from its latest bind.
            itemBinding.waitStatusLl.setOnClickListener {
                selectionState.toggleWait(row.rowKey)
                refreshSelection()
            }
            itemBinding.serveAtOnceStatusLl.setOnClickListener {
                selectionState.toggleServeAtOnce(row.rowKey)
                refreshSelection()
            }
        }
    }
}
