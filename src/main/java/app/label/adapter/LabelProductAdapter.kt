/*
 * Backs a list of products to label, inflating one row per item that shows the product's name,
 * quantity with its base unit, and amount. getView reuses recycled rows and keeps a ViewHolder2 in
 * each row's tag. The holder remembers the product, quantity and amount it last showed, so a row
 * is rebound only when one of them differs. Tapping a row's delete icon hands that product to the
 * OnProductRemovedListener, which is left to remove it from the list.
 */
package app.label.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import views.ViewIds
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.NumberUtil2

class LabelProductAdapter(
    private var products: ArrayList<Product>,
    val listener: OnProductRemovedListener
) : BaseAdapter() {
    interface OnProductRemovedListener {
        fun onRemove(product: Product);
    }

    override fun getCount(): Int {
        return products.size;
    }

    override fun getItem(position: Int): Any {
        return products[position]
    }

    /**
     * The row position doubles as the item id, so ids shift when products are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_multi_label,
                parent,
                false,
            )

        // A freshly inflated row has no tag, so it gets a new empty holder whose null product
        // forces the first bind below.
        val holder: ViewHolder2 = (view.tag as? ViewHolder2) ?: ViewHolder2()
        view.tag = holder
        val product = products[position]

        // Rebinds only when the row shows a different product or its quantity or amount changed
        // since the last bind.
        if (holder.product != product || product.qty != holder.qty || product.amount != holder.amount) {
            holder.bind(view, product);
        }

        return view
    }

    // View缓存持有者
    inner class ViewHolder2 {
        var product: Product? = null
            private set
        var qty: Any? = null
            private set
        var amount: Any? = null
            private set

        fun bind(view: View, product: Product) {
            this.product = product
            this.qty = product.qty
            this.amount = product.amount

            view.findViewById<TextView>(ViewIds.name_tv).text = product.sdkProduct.name
            view.findViewById<TextView>(ViewIds.qty_tv).text =
                "${NumberUtil2.formatDecimal(product.qty)}${product.sdkProduct.baseUnitName}"

            view.findViewById<TextView>(ViewIds.amount_tv).text =
                NumberUtil2.formatDecimal(product.amount)

            // The listener is replaced on each bind so it reports the product this row now shows,
            // not one from an earlier use of the recycled view.
            view.findViewById<ImageView>(ViewIds.del_iv).setOnClickListener {
                listener.onRemove(product)
            }

        }
    }

}
