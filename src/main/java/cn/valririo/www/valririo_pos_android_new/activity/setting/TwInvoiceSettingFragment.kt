/*
 * Lets the user pick one of two mutually exclusive invoice upload modes and edit the fields for
 * each mode. Views are found through an id cache that lasts for one view hierarchy. onCreateView
 * inflates the layout. onActivityCreated fills the checkboxes and fields from AppSettings2,
 * TaxInfoStore and InvoiceConfig and wires up the listeners. invokeCallback validates and saves
 * only the ticked mode's fields, then always writes both mode flags. onDestroyView empties the
 * cache so lookups on a recreated view start fresh.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import com.andreabaccega.widget.FormEditText
import app.settings.AppSettings2
import f7.TaxInfoStore
import app.invoice.InvoiceConfig
import views.ViewIds

class TwInvoiceSettingFragment : SettingFragment() {
    /**
     * Id-to-view cache, created lazily on the first lookup; its entries are only valid for the
     * current view hierarchy.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    /**
     * Keeps the map instance itself, so later lookups fill it again from whatever hierarchy
     * getView() then returns.
     */
    fun clearViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    // Looks up a view by id, caching the result until the view is destroyed.
    fun findCachedView(viewId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap<Int, View?>()
        }

        var view = cachedViews!![viewId]
        // A cached null counts as a miss, so an id that was not found before is searched for again
        // on the next call.
        if (view == null) {
            // Nothing is cached here; callers in this class cast the result directly, so they must
            // run only while the fragment's view exists.
            if (getView() == null) {
                return null
            }
            view = getView()!!.findViewById(viewId)
            cachedViews!![viewId] = view
        }

        return view
    }

    /**
     * The checked states are set before any listener is attached, so these assignments fire no
     * listener; that is why both field groups get their visibility set by hand below.
     */
    protected fun loadSettings() {
        (findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked = AppSettings2.isUploadTaiwanInvoice()
        (findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked = AppSettings2.isUploadMiRleInvoice()
        // Keeps at most one mode ticked: if both stored flags are true, the first box wins, so
        // true/true becomes true/false, and the second check then finds the other box already
        // cleared.
        if ((findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked) {
            (findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked = false
        }
        if ((findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked) {
            (findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked = false
        }
        (findCachedView(ViewIds.twInvoiceLl) as LinearLayout).visibility = if ((findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.miRleInvoiceLl) as LinearLayout).visibility = if ((findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked()) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.allowInvoiceCb) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            (findCachedView(ViewIds.twInvoiceLl) as LinearLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
            // Unchecking the other box fires its own listener, which hides that box's field group.
            if (isChecked && (findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked) {
                (findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked = false
            }

        }

        (findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            (findCachedView(ViewIds.miRleInvoiceLl) as LinearLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
            // Mirror of the first listener; the box being cleared here sees isChecked false in its
            // listener, so the two listeners do not keep toggling each other.
            if (isChecked && (findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked) {
                (findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked = false
            }

        }

        (findCachedView(ViewIds.ridEt) as FormEditText).setText(TaxInfoStore.getRid())
        (findCachedView(ViewIds.pnameEt) as FormEditText).setText(TaxInfoStore.getPname())
        (findCachedView(ViewIds.businessIdEt) as FormEditText).setText(TaxInfoStore.getBusinessId())
        (findCachedView(ViewIds.branchNoEt) as FormEditText).setText(TaxInfoStore.getBranchNo())
        (findCachedView(ViewIds.posNoEt) as FormEditText).setText(TaxInfoStore.getPosNo())
        (findCachedView(ViewIds.pidEt) as FormEditText).setText(TaxInfoStore.getPid())
        (findCachedView(ViewIds.miRleSellerIdEt) as FormEditText).setText(InvoiceConfig.getSellerId())
        (findCachedView(ViewIds.miRlePosIdEt) as FormEditText).setText(InvoiceConfig.getPosId())
        (findCachedView(ViewIds.miRlePosSnEt) as FormEditText).setText(InvoiceConfig.getPosSn())
    }

    /**
     * loadSettings needs the inflated hierarchy, which onCreateView has produced by this point.
     * The button then writes InvoiceConfig.getInvoiceNumbers() into tv0 on each click.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadSettings()
        (findCachedView(ViewIds.btnShow) as Button).setOnClickListener { (findCachedView(ViewIds.tv0) as TextView).setText(InvoiceConfig.getInvoiceNumbers()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // The inflated view is also returned below, so getView() resolves later findCachedView
        // lookups against it.
        rootView = inflater.inflate(R.layout.activity_tw_invoice_setting, container, false)
        initView()
        (getActivity() as SettingActivity).showReturn()
        return rootView
    }

    /**
     * The first box is tested first, so at most one branch runs; with neither box ticked no field
     * is saved, but the flags at the end still are.
     */
    override fun invokeCallback() {
        if ((findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked()) {
            // && stops at the first invalid field, so later fields are not tested and nothing from
            // this group is stored if any field fails.
            if ((findCachedView(ViewIds.ridEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.pnameEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.businessIdEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.branchNoEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.posNoEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.pidEt) as FormEditText).testValidity()) {
                // Each reportConfigStatus call runs before the matching setter, so it receives the
                // value that is still stored together with the trimmed new entry.
                reportConfigStatus("rid_et", "\u53d1\u7968 RID", TaxInfoStore.getRid(), (findCachedView(ViewIds.ridEt) as EditText).getText().toString().trim())
                reportConfigStatus("pname_et", "\u5546\u6237\u540d\u79f0", TaxInfoStore.getPname(), (findCachedView(ViewIds.pnameEt) as EditText).getText().toString().trim())
                reportConfigStatus("businessIdEt", "Business ID", TaxInfoStore.getBusinessId(), (findCachedView(ViewIds.businessIdEt) as EditText).getText().toString().trim())
                reportConfigStatus("branchNoEt", "\u5206\u5e97\u7f16\u53f7", TaxInfoStore.getBranchNo(), (findCachedView(ViewIds.branchNoEt) as EditText).getText().toString().trim())
                reportConfigStatus("posNoEt", "POS \u7f16\u53f7", TaxInfoStore.getPosNo(), (findCachedView(ViewIds.posNoEt) as EditText).getText().toString().trim())
                reportConfigStatus("pidEt", "\u53d1\u7968 PID", TaxInfoStore.getPid(), (findCachedView(ViewIds.pidEt) as EditText).getText().toString().trim())
                TaxInfoStore.setRid((findCachedView(ViewIds.ridEt) as EditText).getText().toString().trim())
                TaxInfoStore.setPname((findCachedView(ViewIds.pnameEt) as EditText).getText().toString().trim())
                TaxInfoStore.setBusinessId((findCachedView(ViewIds.businessIdEt) as EditText).getText().toString().trim())
                TaxInfoStore.setBranchNo((findCachedView(ViewIds.branchNoEt) as EditText).getText().toString().trim())
                TaxInfoStore.setPosNo((findCachedView(ViewIds.posNoEt) as EditText).getText().toString().trim())
                TaxInfoStore.setPid((findCachedView(ViewIds.pidEt) as EditText).getText().toString().trim())
            }
        } else if ((findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked) {
            // Same rule as the first mode: all three fields must pass before any of them is
            // reported or stored.
            if ((findCachedView(ViewIds.miRleSellerIdEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.miRlePosIdEt) as FormEditText).testValidity()
                && (findCachedView(ViewIds.miRlePosSnEt) as FormEditText).testValidity()) {
                reportConfigStatus("miRleSellerIdEt", "\u53d1\u7968 Seller ID", InvoiceConfig.getSellerId(), (findCachedView(ViewIds.miRleSellerIdEt) as EditText).getText().toString().trim())
                reportConfigStatus("miRlePosIdEt", "\u53d1\u7968 POS ID", InvoiceConfig.getPosId(), (findCachedView(ViewIds.miRlePosIdEt) as EditText).getText().toString().trim())
                reportConfigStatus("miRlePosSnEt", "\u53d1\u7968 POS SN", InvoiceConfig.getPosSn(), (findCachedView(ViewIds.miRlePosSnEt) as EditText).getText().toString().trim())
                InvoiceConfig.setSellerId((findCachedView(ViewIds.miRleSellerIdEt) as EditText).getText().toString().trim())
                InvoiceConfig.setPosId((findCachedView(ViewIds.miRlePosIdEt) as EditText).getText().toString().trim())
                InvoiceConfig.setPosSn((findCachedView(ViewIds.miRlePosSnEt) as EditText).getText().toString().trim())
            }
        }

        // These flags are saved whether validation passed or not, so a mode can end up enabled
        // while its previously stored field values are kept.
        AppSettings2.setUploadTaiwanInvoice((findCachedView(ViewIds.allowInvoiceCb) as CheckBox).isChecked())
        AppSettings2.setUploadMiRleInvoice((findCachedView(ViewIds.allowMiRleInvoiceCb) as CheckBox).isChecked)
    }

    /**
     * The fragment can outlive its view; clearing the cache stops lookups from returning views
     * that belong to the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
