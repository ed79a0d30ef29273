/*
 * Lets the user edit stock-in settings: four checkbox flags and which header columns are selected.
 * onViewCreated loads the flags from AppConfig and the header list from AppSettings2 into the
 * views. Clicking a header row flips that row's activated state. invokeCallback writes the flags
 * back to AppConfig and AppSettings2, updates the header list and saves it. retailFlowInHeaders is
 * the state these steps share, so onViewCreated must run before invokeCallback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import app.checkout.SellingManager
import cn.valririo.www.mo.flow.FlowInModelHeader
import cn.valririo.www.mo.flow.FlowInModelHeader.HeaderItemType
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.DeviceConfig
import app.settings.AppSettings2
import kotlinx.android.synthetic.main.fragment_flow_in_setting.*
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState

class FlowInSettingFragment : SettingFragment(), View.OnClickListener {
    /**
     * Loaded in onViewCreated, then changed in place by invokeCallback before it is saved. Because
     * it is lateinit, reading it before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var retailFlowInHeaders: List<FlowInModelHeader>

    override fun onClick(v: View?) {
        // Every click except the two close targets toggles the view's state: an activated row
        // becomes inactive and the reverse. With a null view the safe calls do nothing.
        when (v?.id) {
            R.id.close_iv, R.id.left_empty_ll -> {
                activity?.onBackPressed()
            }

            else -> {
                // Header item rows toggle their selected state
                v?.isActivated = v?.isActivated != true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is stored in myRootView and bound with ButterKnife before
        // onViewInflated() runs. That same view is then returned.
        val inflaterView = inflater.inflate(R.layout.fragment_flow_in_setting, container, false)
        myRootView = inflaterView
        ButterKnife.bind(this, inflaterView)
        onViewInflated()
        return myRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close_iv.setOnClickListener(this)
        left_empty_ll.setOnClickListener(this)

        // Rows in both arrays get this fragment as their listener, so a tap on any of them falls
        // into the toggle branch of onClick.
        val allHeaderItemLls = arrayOf(
                goods_number_ll,
                supplier_ll,
                ctg_ll,
                subtotal_ll,
                unit_ll,
                last_price_ll)

        val multipleChooseHeaderItemLls = arrayOf(
                sn_ll)

        for (ll in allHeaderItemLls) {
            ll.setOnClickListener(this)
        }

        for (ll in multipleChooseHeaderItemLls) {
            ll.setOnClickListener(this)
        }

        // sn_ll is only ever made visible here. When serial numbers are disabled, its visibility
        // comes from the layout.
        if (DeviceConfig.isSerialNumberEnabled()) {
            sn_ll.visibility = View.VISIBLE
        }

        choose_supplier_first_cb.isChecked = AppConfig.flowInChooseSupplierFirst
        have_to_print_cb.isChecked = AppConfig.flowInHaveToPrint
        set_gift_qty_cb.isChecked = AppConfig.flowInSetGiftQty
        weight_product_repeat_cb.isChecked = AppConfig.flowInWeightProductRepeat

        retailFlowInHeaders = AppSettings2.getFlowInModelHeaders()

        // Each stored header sets its row's activated state by matching headerItemCode. A header
        // with any other code changes no view, and a row with no matching header keeps its layout
        // default.
        for (currentHeader in retailFlowInHeaders) {
            when (currentHeader.headerItemCode) {
                HeaderItemType.货号.code -> goods_number_ll.isActivated = currentHeader.isSelect
                HeaderItemType.序列号.code -> sn_ll.isActivated = currentHeader.isSelect
                HeaderItemType.供应商.code -> supplier_ll.isActivated = currentHeader.isSelect
                HeaderItemType.分类.code -> ctg_ll.isActivated = currentHeader.isSelect
                HeaderItemType.小计.code -> subtotal_ll.isActivated = currentHeader.isSelect
                HeaderItemType.单位.code -> unit_ll.isActivated = currentHeader.isSelect
                HeaderItemType.上次进货价.code -> last_price_ll.isActivated = currentHeader.isSelect
            }
        }

        // The search-mode row is shown only outside selling mode.
        if (SellingManager.isSellingMode()) {
            search_mode_ll.visibility = View.GONE
        } else {
            search_mode_ll.visibility = View.VISIBLE
        }

        // The weighed-product-repeat row is shown only in special mode.
        if (SellingManager.isSpecialMode()) {
            weight_product_repeat_ll.visibility = View.VISIBLE
        } else {
            weight_product_repeat_ll.visibility = View.GONE
        }

    }

    override fun invokeCallback() {
        AppConfig.flowInChooseSupplierFirst = choose_supplier_first_cb.isChecked
        // Turning off choose-supplier-first also clears any supplier already held in AppState.
        if (!AppConfig.flowInChooseSupplierFirst) {
            AppState.flowInSupplier = null
        }
        // Each flag is written to AppConfig first, and that value is then passed on to
        // AppSettings2.
        AppSettings2.setFlowInChooseSupplier(AppConfig.flowInChooseSupplierFirst)

        AppConfig.flowInHaveToPrint = have_to_print_cb.isChecked
        AppSettings2.setFlowInPrint(AppConfig.flowInHaveToPrint)

        AppConfig.flowInSetGiftQty = set_gift_qty_cb.isChecked
        AppSettings2.setFlowInGiftQty(AppConfig.flowInSetGiftQty)

        AppConfig.flowInWeightProductRepeat = weight_product_repeat_cb.isChecked
        AppSettings2.setFlowInWeightProductRepeat(AppConfig.flowInWeightProductRepeat)


        // Headers are updated in place, so the list saved below is the same object loaded in
        // onViewCreated. A header whose code matches no branch keeps its earlier isSelect.
        for (currentHeader in retailFlowInHeaders) {
            when (currentHeader.headerItemCode) {
                HeaderItemType.货号.code -> currentHeader.isSelect = goods_number_cb.isActivated
                HeaderItemType.序列号.code -> currentHeader.isSelect = sn_cb.isActivated
                HeaderItemType.供应商.code -> currentHeader.isSelect = supplier_cb.isActivated
                HeaderItemType.分类.code -> currentHeader.isSelect = ctg_cb.isActivated
                HeaderItemType.小计.code -> currentHeader.isSelect = subtotal_cb.isActivated
                HeaderItemType.单位.code -> currentHeader.isSelect = unit_cb.isActivated
                HeaderItemType.上次进货价.code -> currentHeader.isSelect = last_price_cb.isActivated
            }
        }

        AppSettings2.setFlowInModelHeader(retailFlowInHeaders)
        // The base callback runs only after all flags and headers have been stored.
        super.invokeCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
