/*
 * Shows the weighing mode's general settings in check boxes, card and select lists and text rows,
 * keeps picker choices in its own fields, and writes everything back when invokeCallback runs.
 * onCreateView binds the views, registers for bus events and calls initSettings, which loads
 * values from SpUtils, AppSettings2 and AppConfig. Pickers opened from onClick report back through
 * onSettingEvent by type code: 71 for barcode format and 7 for currency symbol, plus 94 and 95,
 * the codes handed to setupCardList and setupSelectList. The settingsLoaded flag and the binding
 * reference stop invokeCallback from saving before the settings load or after the view is torn
 * down.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.JobNumberVerifyDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopWeightCodeInput;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopWeightCodeShow;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentWeighingSettingGeneralBinding;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter;
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SettingCardVo;

import app.settings.AppSettings2;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;

import app.voice.SpUtils;

import com.squareup.otto.Subscribe;

/**
 * A settings fragment whose saved state lives in SpUtils and AppSettings2 rather than in the
 * views, so every view is refilled from storage each time it is created.
 */
public class WeighingGeneral extends SettingFragment {

    @BindView(R.id.edit_price_cb)
    CheckBox editPriceCb;
    @BindView(R.id.cashier_auto_login_cb)
    CheckBox cashierAutoLoginCb;
    @BindView(R.id.voice_broadcast_goods_cb)
    CheckBox voiceBroadcastGoodsCb;
    @BindView(R.id.keyboard_click_sound_cb)
    CheckBox keyboardClickSoundCb;
    @BindView(R.id.scan_gun_output_rv)
    RecyclerView scanGunOutputRv;
    @BindView(R.id.total_amount_print_rounding_rv)
    RecyclerView totalAmountPrintRoundingRv;
    @BindView(R.id.weight_code_tv)
    TextView weight_code_tv;
    @BindView(R.id.scale_barcode_tv)
    TextView scale_barcode_tv;
    @BindView(R.id.weight_count_format_tv)
    TextView weight_count_format_tv;
    @BindView(R.id.show_total_amount_cb)
    CheckBox show_total_amount_cb;
    @BindView(R.id.total_amount_print_rounding_ll)
    LinearLayout total_amount_print_rounding_ll;
    @BindView(R.id.symbol_tv)
    TextView symbol_tv;

    private FragmentWeighingSettingGeneralBinding binding;
    /**
     * Set by initSettings and cleared by onDestroyView, so invokeCallback only saves while the
     * check boxes hold loaded values rather than layout defaults.
     */
    private boolean settingsLoaded = false;
    /**
     * Becomes true after one successful job-number check and is never cleared, so later clicks on
     * the auto-login box during this instance's life skip the dialog.
     */
    private boolean cashierVerified = false;

    /**
     * Index of the selected scan-gun card, 0 or 1, stored as the boolean "scan_gun_output" (1 is
     * saved as true).
     */
    private int scanGunOutputMode;
    /**
     * Index into ScaleUtil.getScaleBarcodeTypes(); the constructor's 1 applies only until
     * initSettings reads the stored type.
     */
    private int barcodeFormatIndex;
    /**
     * One-based, while the rounding list positions are zero-based: initSettings selects
     * roundingType - 1, and onSettingEvent stores position + 1, so position 0 gives 1.
     */
    private int roundingType;
    /**
     * Position in currencySymbols; it must lie inside that array, because onCreateView and
     * onSettingEvent index it directly.
     */
    private int symbolIndex;
    /**
     * Filled from the currency_symbol resource array in initSettings, before onCreateView first
     * reads it.
     */
    private String[] currencySymbols;

    /**
     * Defaults that stand until initSettings replaces them with stored values.
     */
    public WeighingGeneral() {
        scanGunOutputMode = 0;
        barcodeFormatIndex = 1;
        roundingType = 0;
    }

    /**
     * TextUtils.isEmpty treats a null or empty weight code alike, so either case shows the not-set
     * hint instead of a blank row.
     */
    private void updateWeightCodeText() {
        String hint = getString(R.string.weight_code_is_not_set);
        String content = AppConfig.weightCode;
        if (TextUtils.isEmpty(content)) {
            content = hint;
        }
        weight_code_tv.setText(content);
    }

    /**
     * The four voice field options follow the master voice check box: when it is off they are
     * disabled and their layout drops to half opacity.
     */
    private void updateVoiceOptionsEnabled() {
        boolean enabled = voiceBroadcastGoodsCb.isChecked();
        binding.voiceFlag1View.setEnable(enabled);
        binding.voiceFlag2View.setEnable(enabled);
        binding.voiceFlag4View.setEnable(enabled);
        binding.voiceFlag8View.setEnable(enabled);
        binding.voiceOptionsLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Order matters here: each check box is set from storage first, updateVoiceOptionsEnabled runs
     * once by hand, and only then is the change listener attached.
     */
    protected void initSettings() {
        setRetainInstance(true);
        settingsLoaded = true;

        editPriceCb.setChecked(SpUtils.getBoolean2("edit_sellprice", false));
        cashierAutoLoginCb.setChecked(AppSettings2.isJobNumberAutoLogin());
        voiceBroadcastGoodsCb.setChecked(SpUtils.getBoolean2("voice_broadcast_goods", true));
        // The voice fields are a bit mask with one view per bit; for example a stored 5 (binary
        // 0101) checks flag1View and flag4View only.
        int voiceFields = AppSettings2.getWeighingVoiceFields();
        binding.voiceFlag1View.setIsChecked((voiceFields & 1) != 0);
        binding.voiceFlag2View.setIsChecked((voiceFields & 2) != 0);
        binding.voiceFlag4View.setIsChecked((voiceFields & 4) != 0);
        binding.voiceFlag8View.setIsChecked((voiceFields & 8) != 0);
        updateVoiceOptionsEnabled();
        // Attached after the initial setChecked calls, so later toggles by the user keep the
        // option views in step.
        voiceBroadcastGoodsCb.setOnCheckedChangeListener((buttonView, isChecked) -> onVoiceBroadcastChanged(buttonView, isChecked));
        keyboardClickSoundCb.setChecked(SpUtils.getBoolean2("weighing_keyboard_click_sound", true));

        // Maps the stored boolean to a card index; the cards below must stay in this order,
        // because index 1 is the check-out card.
        scanGunOutputMode = SpUtils.getBoolean2("scan_gun_output", false) ? 1 : 0;
        show_total_amount_cb.setChecked(SpUtils.getBoolean2("weighing_show_total_amount", true));
        List<SettingCardVo> cards = new ArrayList<>();
        SettingCardVo scanLabel = new SettingCardVo(getString(R.string.scan_label_model), R.drawable.ic_scan_out_label);
        cards.add(scanLabel);
        SettingCardVo checkOut = new SettingCardVo(getString(R.string.scan_check_out_model), R.drawable.ic_scan_out_check_out);
        cards.add(checkOut);
        setupCardList(94, scanGunOutputRv, cards, scanGunOutputMode);
        barcodeFormatIndex = AppSettings2.getScaleBarcodeType();
        scale_barcode_tv.setText(AppConfig.scaleBarcodeFormatName);
        updateWeightCodeText();

        roundingType = AppConfig.printRoundingType;
        // The list is built from print_round_types with the one-based roundingType shifted down by
        // one; a tap on a rounding row only shows a hint toast.
        setupSelectList(95, totalAmountPrintRoundingRv, getResources().getStringArray(R.array.print_round_types), roundingType - 1);
        ((CommonRecyclerViewAdapter) totalAmountPrintRoundingRv.getAdapter()).setOnItemClickListener((view, holder, position) -> onRoundingItemClick(view, holder, position));

        // The format row keeps its layout text unless a non-empty piece format is configured.
        if (AppConfig.pieceFormat != null && StringUtil.isNotEmpty(AppConfig.pieceFormat.getPieceFormat())) {
            weight_count_format_tv.setText(AppConfig.pieceFormat.getPieceFormat());
        }
        symbolIndex = AppSettings2.getCurrencySymbolPosition();
        currencySymbols = getResources().getStringArray(R.array.currency_symbol);
    }

    /**
     * The barcode row opens a read-only view of the cloud format when that is in use, otherwise a
     * selector under code 71. The symbol row opens a selector under code 7. The weight code row
     * opens an input dialog that refreshes the text when done. The count format row only shows a
     * one-button notice.
     */
    @OnClick({R.id.weighing_code_ll, R.id.scale_barcode_ll, R.id.weighing_count_format_ll, R.id.symbol_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scale_barcode_ll:
                if (AppConfig.useCloudBarcodeFormat) {
                    PopWeightCodeShow popWeightCodeShow = PopWeightCodeShow.Companion.newInstance(AppConfig.scaleBarcodeConfig.getCurrentBarcodeDataFormat().getCodeType());
                    popWeightCodeShow.setTitle(R.string.barcode_format);
                    popWeightCodeShow.show(this);
                } else {
                    PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(71, cn.valririo.www.util.ScaleUtil.getScaleBarcodeTypes(), barcodeFormatIndex);
                    popValueSelector.setTitle(R.string.barcode_format);
                    popValueSelector.show(this);
                }
                break;
            case R.id.symbol_ll:
                PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(7, currencySymbols, symbolIndex);
                popValueSelector.setTitle(R.string.currency_symbol);
                popValueSelector.show(this);
                break;
            case R.id.weighing_code_ll:
                PopWeightCodeInput popWeightCodeInput = PopWeightCodeInput.Companion.newInstance();
                popWeightCodeInput.setTitle(R.string.weight_code);
                popWeightCodeInput.setCallback(new PopWeightCodeInput.Callback() {
                    @Override
                    public void onInputDone() {
                        updateWeightCodeText();
                    }
                });
                popWeightCodeInput.show(this);
                break;

            case R.id.weighing_count_format_ll:
                String message = getString(R.string.cloud_barcode_format_used_notice);
                WarningDialogFragment dialogFrag = WarningDialogFragment.newInstance(message);
                dialogFrag.setSingleButton(true);
                dialogFrag.show(this);
                break;
        }
    }

    /**
     * The data binding and ButterKnife bind the same root view; initSettings must run before
     * symbol_tv is set, since it loads currencySymbols and symbolIndex.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weighing_setting_general, container, false);
        binding = FragmentWeighingSettingGeneralBinding.bind(rootView);

        ButterKnife.bind(this, rootView);
        afterViewBound();
        registerEventBus();
        initSettings();
        symbol_tv.setText(currencySymbols[symbolIndex]);
        // By the time this runs the click has already toggled the box. Without a prior
        // verification the job-number dialog opens: cancelling unchecks the box, a verified
        // cashier sets cashierVerified, and a null cashier leaves the box as clicked.
        cashierAutoLoginCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cashierVerified) {
                    JobNumberVerifyDialogFragment jobNumberVerifyDialogFragment = JobNumberVerifyDialogFragment.newInstance();
                    jobNumberVerifyDialogFragment.setVerifyCallback(new JobNumberVerifyDialogFragment.JobVerifyCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            if (cashier != null) {
                                showToast(R.string.login_job_number_verify_success);
                                cashierVerified = true;
                            }
                        }

                        @Override
                        public void onCancel() {
                            cashierAutoLoginCb.setChecked(false);
                        }
                    });
                    jobNumberVerifyDialogFragment.show(WeighingGeneral.this);
                }
            }
        });
        return rootView;
    }

    /**
     * Removing the voice listener and clearing binding and settingsLoaded makes any later
     * invokeCallback return at once until the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        voiceBroadcastGoodsCb.setOnCheckedChangeListener(null);
        binding = null;
        settingsLoaded = false;
    }

    /**
     * Refreshes the barcode format name only for type 58 events while the fragment is active;
     * runOnUiThread lets the text change even when the event is posted off the UI thread.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        if (event.getType() == 58 && isActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scale_barcode_tv.setText(AppConfig.scaleBarcodeFormatName);
                }
            });
        }
    }

    /**
     * Routes picker results by type code. Types 94 and 95 only update fields, which invokeCallback
     * saves later, while 71 and 7 also refresh their text rows at once.
     */
    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int type = event.getType();

        if (type == 94) {
            scanGunOutputMode = event.getValueInt();
        } else if (type == 95) {
            // Converts the zero-based list position back to the one-based rounding type.
            roundingType = event.getValueInt() + 1;
        }

        if (type == 71) {
            barcodeFormatIndex = event.getValueInt();
            // The label is looked up again in the same types array the selector was opened with,
            // at the chosen index.
            scale_barcode_tv.setText(cn.valririo.www.util.ScaleUtil.getScaleBarcodeTypes()[barcodeFormatIndex]);
        }

        if (type == 7) {
            symbolIndex = event.getValueInt();
            symbol_tv.setText(currencySymbols[symbolIndex]);
        }
    }

    /**
     * Saves the current view and field state to SpUtils and AppSettings2; it does nothing before
     * initSettings has run or after onDestroyView.
     */
    @Override
    public void invokeCallback() {
        if (!settingsLoaded || binding == null) {
            return;
        }
        SpUtils.putBoolean2("edit_sellprice", editPriceCb.isChecked());
        SpUtils.putBoolean2("voice_broadcast_goods", voiceBroadcastGoodsCb.isChecked());
        // Rebuilds the mask read in initSettings; for example, with only flag1View and flag8View
        // checked, 1 | 8 gives 9.
        int voiceFlags = (binding.voiceFlag1View.getIsChecked() ? 1 : 0)
                | (binding.voiceFlag2View.getIsChecked() ? 2 : 0)
                | (binding.voiceFlag4View.getIsChecked() ? 4 : 0)
                | (binding.voiceFlag8View.getIsChecked() ? 8 : 0);
        AppSettings2.setWeighingVoiceFields(voiceFlags);
        SpUtils.putBoolean2("weighing_keyboard_click_sound", keyboardClickSoundCb.isChecked());
        // Mode 1 (check-out card) is saved as true and mode 0 as false.
        SpUtils.putBoolean2("scan_gun_output", scanGunOutputMode != 0);
        SpUtils.putBoolean2("weighing_show_total_amount", show_total_amount_cb.isChecked());
        AppSettings2.setJobNumberAutoLogin(cashierAutoLoginCb.isChecked());
        AppSettings2.setScaleBarcodeType(barcodeFormatIndex);
        AppSettings2.setCurrencySymbolPosition(symbolIndex);
        // the format (the label page's 60x30 check reads it) and the currency take effect in this visit, not only on the hub's reload
        AppConfig.refreshStoredSettings();
    }

    /**
     * Matches the CompoundButton listener signature; only the enabled state of the voice options
     * is refreshed.
     */
    private void onVoiceBroadcastChanged(CompoundButton buttonView, boolean isChecked) {
        updateVoiceOptionsEnabled();
    }

    /**
     * The rounding row click shows a hint and changes nothing.
     */
    private void onRoundingItemClick(View view, ViewHolder holder, int position) {
        showToast(R.string.rounding_modify_hint);
    }

    /**
     * Only delegates to the parent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
