/*
 * Shows one outbound product's name, quantity and cover image, and lets the user change the
 * quantity with a numeric keyboard embedded as a child fragment. newInstance packs the product,
 * its list position and the normalOutbound flag into the arguments. onCreateView reads them back
 * into fields through setProduct. onViewCreated fills the views and wires the keyboard callback.
 * On confirmation the callback either validates and applies the typed quantity or marks the item
 * for deletion, pops the back stack, and then posts a ProductSelectedEvent so that listeners can
 * update the row at the same position.
 */
package cn.valririo.www.valririo_pos_android_new.activity.outbound

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.db.ProductImageManager
import app.belrero.CartManager
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ProductSelectedEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentOutboundProductAddBinding
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import resource.ResourceHelper
import api.ApiConfig
import java.math.BigDecimal

class OutboundProductAddFragment : BaseFragment() {
    private var product: Product? = null
    private var sdkProduct: SdkProduct? = null
    private var qty: BigDecimal? = null
    /**
     * Picks the confirm path: when true, OutboundActivity must accept the quantity; when false,
     * only the cart stock is checked.
     */
    private var normalOutbound = false
    private lateinit var binding: FragmentOutboundProductAddBinding
    /**
     * Stays -1 until read from the arguments; it is passed unchanged to addOutboundProduct and to
     * the posted event.
     */
    private var position = -1

    fun setProduct(product: Product) {
        this.product = product
        sdkProduct = product.sdkProduct
        qty = product.qty
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOutboundProductAddBinding.inflate(inflater, container, false)
        rootView = binding.root

        // The safe cast gives null if the argument is missing or has another type, and that null
        // makes onCreateView return no view.
        product = requireArguments().getSerializable("product") as? Product
        position = requireArguments().getInt("position")
        normalOutbound = requireArguments().getBoolean("normalOutbound")

        product?.let {
            setProduct(it)
        } ?: return null

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleRl.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.nameTv.text = sdkProduct?.name
        // The `!!` holds here because Android only calls onViewCreated when onCreateView returned
        // a view, which needs a non-null product.
        binding.qtyTv.text = TextUtil.formatQty(product!!.qty)
        val productImageList = ProductImageManager.getInstance().query(
            "barcode=? AND isCover=?",
            arrayOf(sdkProduct?.barcode, "1")
        )
        // Among the cover rows with this barcode, the last one that has a non-empty path wins, and
        // its path is normalized in place.
        var cover: SdkProductImage? = null
        if (productImageList.size > 0) {
            for (pi in productImageList) {
                if (pi.path != null && pi.path != "") {
                    pi.path = ImagePathUtil.normalizePath(pi.path)
                    cover = pi
                }
            }
        }
        if (cover != null && cover.path != null) {
            val path = ApiConfig.getImageHost() + cover.path
            binding.pictureIv.setImageUrl(path, ManagerApp.getImageLoader())
        } else {
            // A null URL leaves the view to show the default image set just below.
            binding.pictureIv.setImageUrl(null, ManagerApp.getImageLoader())
        }
        binding.pictureIv.setDefaultImageResId(ResourceHelper.getDefaultImageRes(true))
        binding.pictureIv.setErrorImageResId(ResourceHelper.getDefaultImageRes(true))

        val appendNumberKeyboard = AppendNumberKeyboard.create()
        appendNumberKeyboard.setInputLimit(7)
        appendNumberKeyboard.bindTo(binding.qtyTv)
        appendNumberKeyboard.setCallback(object : AppendNumberKeyboard.KeyboardCallback {
            override fun onResult(result: Intent?): Boolean {
                var isDelete = false
                // A null result means the typed value was confirmed; a non-null Intent carries
                // actionType, where -1 requests deletion.
                if (result == null) {
                    val qty = NumberUtil2.toBigDecimal(binding.qtyTv.text.toString())
                    // In normal outbound a quantity of zero deletes the line and leaves
                    // product.qty unchanged.
                    if (normalOutbound && qty.signum() == 0) {
                        isDelete = true
                    } else {
                        if (normalOutbound) {
                            // Returning false here skips the back navigation and the event, so the
                            // screen stays open for another entry.
                            val outboundActivity = activity as? OutboundActivity
                            outboundActivity
                                ?: return false
                            val result = outboundActivity.addOutboundProduct(
                                product!!, qty, position
                            )
                            if (!result) {
                                return false
                            }
                        } else {
                            // Outside normal outbound, low stock only shows a toast; the quantity
                            // is still applied below.
                            if (!CartManager.hasEnoughStock(qty, product!!.sdkProduct, false)) {
                                showToast(R.string.stock_not_enough_outbound)
                            }
                        }
                        product!!.qty = qty
                    }
                } else {
                    isDelete = result.getIntExtra("actionType", 0) == -1
                }
                // The back stack is popped before the event is posted; the event still carries the
                // product and position captured by this fragment.
                requireActivity().onBackPressed()
                val event = ProductSelectedEvent()
                // -1 tells listeners to remove the line at position; 1 tells them to update it
                // with the new qty.
                event.type = if (isDelete) -1 else 1
                event.product = product
                event.position = position
                BusProvider.getInstance().post(event)
                return true
            }
        })
        // Hosts the keyboard inside keyboardLl; it is bound to qtyTv above, so typed digits land
        // there.
        childFragmentManager.beginTransaction()
            .add(binding.keyboardLl.id, appendNumberKeyboard)
            .commit()
    }

    companion object {
        /**
         * Arguments are used instead of setProduct alone so that the values survive when the
         * fragment is recreated.
         */
        fun newInstance(
            product: Product,
            position: Int,
            normalOutbound: Boolean
        ): OutboundProductAddFragment {
            val args = Bundle()
            args.putSerializable("product", product)
            args.putInt("position", position)
            args.putBoolean("normalOutbound", normalOutbound)
            val instance = OutboundProductAddFragment()
            instance.arguments = args
            return instance
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
