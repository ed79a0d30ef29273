package app.labelprint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.checkout.SellingManager
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.databinding.ItemLabelPrintSelectedProductV2Binding
import cn.valririo.www.util.NumberUtil2

/**
 * Backs a list view of the products chosen for label printing, showing each product's name and
 * quantity and passing row taps and delete taps to the two callbacks. setProductList replaces the
 * whole list, and rows reuse their inflated views through a holder kept in the view's tag.
 */
class LabelPrintSaleAdapter(
    context: Context,
    private val onItemClickListener: (Product) -> Unit,
    private val onDeleteListener: (Product) -> Unit,
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var productList = ArrayList<Product>()

    fun setProductList(dataList: List<Product>?) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter
        // until it is set again. Null gives an empty list.
        productList = dataList?.let { ArrayList(it) } ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Product = productList[position]

    /**
     * Ids are positions, so they change whenever the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = productList.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            val binding =
                ItemLabelPrintSelectedProductV2Binding.inflate(inflater, parent, false)
            view = binding.root
            holder = ViewHolder(binding)
            // Keeping the holder in the tag lets a recycled view skip a new inflate.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val product = getItem(position)
        holder.binding.productNameTv.text = SellingManager.getNameWithArticle(product.sdkProduct)
        // The spec line is hidden on every row of this adapter.
        holder.binding.specTv.visibility = View.GONE
        holder.binding.qtyTv.text = NumberUtil2.formatNumber(product.qty)
        // The listeners are attached again on every bind, so a recycled row reports the product
        // now at its position, not the one it first showed.
        holder.binding.root.setOnClickListener {
            onItemClickListener(product)
        }
        holder.binding.deleteBtn.setOnClickListener {
            onDeleteListener(product)
        }
        return view
    }

    private class ViewHolder(val binding: ItemLabelPrintSelectedProductV2Binding)
}
