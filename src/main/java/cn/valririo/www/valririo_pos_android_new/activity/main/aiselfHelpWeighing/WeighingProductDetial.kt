/*
 * Shows one weighed product's detail card and offers six actions: close, permanent price change,
 * temporary price, product edit, image edit and total price change. A caller gets an instance from
 * create(), must call setProduct before the view is created, and may call setListener to receive
 * outcomes through ProductActionListener. The permanent price, edit and image actions first pass
 * through checkAuthThen. Child screens open through showFragment or startActivityForResult. Every
 * successful path ends in closeFragment and then a listener callback. Image changes are detected
 * either from the edit activity's result or from a LoadingEvent on the Otto bus.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.product.PopProductImageEditFragment
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.RoundAngleImageView
import cn.valririo.www.vo.SdkCashier
import com.squareup.otto.Subscribe as h_2
import logging.AppLog
import app.db.AdjustProductPriceTable
import app.db.ProductDao2
import app.db.ProductImageManager
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.CurrencyConfig
import api.ApiConfig

class WeighingProductDetial(
    
) : BaseFragment(), View.OnClickListener {

    companion object {
        fun create(): WeighingProductDetial {
            return WeighingProductDetial()
        }
    }

    /**
     * Used when launching ProductAddActivity and matched in onActivityResult; results for any
     * other request code are ignored here.
     */
    private val requestCode=121

    init {
        fragmentType = 1
    }

    /**
     * Must be set through setProduct before onViewCreated or any click, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var product: Product

    fun setProduct(product: Product) {
        this.product = product
    }

    /**
     * Reloads the product by uid from ProductDao2, and the adjust screen receives that stored
     * record; if no stored row exists, nothing opens. The screen's current price is prefilled only
     * when AdjustProductPriceTable has a row for that uid.
     */
    private fun goToAdjustProductPrice() {
        AppLog.i("XXX go2AdjustProductPrice")
        val wappn = WeighingAdjustProductPriceNew.create()
        val sdkProduct=ProductDao2.getInstance().findByUid((product.sdkProduct.uid))
        if (sdkProduct != null) {
            wappn.setProduct(sdkProduct)
            var adjustPrice: AdjustProductPriceTable? = null
            adjustPrice = AdjustProductPriceTable.getInstance()

            // The uid is passed as a string selection argument; if several rows match, only the
            // first one is used.
            val productList = adjustPrice.queryProductPrices("productUid=?", arrayOf((product.sdkProduct.uid).toString()))
            if (CollectionUtil.isNotEmpty(productList)) {
                val sdkCurrentPrice = productList.get(0);
                val nowCurrentPrice = sdkCurrentPrice.getCurrentPrice();
                wappn.setCurrentPrice(nowCurrentPrice);
            }
            // The outcome arrives through the PriceChangeListener below, so the generic result
            // listener does nothing.
            wappn.setResultListener(EmptyResultListener)
            wappn.setPriceChangeListener(object : WeighingAdjustProductPriceNew.PriceChangeListener {
                override fun onPriceChanged(newPrice: BigDecimal) {
                    // Closes this fragment first, then writes the new price onto
                    // product.sdkProduct (the in-memory object, not the reloaded one given to the
                    // adjust screen), saves it and passes the same Product to the listener.
                    closeFragment()
                    //把调价后的商品保存到数据库
                    product.sdkProduct.sellPrice = newPrice
                    ProductDao2.getInstance().saveProduct(product.sdkProduct)
                    listener?.onPriceUpdated(product)
                }
            })
            showFragment(wappn)
        }
    }

    /**
     * Opens the number keyboard in total-price mode, titled with the product name; an empty entry
     * or a non-OK result leaves everything unchanged.
     */
    private fun showChangeTotalPriceDialog() {
        val type = WeighingKeyboardNumberFragment.getTypeTotalPrice()
        val name = product.sdkProduct.name
        val fragment = WeighingKeyboardNumberFragment.newInstance(type, name)

        fragment.setResultListener(object : BaseFragment.FragmentResultListener {
            override fun onResult(resultCode: Int, intent: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the keyboard must return a non-null intent, because of the !!;
                    // the text must be a plain decimal, since BigDecimal(String) throws otherwise.
                    val totalAmountStr = intent!!.getStringExtra(WeighingKeyboardNumberFragment.getValueKey())
                    if (StringUtil.isNotEmpty(totalAmountStr)) {
                        val totalAmount = java.math.BigDecimal(totalAmountStr)
                        AppLog.i("dev---->" + "totalAmount = " + totalAmount);
                        closeFragment()
                        // The listener gets the object returned by deepCopy with
                        // modifiedTotalAmount set, for example 12.50 when "12.50" was entered;
                        // product itself keeps its fields.
                        val updatedProduct = product.deepCopy()
                        updatedProduct.modifiedTotalAmount = totalAmount
                        listener?.onTotalAmountChanged(updatedProduct)
                    }
                }
            }
        })
        showFragment(fragment)
    }

    /**
     * The edited product goes out under the "edit_product" extra, and the return is handled in
     * onActivityResult.
     */
    private fun goToEditProduct() {
        val intent = Intent()
        intent.setClass(requireActivity(), ProductAddActivity::class.java)
        intent.putExtra("edit_product", product.sdkProduct)
        startActivityForResult(intent, requestCode)
    }

    /**
     * This screen's completion is not reported through a result listener; onLoadingEvent picks it
     * up instead.
     */
    private fun goToEditProductImage() {
        val popFragment = PopProductImageEditFragment()
        val arguments = Bundle()
        arguments.putSerializable("edit_product", product.sdkProduct)
        popFragment.setArguments(arguments)
        this.showFragment(popFragment)
    }

    /**
     * Shared by every successful action: the back press pops this fragment, and RESULT_OK is
     * posted with an empty intent.
     */
    private fun closeFragment() {
        requireActivity().onBackPressed()
        setResult(Activity.RESULT_OK, Intent())
    }

    interface SuccessCallback {
        fun success()
    }

    /**
     * There are three outcomes. If auth is disabled, a toast appears and the callback never runs.
     * If the logged-in cashier already holds the permission, the callback runs at once. Otherwise
     * an AuthDialogFragment asks for the same permission id, and the callback runs only on
     * onAuthSuccess.
     */
    private fun checkAuthThen(listener: SuccessCallback){
        if (!AppConfig.isAuthEnabled) {
            showToast(getString(R.string.has_no_auth))
            return;
        }

        val cashierData = AppState.cashierData
        if (cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            listener.success()
        } else {
            val authDialogFragment = AuthDialogFragment.newInstance(1393235727077015344L)
            authDialogFragment.setAuthListener(AuthSuccessListener(listener))
            authDialogFragment.show(this@WeighingProductDetial)
        }
    }

    /**
     * Adapts the dialog's listener to SuccessCallback and ignores which cashier authorised;
     * cancelling runs nothing.
     */
    private class AuthSuccessListener(private val listener: SuccessCallback) : AuthDialogFragment.AuthListener {
        override fun onAuthSuccess(cashier: SdkCashier) {
            listener.success()
        }

        override fun onCancel() {
            
        }
    }

    /**
     * Each callback is invoked after closeFragment. onImageChanged fires both after returning from
     * the product edit screen and after a matching image LoadingEvent.
     */
    interface ProductActionListener {
        fun onTotalAmountChanged(product: Product)
        fun onPriceUpdated(product: Product)
        fun onImageChanged()
        fun onTemporaryPriceSelected(product: Product)
    }

    /**
     * Every call goes through ?., so with no listener set the actions still close the fragment but
     * notify no one.
     */
    private var listener: ProductActionListener?=null

    fun setListener(listener: ProductActionListener) {
        this.listener = listener
    }

    private object EmptyResultListener : BaseFragment.FragmentResultListener {
        override fun onResult(resultCode: Int, intent: Intent?) {
        
        }
    }

    /**
     * resultCode is not checked, so any return from ProductAddActivity closes this fragment and
     * reports an image change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            closeFragment()
            listener?.onImageChanged()
        }
    }

    /**
     * Every action except the close button is throttled by ClickGuard.isFastClick. The close
     * button pops the fragment and posts RESULT_CANCELED.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clearIv-> {
                requireActivity().onBackPressed()
                setResult(Activity.RESULT_CANCELED, Intent())
            }

            R.id.permanent_change_price_ll -> {
                if (ClickGuard.isFastClick()) {
                    return
                }
                checkAuthThen(object : SuccessCallback {
                    override fun success() {
                        goToAdjustProductPrice()
                    }
                })
            }

            // The temporary price action needs no authorisation and hands over the original
            // product unchanged.
            R.id.temporary_change_price_ll -> {
                if (ClickGuard.isFastClick()) {
                    return
                }
                closeFragment()
                listener?.onTemporaryPriceSelected(product)
            }

            R.id.edit_product_ll -> {
                if (ClickGuard.isFastClick()) {
                    return
                }
                checkAuthThen(object : SuccessCallback {
                    override fun success() {
                        goToEditProduct()
                    }
                })
            }

            R.id.product_img_ll -> {
                if (ClickGuard.isFastClick()) {
                    return
                }
                checkAuthThen(object : SuccessCallback {
                    override fun success() {
                        goToEditProductImage()
                    }
                })
            }

            R.id.change_total_price_ll -> {
                if (ClickGuard.isFastClick()) {
                    return
                }
                // A total price change is allowed only when AppConfig.currentBarcode exactly
                // equals one of these three literals; the literal is the receiver of equals, so a
                // null barcode reaches the toast branch.
                if ("FFWWWWWEEEEEC".equals(AppConfig.currentBarcode) || "FFWWWWWNNNNNEEEEEC".equals(
                                AppConfig.currentBarcode) || "FFWWWWWEEEEENNNNNC".equals(AppConfig.currentBarcode)){
                    showChangeTotalPriceDialog();
                } else {
                    showToast(getString(R.string.current_barcode_not_support_modify_price,
                            AppConfig.currentBarcode))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view is also stored in the inherited rootView field before being returned.
        rootView = inflater.inflate(R.layout.weighing_product_detial, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Marked as an Otto subscriber through the h_2 alias. It acts only on events with callback
     * code 1 whose tag contains either substring, with a case-sensitive match, so a tag such as
     * "AddProductImages_1" passes.
     */
    @h_2
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.getCallBackCode() != 1) {
            return
        }
        if (!event.tag.contains("AddProductImages") && !event.tag.contains("delProductImages")) {
            return
        }
        // The close and the notification run 200 ms later through clearIv's post queue;
        // requireView throws if the view is already gone when the event arrives.
        requireView().findViewById<ImageView>(R.id.clearIv).postDelayed({
            closeFragment()
            listener?.onImageChanged()
        }, 200)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // All six click targets share this fragment's onClick, which dispatches on view id.
        view.findViewById<ImageView>(R.id.clearIv).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.permanent_change_price_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.temporary_change_price_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.edit_product_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.product_img_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.change_total_price_ll).setOnClickListener(this)
        val sdkProduct = product.sdkProduct
        val unitName = sdkProduct.baseUnitName
        // Builds the currency symbol, the formatted sellPrice, and "/" plus the unit name when one
        // exists; for example, unit "kg" gives symbol + format(sellPrice) + "/kg", and an empty
        // unit drops the suffix.
        val price = CurrencyConfig.symbol + NumberUtil2.format(sdkProduct.sellPrice) +
                (if (StringUtil.isEmpty(unitName)) "" else "/" + unitName)
        // Both price views get the same text, and the image branch below decides which one is
        // visible.
        view.findViewById<AutofitTextView>(R.id.price_tv).setText(price)
        view.findViewById<AutofitTextView>(R.id.price_tv2).setText(price)
        view.findViewById<TextView>(R.id.name_tv).setText(sdkProduct.name)
        view.findViewById<TextView>(R.id.name_2_tv).setText(sdkProduct.name)
        view.findViewById<TextView>(R.id.plu_code_tv).setText(product.pluCode)
        val productImage = ProductImageManager.getInstance().getMainImage(sdkProduct)
        // Without a main image or its path, the layout hides the shade and uses name_2_tv, a green
        // placeholder, a centred PLU and price_tv. With an image, it shows the shade and uses
        // name_tv, the fetched picture, a right-aligned PLU and price_tv2.
        if (productImage == null || productImage.getPath() == null) {
            view.findViewById<ImageView>(R.id.shade_iv).visibility = View.GONE
            view.findViewById<TextView>(R.id.name_2_tv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.name_tv).visibility = View.GONE
            view.findViewById<RoundAngleImageView>(R.id.img).setImageUrl(null, ManagerApp.getImageLoader())
            view.findViewById<RoundAngleImageView>(R.id.img).setDefaultImageResId(R.drawable.weighing_green_bg)
            view.findViewById<RoundAngleImageView>(R.id.img).setErrorImageResId(R.drawable.weighing_green_bg)

            view.findViewById<TextView>(R.id.plu_code_tv).gravity = Gravity.CENTER
            view.findViewById<AutofitTextView>(R.id.price_tv).visibility = View.VISIBLE
            view.findViewById<AutofitTextView>(R.id.price_tv2).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.shade_iv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.name_2_tv).visibility = View.GONE
            view.findViewById<TextView>(R.id.name_tv).visibility = View.VISIBLE
            // The URL is plain concatenation of the image host and the stored path, so the path
            // must be relative to that host.
            view.findViewById<RoundAngleImageView>(R.id.img).setImageUrl(
                ApiConfig.getImageHost() + productImage.getPath(), ManagerApp.getImageLoader()
            )
            view.findViewById<RoundAngleImageView>(R.id.img).setDefaultImageResId(R.drawable.product_bg_small_fresh)
            view.findViewById<RoundAngleImageView>(R.id.img).setErrorImageResId(R.drawable.product_bg_small_fresh)
            view.findViewById<TextView>(R.id.plu_code_tv).gravity = Gravity.RIGHT
            view.findViewById<AutofitTextView>(R.id.price_tv).visibility = View.GONE
            view.findViewById<AutofitTextView>(R.id.price_tv2).visibility = View.VISIBLE
        }

    }
}
