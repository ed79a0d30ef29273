/*
 * Settings page for a label printer. It shows USB label-printer status, the Bluetooth
 * label-printer state, the printer model and print offset, the serial port and baud rate, template
 * preview cards filtered by size, the multi-product one-label template and the price-label
 * conversion unit. onCreateView runs initData, then bindViews, then setupViews, because setupViews
 * needs both the loaded values and the bound views. Each picker is opened with a numeric code. Its
 * choice comes back as a SettingEvent with that code, and onSettingEvent dispatches on it.
 * invokeCallback later writes the model, ports, baud rate and offset to settings.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import logging.AppLog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.BluetoothFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter;
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelTemplateAgent;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.SettingCardVo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.squareup.otto.Subscribe;

import app.settings.AppSettings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import app.db.LabelTemplateDao;
import data.PackageLabelModeDao;
import app.db.PrinterSyncManager;

import printing.PrinterManager;

import app.voice.SpUtils;

/**
 * Inherits rootView, showToast, registerEventBus and the invokeCallback hook from SettingFragment.
 * The picker codes handled here are 80 (model), 45 (baud rate), 44 (serial port), 70 (template
 * card), 108 (multi-product template) and 59 (conversion unit).
 */
public class WeighingLabelPrinter extends SettingFragment {

    /**
     * Index into baudrateValues. It is loaded in initData, changed by event 45 and written back in
     * invokeCallback.
     */
    private int baudrateIndex;
    private String[] baudrateValues;
    private String[] printerModels;
    /**
     * The resource default only holds until initData replaces it with the saved model.
     */
    private String printerModel = ManagerApp.getInstance().getString(R.string.printer_model_tspl);
    private LinearLayout bluetoothPrinterLl;
    private TextView stateTv;
    private LinearLayout printerModelLl;
    private TextView printerModelTv;
    private BluetoothAdapter bluetoothAdapter;
    private LinearLayout packageTemplateLl;
    private TextView labelPrinterAddTv;
    private LinearLayout labelPrinterAddLl;
    private LinearLayout serialPortLl;
    private TextView serialPortTv;
    private LinearLayout baudrateLl;
    private TextView baudrateTv;
    /**
     * serialPortPathList is the detected device paths. serialPortPathArray is what the port picker
     * shows, so event-44 positions index the array, not the list.
     */
    private List<String> serialPortPathList;
    private String[] serialPortPathArray;
    private String serialLabelPrinterPath;
    private RecyclerView templateSizeRecycler;
    private RecyclerView templateRecycler;
    /**
     * The receipt printer's serial path. It is read only to reject a port clash in event 44, and
     * invokeCallback writes it back unchanged.
     */
    private String serialPrinterPath;
    /**
     * Null means the "all sizes" chip is active. Otherwise it holds a key produced by
     * templateSizeKey.
     */
    private String sizeFilter;
    /**
     * Index into templateAgents, not into the filtered card list. -1 means no card is highlighted.
     */
    private int selectedCardIndex = -1;

    private int selectedTextColor;
    private int unselectedSizeColor;
    private int normalTextColor;
    private TextView printOffsetTv;
    private LinearLayout printOffsetLl;
    private LinearLayout multiProductLl;
    private TextView multiProductTv;
    /**
     * Set in initData. invokeCallback does nothing before it is set, so a page that never built
     * its views cannot overwrite settings.
     */
    private boolean initialized;

    /**
     * -1 means no matching printer is listed, 0 means listed but not attached, 1 means attached
     * without USB permission, and 2 means attached with permission. The highest value across
     * printers of that protocol is kept.
     */
    private int escPrinterStatus = -1;
    private int tscPrinterStatus = -1;

    private LinearLayout conversionUnitLl;
    private TextView conversionUnitTv;

    /**
     * One-shot auto-open of the multi-product picker, driven by an intent extra. Removing the
     * extra and setting autoOpenHandled stops it from reopening on later resumes. post defers the
     * picker until the view's queued work has run.
     */
    private void autoOpenMultiProductTemplate() {
        if (autoOpenHandled || getActivity() == null || getActivity().getIntent() == null) {
            return;
        }
        boolean autoOpen = getActivity().getIntent().getBooleanExtra("autoOpenMultiProductOneLabelTemplate", false);
        if (!autoOpen) {
            return;
        }
        autoOpenHandled = true;
        getActivity().getIntent().removeExtra("autoOpenMultiProductOneLabelTemplate");
        multiProductLl.post(() -> showMultiProductSelector());
    }

    /**
     * Looks only at AppState.usbInfos entries of type 2. Protocol 0 feeds escPrinterStatus and
     * protocol 1 feeds tscPrinterStatus, and only the tsc value drives the label text. For
     * example, two tsc printers at statuses 1 and 2 give 2, which shows printer_added. With no tsc
     * printer the value stays -1 and the text stays receipt_print_add. Both values are reset first
     * so a removed printer does not leave a stale status.
     */
    private void refreshPrinterStatus() {
        escPrinterStatus = -1;
        tscPrinterStatus = -1;
        labelPrinterAddTv.setText(R.string.receipt_print_add);
        for (SdkUsbInfo printer : AppState.usbInfos) {
            if (printer == null || printer.getType() != 2) {
                continue;
            }
            if (printer.getProtocolType() == 0) {
                AppLog.info("XXXXXX esc printer = " + printer);
                int status = checkUsbPermission(printer);
                if (escPrinterStatus < status) {
                    escPrinterStatus = status;
                }
            }
            if (printer.getProtocolType() == 1) {
                AppLog.info("XXXXXX tsc printer = " + printer);
                int status = checkUsbPermission(printer);
                if (tscPrinterStatus < status) {
                    tscPrinterStatus = status;
                }
            }
        }
        if (tscPrinterStatus == 0) {
            labelPrinterAddTv.setText(R.string.printer_disconnect);
        }
        if (tscPrinterStatus == 1) {
            labelPrinterAddTv.setText(R.string.printer_no_permission);
        }
        if (tscPrinterStatus == 2) {
            labelPrinterAddTv.setText(R.string.printer_added);
        }
    }

    /**
     * Scans the devices attached right now and returns at the first one that printer.isSameDevice
     * accepts: 2 if the app has permission for it, 1 if not. It returns 0 when no attached device
     * matches.
     */
    private int checkUsbPermission(SdkUsbInfo printer) {
        AppLog.info("XXXXXXAAA printer = " + printer);
        UsbManager usbManager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> map = usbManager.getDeviceList();
        Set<String> deviceNames = map.keySet();
        List<UsbDevice> devs = new ArrayList<>();
        for (String devName : deviceNames) {
            UsbDevice dev = map.get(devName);
            devs.add(dev);
        }
        AppLog.info("XXXXXX devs = " + devs);
        List<UsbDevice> sameDevices = new ArrayList<>();
        for (UsbDevice usbDevice : devs) {
            AppLog.info("XXXXXX usbDevice = " + usbDevice);
            if (printer.isSameDevice(usbDevice)) {
                if (usbManager.hasPermission(usbDevice)) {
                    AppLog.info("XXXXXX 打印机有授权 = " + usbDevice);
                    return 2;
                }
                AppLog.info("XXXXXX 打印机没有授权 = " + usbDevice);
                return 1;
            }
        }
        AppLog.info("XXXXXX sameDevices = " + sameDevices);
        if (sameDevices.size() >= 1) {
            UsbDevice sameDevice = sameDevices.get(0);
            if (usbManager.hasPermission(sameDevice)) {
                AppLog.info("XXXXXX 打印机有授权 222 = " + sameDevice);
                return 2;
            }
            AppLog.info("XXXXXX 打印机没有授权 222 = " + sameDevice);
            return 1;
        }
        AppLog.info("XXXXXX 打印机没有找到");
        return 0;
    }


    /**
     * The message code the handler listens for. The handler is built with the no-argument
     * constructor, so it runs on the looper of the thread that created the fragment. The refresh
     * that onDeviceChange requests therefore touches views on that thread.
     */
    private final int refreshMessageWhatValue = 54646;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshMessageWhatValue) {
                refreshPrinterStatus();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Built once, in setupViews. Local templates come first, then remote ones. The list survives
     * view recreation because the instance is retained.
     */
    private List<PackageLabelTemplateAgent> templateAgents;
    /**
     * Built in the same order as templateAgents, so cardVos.get(i) is the card for
     * templateAgents.get(i). refreshCardList relies on this.
     */
    private List<SettingCardVo> cardVos = new ArrayList<>();
    /**
     * Index into labelTemplates and multiProductTemplateTitles. -1 means none is chosen.
     */
    private int multiProductTemplateIndex = -1;
    private List<SdkLabelPrintingTemplate> labelTemplates;
    private String[] multiProductTemplateTitles;

    /**
     * Renders a preview with a sample barcode. The long sample is used for the long-barcode uids,
     * and for uid 1000001 when isSpecialLayout holds; every other template gets the short one.
     * Local templates are drawn from cloned texts at their own width and height. Remote templates
     * are drawn from their JSON at the LabelSizeUtil size. It returns null when neither package is
     * set or the remote JSON is empty.
     */
    private Bitmap buildPreviewBitmap(PackageLabelTemplateAgent agent) {
        boolean isLongBarcode60 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000005;
        boolean isLongBarcode50 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000004;
        boolean isLongBarcode100 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000008;
        boolean isLongBarcode80 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000009;
        boolean isLongBarcode40 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000006;
        boolean isLongBarcode30 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000007;
        boolean isWeight80 = agent.getRemotePackage() != null && agent.getRemotePackage().getUid() == 1000001;
        boolean isSpecialBarcode = isWeight80 && isSpecialLayout();
        String barcodeContent = (isLongBarcode60 || isLongBarcode50 || isLongBarcode100 || isLongBarcode80 || isLongBarcode40 || isLongBarcode30 || isSpecialBarcode) ? "220010000502000806" : "2211002010005";
        if (agent.getLocalPackage() != null) {
            int width = agent.getLocalPackage().getWidth();
            int height = agent.getLocalPackage().getHeight();
            List<PackageLabelText> list = new ArrayList<>();
            // The sample fills in copies: the label mode the page chooses keeps its placeholders for the print.
            for (PackageLabelText text : agent.getLocalPackage().getPackageLabelTexts()) {
                text = text.clone();
                list.add(text);
                String key = text.getParameter();
                if (key.contains("#{电子秤条码}")) {
                    text.setParameter(key.replace("#{电子秤条码}", "SCALE$$" + barcodeContent + "$$SCALE"));
                }
            }
            return PrinterManager.buildLabelBitmap(list, width, height, false, 0, 0);
        }
        // The four barcode placeholders in the remote JSON are replaced with the sample value, so
        // the preview draws a real barcode.
        if (agent.getRemotePackage() != null) {
            int[] size = LabelSizeUtil.getLabelSize(agent.getRemotePackage());
            int width = size[0];
            int height = size[1];
            String templateJson = agent.getRemotePackage().getTemplateJson();
            if (StringUtil.isNotEmpty(templateJson)) {
                if (templateJson.contains("#{预包装条形码}") || templateJson.contains("#{称重条形码}") || templateJson.contains("#{电子秤条码}") || templateJson.contains("#{条码}")) {
                    templateJson = templateJson.replace("#{预包装条形码}", barcodeContent).replace("#{称重条形码}", barcodeContent).replace("#{电子秤条码}", barcodeContent).replace("#{条码}", barcodeContent);
                }
                // Conversion runs after the substitution, so it works on the already-filled JSON.
                // isWeight80 is passed through to convertVerticalJson.
                if (LabelTemplateDao.needsConversion(agent.getRemotePackage().getUid())) {
                    templateJson = LabelSizeUtil.convertVerticalJson(templateJson, isWeight80);
                }
                // For the 60 long-barcode template, the special-subtotal placeholder becomes
                // literal text, so the preview shows a caption instead of an empty field.
                if (isLongBarcode60) {
                    templateJson = templateJson.replace("\"ShowText\":\"#{特价小计}\"", "\"ShowText\":\"特价小计\"");
                }
                // Only the long-barcode templates go through normalizeJson before rendering. The
                // others are rendered as they are.
                String jsonForPreview = (isLongBarcode60 || isLongBarcode80 || isLongBarcode50 || isLongBarcode100 || isLongBarcode40 || isLongBarcode30)
                        ? cn.valririo.www.util.TextUtil.normalizeJson(templateJson)
                        : templateJson;
                return BasePrinter.templateToPrintBitmap(jsonForPreview, width, height);
            }
        }
        return null;
    }


    /**
     * Text shown under each card. Local templates give "width*height". Remote templates give
     * LabelSizeUtil's size text with spaces removed.
     */
    private String templateSizeText(PackageLabelTemplateAgent agent) {
        if (agent.getLocalPackage() != null) {
            return agent.getLocalPackage().getWidth() + "*" + agent.getLocalPackage().getHeight();
        }
        return LabelSizeUtil.getSizeText(agent.getRemotePackage()).replace(" ", "");
    }

    /**
     * Grouping key for the size chips and the filter. Widths 56 to 60 at height 30 or 40 are
     * merged, so 58x40 gives "60*40". A size such as 60x50 falls back to templateSizeText. The
     * chips and the filter use this same method, so a chip always matches its cards.
     */
    private String templateSizeKey(PackageLabelTemplateAgent agent) {
        int width, height;
        if (agent.getLocalPackage() != null) {
            width = agent.getLocalPackage().getWidth();
            height = agent.getLocalPackage().getHeight();
        } else {
            int[] size = LabelSizeUtil.getLabelSize(agent.getRemotePackage());
            width = size[0];
            height = size[1];
        }
        if ((height == 30 || height == 40) && width >= 56 && width <= 60) {
            return "60*" + height;
        }
        return templateSizeText(agent);
    }

    /**
     * True when AppConfig.labelLayoutCode is one of five fixed codes. It switches the preview to
     * the long sample for uid 1000001 and enables checkVerticalBarcode.
     */
    private boolean isSpecialLayout() {
        return "FFWWWWWNNNNNEEEEEC".equals(AppConfig.labelLayoutCode)
                || "FFWWWWWEEEEENNNNNC".equals(AppConfig.labelLayoutCode)
                || "FFWWWWWNNNNNPPPPPC".equals(AppConfig.labelLayoutCode)
                || "FFWWWWWEEEE.ENNNNNC".equals(AppConfig.labelLayoutCode)
                || "FFWWWWWNNN.NNEEEE.EC".equals(AppConfig.labelLayoutCode);
    }

    /**
     * pos is a position in the filtered list, so indexMap turns it into the templateAgents index.
     * Event 70 is posted with that index, and onSettingEvent stores the choice. The current
     * cardAdapter then redraws the highlight, and the chosen template is checked for a vertical
     * barcode.
     */
    private void onTemplateSelected(int event, List<Integer> indexMap, View view, ViewHolder holder, int pos) {
        SettingEvent settingEvent = new SettingEvent();
        settingEvent.setType(event);
        int real = indexMap.get(pos);
        settingEvent.setValueInt(real);
        BusProvider.getInstance().post(settingEvent);
        selectedCardIndex = real;
        cardAdapter.notifyDataSetChanged();
        checkVerticalBarcode(templateAgents.get(real));
    }

    /**
     * Chip 0 is "all sizes" and clears the filter. Any other chip filters on its key. The card
     * list is rebuilt with a new adapter.
     */
    private void onSizeSelected(List<String> sizes, CommonRecyclerViewAdapter<String> adapter, View view, ViewHolder holder, int pos) {
        sizeFilter = pos == 0 ? null : sizes.get(pos);
        adapter.notifyDataSetChanged();
        refreshCardList();
    }

    /**
     * Reads three theme attributes, with black or dark grey as fallbacks. The TypedArray is
     * recycled in finally even if a read throws.
     */
    private void loadThemeColors() {
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.mainColor, R.attr.gray02, R.attr.gray01});
        try {
            selectedTextColor = ta.getColor(0, 0xff000000);
            unselectedSizeColor = ta.getColor(1, 0xff444444);
            normalTextColor = ta.getColor(2, 0xff000000);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Replaced on every refreshCardList. onTemplateSelected notifies whichever adapter is current.
     */
    CommonRecyclerViewAdapter<SettingCardVo> cardAdapter;

    /**
     * Lays the cards out horizontally. In convert, each position is mapped through indexMap to
     * find its agent for the size text and preview sizing. Selection compares that real index with
     * selectedCardIndex, so the highlight holds under any filter.
     */
    private void setupCardList(int event, RecyclerView recycler, List<SettingCardVo> items, List<Integer> indexMap) {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()) {{
            setOrientation(HORIZONTAL);
        }});
        cardAdapter = new CommonRecyclerViewAdapter<SettingCardVo>(getActivity(), items,
                R.layout.item_weighing_label_template_card) {
            @Override
            protected void convert(ViewHolder h, SettingCardVo vo, int pos) {
                h.setText(R.id.name_tv, vo.getName());
                PackageLabelTemplateAgent agent = templateAgents.get(indexMap.get(pos));
                h.setText(R.id.template_size_tv, templateSizeText(agent));
                h.setImageBitmap(R.id.card_iv, vo.getBitmap());
                fitPreviewImage((ImageView) h.getView(R.id.card_iv), agent);
                boolean isSelected = indexMap.get(pos) == selectedCardIndex;
                h.getConvertView().setActivated(isSelected);
                TextView name = (TextView) h.getView(R.id.name_tv);
                TextView size = (TextView) h.getView(R.id.template_size_tv);
                name.setTextColor(isSelected ? selectedTextColor : normalTextColor);
                size.setTextColor(isSelected ? selectedTextColor : unselectedSizeColor);
                h.getView(R.id.selected_ribbon).setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        };
        cardAdapter.setOnItemClickListener((view, holder, pos) -> onTemplateSelected(event, indexMap, view, holder, pos));
        recycler.setAdapter(cardAdapter);
    }

    /**
     * Fits the preview into a box of 220 by 164 dp and keeps the label's aspect ratio. A
     * non-positive size falls back to 40x30. For example, 60x40 at density 2 gives a 440x328 px
     * box and a scale of min(7.33, 8.2) = 7.33, so the result is 440x293. The layout params must
     * be FrameLayout params. They are reassigned only when the size changes, so recycled views do
     * not request layout needlessly.
     */
    private void fitPreviewImage(ImageView imageView, PackageLabelTemplateAgent agent) {
        int width, height;
        if (agent.getLocalPackage() != null) {
            width = agent.getLocalPackage().getWidth();
            height = agent.getLocalPackage().getHeight();
        } else {
            int[] size = LabelSizeUtil.getLabelSize(agent.getRemotePackage());
            width = size[0];
            height = size[1];
        }
        if (width <= 0 || height <= 0) {
            width = 40;
            height = 30;
        }

        float density = getResources().getDisplayMetrics().density;
        int maxWidth = Math.round(220 * density);
        int maxHeight = Math.round(164 * density);
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        int fitWidth = Math.max(1, Math.round(width * scale));
        int fitHeight = Math.max(1, Math.round(height * scale));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (params.width != fitWidth || params.height != fitHeight) {
            params.width = fitWidth;
            params.height = fitHeight;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the agents whose key matches sizeFilter, or all of them when it is null. indexMap
     * records each kept position's original index. For example, sizes [60*40, 40*30, 60*40] with
     * filter "60*40" give indexMap [0, 2].
     */
    private void refreshCardList() {
        List<Integer> indexMap = new ArrayList<>();
        List<SettingCardVo> filtered = new ArrayList<>();
        for (int i = 0; i < templateAgents.size(); i++) {
            if (sizeFilter == null || sizeFilter.equals(templateSizeKey(templateAgents.get(i)))) {
                indexMap.add(i);
                filtered.add(cardVos.get(i));
            }
        }
        setupCardList(70, templateRecycler, filtered, indexMap);
    }

    /**
     * With no multi-product templates loaded it shows a toast instead. Otherwise it opens picker
     * 108 at the current index, and the choice returns through onSettingEvent.
     */
    private void showMultiProductSelector() {
        if (labelTemplates == null || labelTemplates.isEmpty()) {
            showToast(R.string.go_to_set_label_template_first);
            return;
        }
        PopValueSelector popSelector = PopValueSelector.Companion.newInstance(108, multiProductTemplateTitles, multiProductTemplateIndex);
        popSelector.setTitle(R.string.select_multi_product_one_label_template);
        popSelector.show(this);
    }

    /**
     * Single-button notice naming the port and the device already using it. The label printer's
     * path is left unchanged.
     */
    private void showSerialPortWarning(String path, String device) {
        WarningDialogFragment serialPortWarningFragment = WarningDialogFragment.newInstance(
                getString(R.string.serial_port_warning_same, path, device));
        serialPortWarningFragment.setSingleButton(true);
        serialPortWarningFragment.show(this);
    }

    /**
     * Chip 0 is the "all sizes" label, followed by each distinct key in order of first appearance.
     * A chip is highlighted when its key equals sizeFilter, or for chip 0 when the filter is null.
     * The list scrolls to the active chip. If indexOf returns -1, Math.max clamps it to 0.
     */
    private void setupSizeList() {
        List<String> sizes = new ArrayList<>();
        sizes.add(getString(R.string.weighing_label_template_all_sizes));
        for (PackageLabelTemplateAgent agent : templateAgents) {
            String size = templateSizeKey(agent);
            if (!sizes.contains(size)) {
                sizes.add(size);
            }
        }
        templateSizeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        CommonRecyclerViewAdapter<String> adapter = new CommonRecyclerViewAdapter<String>(getActivity(), sizes,
                R.layout.item_weighing_template_size) {
            @Override
            protected void convert(ViewHolder h, String s, int pos) {
                h.setText(R.id.template_size_tv, s);
                boolean selected = pos == 0 ? sizeFilter == null : s.equals(sizeFilter);
                h.getConvertView().setActivated(selected);
                ((TextView) h.getView(R.id.template_size_tv)).setTextColor(selected ? selectedTextColor : unselectedSizeColor);
            }
        };
        adapter.setOnItemClickListener((view, holder, pos) -> onSizeSelected(sizes, adapter, view, holder, pos));
        templateSizeRecycler.setAdapter(adapter);
        int position = sizeFilter == null ? 0 : sizes.indexOf(sizeFilter);
        templateSizeRecycler.scrollToPosition(Math.max(0, position));
    }

    /**
     * The label printer row opens the add screen with addType 1.
     */
    private void openUsbPrinterAdd(int type) {
        Intent intent = new Intent(getActivity(), UsbPrinterAddActivity.class);
        intent.putExtra("addType", type);
        startActivity(intent);
    }

    /**
     * Warns only for a remote template in the 60*30 group under a special layout. It looks for an
     * element with CodeType 1, Transform and Key, whose Key holds a barcode placeholder and whose
     * rotation modulo 180 is ±90. For example, 270 gives 90, which warns, while 180 gives 0, which
     * does not. One dialog is shown at most. Parse, cast, number and substring errors are all
     * RuntimeExceptions, so they are logged and the check is skipped.
     */
    private void checkVerticalBarcode(PackageLabelTemplateAgent agent) {
        if (!isSpecialLayout() || !"60*30".equals(templateSizeKey(agent)) || agent.getRemotePackage() == null) {
            return;
        }
        try {
            JsonArray elements = AppConfig2.gson.fromJson(agent.getRemotePackage().getTemplateJson(), JsonArray.class);
            if (elements == null) {
                return;
            }
            for (JsonElement element : elements) {
                JsonObject json = element.getAsJsonObject();
                if (!json.has("CodeType") || json.get("CodeType").getAsInt() != 1 || !json.has("Transform") || !json.has("Key")) {
                    continue;
                }
                String key = json.get("Key").getAsString();
                if (!key.contains("#{预包装条形码}") && !key.contains("#{称重条形码}") && !key.contains("#{电子秤条码}") && !key.contains("#{条码}")) {
                    continue;
                }
                String transform = json.get("Transform").getAsString();
                // rotation angle sits between a 7-char prefix and a 4-char suffix
                int rotate = Integer.parseInt(transform.substring(7, transform.length() - 4));
                if (Math.abs(rotate % 180) == 90) {
                    WarningDialogFragment fragment = WarningDialogFragment.newInstance(R.string.weighing_vertical_60x30_long_barcode_warning);
                    fragment.setSingleButton(true);
                    fragment.show(this);
                    return;
                }
            }
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
    }

    /**
     * Each of these IDs must exist in fragment_weighing_setting_label_printer. setupViews uses the
     * fields right after this.
     */
    protected void bindViews() {
        bluetoothPrinterLl = rootView.findViewById(R.id.bluetooth_printer_ll);
        stateTv = rootView.findViewById(R.id.state_tv);
        printerModelLl = rootView.findViewById(R.id.printer_model_ll);
        printerModelTv = rootView.findViewById(R.id.printer_model_tv);
        packageTemplateLl = rootView.findViewById(R.id.package_label_template_ll);
        labelPrinterAddTv = rootView.findViewById(R.id.label_printer_add_tv);
        labelPrinterAddLl = rootView.findViewById(R.id.label_printer_add_ll);
        serialPortLl = rootView.findViewById(R.id.serial_label_printer_port_ll);
        serialPortTv = rootView.findViewById(R.id.serial_label_printer_port_tv);
        baudrateLl = rootView.findViewById(R.id.label_printer_baudrate_ll);
        baudrateTv = rootView.findViewById(R.id.label_printer_baudrate_tv);
        templateSizeRecycler = rootView.findViewById(R.id.package_label_template_size_rv);
        templateRecycler = rootView.findViewById(R.id.package_label_template_rv);
        printOffsetTv = rootView.findViewById(R.id.print_offset_distance_tv);
        printOffsetLl = rootView.findViewById(R.id.print_offset_distance_ll);
        multiProductLl = rootView.findViewById(R.id.multi_product_one_label_template_ll);
        multiProductTv = rootView.findViewById(R.id.multi_product_one_label_template_tv);
        conversionUnitLl = rootView.findViewById(R.id.conversion_unit_ll);
        conversionUnitTv = rootView.findViewById(R.id.conversion_unit_tv);
    }

    /**
     * setRetainInstance keeps this instance, and with it templateAgents, across configuration
     * changes. If the default serial path is not among the detected ones, it is put at index 0 of
     * the picker array only. The list is restored afterwards.
     */
    protected void initData() {
        setRetainInstance(true);
        initialized = true;
        printerModel = AppSettings2.getPrinterModel();
        printerModels = getResources().getStringArray(R.array.printer_model);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        baudrateValues = getResources().getStringArray(R.array.baudrate_values);
        serialPrinterPath = AppSettings2.getSerialPrinterPort();
        baudrateIndex = AppSettings2.getLableBaudrate();
        serialLabelPrinterPath = AppSettings2.getSerialLabelPrinterPort();
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        serialPortPathList = serialPortFinder.getAllDevicesPathList();
        if (!serialPortPathList.contains(AppConfig.defaultSerialPath)) {
            serialPortPathList.add(0, AppConfig.defaultSerialPath);
            serialPortPathArray = serialPortPathList.toArray(new String[serialPortPathList.size()]);
            serialPortPathList.remove(0);
        } else {
            serialPortPathArray = serialPortPathList.toArray(new String[serialPortPathList.size()]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflor, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflor.inflate(R.layout.fragment_weighing_setting_label_printer, container, false);
        registerEventBus();
        afterViewBound();
        registerEventBus();
        initData();
        bindViews();
        setupViews();
        return rootView;
    }


    /**
     * Only device code 0 triggers a USB status refresh. It goes through the handler so the views
     * are updated on its thread.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        if (event.getDevice() == 0) {
            AppLog.info("onDeviceChange");
            handler.sendEmptyMessage(refreshMessageWhatValue);
        }
    }

    /**
     * Bluetooth and USB state can change while the page is hidden, so both are re-read on every
     * resume before the auto-open check.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBluetoothState();
        refreshPrinterStatus();
        autoOpenMultiProductTemplate();
    }

    private boolean autoOpenHandled;

    @Subscribe
    public void onSettingEvent(SettingEvent settingEvent) {
        int type = settingEvent.getType();
        if (type == 80) {
            printerModel = printerModels[settingEvent.getValueInt()];
            printerModelTv.setText(printerModel);
            // Choosing either of these two models shows the offset row prefilled with that model's
            // default, 8 or 4. Any other model hides the row.
            if (getString(R.string.printer_model_qihua).equals(printerModel)) {
                printOffsetTv.setText("8");
                printOffsetLl.setVisibility(View.VISIBLE);
            } else if (getString(R.string.printer_model_zhiqi).equals(printerModel)) {
                printOffsetTv.setText("4");
                printOffsetLl.setVisibility(View.VISIBLE);
            } else {
                printOffsetLl.setVisibility(View.GONE);
            }
        }
        if (type == 45) {
            baudrateIndex = settingEvent.getValueInt();
            baudrateTv.setText(baudrateValues[baudrateIndex]);
        }
        if (type == 44) {
            int position = settingEvent.getValueInt();
            // A port already used by the serial scale or the receipt printer is refused with a
            // warning. serialLabelPrinterPath keeps its old value.
            String path = serialPortPathArray[position];
            if (path.equals(AppSettings2.getSerialScalePort())) {
                showSerialPortWarning(path, getString(R.string.serial_scale));
            } else if (path.equals(serialPrinterPath)) {
                showSerialPortWarning(path, getString(R.string.serial_printer));
            } else {
                serialLabelPrinterPath = path;
                serialPortTv.setText(serialLabelPrinterPath);
            }
        }
        if (type == 70) {
            int event = settingEvent.getValueInt();
            // The value is a templateAgents index, the real index that onTemplateSelected posted.
            PackageLabelTemplateAgent agent = templateAgents.get(event);
            //判断使用本地的模板还是远程模板， 本地模板使用index 标识， 远程模板使用uid 标识
            if (agent.getLocalPackage() != null) {
                // 本地模板
                AppConfig.packageLabelMode = agent.getLocalPackage();
                AppConfig.selectedRemoteTemplate = null;
                AppSettings2.setPackageLabelIndex(AppConfig.packageLabelMode.getIndex());
                AppSettings2.setPackageLabelTemplateUid(0);
            } else if (agent.getRemotePackage() != null) {
                // 远程模板
                AppConfig.selectedRemoteTemplate = agent.getRemotePackage();
                AppSettings2.setSmartLabelTemplateUid(AppConfig.selectedRemoteTemplate.getUid());
                AppConfig.packageLabelMode = null;
                AppSettings2.setPackageLabelIndex(-1);
            }
        }
        // -1 is ignored, so the current multi-product choice and its label stay as they were.
        if (type == 108) {
            multiProductTemplateIndex = settingEvent.getValueInt();
            if (multiProductTemplateIndex != -1) {
                multiProductTv.setText(multiProductTemplateTitles[multiProductTemplateIndex]);
                AppConfig.selectedMultiProductTemplate = labelTemplates.get(multiProductTemplateIndex);
                AppSettings2.setMultiProductOneLabelTemplateUid(AppConfig.selectedMultiProductTemplate.getUid());
            }
        }
        // The unit is saved first and AppConfig is reloaded. The row then reads the refreshed
        // priceLabelConversionUnitText.
        if (type == 59) {
            AppSettings2.setPriceLabelConversionUnit(settingEvent.getValueInt());
            AppConfig.refreshConfig();
            refreshConversionUnit();
        }
    }

    /**
     * Without an adapter the Bluetooth row is hidden. With Bluetooth off, an empty saved address,
     * or the label Bluetooth flag already off, the flag is cleared. Otherwise the row reads
     * connected or disconnected depending on whether AppState.bluetoothConnection is set.
     */
    public void refreshBluetoothState() {
        AppLog.debug("dbg", "setPrinterBluetoothLl >>>>>>>>>");
        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        } else if (bluetoothAdapter.isEnabled()) {
            String labelAddr = AppSettings2.getLabelBtAddr();
            if (labelAddr.equals("")) {
                stateTv.setText(R.string.printer_not_connected);
                AppSettings2.setLabelBtEnabled(false);
            } else {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(labelAddr);
                if (bluetoothDevice != null) {
                    String btName = bluetoothDevice.getName();
                    if (AppSettings2.isLabelBtEnabled()) {
                        if (AppState.bluetoothConnection != null) {
                            stateTv.setText(getString(R.string.connected_str) + btName + getString(R.string.printer));
                        } else {
                            stateTv.setText(getString(R.string.disconnected_str) + btName + getString(R.string.printer));
                        }
                    } else {
                        stateTv.setText(getString(R.string.has_colsed_str) + btName + getString(R.string.printer));
                        AppSettings2.setLabelBtEnabled(false);
                    }
                }
            }
        } else {
            stateTv.setText(R.string.bluetooth_is_closed);
            AppSettings2.setLabelBtEnabled(false);
        }
    }

    /**
     * The offset shows the saved value, 4 if none, until a model pick replaces it. The template
     * list is built only when templateAgents is still null. The initial size filter is the
     * selected card's group, so the page opens on the saved template.
     */
    protected void setupViews() {
        loadThemeColors();
        printOffsetTv.setText("" + SpUtils.getInt2("print_offset_distance", 4));
        serialPortTv.setText(serialLabelPrinterPath);
        labelPrinterAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsbPrinterAdd(1);
            }
        });
        baudrateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopValueSelector popSelector = PopValueSelector.Companion.newInstance(45, baudrateValues, baudrateIndex);
                popSelector.setTitle(R.string.serial_label_printer_baudrate);
                popSelector.show(WeighingLabelPrinter.this);
            }
        });

        serialPortLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WarningDialogFragment serialPortWarningFragment = WarningDialogFragment.newInstance(
                        R.string.serial_port_warning);
                serialPortWarningFragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                    @Override
                    public void onResult(Intent data) {
                        int index = -1;
                        for (int i = 0; i < serialPortPathArray.length; i++) {
                            if (serialLabelPrinterPath.equals(serialPortPathArray[i])) {
                                index = i;
                                break;
                            }
                        }
                        PopValueSelector popSelector = PopValueSelector.Companion.newInstance(44, serialPortPathArray, index);
                        popSelector.setTitle(R.string.serial_label_printer_port);
                        popSelector.show(WeighingLabelPrinter.this);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                serialPortWarningFragment.show(WeighingLabelPrinter.this);
            }
        });

        baudrateTv.setText(baudrateValues[baudrateIndex]);
        printerModelTv.setText(printerModel);
        if (getString(R.string.printer_model_qihua).equals(printerModel)) {
            printOffsetLl.setVisibility(View.VISIBLE);
        } else if (getString(R.string.printer_model_zhiqi).equals(printerModel)) {
            printOffsetLl.setVisibility(View.VISIBLE);
        }

        bluetoothPrinterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.setting_bluetooth_printer);
                ((SettingActivity) getActivity()).setHelpVisible(false);
                BluetoothFragment bluetoothFragment = BluetoothFragment.newInstance(BluetoothDeviceEnum.LABEL_PRINTER);
                ((SettingActivity) getActivity()).showFragment(bluetoothFragment);
            }
        });

        printerModelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopValueSelector popSelector = PopValueSelector.Companion.newInstanceWithValue(80, printerModels, printerModel);
                popSelector.setTitle(R.string.printer_model);
                popSelector.show(WeighingLabelPrinter.this);
            }
        });
        // Local templates are added first, then remote templates of label type 5. A stable sort
        // puts higher isDefault values first, so a template with 1 precedes one with 0, and ties
        // keep their query order.
        if (templateAgents == null) {
            templateAgents = new ArrayList<>();
            ArrayList<PackageLabelMode> localTemplates = PackageLabelModeDao.getInstance().query(null, null);
            if (CollectionUtil.isNotEmpty(localTemplates)) {
                for (PackageLabelMode packageLabelMode : localTemplates) {
                    PackageLabelTemplateAgent agent = new PackageLabelTemplateAgent(2);
                    agent.setLocalPackage(packageLabelMode);
                    templateAgents.add(agent);
                }
            }
            LabelTemplateDao.getInstance().createTable();
            List<SdkLabelPrintingTemplate> remoteTemplateList = LabelTemplateDao.getInstance().query("labelType=5", null);
            if (CollectionUtil.isNotEmpty(remoteTemplateList)) {
                Collections.sort(remoteTemplateList, new Comparator<SdkLabelPrintingTemplate>() {
                    @Override
                    public int compare(SdkLabelPrintingTemplate o1, SdkLabelPrintingTemplate o2) {
                        return o2.getIsDefault() - o1.getIsDefault();
                    }
                });
                for (SdkLabelPrintingTemplate sdkLabelPrintingTemplate : remoteTemplateList) {
                    PackageLabelTemplateAgent sdkAgent = new PackageLabelTemplateAgent(2);
                    sdkAgent.setRemotePackage(sdkLabelPrintingTemplate);
                    templateAgents.add(sdkAgent);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(templateAgents)) {
            List<SettingCardVo> items = new ArrayList<>();
            selectedCardIndex = -1;
            for (int i = 0; i < templateAgents.size(); i++) {
                PackageLabelTemplateAgent agent = templateAgents.get(i);
                Bitmap bmp = buildPreviewBitmap(agent);
                if (agent.getLocalPackage() != null) {
                    String title = getString(R.string.weighing_label_template_system_recommend);
                    items.add(new SettingCardVo(title, bmp));
                } else if (agent.getRemotePackage() != null) {
                    String title = agent.getRemotePackage().getTitle();
                    if (!StringUtil.isNotEmpty(title)) {
                        title = getString(R.string.weighing_label_template_system_recommend);
                    }
                    items.add(new SettingCardVo(title, bmp));
                }
                // The saved local choice is matched by its index and the remote choice by its uid,
                // each against getUniqueId. If both are null, no card is selected and the filter
                // opens on all sizes.
                if (AppConfig.packageLabelMode != null) {
                    //当前选中local 的模板
                    if (AppConfig.packageLabelMode.getIndex() == agent.getUniqueId()) {
                        selectedCardIndex = i;
                    }
                } else if (AppConfig.selectedRemoteTemplate != null) {
                    //当前选中远程的模板
                    if (AppConfig.selectedRemoteTemplate.getUid() == agent.getUniqueId()) {
                        selectedCardIndex = i;
                    }
                }
            }
            cardVos = items;
            sizeFilter = selectedCardIndex == -1 ? null : templateSizeKey(templateAgents.get(selectedCardIndex));
            setupSizeList();
            refreshCardList();
        }
        // Label type 6 templates fill the multi-product picker. Each title is
        // "title-specTypeValue", and the saved uid restores the index.
        labelTemplates = LabelTemplateDao.getInstance().query("labelType=6", null);
        multiProductTemplateTitles = new String[labelTemplates.size()];
        if (labelTemplates.size() > 0) {
            long multiProductUid = AppSettings2.getMultiProductOneLabelTemplateUid();
            for (int i = 0; i < labelTemplates.size(); i++) {
                SdkLabelPrintingTemplate template = labelTemplates.get(i);
                multiProductTemplateTitles[i] = template.getTitle() + "-" + template.getSpecTypeValue();
                if (multiProductUid == template.getUid()) {
                    multiProductTemplateIndex = i;
                }
            }
            if (multiProductTemplateIndex != -1 && multiProductTemplateIndex < multiProductTemplateTitles.length) {
                multiProductTv.setText(multiProductTemplateTitles[multiProductTemplateIndex]);
            }
        }
        multiProductLl.setOnClickListener(this::onMultiProductClick);
        refreshConversionUnit();
        conversionUnitLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] titles = getResources().getStringArray(R.array.price_label_conversion_units);
                PopValueSelector popSelector = PopValueSelector.Companion.newInstance(59, titles, AppConfig.priceLabelConversionUnitIndex);
                popSelector.setTitle(R.string.price_label_conversion_unit);
                popSelector.show(WeighingLabelPrinter.this);
            }
        });
    }

    /**
     * Persists the fields edited on this page. Each label printer in AppConfig2.labelPrinters is
     * then passed to PrinterSyncManager. The offset text is only ever set here from integers,
     * which parseInt reads back.
     */
    @Override
    public void invokeCallback() {
        if (!initialized) {
            return;
        }
        AppSettings2.setPrinterModel(printerModel);
        AppConfig.printerModelName = printerModel;
        AppSettings2.setSerialPrinterPort(serialPrinterPath);
        AppSettings2.setSerialLabelPrinterPort(serialLabelPrinterPath);
        AppSettings2.setLableBaudrate(baudrateIndex);
        for (SdkUserLabelPrinter sdkPrinter : AppConfig2.labelPrinters) {
            PrinterSyncManager.getInstance().syncPrinter(sdkPrinter);
        }
        SpUtils.putInt2("print_offset_distance", Integer.parseInt(printOffsetTv.getText().toString()));
    }

    private void onMultiProductClick(View view) {
        showMultiProductSelector();
    }


    /**
     * Shows AppConfig's current conversion-unit text. Event 59 calls it again after the config
     * reloads.
     */
    private void refreshConversionUnit() {
        conversionUnitTv.setText(AppConfig.priceLabelConversionUnitText);
    }
}
