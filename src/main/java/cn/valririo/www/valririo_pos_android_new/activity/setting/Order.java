/*
 * Shows order and payment settings as checkboxes, value rows and links to other setting screens.
 * initSettings reads each cached flag from AppSettings2 once, refreshViews pushes those values and
 * AppConfig flags into the view binding, and bindListeners then keeps dependent controls enabled
 * or cleared. Value popups report back through SettingEvent, and onSettingEvent saves those
 * choices at once. invokeCallback reads every checkbox back into the fields, AppSettings2 and
 * AppConfig. The online-pay scanner flag is read on a pool thread and applied on the UI thread
 * unless the user has already clicked that checkbox.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.fjInvoice.CertificateSelectActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentSettingOrderBinding;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;

import com.squareup.otto.Subscribe;

import app.settings.AppSettings2;

import cn.valririo.www.app.AppConfig;

import thread.ThreadPool;
import version.VersionUtil;

import logger.AppLogger;

public class Order extends SettingFragment {

    private static final String TAG = "Order ";
    private View root;

    private boolean extraOption;
    private FragmentSettingOrderBinding binding;

    /**
     * Cached copies of the boolean settings: initSettings fills them from AppSettings2,
     * refreshViews copies them into the checkboxes, and invokeCallback reads the checkboxes back
     * into them before saving.
     */
    private boolean camera_dian;
    private boolean dualScreenOpen;
    private boolean whatStart;
    private boolean openQueue;
    private boolean openOther;
    private boolean isSeat;
    private boolean openNumber;
    private boolean printAfterPay;

    private boolean showKitchen;
    private boolean mergeSamePrductItem;
    private boolean printReceipt;
    private boolean throughout_the_whole;
    /**
     * dualScreenSubOption is copied into its checkbox only when the dual-screen row is hidden or
     * dual screen is on; otherwise refreshDualScreen leaves the box cleared.
     */
    private boolean dualScreenSubOption;
    private boolean dualScreenThroughoutTheWhole;
    private boolean kuyingPayway;
    private boolean useWx;

    /**
     * Filled on a worker thread by loadOnlinePayScanner; a value of 1 checks the online-pay
     * scanner checkbox and any other value unchecks it.
     */
    private int onlineScanner;
    /**
     * Set by a click on the online-pay scanner checkbox and reset in onViewCreated before the
     * async load starts, so a click that lands before the load finishes wins over the stored
     * value.
     */
    private boolean manualChanged;

    /**
     * Each label array pairs with the selected index after it; the index is used directly to look
     * up the label and to preselect the popup item. Only treeScannerType is range-checked before
     * use.
     */
    private String[] scannerTypes;
    private int scannerType;
    private String[] treeScannerTypes;
    private int treeScannerType;
    private String[] payVoiceTypes;
    private int payVoiceType;
    private boolean whichMember;

    private String[] startNum;


    /**
     * Guards initSettings so storage is read once per instance; with the retained instance, a
     * recreated view reuses the cached fields. invokeCallback also does nothing until this is set.
     */
    private boolean initData = false;

    /**
     * Tracks whether listeners are attached to the current binding; onDestroyView clears it so the
     * next view gets its own listeners.
     */
    private boolean listenersBound = false;

    /**
     * Offset saved when the fragment is hidden and applied when it is shown again; it stays 0
     * until the first hide.
     */
    private int scrollY = 0;

    /**
     * 界面渲染
     */
    private void refreshViews() {
        // Runs from onViewCreated before bindListeners, so these setChecked calls fire none of the
        // dependency listeners; the enable and clear rules are instead applied by the helper calls
        // in this method.
        binding.cameraDianCb.setChecked(camera_dian);
        binding.kuyingPaywayCb.setChecked(kuyingPayway);
        // useWx depends on kuyingPayway: while that is off, the row is disabled and shown
        // unchecked, matching cardSwitchListener, though the cached useWx field keeps its value.
        binding.useWxLl.setEnabled(kuyingPayway);
        binding.useWxCb.setEnabled(kuyingPayway);
        binding.useWxCb.setChecked(kuyingPayway && useWx);
        binding.whichMemberCb.setChecked(whichMember);
        binding.extraOptionCb.setChecked(extraOption);
        binding.dualScreenOpenCb.setChecked(dualScreenOpen);
        // Uses the dualScreenOpen field and the current visibility of the dual-screen row to
        // decide whether the sub-option is gated.
        refreshDualScreen();
        binding.openNumberLl.setVisibility(AppConfig.deviceMode != 3 && AppConfig.industry == 1 ? View.VISIBLE : View.GONE);
        binding.openNumberCb.setChecked(openNumber);
        // Visibility of industryOptionLl is changed only here for industry 5; in other cases it
        // keeps the layout's setting, while invokeCallback saves its checkbox in every case.
        if (AppConfig.industry == 5) {
            binding.industryOptionLl.setVisibility(View.VISIBLE);
            binding.industryOptionCb.setChecked(AppSettings2.isIndustryOption());
        }
        binding.openQueueCb.setChecked(openQueue);
        binding.openQueueLl.setVisibility(AppConfig.industry == 7 ? View.VISIBLE : View.GONE);
        binding.printAfterPayCb.setChecked(printAfterPay);
        // The checkbox shows the inverse of openOther; invokeCallback negates it back when saving.
        binding.notOpenOtherCb.setChecked(!openOther);
        binding.whatStartCb.setChecked(whatStart);
        binding.seatCb.setChecked(isSeat);

        binding.fjInvoiceLl.setVisibility(AppConfig.company.equals("fjValririo") ? View.VISIBLE : View.GONE);

        binding.twInvoiceLl.setVisibility(ClickGuard.isTwInvoiceEnabled() ? View.VISIBLE : View.GONE);
        binding.myrInvoiceLl.setVisibility(ClickGuard.isMyrInvoiceEnabled() ? View.VISIBLE : View.GONE);
        boolean isMaylay = "pax".equals(AppConfig.company) || "kybiopos".equals(AppConfig.company);
        binding.weeboPayLl.setVisibility(isMaylay ? View.VISIBLE : View.GONE);

        binding.printReceiptLl.setVisibility(AppConfig.company.equals("landiERP") ? View.VISIBLE : View.GONE);
        binding.printReceiptCb.setChecked(printReceipt);

        // This row is only ever hidden here, never made visible, so outside this case it keeps the
        // layout's visibility.
        if ("landiERP".equals(AppConfig.company)) {
            binding.paymentConfigLl.setVisibility(View.GONE);
        }

        binding.dualScreenThroughoutTheWholeCb.setChecked(dualScreenThroughoutTheWhole);
        binding.throughoutTheWholeCb.setChecked(throughout_the_whole);
        binding.mergeSameProductItemCb.setChecked(mergeSamePrductItem);
        binding.showKitchenCb.setChecked(showKitchen);

        // Either condition hides the whole optional section; nothing in this class shows it again.
        if (FeatureSwitch.shouldHideOptionalSetting() || AppConfig.industry == 5) {
            binding.optionalSettingLl.setVisibility(View.GONE);
        }

        binding.uniqueBarcodeLl.setVisibility(AppConfig.industry == 2 ? View.VISIBLE : View.GONE);
        if (AppConfig.industry == 2) {
            binding.uniqueBarcodeTv.setText(getUniqueCodeRuleText());
        }

        // percentage is kept as formatted text: it labels the row, seeds the input popup, and is
        // turned back into a BigDecimal when a type 48 event arrives.
        percentage = NumberUtil2.format(AppSettings2.getMixPaymentPercentageDefinition());
        binding.mixPaymentPercentageTv.setText(percentage + " % ");

        scannerTypes = getResources().getStringArray(R.array.scanner_types);
        scannerType = AppSettings2.getScannerType();
        binding.scannerTypeTv.setText(scannerTypes[scannerType]);

        treeScannerTypes = getResources().getStringArray(R.array.scan_no_product_handle_types);
        // Stored handle type is 1-based and the array index 0-based, e.g. a stored 2 selects index
        // 1. A stored value that falls outside the array, such as 0 giving -1, resets to the first
        // entry.
        treeScannerType = AppConfig.scanNoProductHandleType - 1;
        if (treeScannerType < 0 || treeScannerType >= treeScannerTypes.length) {
            treeScannerType = 0;
        }

        binding.scanNoProductHandleTypeTv.setText(treeScannerTypes[treeScannerType]);

        payVoiceTypes = getResources().getStringArray(R.array.pay_voice_types);
        payVoiceType = AppSettings2.getPayVoiceType();
        binding.payVoiceTv.setText(payVoiceTypes[payVoiceType]);

        // payWithCashDefaultCb and payWithCashOptionCb show opposite states of payWithCashOption;
        // only the option box is read back on save.
        binding.payWithCashCb.setChecked(AppConfig.payWithCash);
        binding.sellWithoutCashCb.setChecked(AppConfig.sellWithoutCash);
        binding.payWithCashDefaultCb.setChecked(!AppConfig.payWithCashOption);
        binding.payWithCashOptionCb.setChecked(AppConfig.payWithCashOption);
        binding.payWithCashExtraCb.setChecked(AppConfig.payWithCashExtra);
        binding.sellOptionCb.setChecked(AppConfig.sellOption);
        binding.sellOptionLl.setVisibility(AppConfig.industry == 1 ? View.VISIBLE : View.GONE);
        binding.noCashOptionCb.setChecked(AppConfig.noCashOption);
        binding.qrPayCb.setChecked(AppConfig.qrPayEnabled);
        binding.qrPaySubOptionCb.setChecked(AppConfig.qrPaySubOption);
        // This option is stored as an int where 1 means checked; invokeCallback writes it back as
        // 1 or 0.
        binding.qrPayExtraCb.setChecked(AppConfig.qrPayExtraOption == 1);

        // Order matters: the QR sub-options are set from AppConfig first, then cleared here if QR
        // pay is off, so a disabled group never shows checked boxes.
        setQrPayOptionsEnabled(AppConfig.qrPayEnabled);
        if (FeatureSwitch.shouldShowNoCashOption()) {
            binding.noCashOptionLl.setVisibility(View.VISIBLE);
        } else {
            binding.noCashOptionLl.setVisibility(View.GONE);
        }
        // Applied after the cash checkboxes hold their stored values; when sellWithoutCash is off
        // this clears payWithCash and noCashOption and disables the aggregate-pay group.
        sellItemsWithoutCashPayment(AppConfig.sellWithoutCash);
        // The scanner flag is read off the UI thread and set later by applyOnlinePayScanner.
        loadOnlinePayScannerAsync();
    }

    private void refreshDualScreen() {
        // With the row visible, the sub-option follows dualScreenOpen: disabled and cleared when
        // off, restored from the field when on. With the row hidden it stays editable and shows
        // its stored value, independent of dual screen.
        if (binding.dualScreenLl.getVisibility() == View.VISIBLE) {
            setDualScreenSubOptionsEnabled(dualScreenOpen);
            if (dualScreenOpen) {
                binding.dualScreenSubOptionCb.setChecked(dualScreenSubOption);
            }
        } else {
            binding.dualScreenSubOptionCb.setEnabled(true);
            binding.dualScreenSubOptionLl.setEnabled(true);
            binding.dualScreenSubOptionCb.setChecked(dualScreenSubOption);
        }
    }

    /**
     * Disabling also clears the check, so a save while dual screen is off stores false for the
     * sub-option.
     */
    private void setDualScreenSubOptionsEnabled(boolean arg) {
        binding.dualScreenSubOptionCb.setEnabled(arg);
        binding.dualScreenSubOptionLl.setEnabled(arg);

        if (!arg) {
            binding.dualScreenSubOptionCb.setChecked(false);
        }
    }

    /**
     * Gates the cash controls on the sell-without-cash flag. Turning it off unchecks payWithCash
     * and noCashOption, so a save stores both as false (noCashOption only if its row is visible).
     * The aggregate-pay group is enabled only when this flag and payWithCash are both on; e.g.
     * enable true with payWithCash unchecked leaves it disabled.
     */
    private void sellItemsWithoutCashPayment(boolean enable) {
        binding.payWithCashLl.setEnabled(enable);
        binding.payWithCashCb.setEnabled(enable);
        binding.noCashOptionLl.setEnabled(enable);

        binding.noCashOptionCb.setEnabled(enable);
        if (!enable) {
            binding.payWithCashCb.setChecked(false);
            binding.noCashOptionCb.setChecked(false);
        }
        setPayWithCashEnable(enable && binding.payWithCashCb.isChecked());
    }

    /**
     * Enables or disables the aggregate-pay row and the cash sub-options together; it clears no
     * checks, so their values are kept and saved even while disabled.
     */
    private void setPayWithCashEnable(boolean enable) {
        binding.aggregatePayLl.setEnabled(enable);
        binding.payWithCashLabelTv.setEnabled(enable);
        binding.payWithCashDescTv.setEnabled(enable);
        binding.payWithCashDefaultCb.setEnabled(enable);
        binding.payWithCashOptionCb.setEnabled(enable);
        binding.payWithCashExtraCb.setEnabled(enable);
    }

    /**
     * Disabling clears the sub-option and extra boxes, so saving with QR pay off stores
     * qrPaySubOption false and qrPayExtraOption 0; the scan-no-product row is only disabled and
     * its index is still saved.
     */
    private void setQrPayOptionsEnabled(boolean enable) {
        binding.qrPaySubOptionLl.setEnabled(enable);
        binding.qrPaySubOptionCb.setEnabled(enable);
        binding.scanNoProductHandleTypeLl.setEnabled(enable);
        binding.qrPayHintTv.setEnabled(enable);
        binding.qrPayExtraCb.setEnabled(enable);

        if (!enable) {
            binding.qrPaySubOptionCb.setChecked(false);
            binding.qrPayExtraCb.setChecked(false);
        }
    }

    private String getUniqueCodeRuleText() {
        // A cloud rule takes precedence and shows a fixed label; otherwise the stored rule text is
        // shown, falling back to the null_str resource when it is null or empty.
        if (AppSettings2.isCloudUniqueCodeRule()) {
            return getString(R.string.unique_code_rule_cloud);
        }

        String result = AppSettings2.getUniqueCodeRule();
        return TextUtils.isEmpty(result) ? getString(R.string.null_str) : result;
    }

    // Saves the scroll position of the settings scroll view when hidden and restores it when shown again.
    private void scrollTop(boolean arg) {
        // The scroll view is looked up by resource name in the host activity; when the fragment is
        // detached or the layout has no such view, scrolling is left untouched.
        if (getActivity() == null) {
            return;
        }
        try {
            int resId = getActivity().getResources().getIdentifier("content_sv", "id", getActivity().getPackageName());
            if (resId == 0) {
                return;
            }
            final View child = getActivity().findViewById(resId);
            if (child == null) {
                return;
            }
            // hidden true saves the offset; on show the restore is posted to the view's queue
            // rather than run during the visibility change.
            if (arg) {
                scrollY = child.getScrollY();
            } else {
                child.post(() -> restoreScroll(child));
            }
        } catch (Exception e) {
            // Lookup failures are logged and not propagated, so hiding or showing the fragment
            // does not fail on them.
            AppLogger.getInstance().log(TAG + e.toString());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; root is kept for ButterKnife and the focus
        // request in onViewCreated.
        binding = FragmentSettingOrderBinding.inflate(inflater, container, false);
        root = binding.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the binding gone, onSettingEvent, invokeCallback and applyOnlinePayScanner return
        // early; the cached fields stay because the instance is retained.
        binding = null;
        listenersBound = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        scrollTop(hidden);
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        // Events arriving while no view exists are ignored entirely, so that change is neither
        // shown nor saved.
        if (binding == null) {
            return;
        }
        // Type codes match the ids given to the popups: 48 from mixPaymentPercentage, 116, 139 and
        // 120 from the three value selectors. Each branch reports the old and new value, then
        // updates the field, label and storage at once, without waiting for invokeCallback.
        if (event.getType() == 67) {
            String tmp = event.getValueString();
            // The old text is read before saving so the report holds the previous rule; the
            // event's string is the rule and its int the rule type.
            reportChange("unique_barcode_ll", "unique_barcode_ll", getUniqueCodeRuleText(), tmp);
            AppSettings2.setUniqueCodeRule(tmp);
            AppSettings2.setUniqueCodeRuleType(event.getValueInt());
            binding.uniqueBarcodeTv.setText(getUniqueCodeRuleText());
        } else if (event.getType() == 48) {
            reportChange("mix_payment_percentage_ll", "mix_payment_percentage_ll", percentage, event.getValueString());
            percentage = event.getValueString();
            binding.mixPaymentPercentageTv.setText(percentage + " % ");
            AppSettings2.setMixPaymentPercentageDefinition(NumberUtil2.toBigDecimal(percentage));
        } else if (event.getType() == 116) {
            // Both the old and new values are reported as labels, not indices; the event's index
            // is used as given.
            reportEvent("scanner_type_ll", "scanner_type_ll", scannerTypes[scannerType], scannerTypes[event.getValueInt()]);

            scannerType = event.getValueInt();
            binding.scannerTypeTv.setText(scannerTypes[scannerType]);
            AppSettings2.setScannerType(scannerType);
        } else if (event.getType() == 139) {
            reportEvent("scan_no_product_handle_type_ll", "scan_no_product_handle_type_ll", treeScannerTypes[treeScannerType], treeScannerTypes[event.getValueInt()]);

            treeScannerType = event.getValueInt();
            binding.scanNoProductHandleTypeTv.setText(treeScannerTypes[treeScannerType]);
            // The index goes back to the 1-based stored form, e.g. index 0 saves 1, and AppConfig
            // is updated in the same expression so running code sees it at once.
            AppSettings2.setScanNoProductHandleType(AppConfig.scanNoProductHandleType = treeScannerType + 1);
        } else if (event.getType() == 120) {
            reportEvent("pay_voice_ll", "pay_voice_ll", payVoiceTypes[payVoiceType], payVoiceTypes[event.getValueInt()]);

            payVoiceType = event.getValueInt();
            binding.payVoiceTv.setText(payVoiceTypes[payVoiceType]);
            AppSettings2.setPayVoiceType(payVoiceType);
        }
    }

    protected void initSettings() {
        // Keeps this instance across configuration changes, so on recreation initData is already
        // true and the cached fields are reused instead of reread.
        setRetainInstance(true);

        initData = true;

        startNum = getResources().getStringArray(R.array.start_numbers);

        kuyingPayway = AppSettings2.isKuyingPayway();
        camera_dian = AppSettings2.isCameraDian();
        useWx = AppSettings2.isUseWx();
        whichMember = AppSettings2.isWhichMember();
        extraOption = AppSettings2.isExtraOption();
        dualScreenOpen = AppSettings2.isDualScreenOpen();
        printReceipt = AppSettings2.isPrintReceipt();
        dualScreenThroughoutTheWhole = AppSettings2.isDualScreenThroughoutTheWhole();
        throughout_the_whole = AppSettings2.isThroughoutTheWhole();

        mergeSamePrductItem = AppSettings2.isMergeSameProductItem();

        openNumber = AppSettings2.isOpenNumber();
        printAfterPay = AppSettings2.isPrintAfterPay();
        openOther = AppSettings2.isOpenOther();
        whatStart = AppSettings2.isWhatStart();
        isSeat = AppSettings2.isSeat();
        dualScreenSubOption = AppSettings2.isDualScreenSubOption();
        openQueue = AppSettings2.isOpenQueue();
        showKitchen = AppSettings2.isShowKitchen();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerEventBus();
        ButterKnife.bind(this, root);
        initView();

        if (!initData) {
            initSettings();
        }
        // Reset before refreshViews starts the async scanner load, so only clicks on this view's
        // checkbox can block the loaded value.
        manualChanged = false;
        refreshViews();
        // Bound after refreshViews so its setChecked calls don't fire the listeners, and only once
        // per view.
        if (!listenersBound) {
            bindListeners();
            listenersBound = true;
        }
        root.setFocusableInTouchMode(true);
        root.requestFocus();
    }

    @Override
    public void invokeCallback() {
        // Writes the on-screen state back to AppSettings2 and, for payment flags, to AppConfig
        // too. It does nothing before initSettings has run or once the view is gone. The fields
        // are refreshed from the checkboxes so a recreated view shows what was saved.
        if (!initData || binding == null)
            return;
        kuyingPayway = binding.kuyingPaywayCb.isChecked();
        camera_dian = binding.cameraDianCb.isChecked();
        useWx = binding.useWxCb.isChecked();
        whichMember = binding.whichMemberCb.isChecked();
        extraOption = binding.extraOptionCb.isChecked();
        dualScreenOpen = binding.dualScreenOpenCb.isChecked();
        printReceipt = binding.printReceiptCb.isChecked();
        AppSettings2.setKuyingPayway(kuyingPayway);
        AppSettings2.setCameraDian(camera_dian);
        AppSettings2.setUseWx(useWx);
        AppSettings2.setWhichMember(whichMember);
        AppSettings2.setExtraOption(extraOption);
        AppSettings2.setDualScreenOpen(dualScreenOpen);
        dualScreenSubOption = binding.dualScreenSubOptionCb.isChecked();
        AppSettings2.setDualScreenSubOption(dualScreenSubOption);
        AppSettings2.setOpenNumber(openNumber = binding.openNumberCb.isChecked());
        AppSettings2.setIndustryOption(binding.industryOptionCb.isChecked());
        AppSettings2.setPrintAfterPay(printAfterPay = binding.printAfterPayCb.isChecked());
        AppSettings2.setOpenOther(openOther = !binding.notOpenOtherCb.isChecked());
        openQueue = binding.openQueueCb.isChecked();
        whatStart = binding.whatStartCb.isChecked();
        AppSettings2.setOpenQueue(openQueue);
        AppSettings2.setWhatStart(whatStart);
        isSeat = binding.seatCb.isChecked();
        AppSettings2.setSeat(isSeat);
        AppSettings2.setDualScreenThroughoutTheWhole(dualScreenThroughoutTheWhole = binding.dualScreenThroughoutTheWholeCb.isChecked());
        AppSettings2.setThroughoutTheWhole(throughout_the_whole = binding.throughoutTheWholeCb.isChecked());
        AppSettings2.setPayWithCash(AppConfig.payWithCash = binding.payWithCashCb.isChecked());
        AppSettings2.setOnlinePayScanner(binding.onlinePayUseScannerCb.isChecked() ? 1 : 0);
        AppSettings2.setMergeSameProductItem(mergeSamePrductItem = binding.mergeSameProductItemCb.isChecked());
        AppSettings2.setShowKitchen(showKitchen = binding.showKitchenCb.isChecked());
        AppSettings2.setPrintReceipt(printReceipt);
        AppSettings2.setSellWithoutCash(AppConfig.sellWithoutCash = binding.sellWithoutCashCb.isChecked());
        AppSettings2.setPayWithCashOption(AppConfig.payWithCashOption = binding.payWithCashOptionCb.isChecked());
        AppSettings2.setPayWithCashExtra(AppConfig.payWithCashExtra = binding.payWithCashExtraCb.isChecked());
        // Rows hidden on this device keep their previously stored values instead of being
        // overwritten by a hidden checkbox.
        if (binding.sellOptionLl.getVisibility() == View.VISIBLE) {
            AppSettings2.setSellOption(AppConfig.sellOption = binding.sellOptionCb.isChecked());
        }
        if (binding.noCashOptionLl.getVisibility() == View.VISIBLE) {
            AppSettings2.setNoCashOption(AppConfig.noCashOption = binding.noCashOptionCb.isChecked());
        }
        AppSettings2.setQrPayEnabled(AppConfig.qrPayEnabled = binding.qrPayCb.isChecked());
        AppSettings2.setQrPaySubOption(AppConfig.qrPaySubOption = binding.qrPaySubOptionCb.isChecked());
        // treeScannerType is not a checkbox; the last chosen index, already saved on event 139, is
        // stored again in 1-based form.
        AppSettings2.setScanNoProductHandleType(AppConfig.scanNoProductHandleType = treeScannerType + 1);
        AppSettings2.setQrPayExtraOption(AppConfig.qrPayExtraOption = binding.qrPayExtraCb.isChecked() ? 1 : 0);
    }

    private void restoreScroll(View scrollView) {
        // Horizontal scroll is reset to 0; only the vertical offset is restored.
        scrollView.scrollTo(0, scrollY);
    }

    private void onPayWithCashChanged(CompoundButton compoundButton, boolean checked) {
        // Toggling payWithCash only changes which cash sub-options are enabled; their values stay.
        setPayWithCashEnable(checked);
    }

    private void backOperation(CompoundButton compoundButton, boolean checked) {
        // Wired to sellWithoutCashCb; re-applies the cash gating on each toggle.
        sellItemsWithoutCashPayment(checked);
    }

    private void onOnlinePayScannerClick(View view) {
        // Any click counts, even one that ends with the box in its loaded state.
        manualChanged = true;
    }

    private void bindListeners() {
        // Listeners only change enabled or checked state, or open a screen or popup; storage is
        // written later by invokeCallback or onSettingEvent.
        binding.kuyingPaywayCb.setOnCheckedChangeListener((button, checked) -> cardSwitchListener(button, checked));
        binding.dualScreenOpenCb.setOnCheckedChangeListener((button, checked) -> dualScreenOpenListener(button, checked));
        binding.fjInvoiceLl.setOnClickListener(v -> changeTo(v));
        binding.twInvoiceLl.setOnClickListener(v -> twInvoice(v));
        binding.myrInvoiceLl.setOnClickListener(v -> myrInvoice(v));

        binding.weeboPayLl.setOnClickListener(v -> weBoPay(v));
        binding.paymentConfigLl.setOnClickListener(v -> settingSyntonyPayWay(v));
        binding.aggregatePayLl.setOnClickListener(v -> openTableThrough(v));

        binding.uniqueBarcodeLl.setOnClickListener(v -> uniqueBarcode(v));
        binding.mixPaymentPercentageLl.setOnClickListener(v -> mixPaymentPercentage(v));
        binding.scannerTypeLl.setOnClickListener(v -> showScannerTypeSelector(v));
        binding.scanNoProductHandleTypeLl.setOnClickListener(v -> showTreeScannerTypeSelector(v));
        binding.payVoiceLl.setOnClickListener(v -> pay(v));

        binding.payWithCashCb.setOnCheckedChangeListener((button, checked) -> onPayWithCashChanged(button, checked));
        binding.sellWithoutCashCb.setOnCheckedChangeListener((button, checked) -> backOperation(button, checked));
        binding.qrPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setQrPayOptionsEnabled(checked);
            }
        });
        // A click listener, not a check listener, so the programmatic setChecked in
        // applyOnlinePayScanner does not mark the value as changed by the user.
        binding.onlinePayUseScannerCb.setOnClickListener(v -> onOnlinePayScannerClick(v));
    }

    private void cardSwitchListener(CompoundButton compoundButton, boolean checked) {
        // Same rule as refreshViews: useWx is usable only while kuyingPayway is checked, and
        // unchecking clears it.
        binding.useWxLl.setEnabled(checked);
        binding.useWxCb.setEnabled(checked);
        if (!checked) {
            binding.useWxCb.setChecked(false);
        }
    }

    private void dualScreenOpenListener(CompoundButton compoundButton, boolean checkedId) {
        // The main switch gates the sub-option only while the dual-screen row is visible, matching
        // refreshDualScreen.
        if (binding.dualScreenLl.getVisibility() == View.VISIBLE) {
            setDualScreenSubOptionsEnabled(checkedId);
        }
    }

    // The first argument is the event type that comes back in SettingEvent.
    private void showScannerTypeSelector(View view) {
        reportViewClick(view);
        PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(116, scannerTypes, scannerType);
        popValueSelector.setTitle(R.string.scanner_type);
        popValueSelector.show(this);
    }

    private void showTreeScannerTypeSelector(View view) {
        reportViewClick(view);
        // Result arrives as SettingEvent type 139 and is stored 1-based.
        PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(139, treeScannerTypes, treeScannerType);
        popValueSelector.setTitle(R.string.scan_no_product_handle_type);
        popValueSelector.show(this);
    }

    private void pay(View v) {
        reportViewClick(v);
        // Result arrives as SettingEvent type 120 and is saved through setPayVoiceType.
        PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(120, payVoiceTypes, payVoiceType);
        popValueSelector.setTitle(R.string.pay_voice_type_setting);
        popValueSelector.show(this);
    }

    private void changeTo(View view) {
        reportViewClick(view);
        // Request code 10085 identifies the result of the certificate picker.
        startActivityForResult(new Intent(getActivity(), CertificateSelectActivity.class), 10085);
    }

    private void twInvoice(View view) {
        // This assumes the host is SettingActivity; the cast sets the title, then swaps in the
        // invoice screen.
        reportViewClick(view);
        ((SettingActivity) getActivity()).setTitle(R.string.tw_invoice_setting);
        ((SettingActivity) getActivity()).showFragment(new TwInvoiceSettingFragment());
    }

    private void myrInvoice(View view) {
        reportViewClick(view);
        ((SettingActivity) getActivity()).setTitle(R.string.myr_invoice_setting);
        ((SettingActivity) getActivity()).showFragment(new MyrInvoiceSettingFragment());
    }

    private void weBoPay(View view) {
        reportViewClick(view);
        ((SettingActivity) getActivity()).setTitle(R.string.weebopay_select_setting);
        ((SettingActivity) getActivity()).showFragment(new WeeBoPaySelectFragment());
    }

    private void settingSyntonyPayWay(View view) {
        reportViewClick(view);
        // When custom pay methods are present, the pay-method screen opens; otherwise a notice
        // appears only when the app version is not lower than the given threshold, so older
        // versions get no response to the click.
        if (CollectionUtil.isNotEmpty(cn.valririo.www.app.AppState.sdkCustomerPayMethods)) {
            ((SettingActivity) getActivity()).setTitle(R.string.payment_config);
            ((SettingActivity) getActivity()).showFragment(new OemPayMethodSetFragment());
        } else {
            if (!VersionUtil.isLower(ClickGuard.getVersionName(), "2.5.8.2")) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.payment_setting);
                warningDialogFragment.setPositiveText(getString(R.string.i_known));
                warningDialogFragment.show(this);
            }
        }
    }

    private void openTableThrough(View view) {
        reportViewClick(view);
        // Shows a fixed notice; the row is enabled only while sell-without-cash and pay-with-cash
        // are both on.
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance("请到云端后台-->设置-->支付方式-->客户端聚合支付，设置");
        warningDialogFragment.setPositiveText(getString(R.string.i_known));
        warningDialogFragment.show(this);
    }

    private void uniqueBarcode(View view) {
        reportViewClick(view);
        // Opens with the stored rule and its mode, not the cloud-rule label shown in the row.
        PopUniqueCodeRuleSelector.FACTORY.create(AppSettings2.getUniqueCodeRule(), AppSettings2.getUniqueBarcodeRuleMode()).show(this);
    }

    /**
     * Formatted text of the mix-payment percentage, set in refreshViews and replaced by type 48
     * events.
     */
    private String percentage;

    private void mixPaymentPercentage(View view) {
        reportViewClick(view);

        // Id 48 routes the entered text to onSettingEvent, which saves it.
        PopTextInput temp = PopTextInput.Companion.newInstance(48, percentage);
        temp.setTitleRes(R.string.mix_payment_percentage_definition);
        temp.show(this);
    }

    private void applyOnlinePayScanner() {
        // Runs on the UI thread after the background read; these checks drop the result if the
        // fragment detached or its view was destroyed meanwhile.
        if (!isAdded()) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }

        if (binding == null) {
            return;
        }
        // Keep the user's choice if the checkbox was clicked before loading finished.
        if (manualChanged) {
            return;
        }
        // The report passes null as the old value, recording only the loaded setting.
        binding.onlinePayUseScannerCb.setChecked(onlineScanner == 1);
        reportEvent("online_pay_use_scanner_cb", "online_pay_use_scanner_cb", null, onlineScanner);
    }


    private void loadOnlinePayScanner() {
        // Runs on a pool thread: the setting is read here and handed to the UI thread. If the
        // fragment is no longer added, the value stays in onlineScanner but is not shown.
        onlineScanner = AppSettings2.getOnlinePayScanner();
        Activity activity = getActivity();
        if (!isAdded()) {
            return;
        } else if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> applyOnlinePayScanner());
    }

    private void loadOnlinePayScannerAsync() {
        // One background read is queued for each refreshViews call.
        ThreadPool.getInstance().execute(() -> loadOnlinePayScanner());
    }
}
