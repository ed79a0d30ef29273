/*
 * Shows and edits the price-label printing settings: printer IP, reverse printing, template, price
 * conversion unit, label gap and black-line mode. Clicking a row opens a popup created with a
 * numeric type code, and the picked value comes back as a SettingEvent to the @Subscribe handler.
 * That handler matches the same codes (12, 27, 59, 75) to save and redisplay the value. The
 * template, conversion unit and gap are saved as soon as they are picked, while the IP,
 * reverse-print and black-line flags are written only in invokeCallback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.LabelSizeUtil
import cn.valririo.www.vo.SdkLabelPrintingTemplate
import cn.valririo.www.app.AppConfig
import app.db.LabelTemplateDao
import com.squareup.otto.Subscribe
import app.settings.AppSettings2

class PriceLabelSettingFragment : SettingFragment(), View.OnClickListener {
    /**
     * Starts from stored settings, is replaced by type-12 events, and is read back from the text
     * view in invokeCallback.
     */
    private var printerIp: String? = null
    private var reversePrint: Boolean = false
    /**
     * Requeried on every click of the template row, and the type-27 handler indexes into this same
     * list, so the selector's indices line up with the query order.
     */
    private var templates: List<SdkLabelPrintingTemplate>? = null

    /**
     * Reads the title straight from AppConfig.priceLabelTemplate, so callers run it only once a
     * template is set.
     */
    private fun refreshTemplateText() {
        rootView.findViewById<TextView>(R.id.template_tv).text = AppConfig.priceLabelTemplate.title + "-" + LabelSizeUtil.getSizeText(AppConfig.priceLabelTemplate)
    }

    /**
     * Binds the click rows and fills each view from the fields set by loadSettings and from
     * AppConfig.
     */
    private fun initViews() {
        rootView.findViewById<LinearLayout>(R.id.printer_ip_ll).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.template_ll).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.price_conversion_unit_ll).setOnClickListener(this)

        rootView.findViewById<TextView>(R.id.ip_tv).text = printerIp
        rootView.findViewById<CheckBox>(R.id.reverse_print_cb).isChecked = reversePrint

        if (AppConfig.priceLabelTemplate != null) {
            refreshTemplateText()
        }

        refreshConversionUnit()

        rootView.findViewById<TextView>(R.id.price_gap_tv).text = AppConfig.priceLabelGap.toString()
        rootView.findViewById<LinearLayout>(R.id.price_gap_ll).setOnClickListener(this)

        // The listener is attached before the stored value is applied below. So when that value
        // changes the box, it already picks which row is shown: checked shows the black-line
        // parameters row, unchecked shows the gap row.
        rootView.findViewById<CheckBox>(R.id.bline_cb).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rootView.findViewById<LinearLayout>(R.id.price_gap_ll).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.bline_ll).visibility = View.VISIBLE
            } else {
                rootView.findViewById<LinearLayout>(R.id.bline_ll).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.price_gap_ll).visibility = View.VISIBLE
            }
        }
        rootView.findViewById<CheckBox>(R.id.bline_cb).isChecked = AppConfig.priceLabelBline
        rootView.findViewById<TextView>(R.id.bline_tv).text = getString(R.string.label_bline_pars_ph, AppConfig.priceLabelBlineHeight, AppConfig.priceLabelBlineOffset)
        rootView.findViewById<LinearLayout>(R.id.bline_ll).setOnClickListener(this)
    }

    /**
     * Must run before initViews, which displays these two fields.
     */
    private fun loadSettings() {
        printerIp = AppSettings2.getPriceLabelPrinterIpInfo()

        reversePrint = AppSettings2.isPriceLabelReversePrint()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.printer_ip_ll -> {
                // Type 12 with uid 4 is returned in the event, and the handler only accepts uid 4,
                // so the IP is updated only from this popup.
                PopTextInput.newInstance(12, printerIp, 4L, 2).apply {
                    setTitleRes(R.string.price_label_printer_ip)
                    show(this@PriceLabelSettingFragment)
                }
            }
            R.id.template_ll -> {
                // label type 2: price label templates
                templates = LabelTemplateDao.getInstance().query("labelType=?", arrayOf(2.toString()))

                // With no price templates no selector opens, so a later type-27 event meets an
                // empty list and is skipped.
                if (templates!!.isEmpty()) {
                    showMessage(R.string.select_price_label_template_tip)
                    return
                }

                val templateNameList = Array(templates!!.size) { "" }
                // Stays -1 when the current template is absent from the list or none is set, and
                // is passed as the selector's initial choice.
                var select = -1

                for (i in templates!!.indices) {
                    val template = templates!![i]
                    templateNameList[i] = template.title + "-" + LabelSizeUtil.getSizeText(template)
                    if (AppConfig.priceLabelTemplate?.uid == template.uid) {
                        select = i
                    }
                }

                PopValueSelector.newInstance(27, templateNameList, select).apply {
                    setTitle(R.string.select_receipt_label_template)
                    show(this@PriceLabelSettingFragment)
                }
            }
            R.id.price_conversion_unit_ll -> {
                val units = activity?.resources?.getStringArray(R.array.price_label_conversion_units) as Array<String>

                // The stored index is preselected, and the type-59 event carries the new index
                // back.
                PopValueSelector.newInstance(59, units, AppConfig.priceLabelConversionUnitIndex).apply {
                    setTitle(R.string.price_label_conversion_unit)
                    show(this@PriceLabelSettingFragment)
                }
            }
            R.id.price_gap_ll -> {
                PopTextInput.newInstance(47, AppConfig.priceLabelGap.toString()).apply {
                    setTitle(R.string.label_between_gap)
                    setInputListener(object : PopTextInput.TextInputListener {
                        override fun onInput(inputText: String) {
                            // Empty or non-numeric text is ignored, so nothing is saved or
                            // shown for it.
                            val gap = inputText.toIntOrNull() ?: return
                            // Written to settings and AppConfig at once, so the gap applies
                            // without waiting for invokeCallback.
                            AppSettings2.setPriceLabelGap(gap)
                            AppConfig.priceLabelGap = gap
                            rootView.findViewById<TextView>(R.id.price_gap_tv).text = inputText
                        }
                    })
                    show(this@PriceLabelSettingFragment)
                }
            }
            R.id.bline_ll -> {
                // The black-line popup reports back with type 75, which only refreshes the text
                // shown here.
                PopLabelBlineSettingFragment.create(0).show(this@PriceLabelSettingFragment)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_setting_price_label, container, false)
        initView()
        return rootView
    }

    @Subscribe
    fun onSettingEvent(se: SettingEvent) {
        // Each code matches one given to a popup in onClick, and unknown codes fall to the empty
        // branch.
        when (se.type) {
            12 -> {
                val value = se.valueString
                if (se.uid == 4L) {
                    printerIp = value
                    rootView.findViewById<TextView>(R.id.ip_tv).text = printerIp
                }
            }
            27 -> if (CollectionUtil.isNotEmpty(templates)) {
                // valueInt is the list index; for example, picking the third name gives 2 and
                // selects templates[2].
                val selectTemplate = templates?.get(se.valueInt)
                // The previous default is set back to 0 first, and the chosen template is flagged
                // default afterwards. Both changes are written through the DAO before AppConfig
                // points at the new one.
                AppConfig.priceLabelTemplate?.run {
                    setIsDefault(0)
                    LabelTemplateDao.getInstance().update(AppConfig.priceLabelTemplate)
                }

                selectTemplate?.setIsDefault(1)
                LabelTemplateDao.getInstance().update(selectTemplate)
                AppConfig.priceLabelTemplate = selectTemplate
                AppSettings2.setPriceLabelTemplateUid(selectTemplate!!.uid)
                refreshTemplateText()
            }
            59 -> {
                AppSettings2.setPriceLabelConversionUnit(se.valueInt)
                // AppConfig is refreshed after the new index is stored, so refreshConversionUnit
                // shows the text for the picked unit.
                AppConfig.refreshConfig()
                refreshConversionUnit()
            }
            75 -> {
                // Height and offset are only read from AppConfig here to redraw the summary text.
                rootView.findViewById<TextView>(R.id.bline_tv).text = getString(R.string.label_bline_pars_ph, AppConfig.priceLabelBlineHeight, AppConfig.priceLabelBlineOffset)
            }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers for setting events before the views are bound, then loads the stored values
        // and fills the views in that order.
        registerEventBus()
        (activity as SettingActivity).showReturn()
        loadSettings()
        initViews()
    }

    /**
     * Saves the values that are not persisted on change. The IP comes from the text view, so it is
     * either the loaded value or the last one from a type-12 event.
     */
    override fun invokeCallback() {
        printerIp = rootView.findViewById<TextView>(R.id.ip_tv).text.toString()
        AppSettings2.setPriceLabelPrinterIpInfo(printerIp ?: "")

        reversePrint = rootView.findViewById<CheckBox>(R.id.reverse_print_cb).isChecked
        AppSettings2.setPriceLabelReversePrint(reversePrint)

        // AppConfig is updated along with the stored setting, so code reading AppConfig sees the
        // new black-line mode without a reload.
        AppConfig.priceLabelBline = rootView.findViewById<CheckBox>(R.id.bline_cb).isChecked
        AppSettings2.setPriceLabelBline(AppConfig.priceLabelBline)
    }

    private fun refreshConversionUnit() {
        // Shows AppConfig's current conversion-unit text, which the type-59 handler refreshes
        // before calling this.
        rootView.findViewById<TextView>(R.id.price_conversion_unit_tv).text = AppConfig.priceLabelConversionUnit
    }

    override fun onVisible() {
        (activity as SettingActivity).setTitle(R.string.price_label_setting)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
