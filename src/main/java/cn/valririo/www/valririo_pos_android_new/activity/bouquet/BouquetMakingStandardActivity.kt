/*
 * Lets a cashier make a given quantity of a bouquet product from its recipe and pushes the result
 * to the server. The product and the semi-finished product come in through the intent. The screen
 * shows the product's details and the component list, and it takes a quantity from a text field or
 * an on-screen keypad. Confirming posts one produce item under a pending tag and opens a loading
 * dialog. When the matching response succeeds, the stock of the product and every component is
 * queried and written to the local database, and a LoadingEvent for the dialog is posted; a
 * LoadingEvent with callBackCode 1 returns RESULT_OK and closes the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.bouquet

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import app.checkout.SellingManager

import cn.leapad.valririo.sync.entity.SyncSemiFinishedProduct
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.activity.bouquet.adapter.BouquetMakingStockCostAdapter
import cn.valririo.www.valririo_pos_android_new.activity.bouquet.widget.SimpleCalculationKeyboardView
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProduceItem
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.StockCost

import com.squareup.otto.Subscribe

import java.math.BigDecimal

import app.db.CaseItemDao
import app.db.ProductDao2
import app.db.ProductImageManager

import resource.ResourceHelper

import cn.valririo.www.app.AppState
import cn.valririo.www.util.FeatureSwitch
import config.CurrencyConfig

import app.belrero.SyncStateUtil

import api.ApiConfig
import api.ApiRequest

class BouquetMakingStandardActivity : BaseActivity() {
    private var product: Product? = null
    var productUid: Long? = null
    var semiFinishedProduct: SyncSemiFinishedProduct? = null
    var produceItem: SdkProduceItem? = null
    /**
     * Quantity as typed text, starting at "1". The keypad appends to it or trims it, and the text
     * field's watcher overwrites it. Confirm parses it as a BigDecimal.
     */
    var inputNumber: String? = "1"
    private var loadingDialog: LoadingDialog? = null

    /**
     * Holds the finished product's uid first, then each component uid from the recipe, in order.
     * It is filled once in setupStockCostList and is the list whose stock is re-queried after a
     * successful produce.
     */
    private val productUids = ArrayList<Long>()
    /**
     * The tag suffix marks produce requests, so onHttpRespond only reacts to its own responses;
     * the loading tag names the dialog that the final LoadingEvent addresses.
     */
    private val produceTag = "TAG_PRODUCE"
    private val loadingTag = "TAG_PRODUCE_LOADING"//加载框tag
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bouquet_making_standard)
        product = intent.getSerializableExtra("product") as? Product
        semiFinishedProduct = intent.getSerializableExtra("semiFinishedProduct") as? SyncSemiFinishedProduct
        // Both extras are required, because later steps dereference them with !!. If either is
        // missing or of the wrong type, the screen closes before any view is bound.
        if (product == null || semiFinishedProduct == null) {
            showToast("数据错误！")
            finish()
            return
        }
        afterSetContentView()
        // The order matters: bindProductInfo sets productUid, which setupStockCostList reads with
        // !!.
        bindProductInfo()
        setupStockCostList()
        initInputListeners()
    }

    override fun onResume() {
        super.onResume()
        refreshOnResume()
    }

    /** Shows the product's stock as stored now: a produce or a sync may have changed it while away. */
    private fun refreshOnResume() {
        val uid = product?.sdkProduct?.uid ?: return
        val sdkProduct = ProductDao2.getInstance().findByUid(uid) ?: return
        findViewById<TextView>(R.id.tvNumber).text = NumberUtil2.formatNumber(sdkProduct.stock)
    }

    private fun bindProductInfo() {
        val sdkProduct = product!!.sdkProduct

           productUid= sdkProduct.uid

        findViewById<TextView>(R.id.tvName).apply {
            text = SellingManager.getDisplayName(sdkProduct, true)
        }

        findViewById<TextView>(R.id.tvNumber).apply {
            text = NumberUtil2.formatNumber(sdkProduct.stock)
        }

        val showMinPrice = product!!.showMinPrice
        product!!.showMaxPrice


        // The switch picks one price source: sellPrice2 when it is on, otherwise the product's
        // minimum shown price. The value is prefixed with the currency symbol, e.g. "12" becomes
        // symbol + "12".
        if (FeatureSwitch.useSellPrice2()) {
                val sellPrice2 = NumberUtil2.formatNumber(sdkProduct.sellPrice2)
                findViewById<TextView>(R.id.tvPrice).text = CurrencyConfig.symbol + sellPrice2
            }
        else {
                val minPrice = NumberUtil2.formatNumber(showMinPrice)
                findViewById<TextView>(R.id.tvPrice).text = CurrencyConfig.symbol + minPrice
            }


        val unitName = sdkProduct.baseUnitName

        // With a unit name such as "kg", this label reads "/kg" and the second label reads "kg".
        // Without one, they show a single space and empty text.
        findViewById<TextView>(R.id.tvUnitName).apply {
            text = if (StringUtil.isNotEmpty(unitName)) {
                "/$unitName"
            } else {
                " "
            }
        }
        findViewById<TextView>(R.id.tvUnitName2).apply {
            text = if (StringUtil.isNotEmpty(unitName)) {
                "$unitName" + ""
            } else {
                ""
            }
        }

        // 绑定图片
        val coverList = ProductImageManager.getInstance()
            .query("barcode=? AND isCover=?", arrayOf(sdkProduct.barcode, "1"))
        var image: SdkProductImage? = null
        // Every cover with a non-empty path is normalized in place, and each one overwrites image,
        // so the last such cover in query order is displayed.
        if (coverList.size > 0) {
            for (tmp in coverList) {
                if (tmp.path != null && tmp.path != "") {
                    tmp.path = ImagePathUtil.normalizePath(tmp.path)
                    image = tmp
                }
            }
        }

        if (image != null && image.path != null) {
            val imgUrl = ApiConfig.getImageHost() + image.path
            findViewById<RoundAngleImageView2>(R.id.ivPicture).setImageUrl(
                imgUrl,
                ManagerApp.getImageLoader()
            )
        } else {
            // With no usable cover, a default image is shown and the URL is cleared, so no stale
            // image is left in the view.
            findViewById<RoundAngleImageView2>(R.id.ivPicture).apply {
                setDefaultImageResId(ResourceHelper.getDefaultImageRes(false))
                setImageUrl(null, ManagerApp.getImageLoader())
            }
        }

        findViewById<AppCompatTextView>(R.id.tvBack).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.tvConfirm).apply {
            setOnClickListener {
                // Rapid repeat taps are dropped, so one press sends at most one produce request.
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                // Nothing happens for an empty entry or for a quantity of zero or below; no
                // message is shown. For example, "0" parses to zero and is ignored, while "3"
                // builds an item with quantity 3.
                if (inputNumber?.isNotEmpty() == true) {
                    val enteredQty = BigDecimal(inputNumber!!)
                    if (enteredQty > BigDecimal.ZERO) {
                        // Each confirm builds a new item with a fresh uid, the current time and
                        // the logged-in cashier, linking the semi-finished product to the finished
                        // productUid.
                        produceItem = SdkProduceItem().apply {
                            uid = NumberUtil2.generateUid()
                            produceTime = DateUtil.getDateTimeStr()
                            cashierUid = AppState.cashierData.loginCashier.uid
                            semiFinishedProductUid = semiFinishedProduct!!.uid
                            quantity = enteredQty
                            productUid = this@BouquetMakingStandardActivity.productUid!!
                        }
                        submitProduceItems(listOf(produceItem!!))
                    }
                }
            }
        }
    }

    private fun submitProduceItems(produceItems: List<SdkProduceItem>){
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/produce")

        // The default parameters are copied into a new map, so adding produceItems leaves the
        // shared defaults untouched.
        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["produceItems"] = produceItems
        val tag = tagPrefix + produceTag
        val apiRequest = ApiRequest<Any>(url, params, null, tag)
        ManagerApp.getRequestQueue().add(apiRequest)
        // Registering the tag is what lets onHttpRespond accept this response. The dialog is
        // created under loadingTag so the success event can address it later.
        addPendingTag(tag)
        loadingDialog=LoadingDialog.newInstance(loadingTag,ResourceHelper.getString(R.string.produce_ing))
        loadingDialog?.show(this)
    }
    private fun queryProduceStocks(){
        // The query covers the product and all components. On error, the dialog is dismissed here
        // and the message is shown; on success, the result is handed to applyProduceStocks.
        SyncStateUtil.queryStock(productUids) { productStocks, errorMsg ->
            if (errorMsg != null) {
                loadingDialog?.dismiss()
                showToast(errorMsg)
            }else{
                applyProduceStocks(productStocks)

            }
        }
    }
    private fun applyProduceStocks(productStocks:List<ProductStock>?){
        // Each returned stock value is written to the local product table. A null or empty result
        // writes nothing but still posts the success event below.
        if(productStocks!=null&&CollectionUtil.isNotEmpty(productStocks)){
            for(productStock in productStocks){
                ProductDao2.getInstance().updateStockValue(productStock.productUid,productStock.stock)
            }
        }
        // The event carries the same tag as the dialog opened in submitProduceItems, with status 1
        // and the success text.
        LoadingEvent().apply {
            tag=loadingTag
            status=1
            this.msg =ResourceHelper.getString(R.string.produce_success)
        }.run {
            BusProvider.getInstance().post(this)
        }
    }

private fun setupStockCostList() {
    val sdkProduct = product!!.sdkProduct
    val stockCosts = loadStockCosts(
        sdkProduct.uid)
    // A recipe that is missing, empty or unresolvable closes the screen, because there is nothing
    // to produce from.
    if (CollectionUtil.isEmpty(stockCosts)) {
        finish()
        return
    }
    //为刷新库存做准备
    productUids.add(productUid!!)
    stockCosts?.forEach {productUids.add(it.productUid)
    }

    findViewById<RecyclerView>(R.id.recyclerview).apply {
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@BouquetMakingStandardActivity)
        (findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator)
            .supportsChangeAnimations = false
    }
    val adapter = BouquetMakingStockCostAdapter()
    findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    adapter.setData(stockCosts)
}
@SuppressLint("StringFormatInvalid")
fun loadStockCosts(productUid: Long): ArrayList<StockCost>? {
    val caseProduct =
        CaseItemDao.getInstance().query("caseProductUid=?", arrayOf(productUid.toString() + ""))
    val stockCosts = ArrayList<StockCost>(caseProduct.size)
    for (caseItem in caseProduct) {
        val caseItemUid = caseItem.caseItemProductUid
        val caseDetailStock = ProductDao2.getInstance().findByUid(caseItemUid)
        // When the direct lookup finds nothing, a second query by uid explains why in a toast.
        // enable 0 reports disabled, -1 reports deleted, other values show nothing, and no row at
        // all reports the uid.
        if (null == caseDetailStock
        ) {
            val productCaseItem = ProductDao2.getInstance().findOne(
                "uid=?",
                arrayOf(caseItemUid.toString() + "")
            )
            if (productCaseItem != null) {
                val productName = productCaseItem.name
                val enable = productCaseItem.enable
                if (enable == 0) {
                    showToast(getString(R.string.has_been_disabled, productName))
                } else {
                    if (enable == -1) {
                        showToast(getString(R.string.has_been_delete, productName))
                    }
                }
            } else {
                showToast(
                    getString(
                        R.string.product_cannot_be_found_by_uid,
                        caseItemUid.toString() + ""
                    )
                )
            }
            // One bad component discards the whole list, so a partial recipe is never shown or
            // produced.
            stockCosts.clear()
            return null
        }
        stockCosts.add(StockCost().apply {
            this.productUid=caseItemUid
            productUnitQuantity = caseItem.caseItemProductQuantity
            productUnitUid = caseItem.caseItemProductUnitUid
        })
    }
    return stockCosts
}

    private fun initInputListeners() {

        findViewById<EditText>(R.id.editNum).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Any edit to the field, including the setText calls in refreshNumInput,
                    // copies the full text back into inputNumber.
                    inputNumber = s.toString()
                }
            })
        }

        (findViewById<cn.valririo.www.valririo_pos_android_new.activity.bouquet.widget.SimpleCalculationKeyboardView>(
            R.id.calculationKeyboardView
        )).setOnActionListener(
            object : cn.valririo.www.valririo_pos_android_new.activity.bouquet.widget.SimpleCalculationKeyboardView.OnActionListener {
                override fun onNumber(number: String) {
                    // Digits are appended as text: "1" followed by a press of 5 gives "15".
                    inputNumber += number
                    refreshNumInput()
                }

                override fun onBackspace() {
                    // Backspace turns "15" into "1", and a single character into an empty string.
                    inputNumber = removeLastChar(inputNumber)
                    refreshNumInput()
                }
            }
        )
    }

    fun removeLastChar(str: String?): String {
        // Null, empty and one-character inputs all give an empty string. Longer inputs lose
        // exactly their last character.
        return if (str != null && str.isNotEmpty() && str.length > 1) {
            str.substring(0, str.length - 1)
        } else {
            ""
        }
    }

    fun refreshNumInput() {
        // After setting the text, the cursor is moved to the end, so further typing in the field
        // continues after the last digit.
        inputNumber?.let {
            findViewById<EditText>(R.id.editNum).setText(inputNumber)
        }
        inputNumber?.let {
            findViewById<EditText>(R.id.editNum).setSelection(it.length)
        }
    }
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // Responses whose tag is not pending are ignored. Removing the tag means a response is
        // handled at most once.
        if (!pendingTags.contains(tag)) {
            return
        }
        pendingTags.remove(tag)
        // A failed produce closes the dialog and shows the server's error messages. A success
        // moves on to the stock refresh.
        if(tag.contains(produceTag)){
            if (data.isSuccess) {
                queryProduceStocks()
            } else {
                loadingDialog?.dismiss()
                showToast(data.allErrorMessage)
            }
        }

    }
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only callBackCode 1 ends the screen, reporting RESULT_OK to the caller.
        if (event.callBackCode ==1) {
            //退出界面
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
    companion object
}
