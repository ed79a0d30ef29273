/*
 * Settings screen for label printing. onCreateView registers for events, then loads saved values
 * into the static fields, binds the views and fills them, in that order, because refreshViews
 * reads both the fields and the views. Each clickable row opens a pop-up or another fragment, and
 * the picks come back as SettingEvent types 4, 12, 18, 19, 27, 35, 70, 71 and 80, which
 * onSettingEvent applies to the fields, the text views, and in some cases straight to AppConfig
 * and AppSettings2. invokeCallback writes the remaining edited values to AppSettings2 and syncs
 * every network label printer.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import com.squareup.otto.Subscribe;

import app.settings.AppSettings2;

import java.util.ArrayList;

import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.db.LabelTemplateDao;
import app.db.PrinterSyncManager;

import logging.AppLog;

/**
 * 标签打印机设置
 */

public class LabelPrinter extends SettingFragment {
    /**
     * The values are static, so they are shared by every instance of this fragment. initData
     * reloads all of them from settings each time a view is created.
     */
    private static String printerIp;
    private static int labelWidth;
    private static int labelHeight;
    private static int labelGap;
    private static int topMargin;
    private static int leftMargin;
    private static int textSpace;
    /**
     * Index into labelTypes, which is loaded from R.array.label_type. It must stay within that
     * array's range or the text lookup throws.
     */
    private static int labelTypeIndex;
    private static boolean reversePrint;
    /**
     * Index into CurrencyConfig.barcodeTypes. The default of 1 only holds until initData reads the
     * saved package scale type; after that, event 71 changes it.
     */
    private static int barcodeTypeIndex = 1;

    private LinearLayout printerIpLl;
    private LinearLayout templateLl;
    private LinearLayout sizeLl;
    private LinearLayout offsetLl;
    private LinearLayout typeLl;
    private LinearLayout productTemplateLl;
    private LinearLayout packageTemplateLl;
    private LinearLayout bluetoothPrinterLl;
    private LinearLayout netLabelLl;
    private TextView ipTv;
    private TextView sizeTv;
    private TextView offsetTv;
    private TextView typeTv;
    private TextView productTemplateTv;
    private TextView packageTemplateTv;
    private CheckBox reversePrintCb;
    private String[] labelTypes;
    /**
     * Set only in initData. invokeCallback does nothing until it is true, so it never reads views
     * this instance has not bound.
     */
    private boolean viewsBound;
    private TextView templateTv;
    private TextView stateTv;
    private BluetoothAdapter bluetoothAdapter;
    private LinearLayout packageBarcodeLl;
    private TextView packageBarcodeTv;
    private LinearLayout printerModelLl;
    private TextView printerModelTv;
    /**
     * Holds the resource default only until initData replaces it with the saved model. Event 80
     * sets it from printerModels, and invokeCallback saves it.
     */
    private String printerModel = ManagerApp.getInstance().getString(R.string.printer_model_tspl);
    private String[] printerModels;

    /**
     * Opens a selector with the current model preselected by value. The pick returns as event 80
     * and indexes printerModels.
     */
    private void showPrinterModelSelector(View v) {
        PopValueSelector selector = PopValueSelector.Companion.newInstanceWithValue(80, printerModels, printerModel);
        selector.setTitle(R.string.printer_model);
        selector.show(LabelPrinter.this);
    }

    /**
     * Resolves every row and text view from rootView. It must run after rootView is inflated and
     * before refreshViews, which dereferences all of these fields.
     */
    protected void bindViews() {
        printerIpLl = (LinearLayout) rootView.findViewById(R.id.printer_ip_ll);
        ipTv = (TextView) rootView.findViewById(R.id.ip_tv);
        sizeLl = (LinearLayout) rootView.findViewById(R.id.size_ll);
        offsetLl = (LinearLayout) rootView.findViewById(R.id.offset_ll);
        sizeTv = (TextView) rootView.findViewById(R.id.size_tv);
        offsetTv = (TextView) rootView.findViewById(R.id.offset_tv);
        typeLl = (LinearLayout) rootView.findViewById(R.id.type_ll);
        typeTv = (TextView) rootView.findViewById(R.id.type_tv);
        bluetoothPrinterLl = (LinearLayout) rootView.findViewById(R.id.bluetooth_printer_ll);
        stateTv = (TextView) rootView.findViewById(R.id.state_tv);
        templateLl = (LinearLayout) rootView.findViewById(R.id.template_ll);
        templateTv = (TextView) rootView.findViewById(R.id.template_tv);
        reversePrintCb = (CheckBox) rootView.findViewById(R.id.reverse_print_cb);
        netLabelLl = (LinearLayout) rootView.findViewById(R.id.net_label_ll);
        productTemplateLl = (LinearLayout) rootView.findViewById(R.id.product_template_ll);
        productTemplateTv = (TextView) rootView.findViewById(R.id.product_template_tv);
        packageTemplateLl = (LinearLayout) rootView.findViewById(R.id.package_template_ll);
        packageTemplateTv = (TextView) rootView.findViewById(R.id.package_template_tv);
        packageBarcodeLl = (LinearLayout) rootView.findViewById(R.id.package_barcode_ll);
        packageBarcodeTv = (TextView) rootView.findViewById(R.id.package_barcode_tv);
        printerModelLl = (LinearLayout) rootView.findViewById(R.id.printer_model_ll);
        printerModelTv = (TextView) rootView.findViewById(R.id.printer_model_tv);
    }

    /**
     * Reads the current printer settings into the fields. setRetainInstance keeps this fragment
     * instance across configuration changes. viewsBound is raised here, so invokeCallback treats
     * the screen as populated from now on.
     */
    protected void initData() {
        setRetainInstance(true);
        viewsBound = true;
        labelTypes = getResources().getStringArray(R.array.label_type);

        printerIp = AppSettings2.getLabelPrinterIpInfo();
        // Size, gap, margins and text space come from AppConfig here, whereas the handlers for
        // events 18 and 19 reread them from AppSettings2.
        labelWidth = AppConfig.labelWidthConfig;
        labelHeight = AppConfig.labelHeightConfig;
        labelGap = AppConfig.labelGapConfig;
        topMargin = AppConfig.topMarginConfig;
        leftMargin = AppConfig.leftMarginConfig;
        textSpace = AppConfig.textSpaceConfig;
        labelTypeIndex = AppSettings2.getLabelPrintType();
        reversePrint = AppSettings2.isLabelReversePrint();
        barcodeTypeIndex = AppSettings2.getPackageScaleType();

        // getDefaultAdapter returns null on hardware without Bluetooth; refreshBluetoothState then
        // hides the Bluetooth printer row.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        printerModel = AppSettings2.getPrinterModel();
        printerModels = getResources().getStringArray(R.array.printer_model);
    }

    /**
     * Writes the field values into the views and attaches the click handlers. The first number
     * passed to each pop-up factory matches the event type that onSettingEvent handles for that
     * row.
     */
    protected void refreshViews() {
        ipTv.setText(printerIp);
        // For example, width 40, height 30 and gap 2 show as "40X30, <gap label>: 2".
        sizeTv.setText(labelWidth + "X" + labelHeight + ", " + ResourceHelper.getString(R.string.gap) + ": " + labelGap);
        offsetTv.setText(ResourceHelper.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", "
                + ResourceHelper.getString(R.string.label_printer_left_margin) + ": " + leftMargin + "\n"
                + ResourceHelper.getString(R.string.label_printer_text_space) + ": " + textSpace);
        typeTv.setText(labelTypes[labelTypeIndex]);
        reversePrintCb.setChecked(reversePrint);

        // Each template row falls back to the default-template text when the matching AppConfig
        // template is null, because the refresh helpers dereference it.
        if (AppConfig.receiptLabelTemplate != null) {
            refreshReceiptTemplateText();
        } else {
            templateTv.setText(getString(R.string.default_receipt_label_template));
        }
        if (AppConfig.productLabelTemplate != null) {
            refreshProductTemplateText();
        } else {
            productTemplateTv.setText(getString(R.string.default_receipt_label_template));
        }
        if (AppConfig.packageLabelTemplate != null) {
            refreshPackageTemplateText();
        } else {
            packageTemplateTv.setText(getString(R.string.default_receipt_label_template));
        }
        packageBarcodeTv.setText(CurrencyConfig.barcodeTypes[barcodeTypeIndex]);

        sizeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.lable_printer_size);
                // Opens the size editor. The handler for event 18 picks up the new width, height
                // and gap from AppSettings2.
                LabelFormatFragment labelFormatFragment = LabelFormatFragment.newInstance();
                ((SettingActivity) getActivity()).showFragment(labelFormatFragment);
            }
        });

        offsetLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopLabelSettingFragment.Companion.newInstance().show(LabelPrinter.this);
            }
        });

        printerIpLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uid 0 marks the single IP printer. In onSettingEvent, type 12 with uid 0 updates
                // printerIp rather than a network printer entry.
                PopTextInput input = PopTextInput.Companion.newInstance(12, printerIp, 0L, 2);
                input.setTitleRes(R.string.lable_printer_ip);
                input.show(LabelPrinter.this);
            }
        });

        typeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the current index; the chosen index returns as event 4.
                PopValueSelector selector = PopValueSelector.Companion.newInstance(4, labelTypes, labelTypeIndex);
                selector.setTitle(R.string.label_printer_type);
                selector.show(LabelPrinter.this);
            }
        });

        bluetoothPrinterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.setting_bluetooth_printer);
                ((SettingActivity) getActivity()).setHelpVisible(false);
                // The Bluetooth fragment is opened for the label printer role. The state text
                // shown here comes from refreshBluetoothState, which onResume calls.
                BluetoothFragment bsf = BluetoothFragment.newInstance(BluetoothDeviceEnum.LABEL_PRINTER);
                ((SettingActivity) getActivity()).showFragment(bsf);
            }
        });

        templateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label type 1 lists receipt templates; the choice comes back as event 27.
                showTemplateSelector(1, AppConfig.receiptLabelTemplate, 27, R.string.select_receipt_label_template);
            }
        });

        productTemplateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label type 0 lists product templates, and the pick returns as event 35.
                showTemplateSelector(0, AppConfig.productLabelTemplate, 35, R.string.select_product_label_template);
            }
        });

        packageTemplateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Package templates use label type 3, or 4 in sorting mode. The handler for event
                // 70 makes the same choice, so the returned index points into the same list.
                int packageLabelType = 3;
                int titleResId = R.string.select_package_label_template;

                if (AppConfig.isSortingMode()) {
                    packageLabelType = 4;
                    titleResId = R.string.select_sorting_label_template;
                }

                showTemplateSelector(packageLabelType, AppConfig.packageLabelTemplate, 70, titleResId);
            }
        });

        packageBarcodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int titleResId = R.string.package_label_barcode_setting;

                if (AppConfig.isSortingMode()) {
                    titleResId = R.string.sorting_label_barcode_setting;
                }

                // Preselects the current barcode type; the pick returns as event 71 and is shown
                // through refreshBarcodeText.
                PopValueSelector selector = PopValueSelector.Companion.newInstance(71, CurrencyConfig.barcodeTypes, barcodeTypeIndex);
                selector.setTitle(titleResId);
                selector.show(LabelPrinter.this);
            }
        });

        // Adds a row for each network label printer below the fixed rows.
        fillNetPrinterList();

        printerModelTv.setText(printerModel);
        printerModelLl.setOnClickListener(v -> showPrinterModelSelector(v));
    }

    /**
     * Lists every stored template of the given label type as "title-size" and preselects the one
     * whose uid equals setTemplate's. For example, with uids 5 and 9 and a current template of uid
     * 9, checkedIndex becomes 1. The event handler reruns the same query and takes the returned
     * index, so both queries must yield the same order.
     */
    private void showTemplateSelector(int type, SdkLabelPrintingTemplate setTemplate, int event, int titleId) {
        ArrayList<SdkLabelPrintingTemplate> receiptLabelPrintingTemplates = LabelTemplateDao.getInstance().query("labelType=?", new String[]{type + ""});
        String[] receipts = new String[receiptLabelPrintingTemplates.size()];
        // In sorting mode a toast points to web setup, but only when no templates exist; the list is
        // still shown.
        if (AppConfig.isSortingMode() && CollectionUtil.isEmpty(receiptLabelPrintingTemplates)) {
            showToast(R.string.go_web_setting_sorting_label_template);
        }

        // Stays -1 if setTemplate is null or is not in the queried list, and then nothing is
        // preselected.
        int checkedIndex = -1;
        for (int i = 0; i < receiptLabelPrintingTemplates.size(); ++i) {
            SdkLabelPrintingTemplate labelPrintingTemplate = receiptLabelPrintingTemplates.get(i);
            receipts[i] = labelPrintingTemplate.getTitle() + "-" + LabelSizeUtil.getSizeText(labelPrintingTemplate);
            // 未设置模板时不选中任何项
            if (setTemplate != null && setTemplate.getUid() == labelPrintingTemplate.getUid()) {
                checkedIndex = i;
            }
        }
        PopValueSelector selector = PopValueSelector.Companion.newInstance(event, receipts, checkedIndex);
        selector.setTitle(titleId);
        selector.show(this);
    }

    /**
     * 刷新receiptTemplateText
     */
    public void refreshReceiptTemplateText() {
        // Precondition: AppConfig.receiptLabelTemplate is non-null. refreshViews checks this, and
        // the event 27 handler calls this right after assigning it.
        String s = AppConfig.receiptLabelTemplate.getTitle() + "-" + LabelSizeUtil.getSizeText(AppConfig.receiptLabelTemplate);
        templateTv.setText(s);
    }

    /**
     * 刷新ProductTemplateText
     */
    public void refreshProductTemplateText() {
        // Same precondition as the receipt version, for AppConfig.productLabelTemplate.
        String s = AppConfig.productLabelTemplate.getTitle() + "-" + LabelSizeUtil.getSizeText(AppConfig.productLabelTemplate);
        productTemplateTv.setText(s);
    }

    /**
     * 刷新refreshPackageTemplate
     */
    public void refreshPackageTemplateText() {
        // Same precondition, for AppConfig.packageLabelTemplate.
        String s = AppConfig.packageLabelTemplate.getTitle() + "-" + LabelSizeUtil.getSizeText(AppConfig.packageLabelTemplate);
        packageTemplateTv.setText(s);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bluetooth can be switched on or off outside the app, so the state is read again on every
        // resume.
        refreshBluetoothState();
    }

    /**
     * 刷新蓝牙状态
     */
    public void refreshBluetoothState() {
        AppLog.info("jdoe", "setPrinterBluetoothLl >>>>>>>>>");
        // Without an adapter there is no Bluetooth printer to configure, so the row is hidden and
        // no state text is set.
        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        } else {
            if (bluetoothAdapter.isEnabled()) {
                String bluetoothAddress = AppSettings2.getLabelBtAddr();
                // An empty saved address means no printer was chosen, and the enabled flag is
                // cleared.
                if (bluetoothAddress.equals("")) {
                    stateTv.setText(R.string.printer_not_connected);
                    AppSettings2.setLabelBtEnabled(false);
                } else {
                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
                    if (bluetoothDevice != null) {
                        // There are three outcomes. Enabled with a live
                        // AppState.bluetoothConnection shows connected. Enabled without a
                        // connection shows disconnected. Not enabled shows closed and clears the
                        // flag.
                        boolean enabled = AppSettings2.isLabelBtEnabled();
                        if (enabled) {
                            if (AppState.bluetoothConnection != null) {
                                stateTv.setText(getString(R.string.connected_str) + bluetoothDevice.getName() + getString(R.string.printer));
                            } else {
                                stateTv.setText(getString(R.string.disconnected_str) + bluetoothDevice.getName() + getString(R.string.printer));
                            }
                        } else {
                            stateTv.setText(getString(R.string.has_colsed_str) + bluetoothDevice.getName() + getString(R.string.printer));
                            AppSettings2.setLabelBtEnabled(false);
                        }
                    }
                }
            } else {
                // With Bluetooth off, the enabled flag is cleared as well, so the printer is
                // treated as off until it is enabled again.
                stateTv.setText(R.string.bluetooth_is_closed);
                AppSettings2.setLabelBtEnabled(false);
            }
        }
    }

    /**
     * Inflates a row per entry in AppConfig2.labelPrinters into netLabelLl, or a single tip row
     * when the list is empty. Each row shows the printer's name and address and opens an address
     * editor when clicked.
     */
    private void fillNetPrinterList() {
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (AppConfig2.labelPrinters.size() == 0) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.no_kitchen_net_printer, netLabelLl, false);

            TextView tipTv = (TextView) ll.findViewById(R.id.tv_tip);
            tipTv.setText(R.string.no_label_printer_go_setting);

            netLabelLl.addView(ll);
        } else {
            for (int i = 0; i < AppConfig2.labelPrinters.size(); i++) {
                final SdkUserLabelPrinter printer = AppConfig2.labelPrinters.get(i);
                LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.adapter_label_net_printer, netLabelLl, false);

                TextView nameTv = (TextView) ll.findViewById(R.id.printer_name_tv);
                TextView ipTv = (TextView) ll.findViewById(R.id.printer_ip_et);

                nameTv.setText(printer.getName());
                ipTv.setText(printer.getAddress());

                // The uid is stored twice: under R.id.tag_uid for this row's click handler, and as
                // the plain tag so the event 12 handler can find the row with findViewWithTag.
                ll.setTag(R.id.tag_uid, printer.getUid());
                ll.setTag(printer.getUid());
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The printer is looked up by uid at click time, so the editor starts from
                        // the current address even after an earlier edit.
                        Long uid = (Long) v.getTag(R.id.tag_uid);
                        String ipStr = null;
                        String name = null;
                        for (SdkUserLabelPrinter printer : AppConfig2.labelPrinters) {
                            if (uid.equals(printer.getUid())) {
                                ipStr = printer.getAddress();
                                name = printer.getName();
                                break;
                            }
                        }
                        // A non-zero uid routes the resulting event 12 to the network printer
                        // branch instead of printerIp.
                        PopTextInput input = PopTextInput.Companion.newInstance(12, ipStr, uid, 2);
                        input.setTitleText(name);
                        input.show(LabelPrinter.this);
                    }
                });

                netLabelLl.addView(ll);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_label_printer, container, false);
        // Registers for events before any pop-up can be opened, then runs initData, bindViews and
        // refreshViews in the order their dependencies require.
        registerEventBus();
        initData();
        bindViews();
        refreshViews();

        return rootView;
    }

    @Override
    public void invokeCallback() {
        // Returns without saving when initData never ran on this instance.
        if (!viewsBound) {
            return;
        }

        // The IP is read back from its text view, which the event 12 handler keeps equal to
        // printerIp.
        printerIp = ipTv.getText().toString();
        reversePrint = reversePrintCb.isChecked();

        // Width, height and gap are not written here; this code only reads them from AppSettings2
        // on event 18.
        AppSettings2.setLabelPrinterIpInfo(printerIp);
        AppSettings2.setLablePrintType(labelTypeIndex);
        AppSettings2.setLableTopMargin(topMargin);
        AppSettings2.setLableLeftMargin(leftMargin);
        AppSettings2.setLableTextSpace(textSpace);
        AppSettings2.setLabelReversePrint(reversePrint);
        AppSettings2.setPackageScaleType(barcodeTypeIndex);
        // Every network printer is synced, including ones whose address did not change; event 12
        // has already updated the in-memory addresses.
        for (SdkUserLabelPrinter printer : AppConfig2.labelPrinters) {
            PrinterSyncManager.getInstance().syncPrinter(printer);
        }
        AppSettings2.setPrinterModel(printerModel);
        // The in-memory model name is updated along with the saved setting.
        AppConfig.printerModelName = printerModel;
    }

    /**
     * Otto subscriber; each type block is independent and reacts only to its own event number.
     */
    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        if (event.getType() == 4) {
            labelTypeIndex = event.getValueInt();
            typeTv.setText(labelTypes[labelTypeIndex]);
        }

        if (event.getType() == 12) {
            long printerUid = event.getUid();
            String newAddress = event.getValueString();
            // Uid 0 is the plain IP printer row; any other uid names an entry in
            // AppConfig2.labelPrinters.
            if (printerUid != 0) {
                for (SdkUserLabelPrinter printer : AppConfig2.labelPrinters) {
                    if (printer.getUid() != printerUid) {
                        continue;
                    }
                    // Only the in-memory printer changes here; it is synced when invokeCallback
                    // runs.
                    printer.setAddress(newAddress);
                    // printerUid is boxed to Long, matching the Long tag set in
                    // fillNetPrinterList; findViewWithTag compares with equals.
                    LinearLayout printerView = (LinearLayout) netLabelLl.findViewWithTag(printerUid);
                    if (printerView != null) {
                        TextView printerIpTv = (TextView) printerView.findViewById(R.id.printer_ip_et);
                        printerIpTv.setText(printer.getAddress());
                    }
                    break;
                }
            } else {
                printerIp = newAddress;
                ipTv.setText(printerIp);
            }
        }

        if (event.getType() == 18) {
            // Size values are reread from AppSettings2 rather than taken from the event.
            labelWidth = AppSettings2.getLableWidth();
            labelHeight = AppSettings2.getLableHeight();
            labelGap = AppSettings2.getLableGap();

            sizeTv.setText(labelWidth + "X" + labelHeight + ", " + ResourceHelper.getString(R.string.gap) + ": " + labelGap);
        }

        if (event.getType() == 19) {
            // Margins and text space are likewise reread from AppSettings2.
            topMargin = AppSettings2.getLableTopMargin();
            leftMargin = AppSettings2.getLableLeftMargin();
            textSpace = AppSettings2.getLableTextSpace();
            offsetTv.setText(ResourceHelper.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", "
                    + ResourceHelper.getString(R.string.label_printer_left_margin) + ": " + leftMargin + "\n"
                    + ResourceHelper.getString(R.string.label_printer_text_space) + ": " + textSpace);
        }

        // The picks index the lists showTemplateSelector showed (label types 1 and 0).
        if (event.getType() == 27) {
            // The chosen index must fall within the label type 1 list; the template is saved by
            // uid straight away rather than in invokeCallback.
            AppConfig.receiptLabelTemplate = LabelTemplateDao.getInstance().query("labelType=?", new String[]{"1"}).get(event.getValueInt());
            AppSettings2.setReceiptLabelTemplateUid(AppConfig.receiptLabelTemplate.getUid());
            refreshReceiptTemplateText();
        }

        if (event.getType() == 35) {
            // Same pattern for label type 0 product templates, saved by uid immediately.
            AppConfig.productLabelTemplate = LabelTemplateDao.getInstance().query("labelType=?", new String[]{"0"}).get(event.getValueInt());
            AppSettings2.setLabelPrintingTemplateUid(AppConfig.productLabelTemplate.getUid());
            refreshProductTemplateText();
        }

        if (event.getType() == 70) {
            // Type 3, or 4 in sorting mode, must match the list the click handler showed, so that
            // the index selects the same template.
            int type = 3;
            if (AppConfig.isSortingMode()) {
                type = 4;
            }
            ArrayList<SdkLabelPrintingTemplate> labelPrintingTemplates = LabelTemplateDao.getInstance().query("labelType=?", new String[]{type + ""});
            AppConfig.packageLabelTemplate = labelPrintingTemplates.get(event.getValueInt());
            AppSettings2.setPackageLabelTemplateUid(AppConfig.packageLabelTemplate.getUid());

            refreshPackageTemplateText();
        }

        if (event.getType() == 71) {
            // The index is kept in the field and saved as the package scale type in
            // invokeCallback.
            barcodeTypeIndex = event.getValueInt();
            refreshBarcodeText();
        }

        if (event.getType() == 80) {
            // The index maps back to a model name, which invokeCallback saves.
            printerModel = printerModels[event.getValueInt()];
            printerModelTv.setText(printerModel);
        }
    }

    /**
     * 刷新条码类型文案
     */
    public void refreshBarcodeText() {
        // barcodeTypeIndex must be a valid index into CurrencyConfig.barcodeTypes.
        packageBarcodeTv.setText(CurrencyConfig.barcodeTypes[barcodeTypeIndex]);
    }
}
