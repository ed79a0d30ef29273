/*
 * Settings page for the label printer. It loads the print type, printer IP, offsets and two
 * checkboxes from AppSettings2, shows them, and opens sub-pages or popups when a row is tapped.
 * Popups answer through SettingEvent messages on the event bus, which onSettingEvent applies to
 * the fields and row texts; product and package template choices are reported as soon as they
 * arrive. Type, IP and offsets stay in fields until invokeCallback, which reports the ones that
 * differ from a snapshot to SettingActivity and then writes them to AppSettings2. The bus is
 * registered from onViewCreated to onDestroyView, and initData must run before setupViews.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.LabelSizeUtil
import cn.valririo.www.vo.PackageLabelTemplateAgent
import cn.valririo.www.app.AppConfig
import app.db.LabelTemplateDao
import data.PackageLabelModeDao
import com.squareup.otto.Subscribe
import resource.ResourceHelper
import app.settings.AppSettings2
import views.ViewIds

/**
 * 标签打印机的机型 / 打印机 IP / 偏移量 / 商品模板 / 包装标模板等设置。
 *
 *  - 标签设置、价签设置、商品模板进入对应的子页面 fragment（LabelPrinter / PriceLabelSettingFragment / ProductLabelTemplateFragment）；
 *  - 偏移量 (offset_ll) 用 PopLabelSettingFragment 弹窗输入。
 */
class LabelPrinterNew : SettingFragment(), View.OnClickListener {

    private var labelType = 0
    private var printerIp: String? = null
    /**
     * Read once when the fragment is built. It decides both whether the eat-in row is shown and
     * whether its checkbox is saved in invokeCallback.
     */
    private val eatInEnabled: Boolean = AppConfig.isEatInEnabled()

    private var topMargin = 0
    private var leftMargin = 0
    private var textSpace = 0

    /**
     * Filled in initData. updateTypeText and saveSettings read it, so calling either before
     * initData throws for an uninitialized lateinit property.
     */
    private lateinit var typeValues: Array<String>

    /**
     * Stays null until the package template row is first tapped, then is cached. Templates added
     * to the DAOs after that are not listed again by this instance.
     */
    private var packageTemplateAgents: MutableList<PackageLabelTemplateAgent>? = null

    /**
     * 已上报的表单值快照 —— initData / 保存时更新，
     * 保存时与表单当前值比对，有差异才上报给 SettingActivity。
     */
    private var savedType: Int = 0
    private var savedPrinterIp: String? = null
    private var savedTopMargin = 0
    private var savedLeftMargin = 0
    private var savedTextSpace = 0

    @SuppressLint("SetTextI18n")
    private fun updateOffsetText() {
        // With offsets 5, 3 and 2 the row reads "<top label>: 5, <left label>: 3, <space label>:
        // 2".
        requireView().findViewById<TextView>(ViewIds.offset_tv).text =
            "${ResourceHelper.getString(R.string.label_printer_top_margin)}: $topMargin, " +
                "${ResourceHelper.getString(R.string.label_printer_left_margin)}: $leftMargin, " +
                "${ResourceHelper.getString(R.string.label_printer_text_space)}: $textSpace"
    }

    /**
     * The package label mode takes precedence over the package template. If both are null, the row
     * text is left as it was.
     */
    private fun updatePackageTemplateText() {
        val pkgMode = AppConfig.packageLabelMode
        if (pkgMode != null) {
            requireView().findViewById<TextView>(ViewIds.package_label_template_tv).text = pkgMode.name
            return
        }
        val pkgTemplate = AppConfig.packageLabelTemplate
        if (pkgTemplate != null) {
            requireView().findViewById<TextView>(ViewIds.package_label_template_tv).text =
                pkgTemplate.title + "-" + LabelSizeUtil.getSizeText(AppConfig.packageLabelTemplate)
        }
    }

    private fun updateProductTemplateText() {
        val template = AppConfig.productLabelTemplate
        val text = template.title + "-" + LabelSizeUtil.getSizeText(AppConfig.productLabelTemplate)
        requireView().findViewById<TextView>(ViewIds.product_template_tv).text = text
    }

    private fun setupViews() {
        requireView().findViewById<LinearLayout>(ViewIds.label_setting_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.price_label_setting_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.offset_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.type_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.printer_ip_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.product_template_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.package_label_template_ll).setOnClickListener(this)

        updateOffsetText()
        updateTypeText()
        // invokeCallback later reads the IP back from this TextView, so this text is what gets
        // stored.
        requireView().findViewById<TextView>(ViewIds.ip_tv).text = printerIp

        if (eatInEnabled) {
            requireView().findViewById<LinearLayout>(ViewIds.eat_in_print_label_ll).visibility = View.VISIBLE
        }

        // 仅标签模式 7、0、4 显示价签设置入口
        val labelMode = AppConfig.labelPrintMode
        if (labelMode != 7 && labelMode != 0 && labelMode != 4) {
            requireView().findViewById<LinearLayout>(ViewIds.price_label_setting_ll).visibility = View.GONE
        }

        updatePackageTemplateText()
    }

    /**
     * 把有改动的表单字段上报给 SettingActivity（退出时调用）；
     * 仅当该字段与快照不同时才上报。
     */
    private fun saveSettings() {
        // If the host is not a SettingActivity, it returns before the snapshot sync below, so
        // nothing is reported and the snapshot keeps its old values.
        val activity = activity as? SettingActivity ?: return

        if (savedType != labelType) {
            activity.markSettingChanged(
                this,
                "type_ll",
                "type_ll",
                typeValues.getOrNull(savedType) ?: savedType.toString(),
                typeValues.getOrNull(labelType) ?: labelType.toString()
            )
        }
        if (savedPrinterIp != printerIp) {
            activity.markSettingChanged(
                this,
                "printer_ip_ll",
                "printer_ip_ll",
                savedPrinterIp,
                printerIp
            )
        }
        // The three offsets are reported as one item, joined with commas. Changing left from 3 to
        // 4 reports "5,3,2" → "5,4,2".
        if (savedTopMargin != topMargin || savedLeftMargin != leftMargin || savedTextSpace != textSpace) {
            activity.markSettingChanged(
                this,
                "offset_ll",
                "offset_ll",
                "$savedTopMargin,$savedLeftMargin,$savedTextSpace",
                "$topMargin,$leftMargin,$textSpace"
            )
        }

        // 同步快照，避免重复上报
        savedType = labelType
        savedPrinterIp = printerIp
        savedTopMargin = topMargin
        savedLeftMargin = leftMargin
        savedTextSpace = textSpace
    }

    fun initData() {
        retainInstance = true
        topMargin = AppSettings2.getLableTopMargin()
        leftMargin = AppSettings2.getLableLeftMargin()
        textSpace = AppSettings2.getLableTextSpace()
        typeValues = resources.getStringArray(R.array.label_type)
        labelType = AppSettings2.getLabelPrintType()
        printerIp = AppSettings2.getLabelPrinterIpInfo()

        // The snapshot starts equal to the loaded values, so nothing counts as changed until a
        // popup alters a field.
        savedType = labelType
        savedPrinterIp = printerIp
        savedTopMargin = topMargin
        savedLeftMargin = leftMargin
        savedTextSpace = textSpace

        requireView().findViewById<CheckBox>(ViewIds.label_turn_esc_pictures_cb).isChecked =
            AppSettings2.isPrintLabelTurnEscPictures()

        // This call is made after the settings have been read into fields; the package and product
        // template texts set in setupViews read AppConfig afterwards.
        AppConfig.refreshLabelConfig()

        if (eatInEnabled) {
            requireView().findViewById<LinearLayout>(ViewIds.eat_in_print_label_ll).visibility = View.VISIBLE
            requireView().findViewById<CheckBox>(ViewIds.eat_in_print_label_cb).isChecked = AppConfig.eatInPrintLabel
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // The click is reported before dispatch, for every non-null view, including ids that
            // no branch below handles.
            reportViewClick(v)
        }
        when (v?.id) {
            R.id.label_setting_ll -> {
                (activity as SettingActivity).setTitle(R.string.label_setting)
                (activity as SettingActivity).showFragment(LabelPrinter())
            }

            R.id.price_label_setting_ll -> {
                (activity as SettingActivity).setTitle(R.string.price_label_setting)
                (activity as SettingActivity).showFragment(PriceLabelSettingFragment())
            }

            R.id.offset_ll -> {
                PopLabelSettingFragment.newInstance().show(this)
            }

            R.id.type_ll -> {
                // The 4 passed here is the same event type that onSettingEvent uses to set
                // labelType. The current labelType preselects an entry.
                val selector = PopValueSelector.newInstance(4, typeValues, labelType)
                selector.setTitle(R.string.label_printer_type)
                selector.show(this)
            }

            R.id.printer_ip_ll -> {
                // The answer comes back as event type 12. The uid 0L passed here matches the uid
                // == 0L check in onSettingEvent.
                val input = PopTextInput.newInstance(12, printerIp, 0L, 2)
                input.setTitleRes(R.string.lable_printer_ip)
                input.show(this)
            }

            R.id.product_template_ll -> {
                (activity as SettingActivity).setTitle(R.string.select_product_label_template)
                val fragment = ProductLabelTemplateFragment()
                (activity as SettingActivity).showFragment(fragment)
            }

            R.id.package_label_template_ll -> {
                var list = packageTemplateAgents
                if (list == null) {
                    list = mutableListOf()
                    packageTemplateAgents = list
                    // Local package modes are added first, then remote templates of labelType=3. A
                    // position in this list is the index that the selector later sends back in
                    // event 70.
                    for (localPackage in PackageLabelModeDao.getInstance().query(null, null)) {
                        list.add(PackageLabelTemplateAgent(1).apply { this.localPackage = localPackage })
                    }
                    for (remotePackage in LabelTemplateDao.getInstance()
                        .query("labelType=3", null)) {
                        list.add(PackageLabelTemplateAgent(2).apply { this.remotePackage = remotePackage })
                    }
                }

                if (list.isNotEmpty()) {
                    val items = mutableListOf<String>()
                    var selectedIndex = -1
                    // Builds item texts that match the list's positions. selectedIndex stays -1
                    // when no agent matches the current configuration, so no entry is preselected.
                    for ((index, agent) in list.withIndex()) {
                        val localPackage = agent.localPackage
                        val remotePackage = agent.remotePackage
                        if (localPackage != null) {
                            items.add(localPackage.name)
                        } else if (remotePackage != null) {
                            items.add(remotePackage.title + "-" + LabelSizeUtil.getSizeText(remotePackage))
                        }

                        // A set package label mode is matched by its index, otherwise the template
                        // is matched by its uid, in the same order as in
                        // updatePackageTemplateText.
                        val pkgLabelMode = AppConfig.packageLabelMode
                        if (pkgLabelMode != null) {
                            if (pkgLabelMode.index.toLong() == agent.uniqueId) {
                                selectedIndex = index
                            }
                        } else {
                            val pkgLabelTemplate = AppConfig.packageLabelTemplate
                            if (pkgLabelTemplate != null && pkgLabelTemplate.uid == agent.uniqueId) {
                                selectedIndex = index
                            }
                        }
                    }

                    // The choice returns as event type 70, with valueInt as a position in
                    // packageTemplateAgents.
                    val dialog = PopValueSelector.newInstance(70, items.toTypedArray(), selectedIndex)
                    dialog.setTitle(R.string.select_package_label_template)
                    dialog.show(this)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_setting_label_printer_new, container, false)
        initView()
        return rootView
    }

    @Subscribe
    fun onSettingEvent(event: SettingEvent) {
        // The type is the code given to the popup that sent the event. Unlisted types are ignored.
        when (event.type) {
            4 -> {
                labelType = event.valueInt
                updateTypeText()
            }

            12 -> {
                if (event.uid == 0L) {
                    printerIp = event.valueString
                    requireView().findViewById<TextView>(ViewIds.ip_tv).text = printerIp
                }
            }

            19 -> {
                // The offsets are read from AppConfig, not from the event, so this branch relies
                // on AppConfig already holding the new values.
                topMargin = AppConfig.topMarginConfig
                leftMargin = AppConfig.leftMarginConfig
                textSpace = AppConfig.textSpaceConfig
                updateOffsetText()
            }

            35 -> {
                // The texts before and after the update are captured so that the change can be
                // reported as display strings.
                val oldText = requireView().findViewById<TextView>(ViewIds.product_template_tv).text.toString()
                updateProductTemplateText()
                val newText = requireView().findViewById<TextView>(ViewIds.product_template_tv).text.toString()
                notifyItemChanged("product_template_ll", oldText, newText)
            }

            70 -> {
                val oldText = requireView().findViewById<TextView>(ViewIds.package_label_template_tv).text.toString()
                // If the row was never tapped, the list is null and the event is ignored.
                packageTemplateAgents?.let { list ->
                    val selectedAgent = list[event.valueInt]
                    val selectedLocalPackage = selectedAgent.localPackage
                    val selectedRemotePackage = selectedAgent.remotePackage
                    // Mode and template exclude each other. Choosing a local mode clears the
                    // template (uid 0L), and choosing a remote template clears the mode (index
                    // -1), both in AppConfig and in AppSettings2.
                    if (selectedLocalPackage != null) {
                        AppConfig.packageLabelMode = selectedLocalPackage
                        AppSettings2.setPackageLabelIndex(selectedLocalPackage.index)
                        AppConfig.packageLabelTemplate = null
                        AppSettings2.setPackageLabelTemplateUid(0L)
                    } else if (selectedRemotePackage != null) {
                        AppConfig.packageLabelTemplate = selectedRemotePackage
                        AppSettings2.setPackageLabelTemplateUid(selectedRemotePackage.uid)
                        AppConfig.packageLabelMode = null
                        AppSettings2.setPackageLabelIndex(-1)
                    }

                    // The row text is refreshed before it is read, so newText reflects the choice
                    // just stored.
                    updatePackageTemplateText()
                    val newText = requireView().findViewById<TextView>(ViewIds.package_label_template_tv).text.toString()
                    notifyItemChanged("package_label_template_ll", oldText, newText)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes first, so popups opened after setupViews can answer. onDestroyView
        // undoes it.
        registerEventBus()
        // initData must come before setupViews, because setupViews calls updateTypeText, which
        // reads typeValues and labelType.
        initData()
        setupViews()
    }

    /**
     * Covered by a page it opened (label settings, price label, templates), it has no view: that page's events (the
     * same types) are left to it, and the page registers again when its view comes back.
     */
    override fun onDestroyView() {
        unregisterEventBus()
        super.onDestroyView()
    }

    override fun invokeCallback() {
        // 上报有改动的字段
        saveSettings()
        // This runs after saveSettings has compared the fields with the snapshot. The type is
        // stored even if it did not change.
        AppSettings2.setLablePrintType(labelType)
        // Only while the IP row is visible, the text of ip_tv is stored and copied back into
        // printerIp. That happens after the change report, which used the field's value.
        if (requireView().findViewById<LinearLayout>(ViewIds.printer_ip_ll).visibility == View.VISIBLE) {
            printerIp = requireView().findViewById<TextView>(ViewIds.ip_tv).text.toString().also {
                AppSettings2.setLabelPrinterIpInfo(it)
            }
        }

        AppSettings2.setPrintLabelTurnEscPictures(
            requireView().findViewById<CheckBox>(ViewIds.label_turn_esc_pictures_cb).isChecked
        )

        // The eat-in choice is written to persistent settings and to AppConfig, so the current
        // session sees it without reloading.
        if (eatInEnabled) {
            AppSettings2.setEatInPrintLabel(requireView().findViewById<CheckBox>(ViewIds.eat_in_print_label_cb).isChecked)
            AppConfig.eatInPrintLabel = requireView().findViewById<CheckBox>(ViewIds.eat_in_print_label_cb).isChecked
        }
    }

    private fun updateTypeText() {
        // labelType must be a valid index into typeValues here. Unlike saveSettings, this line has
        // no fallback.
        requireView().findViewById<TextView>(ViewIds.type_tv).text = typeValues[labelType]
    }

    private fun notifyItemChanged(itemId: String, oldValue: String, newValue: String) {
        // If the host is not a SettingActivity, the change is not reported.
        val activity = activity as? SettingActivity
        if (activity != null) {
            activity.markSettingChanged(this, itemId, itemId, oldValue, newValue)
        }
    }
}
