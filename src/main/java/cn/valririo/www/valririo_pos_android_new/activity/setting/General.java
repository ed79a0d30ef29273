/*
 * Settings page fragment that loads many point-of-sale preferences from AppSettings2 and AppConfig
 * into fields, mirrors them onto bound rows and checkboxes, and writes them back when the host
 * calls invokeCallback. onCreateView runs a fixed sequence: bind, register on the event bus,
 * initFromSettings, refreshViewsFromSettings, setupClothingMatrix and takeSettingsSnapshot. Most
 * rows open a picker or dialog tagged with a numeric code, and the result comes back through
 * onSettingEvent, whose branch for that code updates the field and the label. In invokeCallback
 * the checkbox states are copied into fields, differences from the snapshot are reported, and the
 * values are persisted, some of them only when their row is visible.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsIds;
import analytics.AnalyticsReporter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callback.DataSyncCallback;

import app.checkout.SellingManager;

import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixHelper;

import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.JobNumberVerifyDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupHotkeySettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupProductSellScopeSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductSearchActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CurrencySymbolHelper;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.LaneIDSettingParam;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkVersion;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.db.ProductDao2;

import com.squareup.otto.Subscribe;

import logging.AppLog;

import app.overseas.OverseasPayUtil;

import k.PaymentCodeUtil;

import resource.ResourceHelper;

import app.belrero.BrotherUserCache;
import app.belrero.VipServiceHelper;

import app.settings.AppSettings2;

import cn.valririo.www.util.SoundPlayer;

import update.VersionUpdateDialog;

import worldpay.WorldPayLauncher;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用设置页
 */
public class General extends SettingFragment {
    /**
     * Views bound by ButterKnife.bind in onCreateView. The *_ll rows are shown or hidden by
     * feature switches, mode checks and company checks. The checkboxes and text views hold the
     * values that invokeCallback and buildSettingsMap read back.
     */
    @BindView(R.id.accurate_barcode_search_cb)
    CheckBox accurate_barcode_search_cb;
    @BindView(R.id.accurate_barcode_search_ll)
    LinearLayout accurate_barcode_search_ll;
    @BindView(R.id.adyen_header_ll)
    LinearLayout adyen_header_ll;
    @BindView(R.id.adyen_header_tv)
    TextView adyen_header_tv;
    @BindView(R.id.adyen_print_customer_copy_cb)
    CheckBox adyen_print_customer_copy_cb;
    @BindView(R.id.adyen_sn_tv)
    TextView adyen_sn_tv;
    @BindView(R.id.alipay_touch_sn_ll)
    LinearLayout alipay_touch_sn_ll;
    @BindView(R.id.alipay_touch_sn_tv)
    TextView alipay_touch_sn_tv;
    @BindView(R.id.auto_lock_screen_ll)
    LinearLayout auto_lock_screen_ll;
    @BindView(R.id.auto_lock_screen_tv)
    TextView auto_lock_screen_tv;
    @BindView(R.id.birthday_message_cb)
    CheckBox birthday_message_cb;
    @BindView(R.id.birthday_message_sub_tv)
    TextView birthday_message_sub_tv;
    @BindView(R.id.cashier_auto_login_cb)
    CheckBox cashierAutoLoginCb;
    @BindView(R.id.check_net_printer_by_cmd_cb)
    CheckBox checkNetPrinterByCmdCb;
    @BindView(R.id.clear_shopping_car_cb)
    CheckBox clearShoppingCarCb;
    @BindView(R.id.clear_shopping_car_ll)
    LinearLayout clearShoppingCarLl;
    @BindView(R.id.clear_shopping_car_tv)
    TextView clearShoppingCarTv;
    @BindView(R.id.click_product_play_sound_cb)
    CheckBox click_product_play_sound_cb;
    @BindView(R.id.click_product_play_sound_ll)
    LinearLayout click_product_play_sound_ll;
    @BindView(R.id.close_presentation_cb)
    CheckBox closePresentationCb;
    @BindView(R.id.combine_cb)
    CheckBox combineCb;
    @BindView(R.id.combo_show_picture_cb)
    CheckBox combo_show_picture_cb;
    @BindView(R.id.customer_birthday_ll)
    LinearLayout customerBirthdayLl;
    @BindView(R.id.customer_birthday_tv)
    TextView customerBirthdayTv;
    @BindView(R.id.dark_mode_cb)
    CheckBox dark_mode_cb;
    @BindView(R.id.default_weighing_product_tv)
    TextView default_weighing_product_tv;
    @BindView(R.id.deposit_cb)
    CheckBox depositCb;
    @BindView(R.id.external_scan_cb)
    CheckBox euseExternalScanCb;
    @BindView(R.id.fill_trace_code_cb)
    CheckBox fill_trace_code_cb;
    @BindView(R.id.fill_trace_code_ll)
    LinearLayout fill_trace_code_ll;
    @BindView(R.id.gen_birthday_message_ll)
    LinearLayout gen_birthday_message_ll;
    @BindView(R.id.gen_scan_detail_ll)
    LinearLayout gen_scan_detail_ll;
    @BindView(R.id.guider_cb)
    CheckBox guiderCb;
    @BindView(R.id.hotkey_setting_btn)
    Button hotkey_setting_btn;
    @BindView(R.id.laneId_tv)
    TextView laneId_tv;
    @BindView(R.id.main_product_select_type_ll)
    LinearLayout mainProductSelectTypeLl;
    @BindView(R.id.main_product_show_type_ll)
    LinearLayout mainProductShowTypeLl;
    @BindView(R.id.main_show_scale_module_cb)
    CheckBox mainShowScaleModuleCb;
    @BindView(R.id.main_show_scale_module_ll)
    LinearLayout mainShowScaleModuleLl;
    @BindView(R.id.main_interface_group_ll)
    LinearLayout main_interface_group_ll;
    @BindView(R.id.main_interface_group_tv)
    TextView main_interface_group_tv;
    @BindView(R.id.main_interface_style_tv)
    TextView main_interface_style_tv;
    @BindView(R.id.max_error_amount_ll)
    LinearLayout maxErrorAmountLl;
    @BindView(R.id.max_error_amount_tv)
    TextView maxErrorAmountTv;
    @BindView(R.id.net_order_rewarning_cb)
    CheckBox netOrderRewarningCb;
    @BindView(R.id.net_order_rewarning_ll)
    LinearLayout netOrderRewarningLl;
    @BindView(R.id.net_type_ll)
    LinearLayout netTypeLl;
    @BindView(R.id.net_type_tv)
    TextView netTypeTv;
    @BindView(R.id.new_function_tv)
    TextView new_function_tv;
    @BindView(R.id.notify_interval_ll)
    LinearLayout notifyIntervalLl;
    @BindView(R.id.notify_interval_tv)
    TextView notifyIntervalTv;
    @BindView(R.id.product_auto_peeling_cb)
    CheckBox productAutoPeelingCb;
    @BindView(R.id.product_auto_peeling_ll)
    LinearLayout productAutoPeelingLl;
    @BindView(R.id.product_detail_use_simple_cb)
    CheckBox productDetailUseSimpleCb;
    @BindView(R.id.product_detail_use_simple_ll)
    LinearLayout productDetailUseSimpleLl;
    @BindView(R.id.product_select_type_tv)
    TextView productSelectTypeTv;
    @BindView(R.id.product_show_type_tv)
    TextView productShowTypeTv;
    @BindView(R.id.quick_cash_show_category_cb)
    CheckBox quickCashShowCategoryCb;
    @BindView(R.id.quick_cash_show_category_ll)
    LinearLayout quickCashShowCategoryLl;
    @BindView(R.id.round_type_tv)
    TextView round_type_tv;
    @BindView(R.id.scale_digit_ll)
    LinearLayout scaleDigitLl;
    @BindView(R.id.scale_digit_tv)
    TextView scaleDigitTv;
    @BindView(R.id.scan_cb)
    CheckBox scanCb;
    @BindView(R.id.select_sell_category_ll)
    LinearLayout selectSellCategoryLl;
    @BindView(R.id.select_sell_category_tv)
    TextView selectSellCategoryTv;
    @BindView(R.id.set_default_weighing_product_ll)
    LinearLayout set_default_weighing_product_ll;
    @BindView(R.id.shelf_life_ll)
    LinearLayout shelfLifeLl;
    @BindView(R.id.shelf_life_tv)
    TextView shelfLifeTv;
    @BindView(R.id.shopping_card_style_ll)
    LinearLayout shopping_card_style_ll;
    @BindView(R.id.shopping_card_style_tv)
    TextView shopping_card_style_tv;
    @BindView(R.id.show_get_hange_by_camara_cb)
    CheckBox showGetHangeByCamaraCb;
    @BindView(R.id.show_get_hange_by_camara_ll)
    LinearLayout showGetHangeByCamaraLl;
    @BindView(R.id.show_keyboard_cb)
    CheckBox show_keyboard_cb;
    @BindView(R.id.show_keyboard_ll)
    LinearLayout show_keyboard_ll;
    @BindView(R.id.show_last_ticket_info_cb)
    CheckBox show_last_ticket_info_cb;
    @BindView(R.id.show_last_ticket_info_ll)
    LinearLayout show_last_ticket_info_ll;
    @BindView(R.id.standard_price_cb)
    CheckBox standard_price_cb;
    @BindView(R.id.stock_flow_version_ll)
    LinearLayout stockFlowVersionLl;
    @BindView(R.id.stock_flow_version_tv)
    TextView stockFlowVersionTv;
    @BindView(R.id.suffix_barcode_search_priority_cb)
    CheckBox suffixBarcodeSearchPriorityCb;
    @BindView(R.id.suffix_barcode_search_priority_ll)
    LinearLayout suffixBarcodeSearchPriorityLl;
    @BindView(R.id.symbol_ll)
    LinearLayout symbolLl;
    @BindView(R.id.symbol_tv)
    TextView symbolTv;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.theme_color_v)
    View theme_color_v;
    @BindView(R.id.theme_group_ll)
    LinearLayout theme_group_ll;
    @BindView(R.id.theme_group_tv)
    TextView theme_group_tv;
    @BindView(R.id.theme_ll)
    LinearLayout theme_ll;
    @BindView(R.id.ticket_save_time_ll)
    LinearLayout ticketSaveTimeLl;
    @BindView(R.id.ticket_save_time_tv)
    TextView ticketSaveTimeTv;
    @BindView(R.id.troy_header_ll)
    LinearLayout troy_header_ll;
    @BindView(R.id.troy_header_tv)
    TextView troy_header_tv;
    @BindView(R.id.tyro_cb)
    CheckBox tyroCb;
    @BindView(R.id.tyro_ll)
    LinearLayout tyroLl;
    @BindView(R.id.tyro_logging_ll)
    LinearLayout tyroLoggingLl;
    @BindView(R.id.tyro_pair_ll)
    LinearLayout tyroPairLl;
    @BindView(R.id.tyro_report_ll)
    LinearLayout tyroReportLl;
    @BindView(R.id.tyro_surcharge_cb)
    CheckBox tyroSurchargeCb;
    @BindView(R.id.tyro_surcharge_ll)
    LinearLayout tyroSurchargeLl;
    @BindView(R.id.tyro_print_customer_copy_cb)
    CheckBox tyro_print_customer_copy_cb;
    @BindView(R.id.tyro_print_customer_copy_ll)
    LinearLayout tyro_print_customer_copy_ll;
    @BindView(R.id.tyro_receipt_cb)
    CheckBox tyro_receipt_cb;
    @BindView(R.id.tyro_receipt_ll)
    LinearLayout tyro_receipt_ll;
    @BindView(R.id.use_external_scan_ll)
    LinearLayout useExternalScanLl;
    @BindView(R.id.use_revolving_cb)
    CheckBox useRevolvingCb;
    @BindView(R.id.weight_product_add_cb)
    CheckBox weight_product_add_cb;
    @BindView(R.id.weight_product_add_ll)
    LinearLayout weight_product_add_ll;
    @BindView(R.id.wholesale_mode_cb)
    CheckBox wholesaleModeCb;
    @BindView(R.id.wholesale_mode_ll)
    LinearLayout wholesaleModeLl;
    @BindView(R.id.world_pay_ll)
    LinearLayout world_pay_ll;
    @BindView(R.id.worldpay_header_ll)
    LinearLayout worldpay_header_ll;
    @BindView(R.id.worldpay_header_tv)
    TextView worldpay_header_tv;

    /**
     * Working copies of stored settings: initFromSettings fills them, pickers and onSettingEvent
     * change them, and invokeCallback writes them back. The int fields paired with a String[] are
     * positions in that array.
     */
    private boolean combine;
    private boolean guider;
    /**
     * Stored as 0 or 1. refreshViewsFromSettings checks the box for any non-zero value, and
     * invokeCallback writes back 1 when the box is checked and 0 otherwise.
     */
    private int scan;
    private boolean useRevolving;
    private int symbolIndex;
    private String[] currencySymbols;
    private int roundType;
    private String[] roundingTypes;
    private boolean checkNetPrinterByCmd;
    private int netType;
    private String[] netTypes;
    private boolean scanEnabledFlag;
    private int scaleDigit;
    private String[] scaleDigitTypes;
    private int notifyInterval;
    private String[] notifyIntervalTimes;
    private int ticketSaveTime;
    private String[] ticketSaveTimes;
    private int productShowType;
    private String[] productShowTypes;
    /**
     * Held one above the stored value so that index 0 means no warning. A stored -1 becomes 0 and
     * shows the no-warning text, and a stored 2 becomes 3. invokeCallback subtracts 1 before
     * saving, and shelfLifeWarn uses the same offset.
     */
    private int customerBirthdayRange;
    private int shelfLifeWarn;
    private String adyenSn;

    private String[] customerBirthdayRanges;
    private String[] shelfLifeWarnRanges;
    private String[] mainProductSelectTypes;
    private String[] lockScreenTimes;
    private String[] shoppingCardStyles;
    String alipayTouchSn;
    private String[] mainInterfaceStyles;
    /**
     * Non-empty when a currency symbol has been set in the cloud. In that case the local symbol
     * picker is blocked, and the row shows the cloud summary instead of
     * currencySymbols[symbolIndex].
     */
    private String cloudCurrencySymbol;

    /**
     * Set by initFromSettings. invokeCallback does nothing until it is true, because before that
     * the bound views and label arrays it reads have not been loaded.
     */
    private boolean initialized = false;
    /**
     * One-shot flag that makes the birthday checkbox listener skip its next change. It is set when
     * a failed save puts the box back, so the revert does not start another save.
     */
    private boolean suppressBirthdayCallback = false;

    private boolean adyenPrintCustomerCopy;

    /**
     * Minimum for the clothing matrix setting. It is taken from the input dialog only when
     * ClothingMatrixHelper.isValidMinimum accepts the value, and it is saved in invokeCallback.
     */
    private int clothingMatrixMinimum;
    /**
     * Looked up by id in setupClothingMatrix and left null when the feature is unsupported, which
     * is why invokeCallback checks it for null before saving.
     */
    private CheckBox clothingMatrixEnabledCb;

    private boolean netOrderRewarning;
    private boolean externalScan;
    private boolean tyroEnabled ;
    private boolean tyroSurcharge ;
    private boolean wholesaleMode ;
    private boolean tyroReceipt;
    private boolean tyroPrintCustomerCopy;
    private boolean clearShoppingCarEnabled;
    private int clearShoppingCarRange;
    private BigDecimal maxErrorAmount;
    private BigDecimal minDiscount;
    private boolean cashierAutoLogin;
    /**
     * Becomes true after a successful job number check in the auto-login dialog. After that, later
     * taps on that checkbox no longer ask for verification while this fragment lives.
     */
    private boolean jobNumberVerified;
    private boolean productDetailUseSimple;
    private boolean mainShowScaleModule;
    private boolean productAutoPeeling;
    private int productSelectType;
    private boolean quickCashShowCategory;
    private int autoLockScreen;
    private boolean stockFlowVersionH5;
    private boolean showLastTicketInfo;
    private int shoppingCardStyle;
    private boolean comboShowPicture;
    private int mainInterfaceStyle;
    private boolean standardPrice = false;

    /**
     * Baseline copy of buildSettingsMap, taken once the views are filled. commitSettingChanges
     * compares the current map against it and then replaces it, so each change is reported once.
     */
    private final Map<String, Object> settingsSnapshot = new HashMap<>();
    /**
     * Keeps commitSettingChanges from comparing against an empty baseline before
     * takeSettingsSnapshot has run.
     */
    private boolean settingsSnapshotTaken = false;

    /**
     * Handles taps on the listed rows. Most build a PopValueSelector from a numeric code, the
     * label array and the current index, and the onSettingEvent branch with the same code stores
     * the choice and updates the label. The others push a sub-fragment into SettingActivity, start
     * an activity, or open a text input whose listener applies the result directly.
     */
    @OnClick({R.id.symbol_ll, R.id.net_type_ll, R.id.scale_digit_ll, R.id.notify_interval_ll,
            R.id.main_product_show_type_ll, R.id.customer_birthday_ll, R.id.shelf_life_ll, R.id.max_error_amount_ll,
            R.id.tyro_pair_ll, R.id.tyro_logging_ll, R.id.world_pay_ll, R.id.ticket_setting_ll, R.id.tyro_receipt_ll,
            R.id.tyro_report_ll, R.id.clear_shopping_car_ll, R.id.ticket_save_time_ll, R.id.select_sell_category_ll,
            R.id.round_type_ll, R.id.main_product_select_type_ll, R.id.auto_lock_screen_ll, R.id.shopping_card_style_ll,
            R.id.hotkey_setting_btn, R.id.adyen_sn_ll, R.id.main_interface_style_ll,
            R.id.set_default_weighing_product_ll, R.id.alipay_touch_sn_ll, R.id.stock_flow_version_ll})
    public void onClick(View view) {
        // Clicks are reported only when the host is SettingActivity. The same host check guards
        // commitSettingChanges, and several branches below cast getActivity() to SettingActivity.
        if (getActivity() instanceof SettingActivity) {
            resourceNameOf(view);
            reportViewClick(view);
        }

        PopValueSelector popValueSelector;
        Intent intent;
        switch (view.getId()) {
            case R.id.symbol_ll://货币符号修改
                // When a cloud symbol is set, only a message with the cloud summary appears. The
                // picker opens only when no cloud symbol exists.
                if (!TextUtils.isEmpty(cloudCurrencySymbol)) {
                    //设置过云端货币符号，不能用本地方式设置
                    showMessage(getCurrencySymbolSummary());
                } else {
                    // Code 7 links this picker to the type 7 branch of onSettingEvent, which
                    // writes symbolIndex. The symbol itself changes only when invokeCallback sees
                    // an index different from the stored one.
                    popValueSelector = PopValueSelector.Companion.newInstance(7, currencySymbols, symbolIndex);
                    popValueSelector.setTitle(R.string.currency_symbol);
                    popValueSelector.show(this);
                }
                break;
            case R.id.round_type_ll://舍入类型修改
                // Code 61. Unlike the other pickers, this one also receives the
                // rounding_type_hints array as hints for its entries.
                popValueSelector = PopValueSelector.Companion.newInstance(61, roundingTypes, roundType);
                popValueSelector.setHints(getResources().getStringArray(R.array.rounding_type_hints));
                popValueSelector.setTitle(R.string.rounding_type);
                popValueSelector.show(this);
                break;
            case R.id.net_type_ll://联网模式修改
                popValueSelector = PopValueSelector.Companion.newInstance(8, netTypes, netType);
                popValueSelector.setTitle(R.string.net_type);
                popValueSelector.show(this);
                break;
            case R.id.scale_digit_ll://称重精度修改
                popValueSelector = PopValueSelector.Companion.newInstance(9, scaleDigitTypes, scaleDigit);
                popValueSelector.setTitle(R.string.scale_digit);
                popValueSelector.show(this);
                break;
            case R.id.notify_interval_ll://消息通知间隔修改
                popValueSelector = PopValueSelector.Companion.newInstance(16, notifyIntervalTimes, notifyInterval);
                popValueSelector.setTitle(R.string.notify_interval);
                popValueSelector.show(this);
                break;
            case R.id.ticket_save_time_ll://缓存本地小票的保留时间修改
                popValueSelector = PopValueSelector.Companion.newInstance(32, ticketSaveTimes, ticketSaveTime);
                popValueSelector.setTitle(R.string.local_ticket_save_datetime);
                popValueSelector.show(this);
                break;
            case R.id.main_product_show_type_ll://收银主界面商品展示类型
                popValueSelector = PopValueSelector.Companion.newInstance(20, productShowTypes, productShowType);
                popValueSelector.setTitle(R.string.product_show_type);
                popValueSelector.show(this);
                break;
            case R.id.main_product_select_type_ll://商品选择类型
                popValueSelector = PopValueSelector.Companion.newInstance(62, mainProductSelectTypes, productSelectType);
                popValueSelector.setTitle(R.string.product_select_type);
                popValueSelector.show(this);
                break;
            case R.id.customer_birthday_ll://顾客生日提醒
                popValueSelector = PopValueSelector.Companion.newInstance(25, customerBirthdayRanges, customerBirthdayRange);
                popValueSelector.setTitle(R.string.customer_birthday_notification);
                popValueSelector.show(this);
                break;
            case R.id.shelf_life_ll://保质期提醒
                popValueSelector = PopValueSelector.Companion.newInstance(26, shelfLifeWarnRanges, shelfLifeWarn);
                popValueSelector.setTitle(R.string.message_shelf_life);
                popValueSelector.show(this);
                break;
            case R.id.adyen_sn_ll://adyen机器序列号设置
                // Code 105 text input, prefilled with the current serial. On input the field and
                // label change and the payment terminal is reset at once. The serial is stored
                // only later, in invokeCallback, and only if the adyen header row is visible.
                PopTextInput popTextInput = PopTextInput.Companion.newInstance(105, adyenSn);
                popTextInput.setTitleText("Enter terminal's serial number");
                popTextInput.setInputListener(new PopTextInput.TextInputListener() {
                    @Override
                    public void onInput(@NonNull String result) {
                        adyenSn = result;
                        adyen_sn_tv.setText(adyenSn);
                        PaymentCodeUtil.resetTerminal();
                    }
                });
                popTextInput.show(this);
                break;
            // Opens the range editor as a sub-fragment. The range it sets is read back from
            // AppSettings2 when the type 42 event arrives, not from the event itself.
            case R.id.clear_shopping_car_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.clear_shopping_car_warning);
                ((SettingActivity) getActivity()).showFragment(new ClearShoppingCarWarnFragment());
                break;
            case R.id.select_sell_category_ll:
                PopupProductSellScopeSelector.newInstance().show(this);
                break;
            case R.id.max_error_amount_ll:
                // Two-field dialog with code 50, prefilled from the stored values through
                // AppSettings2 rather than from the working fields. The type 50 event returns both
                // strings, which onSettingEvent turns into maxErrorAmount and minDiscount.
                PopTextDoubleInput.Companion.newInstance(50,
                        getString(R.string.max_amount_error_warn),
                        getString(R.string.max_amount_error) + "(" + CurrencyConfig.symbol + ")",
                        getString(R.string.min_discount) + "(%)",
                        NumberUtil2.formatDecimal(AppSettings2.getMaxAmountError()),
                        NumberUtil2.formatDecimal(AppSettings2.getMinDiscount())).show(this);
                break;
            case R.id.tyro_pair_ll:
                ((SettingActivity) getActivity()).setMenuTitle("Pairing a Tyro terminal with iClient");
                // The three terminal pages all use TyroPairTerminalFragment and differ only in the
                // mode passed to newInstance: 1 for pairing, 3 for the end-of-day report and 2 for
                // logging.
                TyroPairTerminalFragment tyroPairTerminalFragment = TyroPairTerminalFragment.newInstance(1);
                ((SettingActivity) getActivity()).showFragment(tyroPairTerminalFragment);
                break;
            case R.id.tyro_report_ll:
                ((SettingActivity) getActivity()).setMenuTitle("End of Day Tyro Reporting");
                TyroPairTerminalFragment tyroReportFragment = TyroPairTerminalFragment.newInstance(3);
                ((SettingActivity) getActivity()).showFragment(tyroReportFragment);
                break;
            case R.id.tyro_logging_ll:
                ((SettingActivity) getActivity()).setMenuTitle("Access to Tyro logging page");
                TyroPairTerminalFragment tyroLoggingFragment = TyroPairTerminalFragment.newInstance(2);
                ((SettingActivity) getActivity()).showFragment(tyroLoggingFragment);
                break;
            case R.id.auto_lock_screen_ll:
                popValueSelector = PopValueSelector.Companion.newInstance(76, lockScreenTimes, autoLockScreen);
                popValueSelector.setTitle(R.string.auto_lock_screen);
                popValueSelector.show(this);
                break;
            case R.id.stock_flow_version_ll:
                // Index 0 is the native flow and index 1 is the H5 flow, so the current index is 1
                // when stockFlowVersionH5 is true.
                String[] versions = new String[]{
                    getString(R.string.stock_flow_version_native),
                    getString(R.string.stock_flow_version_h5)
                };
                // Code -1 with its own listener: the choice is applied here rather than through
                // onSettingEvent, and onCancel leaves the flag unchanged.
                popValueSelector = PopValueSelector.Companion.newInstance(-1, versions, stockFlowVersionH5 ? 1 : 0);
                popValueSelector.setTitle(R.string.stock_flow_version);
                popValueSelector.setListener(new PopValueSelector.ValueSelectorListener() {
                    @Override
                    public void onSelected(int selectIndex, String selectValue) {
                        stockFlowVersionH5 = selectIndex == 1;
                        stockFlowVersionTv.setText(selectValue);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                popValueSelector.show(this);
                break;
            case R.id.shopping_card_style_ll:
                popValueSelector = PopValueSelector.Companion.newInstance(87, shoppingCardStyles, shoppingCardStyle);
                popValueSelector.setTitle(R.string.shopping_card_style);
                popValueSelector.show(this);
                break;
            case R.id.main_interface_style_ll:
                popValueSelector = PopValueSelector.Companion.newInstance(97, mainInterfaceStyles, mainInterfaceStyle);
                popValueSelector.setTitle(R.string.main_interface_style);
                popValueSelector.show(this);
                break;
            case R.id.set_default_weighing_product_ll:
                // Opens product search with from_type 2 from the host activity. The default
                // weighing product label changes only when a type 8 ProductSelectedEvent arrives.
                intent = new Intent(getActivity() , ProductSearchActivity.class);
                intent.putExtra("from_type" , 2);
                getActivity().startActivity(intent);
                break;
            case R.id.hotkey_setting_btn:
                intent = new Intent(getActivity() , PopupHotkeySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.world_pay_ll:
                WorldPayLauncher.launch((BaseActivity) getActivity());
                break;
            case R.id.alipay_touch_sn_ll:
                // Prefilled from the label text rather than the field, so it shows the last
                // applied serial even before invokeCallback has run. The entered value is applied
                // through saveAlipayTouchSn after a short delay.
                PopTextInput touchSnInput = PopTextInput.Companion.newInstance(105, alipay_touch_sn_tv.getText().toString() + "");
                touchSnInput.setTitleText(getString(R.string.alipay_touch_sn_setting));
                touchSnInput.setInputListener(new PopTextInput.TextInputListener() {
                    @Override
                    public void onInput(@NonNull String result) {
                        saveAlipayTouchSn(result);
                    }
                });
                touchSnInput.show(this);
                break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views must be bound before initFromSettings writes to them. Values
        // must be loaded before refreshViewsFromSettings shows them. The snapshot comes last
        // because buildSettingsMap reads checkbox states and label texts that the earlier steps
        // set.
        rootView = inflater.inflate(R.layout.fragment_setting_general, container, false);
        ButterKnife.bind(this, rootView);

        // Registered before any picker can open, so that SettingEvent and ProductSelectedEvent
        // results reach the @Subscribe methods below.
        registerEventBus();

        initFromSettings();
        refreshViewsFromSettings();
        setupClothingMatrix();
        takeSettingsSnapshot();

        return rootView;
    }

    @Subscribe
    public void onProductSelectedEvent(ProductSelectedEvent event) {
        // Only type 8 events that carry a product change the label, which shows name(barcode).
        // buildSettingsMap later reports the new text under default_weighing_product_ll.
        if (event.getType() == 8 && event.getProduct() != null) {
            SdkProduct sdkProduct = event.getProduct().getSdkProduct();
            default_weighing_product_tv.setText(sdkProduct.getName() + "(" + sdkProduct.getBarcode() + ")");
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent settingEvent) {
        AppLog.i("General onSettingEvent");
        // Each type below matches a code given to a picker or dialog in onClick. The int value is
        // used directly as a position in the label array, so it must lie within that array's
        // bounds.
        int type = settingEvent.getType();

        if (type == 7) {
            // The cloud symbol takes precedence: the incoming index is ignored and the summary is
            // shown again.
            if (!TextUtils.isEmpty(cloudCurrencySymbol)) {
                symbolTv.setText(getCurrencySymbolSummary());
            } else {
                symbolIndex = settingEvent.getValueInt();
                symbolTv.setText(currencySymbols[symbolIndex]);
            }
        }

        if (type == 61) {
            roundType = settingEvent.getValueInt();
            round_type_tv.setText(roundingTypes[roundType]);
        }

        if (type == 8) {
            netType = settingEvent.getValueInt();
            netTypeTv.setText(netTypes[netType]);
        }

        if (type == 9) {
            scaleDigit = settingEvent.getValueInt();
            scaleDigitTv.setText(scaleDigitTypes[scaleDigit]);
        }

        if (type == 16) {
            notifyInterval = settingEvent.getValueInt();
            notifyIntervalTv.setText(notifyIntervalTimes[notifyInterval]);
        }

        if (type == 32) {
            ticketSaveTime = settingEvent.getValueInt();
            ticketSaveTimeTv.setText(ticketSaveTimes[ticketSaveTime]);
        }

        if (type == 20) {
            productShowType = settingEvent.getValueInt();
            productShowTypeTv.setText(productShowTypes[productShowType]);
        }

        if (type == 62) {
            productSelectType = settingEvent.getValueInt();
            productSelectTypeTv.setText(mainProductSelectTypes[productSelectType]);
        }

        if (type == 25) {
            customerBirthdayRange = settingEvent.getValueInt();
            refreshCustomerBirthdayText();
        }

        if (type == 26) {
            shelfLifeWarn = settingEvent.getValueInt();
            refreshShelfLifeText();
        }

        // Type 31 carries the lane id as text. It only updates the label, which buildSettingsMap
        // reports under world_pay_ll.
        if (type == 31) {
            laneId_tv.setText(settingEvent.getValueString());
        }
        // No value from the event is used here. The range is read again from AppSettings2, where
        // the range editor stored it.
        if (type == 42) {
            clearShoppingCarRange = AppSettings2.getClearShoppingCarRange();
            refreshClearShoppingCarRangeText();
        }
        // Sell scope selections are kept in AppSettings2, so type 57 only rebuilds the summary
        // text from there.
        if (type == 57) {
            refreshSellScopeText();
        }
        if (type == 50) {
            // Both strings are parsed with NumberUtil2.toBigDecimal. The values stay in fields
            // until invokeCallback saves them.
            maxErrorAmount = NumberUtil2.toBigDecimal(settingEvent.getValueString());
            minDiscount = NumberUtil2.toBigDecimal(settingEvent.getValueString2());
            refreshMaxErrorAmountText();
        }

        if (type == 76) {
            autoLockScreen = settingEvent.getValueInt();
            auto_lock_screen_tv.setText(lockScreenTimes[autoLockScreen]);
        }

        if (type == 87) {
            shoppingCardStyle = settingEvent.getValueInt();
            shopping_card_style_tv.setText(shoppingCardStyles[shoppingCardStyle]);
        }

        if (type == 97) {
            mainInterfaceStyle = settingEvent.getValueInt();
            main_interface_style_tv.setText(mainInterfaceStyles[mainInterfaceStyle]);

            // Style 1 shows the four weighing-related rows and loads their stored check states. It
            // also initialises SoundPlayer and ticks cashier auto-login, which invokeCallback then
            // saves. Any other style only hides the rows and leaves their stored values unchanged,
            // because invokeCallback writes them only for style 1.
            if (mainInterfaceStyle == 1) {
                set_default_weighing_product_ll.setVisibility(View.VISIBLE);
                weight_product_add_ll.setVisibility(View.VISIBLE);
                show_keyboard_ll.setVisibility(View.VISIBLE);
                click_product_play_sound_ll.setVisibility(View.VISIBLE);

                show_keyboard_cb.setChecked(AppSettings2.isShowKeyboard());
                weight_product_add_cb.setChecked(AppSettings2.isWeightProductAdd());
                click_product_play_sound_cb.setChecked(AppSettings2.isClickProductPlaySound());

                SoundPlayer.init();
                cashierAutoLoginCb.setChecked(true);
            } else {
                set_default_weighing_product_ll.setVisibility(View.GONE);
                show_keyboard_ll.setVisibility(View.GONE);
                weight_product_add_ll.setVisibility(View.GONE);
                click_product_play_sound_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies stored values into fields and sets row visibility from feature switches, app mode and
     * company checks. It must run after binding because it writes to views, and before
     * refreshViewsFromSettings, which indexes the label arrays loaded here.
     */
    protected void initFromSettings() {
        // 使配置更改后的fragment不销毁
        setRetainInstance(true);
        // Set at the start, before loading finishes. This is the flag that invokeCallback checks.
        initialized = true;
        // Label arrays for the pickers. Each stored index loaded below is used as a position in
        // the matching array.
        currencySymbols = getResources().getStringArray(R.array.currency_symbol);
        roundingTypes = getResources().getStringArray(R.array.rounding_types);
        netTypes = getResources().getStringArray(R.array.net_type);
        scaleDigitTypes = getResources().getStringArray(R.array.scale_digit_type);
        notifyIntervalTimes = getResources().getStringArray(R.array.notify_interval_times);
        ticketSaveTimes = getResources().getStringArray(R.array.ticket_save_times);
        productShowTypes = getResources().getStringArray(R.array.product_show_types);
        customerBirthdayRanges = getResources().getStringArray(R.array.customer_birthday_range);
        shelfLifeWarnRanges = getResources().getStringArray(R.array.shelf_life_warn_range);
        mainProductSelectTypes = getResources().getStringArray(R.array.main_product_select_types);
        lockScreenTimes = getResources().getStringArray(R.array.lock_screen_time);
        shoppingCardStyles = getResources().getStringArray(R.array.shopping_card_style);
        mainInterfaceStyles = getResources().getStringArray(R.array.main_interface_style);

        combine = AppSettings2.isCombineEnabled();
        stockFlowVersionH5 = AppSettings2.isStockFlowH5();
        guider = AppSettings2.isUseGuider();
        scan = AppSettings2.getScan();
        useRevolving = AppSettings2.isUseRevolving();
        symbolIndex = AppSettings2.getCurrencySymbolPosition();
        cloudCurrencySymbol = getSavedCurrencySymbol();
        roundType = AppSettings2.getRoundType();
        checkNetPrinterByCmd = AppSettings2.isCheckNetPrinterByCmd();
        netType = AppSettings2.getNetType();
        scanEnabledFlag = AppSettings2.isScanEnabledFlag();
        scaleDigit = AppSettings2.getScaleDigit();
        notifyInterval = AppSettings2.getNotifyInterval();
        ticketSaveTime = AppSettings2.getTicketSaveTimeValue();
        productShowType = AppSettings2.getProductShowType();
        // Offset by one so that picker index 0 can stand for no warning. For example, a stored 0
        // becomes 1, the first real range.
        customerBirthdayRange = AppSettings2.getCustomerBirthdayRange() + 1;
        shelfLifeWarn = AppSettings2.getShelfLifeWarn() + 1;
        cashierAutoLogin = AppSettings2.isCashierAutoLogin();
        productDetailUseSimple = AppSettings2.isProductDetailUseSimple();
        mainShowScaleModule = AppSettings2.isMainShowScaleModule();
        productAutoPeeling = AppSettings2.isProductAutoPeeling();
        quickCashShowCategory = AppSettings2.isQuickCashShowCategory();
        netOrderRewarning = AppSettings2.isNetOrderRewarning();

        netOrderRewarningLl.setVisibility(FeatureSwitch.supportsNetOrderRewarning() ? View.VISIBLE : View.GONE);

        // externalScan is loaded, and its row shown, only for this company value. For any other
        // company the field keeps its default of false.
        if (AppConfig.company.equals("sunmiT1mini")) {
            useExternalScanLl.setVisibility(View.VISIBLE);
            externalScan = AppSettings2.isExternalScan();
        }

        productSelectType = AppSettings2.getProductSelectType();

        // The selection-type rows appear in app mode 7 or when the feature switch is on. The style
        // 1 check later in this method can hide them again.
        if ((AppConfig.appMode == 7) || FeatureSwitch.isProductSelectTypeEnabled()) {
            mainProductSelectTypeLl.setVisibility(View.VISIBLE);
            productDetailUseSimpleLl.setVisibility(View.VISIBLE);
        }

        // The scale rows need both a scale and the selection-type feature switched off. A scale
        // device that uses product selection types still hides them.
        if (AppConfig.isScaleEnabled() && !FeatureSwitch.isProductSelectTypeEnabled()) {
            mainShowScaleModuleLl.setVisibility(View.VISIBLE);
            productAutoPeelingLl.setVisibility(View.VISIBLE);
        } else {
            mainShowScaleModuleLl.setVisibility(View.GONE);
            productAutoPeelingLl.setVisibility(View.GONE);
        }

        if (!SellingManager.hideQuickCashCategory()) {
            quickCashShowCategoryLl.setVisibility(View.VISIBLE);
        } else {
            quickCashShowCategoryLl.setVisibility(View.GONE);
        }

        tyroEnabled = AppSettings2.isTyroEnabled();
        tyroSurcharge = AppSettings2.isTyroSurcharge();
        tyroReceipt = AppSettings2.isTyroReceipt();
        tyroPrintCustomerCopy = AppSettings2.isTyroPrintCustomerCopy();
        wholesaleMode = AppSettings2.isWholeSaleMode();

        clearShoppingCarEnabled = AppSettings2.isClearShoppingCar();
        clearShoppingCarRange = AppSettings2.getClearShoppingCarRange();
        maxErrorAmount = AppSettings2.getMaxAmountError();
        minDiscount = AppSettings2.getMinDiscount();
        autoLockScreen = AppSettings2.getAutoLockScreen();
        // For this company, the header rows of both terminal families are shown, and the adyen
        // serial and customer-copy flag are loaded. The OverseasPayUtil checks below can show the
        // same rows for other companies.
        if (AppConfig.company.equals("tyro")) {
            troy_header_tv.setVisibility(View.VISIBLE);
            troy_header_ll.setVisibility(View.VISIBLE);
            adyenSn = AppSettings2.getAdyenSn();
            adyen_sn_tv.setText(adyenSn);

            adyenPrintCustomerCopy = AppSettings2.isAdyenPrintCustomerCopy();
            adyen_print_customer_copy_cb.setChecked(adyenPrintCustomerCopy);

            adyen_header_tv.setVisibility(View.VISIBLE);
            adyen_header_ll.setVisibility(View.VISIBLE);
        }

        if (OverseasPayUtil.isAdyen()) {
            adyenSn = AppSettings2.getAdyenSn();
            adyen_sn_tv.setText(adyenSn);

            adyenPrintCustomerCopy = AppSettings2.isAdyenPrintCustomerCopy();
            adyen_print_customer_copy_cb.setChecked(adyenPrintCustomerCopy);

            adyen_header_tv.setVisibility(View.VISIBLE);
            adyen_header_ll.setVisibility(View.VISIBLE);
        }
        if (OverseasPayUtil.isTyro()) {
            troy_header_tv.setVisibility(View.VISIBLE);
            troy_header_ll.setVisibility(View.VISIBLE);
        }
        if (AppConfig.company.equals("worldpay")) {
            worldpay_header_tv.setVisibility(View.VISIBLE);
            worldpay_header_ll.setVisibility(View.VISIBLE);
            // Lane settings are stored as JSON. Gson returns null for a null or empty string, and
            // in that case the label keeps its layout text.
            String strJson = AppSettings2.getLaneIdSetting();
            LaneIDSettingParam laneIDSettingParam = JsonUtil.getGson().fromJson(strJson, LaneIDSettingParam.class);
            if (laneIDSettingParam != null) {
                laneId_tv.setText(String.valueOf(laneIDSettingParam.getLaneId()));
            }
        }
        // Needs maxErrorAmount and minDiscount, which were loaded above.
        refreshMaxErrorAmountText();
        closePresentationCb.setChecked(AppSettings2.isClosePresentation());
        depositCb.setChecked(AppSettings2.isEnbleDeposit());
        // autoLockVisibilityFlag is read here, during onCreateView, so setAutoLockVisibility only
        // takes effect when it is called before the view is created. A value of 0 shows the row,
        // and any other value hides it.
        if (autoLockVisibilityFlag == 0) {
            auto_lock_screen_ll.setVisibility(View.VISIBLE);
        } else {
            auto_lock_screen_ll.setVisibility(View.GONE);
        }
        showLastTicketInfo = AppSettings2.isShowLastTicketInfo();
        shoppingCardStyle = AppSettings2.getShoppingCardStyle();
        comboShowPicture = AppSettings2.isComboShowPicture();
        mainInterfaceStyle = AppSettings2.getMainInterfaceStyle();
        standardPrice = AppConfig.standardPrice;

        // Runs after the feature-based visibility above so that style 1 overrides it. The weighing
        // rows are shown, and the product list, selection, scale and barcode search rows are
        // hidden whatever the switches said.
        if (mainInterfaceStyle == 1) {
            set_default_weighing_product_ll.setVisibility(View.VISIBLE);
            show_keyboard_ll.setVisibility(View.VISIBLE);
            weight_product_add_ll.setVisibility(View.VISIBLE);
            click_product_play_sound_ll.setVisibility(View.VISIBLE);

            show_keyboard_cb.setChecked(AppSettings2.isShowKeyboard());
            weight_product_add_cb.setChecked(AppSettings2.isWeightProductAdd());
            click_product_play_sound_cb.setChecked(AppSettings2.isClickProductPlaySound());

            gen_scan_detail_ll.setVisibility(View.GONE);
            mainProductShowTypeLl.setVisibility(View.GONE);
            mainProductSelectTypeLl.setVisibility(View.GONE);
            productDetailUseSimpleLl.setVisibility(View.GONE);
            mainShowScaleModuleLl.setVisibility(View.GONE);
            productAutoPeelingLl.setVisibility(View.GONE);
            accurate_barcode_search_ll.setVisibility(View.GONE);
        }

        // Long-pressing the default weighing product row asks for confirmation before the stored
        // product is cleared.
        set_default_weighing_product_ll.setOnLongClickListener(v -> confirmDeleteDefaultProduct(v));
    }

    @Override
    public void invokeCallback() {
        // The host calls this method to save. It is ignored until initFromSettings has run.
        if (!initialized) {
            return;
        }

        // Saved first and independently of the snapshot. The clothing values are not in
        // buildSettingsMap, so they are never reported as changes.
        if (clothingMatrixEnabledCb != null) {
            ClothingMatrixHelper.save(clothingMatrixEnabledCb.isChecked(), clothingMatrixMinimum);
        }

        // Checkbox states must be copied into fields before commitSettingChanges runs, because
        // buildSettingsMap reads most values from these fields. Calling it earlier would compare
        // the old values and report nothing.
        combine = combineCb.isChecked();
        guider = guiderCb.isChecked();
        scan = scanCb.isChecked() ? 1 : 0;
        useRevolving = useRevolvingCb.isChecked();
        checkNetPrinterByCmd = checkNetPrinterByCmdCb.isChecked();
        externalScan = euseExternalScanCb.isChecked();
        tyroEnabled = tyroCb.isChecked();
        tyroSurcharge = tyroSurchargeCb.isChecked();
        wholesaleMode = wholesaleModeCb.isChecked();
        tyroReceipt = tyro_receipt_cb.isChecked();
        clearShoppingCarEnabled = clearShoppingCarCb.isChecked();
        cashierAutoLogin = cashierAutoLoginCb.isChecked();
        productDetailUseSimple = productDetailUseSimpleCb.isChecked();
        mainShowScaleModule = mainShowScaleModuleCb.isChecked();
        quickCashShowCategory = quickCashShowCategoryCb.isChecked();
        showLastTicketInfo = show_last_ticket_info_cb.isChecked();
        tyroPrintCustomerCopy = tyro_print_customer_copy_cb.isChecked();
        comboShowPicture = combo_show_picture_cb.isChecked();
        adyenPrintCustomerCopy = adyen_print_customer_copy_cb.isChecked();
        standardPrice = standard_price_cb.isChecked();
        productAutoPeeling = productAutoPeelingCb.isChecked();
        commitSettingChanges();

        boolean newNetOrderRewarning = netOrderRewarningCb.isChecked();
        // Written only when it differs from the loaded value. Turning it off also calls
        // clearNetOrderRewarning on AppSettings2.
        if (netOrderRewarning != newNetOrderRewarning) {
            netOrderRewarning = newNetOrderRewarning;
            AppSettings2.setNetOrderRewarning(netOrderRewarning);
            if (!netOrderRewarning) {
                AppSettings2.clearNetOrderRewarning();
            }

        }

        AppSettings2.setCombineEnabled(combine);
        AppSettings2.setUseGuider(guider);
        AppSettings2.setScan(scan);
        AppSettings2.setUseRevolving(useRevolving);
        AppSettings2.setRoundType(roundType);
        AppSettings2.setCheckNetPrinterByCmd(checkNetPrinterByCmd);
        AppSettings2.setNetType(netType);
        AppSettings2.setScanEnabledFlag(scanEnabledFlag);
        AppSettings2.setScaleDigit(scaleDigit);
        AppSettings2.setNotifyInterval(notifyInterval);
        AppSettings2.setTicketSaveTimeValue(ticketSaveTime);
        AppSettings2.setProductShowType(productShowType);
        // Undoes the +1 display offset: index 0 (no warning) is stored as -1, and index 3 is
        // stored as 2.
        AppSettings2.setCustomerBirthdayRange(customerBirthdayRange - 1);
        AppSettings2.setShelfLifeWarn(shelfLifeWarn - 1);
        AppSettings2.setExternalScan(externalScan);
        // Turning combine off also turns off auto-combine. Turning it on leaves auto-combine as it
        // was stored.
        if (!combine) {
            AppSettings2.setAutoCombine(false);
        }
        AppSettings2.setTyroEnabled(tyroEnabled);
        AppSettings2.setTyroSurcharge(tyroSurcharge);
        AppSettings2.setWholesaleMode(wholesaleMode);

        // Keeps batch operation code 13 in AppConfig.batchOperations in step with wholesale mode,
        // unless batch operations are locked.
        if (!AppConfig.isBatchOperationLocked()) {
            if (wholesaleMode) {
                // 保留第一个 13，去掉重复项；没有则补上
                boolean combineBatchOpt = false;
                int i = 0;
                // Walks the list with a manual index so that removals skip nothing: after
                // remove(i) the loop continues without i++, because the next item has moved into
                // slot i. For example, [13, 5, 13] keeps the first 13, removes the last one and
                // gives [13, 5]. [5] has no 13, so one is appended, giving [5, 13].
                while (i < AppConfig.batchOperations.size()) {
                    if (Integer.valueOf(13).equals(AppConfig.batchOperations.get(i))) {
                        if (combineBatchOpt) {
                            AppConfig.batchOperations.remove(i);
                            continue;
                        }
                        combineBatchOpt = true;
                    }
                    i++;
                }
                if (!combineBatchOpt) {
                    AppConfig.batchOperations.add(Integer.valueOf(13));
                }
            } else {
                // Integer.valueOf makes this call List.remove(Object) rather than remove(int
                // index). The loop repeats until remove returns false, so every 13 is removed; for
                // example, [13, 5, 13] becomes [5].
                while (AppConfig.batchOperations.remove(Integer.valueOf(13))) {
                }
            }
        }

        AppSettings2.setTyroReceipt(tyroReceipt);
        AppSettings2.setTyroPrintCustomerCopy(tyroPrintCustomerCopy);

        // The stored index is read before the next lines overwrite it, so
        // CurrencySymbolHelper.updateSymbol runs only on a real change. For example, stored 0 and
        // chosen 2 updates the symbol to currencySymbols[2].
        int oldSymbolIndex = AppSettings2.getCurrencySymbolPosition();
        if (symbolIndex != oldSymbolIndex) {
            CurrencySymbolHelper.updateSymbol(currencySymbols[symbolIndex]);
        }

        AppSettings2.setCurrencySymbolPosition(symbolIndex);
        AppSettings2.setRoundType(roundType);
        AppSettings2.setClearShoppingCar(clearShoppingCarEnabled);
        AppSettings2.setCashierAutoLogin(cashierAutoLogin);
        AppSettings2.setMaxErrorAmount(maxErrorAmount);
        AppSettings2.setMinDiscount(minDiscount);
        AppSettings2.setProductSelectType(productSelectType);
        AppSettings2.setClosePresentation(closePresentationCb.isChecked());
        AppSettings2.setProductDetailUseSimple(productDetailUseSimple);
        AppSettings2.setMainShowScaleModule(mainShowScaleModule);
        AppSettings2.setProductAutoPeeling(productAutoPeeling);
        AppSettings2.setQuickCashShowCategory(quickCashShowCategory);
        AppSettings2.setAutoLockScreen(autoLockScreen);
        // The H5 flag is stored only while its row is shown. When the row is hidden, the stored
        // value is left as it is.
        if (stockFlowVersionLl.getVisibility() == View.VISIBLE) {
            AppSettings2.setStockFlowH5(stockFlowVersionH5);
        }
        AppSettings2.setShowLastTicketInfo(showLastTicketInfo);
        AppSettings2.setShoppingCardStyle(shoppingCardStyle);
        AppSettings2.setAccurateBarcodeSearch(accurate_barcode_search_cb.isChecked());
        AppSettings2.setSuffixBarcodeSearchPriority(suffixBarcodeSearchPriorityCb.isChecked());
        AppSettings2.setFillTraceCode(fill_trace_code_cb.isChecked());
        AppSettings2.setComboShowPicture(comboShowPicture);
        AppSettings2.setMainInterfaceStyle(mainInterfaceStyle);
        // The weighing-mode checkboxes are written only in style 1, the only style in which their
        // rows are visible and their states were loaded from storage.
        if (mainInterfaceStyle == 1) {
            AppSettings2.setShowKeyboard(show_keyboard_cb.isChecked());
            AppSettings2.setWeightProductAdd(weight_product_add_cb.isChecked());
            AppSettings2.setClickProductPlaySound(click_product_play_sound_cb.isChecked());
        }

        // The serial and customer-copy flag are saved only while the adyen header row is visible,
        // which initFromSettings arranges for the matching company or payment check.
        if (adyen_header_ll.getVisibility() == View.VISIBLE) {
            AppSettings2.setAdyenSn(adyenSn);
            AppSettings2.setAdyenPrintCustomerCopy(adyenPrintCustomerCopy);
        }

        // While no new-function record exists, one is sent to the user config on every save.
        // refreshViewsFromSettings shows the new-function label under the same condition.
        if (TextUtils.isEmpty(AppConfig.newFunctionRecords)) {
            sendSyncRecords();
        }

        AppSettings2.setStandardPrice(standardPrice);

        // alipayTouchSn stays null until a value has been entered and applied. It is written only
        // while the row is visible and a value has been applied.
        if (alipay_touch_sn_ll.getVisibility() == View.VISIBLE && alipayTouchSn != null) {
            AppSettings2.setAlipayTouchSn(alipayTouchSn);
        }

        // Saved only when the camera-change feature is supported, which is also the only case in
        // which the row is shown.
        if (FeatureSwitch.supportsGetChangeByCamera()) {
            AppSettings2.setShowGetHangeByCamara(showGetHangeByCamaraCb.isChecked());
        }

        // The stored value is read before it is overwritten so that a real change can be detected.
        // The analytics event is sent only on a change and only when isEvvoVel is true.
        boolean oldDeposit = AppSettings2.isEnbleDeposit();
        boolean newDeposit = depositCb.isChecked();
        AppSettings2.setEnbleDeposit(newDeposit);
        if (oldDeposit != newDeposit && FeatureSwitch.isEvvoVel()) {
            AnalyticsReporter.report(
                    AnalyticsIds.buildId(NumberUtil2.getTimestamp()),
                    "EvvoVelDepositSettingChanged",
                    "setting",
                    "result",
                    "success",
                    AnalyticsReporter.getInstance().toValue(newDeposit),
                    "chinese food deposit setting changed"
            );
        }

    }

    /**
     * 刷新视图控件
     */
    protected void refreshViewsFromSettings() {
        // Pushes the loaded field values onto the views and attaches the listeners. Every index
        // into a label array must be in range, and several rows become visible only under feature
        // switches or company checks.
        combineCb.setChecked(combine);

        netOrderRewarningCb.setChecked(netOrderRewarning);

        guiderCb.setChecked(guider);
        useRevolvingCb.setChecked(useRevolving);

        // When a cloud symbol is set, it replaces the picked symbol in the label, just as in the
        // type 7 branch of onSettingEvent.
        if (!TextUtils.isEmpty(cloudCurrencySymbol)) {
            symbolTv.setText(getCurrencySymbolSummary());
        } else {
            symbolTv.setText(currencySymbols[symbolIndex]);
        }
        round_type_tv.setText(roundingTypes[roundType]);
        checkNetPrinterByCmdCb.setChecked(checkNetPrinterByCmd);
        netTypeTv.setText(netTypes[netType]);
        scaleDigitTv.setText(scaleDigitTypes[scaleDigit]);
        standard_price_cb.setChecked(standardPrice);
        if (scan == 0) {
            scanCb.setChecked(false);
        } else {
            scanCb.setChecked(true);
        }

        productShowTypeTv.setText(productShowTypes[productShowType]);
        productSelectTypeTv.setText(mainProductSelectTypes[productSelectType]);
        notifyIntervalTv.setText(notifyIntervalTimes[notifyInterval]);
        ticketSaveTimeTv.setText(ticketSaveTimes[ticketSaveTime]);
        // This config flag only hides the row. invokeCallback still saves ticketSaveTime.
        if (AppConfig.hideTicketSaveTime) {
            ticketSaveTimeLl.setVisibility(View.GONE);
        } else {
            ticketSaveTimeLl.setVisibility(View.VISIBLE);
        }
        refreshCustomerBirthdayText();
        refreshShelfLifeText();

        // Touched only when initFromSettings made the row visible, which is also the only case in
        // which externalScan was loaded.
        if (useExternalScanLl.getVisibility() == View.VISIBLE) {
            euseExternalScanCb.setChecked(externalScan);
        }
        // The terminal rows appear for the company or payment check. Their three listeners save
        // each change immediately, and invokeCallback saves the same values again.
        if ("tyro".equals(AppConfig.company) || OverseasPayUtil.isTyro()) {
            tyroReportLl.setVisibility(View.VISIBLE);
            tyroLl.setVisibility(View.VISIBLE);
            tyroPairLl.setVisibility(View.VISIBLE);
            tyroCb.setChecked(tyroEnabled);
            tyroLoggingLl.setVisibility(View.VISIBLE);
            tyroSurchargeLl.setVisibility(View.VISIBLE);
            tyro_print_customer_copy_ll.setVisibility(View.VISIBLE);
            tyroSurchargeCb.setChecked(tyroSurcharge);
            tyro_receipt_ll.setVisibility(View.VISIBLE);
            tyro_receipt_cb.setChecked(tyroReceipt);
            tyro_print_customer_copy_cb.setChecked(tyroPrintCustomerCopy);

            tyroCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings2.setTyroEnabled(isChecked);
                }
            });

            tyroSurchargeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings2.setTyroSurcharge(isChecked);
                }
            });

            tyro_receipt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings2.setTyroReceipt(isChecked);
                }
            });
        }
        wholesaleModeCb.setChecked(wholesaleMode);

        // Any one of the three clear-cart switches shows the row and its range summary.
        if (FeatureSwitch.supportsClearCart() || FeatureSwitch.supportsClearCartForKitchen() || FeatureSwitch.supportsClearCartForShop()) {
            clearShoppingCarLl.setVisibility(View.VISIBLE);
            clearShoppingCarCb.setChecked(clearShoppingCarEnabled);
            refreshClearShoppingCarRangeText();
        }
        cashierAutoLoginCb.setChecked(cashierAutoLogin);
        // A tap toggles the box before this listener runs. If the job number has not been
        // verified, a dialog asks for it. A non-null cashier marks verification for later taps.
        // Cancelling puts the box back to the loaded cashierAutoLogin value, so an unverified
        // change is undone.
        cashierAutoLoginCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!jobNumberVerified) {
                    JobNumberVerifyDialogFragment fragment = JobNumberVerifyDialogFragment.newInstance();
                    fragment.setVerifyCallback(new JobNumberVerifyDialogFragment.JobVerifyCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            if (cashier != null) {
                                showToast(R.string.login_job_number_verify_success);
                                jobNumberVerified = true;
                            }
                        }

                        @Override
                        public void onCancel() {
                            cashierAutoLoginCb.setChecked(cashierAutoLogin);
                        }
                    });
                    fragment.show(General.this);
                }

            }
        });

        // The summary is built only when the sell scope feature is on; otherwise the row is
        // hidden.
        if (FeatureSwitch.supportsSellScope()) {
            selectSellCategoryLl.setVisibility(View.VISIBLE);
            refreshSellScopeText();
        } else {
            selectSellCategoryLl.setVisibility(View.GONE);
        }

        // This switch only hides the row. invokeCallback still saves shelfLifeWarn as loaded or
        // picked.
        if (FeatureSwitch.hideShelfLife()) {
            shelfLifeLl.setVisibility(View.GONE);
        }

        productDetailUseSimpleCb.setChecked(productDetailUseSimple);
        mainShowScaleModuleCb.setChecked(mainShowScaleModule);
        productAutoPeelingCb.setChecked(productAutoPeeling);
        quickCashShowCategoryCb.setChecked(quickCashShowCategory);
        auto_lock_screen_tv.setText(lockScreenTimes[autoLockScreen]);

        // The stock flow version row is shown only outside demo mode, for a logged-in user whose
        // industry equals the given literal, with the VIP service enabled. In every other case it
        // stays hidden, and invokeCallback does not save the flag.
        boolean firstUpdate = true;
        if (!AppConfig.demoMode && AppState.sdkUser != null && "烘焙行业".equals(AppState.sdkUser.getIndustry()) && VipServiceHelper.isEnabled()) {
            firstUpdate = false;
        }
        stockFlowVersionLl.setVisibility(firstUpdate ? View.GONE : View.VISIBLE);
        stockFlowVersionTv.setText(stockFlowVersionH5
                ? R.string.stock_flow_version_h5
                : R.string.stock_flow_version_native);
        show_last_ticket_info_cb.setChecked(showLastTicketInfo);
        // The row is shown only in app mode 7 when last-ticket info is not configured hidden. Its
        // checkbox is set in either case.
        if ((AppConfig.appMode == 7) && !AppConfig.lastTicketInfoHidden) {
            show_last_ticket_info_ll.setVisibility(View.VISIBLE);
        }
        if (FeatureSwitch.supportsShoppingCardStyle()) {
            shopping_card_style_ll.setVisibility(View.VISIBLE);
        }
        // shoppingCardStyle is a position in shoppingCardStyles, loaded in initFromSettings.
        shopping_card_style_tv.setText(shoppingCardStyles[shoppingCardStyle]);
        accurate_barcode_search_cb.setChecked(AppConfig.accurateBarcodeSearch);
        suffixBarcodeSearchPriorityCb.setChecked(AppConfig.suffixBarcodeSearchPriority);
        if (FeatureSwitch.isBabyIndustry()) {
            fill_trace_code_ll.setVisibility(View.VISIBLE);
            fill_trace_code_cb.setChecked(AppConfig.fillTraceCode);
        }
        combo_show_picture_cb.setChecked(comboShowPicture);
        if (FeatureSwitch.supportsMainInterfaceStyle()) {
            main_interface_group_tv.setVisibility(View.VISIBLE);
            main_interface_group_ll.setVisibility(View.VISIBLE);
            main_interface_style_tv.setText(mainInterfaceStyles[mainInterfaceStyle]);

            // The stored default weighing product is a barcode. The label shows name(barcode) only
            // if the local product table still holds that barcode; otherwise it keeps its layout
            // text.
            String defaultWeighingProductBarcode = AppSettings2.getDefaultWeighingProduct();
            if (!TextUtils.isEmpty(defaultWeighingProductBarcode)) {
                ProductDao2 productDao2 = ProductDao2.getInstance();
                SdkProduct product = productDao2.findByBarcode(defaultWeighingProductBarcode);
                if (product != null) {
                    default_weighing_product_tv.setText(product.getName() + "(" + defaultWeighingProductBarcode + ")");
                }
            }
        }

        // Show keyboard and weight product add exclude each other: checking one unchecks the
        // other. Unchecking triggers the other listener with false, which does nothing, so the
        // pair cannot loop.
        show_keyboard_cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                weight_product_add_cb.setChecked(false);
            }
        });
        weight_product_add_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    show_keyboard_cb.setChecked(false);
                }
            }
        });

        if (FeatureSwitch.isBabyIndustry()) {
            birthday_message_sub_tv.setText(R.string.gen_birthday_message_sub_baby);
        }

        // The label is shown while no new-function record exists, and invokeCallback sends the
        // record under the same check.
        if (TextUtils.isEmpty(AppConfig.newFunctionRecords)) {
            new_function_tv.setVisibility(View.VISIBLE);
        }

        // Set before the listener is attached, so that setting the initial state does not start a
        // save.
        birthday_message_cb.setChecked(AppConfig.birthdayMessageEnabled);
        birthday_message_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Consumes the flag set by a failed save, so the revert made in
                // setBirthdayMessageEnabled is not saved again.
                if (suppressBirthdayCallback) {
                    suppressBirthdayCallback = false;
                    return;
                }

                // Turning the setting on shows a warning-only dialog. The save runs both when it
                // is turned on and when it is turned off.
                if (isChecked) {
                    BirthdayMessageWarningDialogFragment warningDialogFragment = BirthdayMessageWarningDialogFragment.newInstance("");
                    warningDialogFragment.setWarningOnly(true);
                    warningDialogFragment.show(General.this);
                }

                setBirthdayMessageEnabled(isChecked);
            }
        });

        if (FeatureSwitch.supportsGetChangeByCamera()) {
            boolean showCamera = AppSettings2.isShowGetHangeByCamera();
            showGetHangeByCamaraCb.setChecked(showCamera);

            showGetHangeByCamaraLl.setVisibility(View.VISIBLE);
        } else {
            showGetHangeByCamaraLl.setVisibility(View.GONE);
        }
    }


    private void refreshMaxErrorAmountText() {
        // Joins the label, the current currency symbol and the BigDecimal values in their toString
        // form. For example, 5 and 90 give the max label, the symbol and 5, then the min discount
        // label and 90%.
        maxErrorAmountTv.setText(getString(R.string.max_amount_error) + " " + CurrencyConfig.symbol + maxErrorAmount + "，" + getString(R.string.min_discount) + " " + minDiscount + "%");
    }

    private void setBirthdayMessageEnabled(boolean enabled) {
        // Saves the flag to user config key 7048 as "1" or "0". On error the message is shown, and
        // the box is put back to the opposite of the requested state with suppressBirthdayCallback
        // set, so the listener ignores that change.
        BrotherUserCache.INSTANCE.saveUserConfig(7048, enabled ? "1" : "0", new DataSyncCallback() {
            @Override
            public void error(String errMsg) {
                dismissLoading();
                showMessage(errMsg);
                // 恢复勾选状态时不再触发保存
                suppressBirthdayCallback = true;
                birthday_message_cb.setChecked(!enabled);
            }

            @Override
            public void success() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void refreshClearShoppingCarRangeText() {
        // Builds the range text and colours the number with the theme's mainColor. The span starts
        // at the first occurrence of the number's digits in the formatted string and covers their
        // length; for example, a range of 30 colours two characters.
        String str = getString(R.string.clear_shopping_car_range_set, clearShoppingCarRange);

        SpannableStringBuilder span = new SpannableStringBuilder(str);
        int start = str.indexOf("" + clearShoppingCarRange);
        int end = (start + String.valueOf(clearShoppingCarRange).length());
        span.setSpan(new ForegroundColorSpan(ResourceHelper.getAttrColor(getActivity(), R.attr.mainColor)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        clearShoppingCarTv.setText(span);
    }

    /**
     * 刷新顾客生日提醒时间
     */
    private void refreshCustomerBirthdayText() {
        // Index 0 means no warning. Otherwise the text for the index comes from
        // customer_birthday_range_int. The coloured span starts at the first occurrence of that
        // text and is one character long for indexes below 9, two characters from 9 up.
        if (customerBirthdayRange == 0) {
            customerBirthdayTv.setText(R.string.no_warning);
        } else {
            String range = getResources().getStringArray(R.array.customer_birthday_range_int)[customerBirthdayRange];
            String str = getString(R.string.customer_birthday_range_set, range);

            SpannableStringBuilder span = new SpannableStringBuilder(str);
            int start = str.indexOf(range);
            int end = (start + (customerBirthdayRange >= 9 ? 2 : 1));
            span.setSpan(new ForegroundColorSpan(ResourceHelper.getAttrColor(getActivity(), R.attr.mainColor)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            customerBirthdayTv.setText(span);
        }
    }

    private void refreshSellScopeText() {
        // A null type means no limit. Type 1 with categories shows the category count, and type 2
        // with tag groups shows the group count. An empty list, or any other type, keeps the
        // no-limit text.
        if (AppSettings2.getSellScopeType() != null) {
            String sellScopeStr = getString(R.string.product_sell_scope_not_limit);
            switch (AppSettings2.getSellScopeType()) {
                case 1:
                    if (CollectionUtil.isNotEmpty(AppSettings2.getSellCategoryList())) {
                        sellScopeStr = getString(R.string.sell_category_selected_count, getString(R.string.product_select_by_category), "" + AppSettings2.getSellCategoryList().size());
                    }
                    break;
                case 2:
                    if (CollectionUtil.isNotEmpty(AppSettings2.getSellScopeProductTagGroupList())) {
                        sellScopeStr = getString(R.string.sell_tag_group_selected_count, getString(R.string.product_select_by_tag), "" + AppSettings2.getSellScopeProductTagGroupList().size());
                    }
                    break;
            }
            selectSellCategoryTv.setText(sellScopeStr);
        } else {
            selectSellCategoryTv.setText(R.string.product_sell_scope_not_limit);
        }
    }

    /**
     * 刷新保质期提醒时间
     */
    private void refreshShelfLifeText() {
        // Same scheme as the birthday text, using shelf_life_warn_range_int, with a two-character
        // span from index 7 up.
        if (shelfLifeWarn == 0) {
            shelfLifeTv.setText(R.string.no_warning);
        } else {
            String range = getResources().getStringArray(R.array.shelf_life_warn_range_int)[shelfLifeWarn];
            String str = getString(R.string.shelf_life_range_set, range);

            SpannableStringBuilder span = new SpannableStringBuilder(str);
            int start = str.indexOf(range);
            int end = (start + (shelfLifeWarn >= 7 ? 2 : 1));
            span.setSpan(new ForegroundColorSpan(ResourceHelper.getAttrColor(getActivity(), R.attr.mainColor)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            shelfLifeTv.setText(span);
        }
    }

    /**
     * The cloud symbol as configured in AppConfig. A non-empty value takes precedence over the
     * local picker throughout this fragment.
     */
    private String getSavedCurrencySymbol() {
        return AppConfig.getCloudCurrencySymbol();
    }

    private String getCurrencySymbolSummary() {
        return getString(R.string.cloud_currency_symbol_set, cloudCurrencySymbol);
    }

    /**
     * Writes a fixed JSON record to user config key 9798. Both callbacks are empty, so a failure
     * is neither shown nor retried.
     */
    private void sendSyncRecords() {
        BrotherUserCache.INSTANCE.saveUserConfig(9798, "{\"Records\":[1]}", new DataSyncCallback() {
            @Override
            public void success() {

            }

            @Override
            public void error(String errMsg) {

            }
        });
    }

    /**
     * Matches the view's enabled state to the checkbox. It is used to enable the clothing minimum
     * row only while the matrix is switched on.
     */
    private static void setViewEnabledFromCheck(View view, CompoundButton buttonView, boolean isChecked) {
        view.setEnabled(isChecked);
    }

    private void setupClothingMatrix() {
        // Returns without touching any views when the feature is unsupported, leaving
        // clothingMatrixEnabledCb null. Otherwise it shows the rows and loads the enabled state
        // and minimum. It then wires the row tap to toggle the box, the box to enable the minimum
        // row, and the minimum row to the input dialog.
        if (!ClothingMatrixHelper.isSupported()) {
            return;
        }

        View clothingMatrixSelectorLl = rootView.findViewById(R.id.clothing_matrix_setting_row);
        View clothingMatrixMinimumRow = rootView.findViewById(R.id.clothing_matrix_minimum_row);
        clothingMatrixSelectorLl.setVisibility(View.VISIBLE);
        clothingMatrixEnabledCb = (CheckBox) rootView.findViewById(R.id.clothing_matrix_enabled);
        TextView clothingMatrixMinimumTv = (TextView) rootView.findViewById(R.id.clothing_matrix_minimum);

        clothingMatrixMinimum = ClothingMatrixHelper.getMinimum();

        clothingMatrixEnabledCb.setChecked(ClothingMatrixHelper.isEnabled());
        clothingMatrixMinimumTv.setText(String.valueOf(clothingMatrixMinimum));

        clothingMatrixMinimumRow.setVisibility(View.VISIBLE);
        clothingMatrixMinimumRow.setEnabled(clothingMatrixEnabledCb.isChecked());

        clothingMatrixSelectorLl.setOnClickListener(v -> toggleClothingEnabled(v));

        clothingMatrixEnabledCb.setOnCheckedChangeListener((buttonView, isChecked) -> setViewEnabledFromCheck(clothingMatrixMinimumRow, buttonView, isChecked));

        clothingMatrixMinimumRow.setOnClickListener(v -> onClothingMinimumClicked(clothingMatrixMinimumTv, v));
    }

    private void toggleClothingEnabled(View clothingMatrixSelectorLl) {
        clothingMatrixEnabledCb.toggle();
    }

    private void onClothingMinimumClicked(TextView clothingMatrixMinimumTv, View v) {
        showClothingMinimumInput(clothingMatrixMinimumTv);
    }

    private void showClothingMinimumInput(TextView clothingMatrixMinimumTv) {
        // Does nothing unless the feature is supported and the matrix is switched on, which
        // matches the enabled state of the row.
        if (!ClothingMatrixHelper.isSupported() || !clothingMatrixEnabledCb.isChecked()) {
            return;
        }

        PopTextInput dialog = PopTextInput.Companion.newInstance(47, String.valueOf(clothingMatrixMinimum));
        dialog.setTitle(R.string.clothing_matrix_minimum_title);
        dialog.setHint(new SpannableString(getString(R.string.clothing_matrix_minimum_hint)));
        dialog.setInputListener(new PopTextInput.TextInputListener() {
            @Override
            public void onInput(@NonNull String result) {
                // The dialog may answer after the fragment has been detached; in that case nothing
                // is changed.
                if (!isAdded() || !ClothingMatrixHelper.isSupported()) {
                    return;
                }

                try {
                    // The trimmed text is parsed. A parse failure and an invalid value both end in
                    // the same toast, and clothingMatrixMinimum keeps its old value. For example,
                    // " 3 " becomes 3 if isValidMinimum accepts it, while "abc" shows the error.
                    int value = Integer.parseInt(result.trim());
                    if (!ClothingMatrixHelper.isValidMinimum(value)) {
                        throw new NumberFormatException();
                    }
                    clothingMatrixMinimum = value;
                    clothingMatrixMinimumTv.setText(String.valueOf(value));
                } catch (NumberFormatException e) {
                    showToast(R.string.clothing_matrix_minimum_error);
                }
            }
        });
        dialog.show(this);
    }

    private void commitSettingChanges() {
        // Reports each key whose value differs from the snapshot, then makes the current map the
        // new snapshot. It runs only under SettingActivity and only after the snapshot has been
        // taken.
        if (!(getActivity() instanceof SettingActivity)) {
            return;
        }

        if (!settingsSnapshotTaken) {
            return;
        }

        Map<String, Object> currentSettings = buildSettingsMap();
        for (Map.Entry<String, Object> entry : currentSettings.entrySet()) {
            Object oldValue = settingsSnapshot.get(entry.getKey());
            Object newValue = entry.getValue();
            // Equality that tolerates null: two nulls count as equal, and a null on only one side
            // counts as a change.
            if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
                continue;
            }

            String keyStr = entry.getKey();
            // Boolean and Integer changes go to reportEvent, and everything else (strings and
            // joined text) goes to reportChange. For example, guider_cb going from false to true
            // is an event, while adyen_sn_ll going from "A" to "B" is a change.
            if (oldValue instanceof Boolean || newValue instanceof Boolean
                    || oldValue instanceof Integer || newValue instanceof Integer) {
                reportEvent(keyStr, keyStr, oldValue, newValue);
            } else {
                reportChange(keyStr, keyStr, oldValue, newValue);
            }
        }

        settingsSnapshot.clear();
        settingsSnapshot.putAll(currentSettings);
    }

    /**
     * 当前各设置项的值，以控件名为键
     */
    private Map<String, Object> buildSettingsMap() {
        // Values come from fields where invokeCallback has updated them, and straight from
        // checkboxes or labels where no field exists. The keys are the widget id names, the same
        // names that resourceNameOf returns for clicked rows.
        Map<String, Object> settings = new HashMap<>();

        settings.put("combine_cb", combine);
        settings.put("guider_cb", guider);
        settings.put("scan_cb", scan);
        settings.put("use_revolving_cb", useRevolving);
        settings.put("symbol_ll", symbolIndex);
        settings.put("round_type_ll", roundType);
        settings.put("check_net_printer_by_cmd_cb", checkNetPrinterByCmd);
        settings.put("net_type_ll", netType);
        settings.put("scale_digit_ll", scaleDigit);
        settings.put("notify_interval_ll", notifyInterval);
        settings.put("ticket_save_time_ll", ticketSaveTime);
        settings.put("main_product_show_type_ll", productShowType);
        settings.put("customer_birthday_ll", customerBirthdayRange);
        settings.put("shelf_life_ll", shelfLifeWarn);
        settings.put("external_scan_cb", externalScan);
        settings.put("tyro_cb", tyroEnabled);
        settings.put("tyro_surcharge_cb", tyroSurcharge);
        settings.put("wholesale_mode_cb", wholesaleMode);
        settings.put("tyro_receipt_cb", tyroReceipt);
        settings.put("tyro_print_customer_copy_cb", tyroPrintCustomerCopy);
        settings.put("clear_shopping_car_cb", clearShoppingCarEnabled);
        settings.put("clear_shopping_car_range", clearShoppingCarRange);
        settings.put("cashier_auto_login_cb", cashierAutoLogin);
        settings.put("birthday_message_cb", birthday_message_cb.isChecked());
        settings.put("product_select_type_ll", productSelectType);
        settings.put("close_presentation_cb", closePresentationCb.isChecked());
        settings.put("product_detail_use_simple_cb", productDetailUseSimple);
        settings.put("main_show_scale_module_cb", mainShowScaleModule);
        settings.put("product_auto_peeling_cb", productAutoPeeling);
        settings.put("quick_cash_show_category_cb", quickCashShowCategory);
        settings.put("auto_lock_screen_ll", autoLockScreen);
        settings.put("stock_flow_version_ll", stockFlowVersionH5);
        settings.put("show_last_ticket_info_cb", showLastTicketInfo);
        settings.put("shopping_card_style_ll", shoppingCardStyle);
        settings.put("accurate_barcode_search_cb", accurate_barcode_search_cb.isChecked());
        settings.put("suffix_barcode_search_priority_cb", suffixBarcodeSearchPriorityCb.isChecked());
        settings.put("fill_trace_code_cb", fill_trace_code_cb.isChecked());
        settings.put("combo_show_picture_cb", comboShowPicture);
        settings.put("main_interface_style_ll", mainInterfaceStyle);
        // For styles other than 1, the map uses the stored value for the weighing checkboxes,
        // because invokeCallback leaves those stored values unchanged in that case.
        settings.put("show_keyboard_cb", mainInterfaceStyle == 1 ? show_keyboard_cb.isChecked() : AppSettings2.isShowKeyboard());
        settings.put("weight_product_add_cb", mainInterfaceStyle == 1 ? weight_product_add_cb.isChecked() : AppSettings2.isWeightProductAdd());
        settings.put("click_product_play_sound_cb", mainInterfaceStyle == 1 ? click_product_play_sound_cb.isChecked() : AppSettings2.isClickProductPlaySound());
        settings.put("adyen_print_customer_copy_cb", adyenPrintCustomerCopy);
        settings.put("standard_price_cb", standardPrice);
        settings.put("show_get_hange_by_camara_cb", showGetHangeByCamaraCb.isChecked());

        // Both amounts are joined into one string, so 5 and 90 give "5,90", and a change to either
        // is reported once through reportChange.
        settings.put("max_error_amount_ll", maxErrorAmount + "," + minDiscount);

        // These rows have no field holding their value here, so their label texts are compared
        // instead.
        settings.put("world_pay_ll", laneId_tv.getText().toString());
        settings.put("select_sell_category_ll", selectSellCategoryTv.getText().toString());
        settings.put("adyen_sn_ll", adyenSn);
        settings.put("alipay_touch_sn_ll", alipay_touch_sn_tv.getText().toString());
        settings.put("default_weighing_product_ll", default_weighing_product_tv.getText().toString());

        return settings;
    }

    private void takeSettingsSnapshot() {
        // Baseline for commitSettingChanges. It is built at the end of onCreateView, after the
        // views show the loaded values.
        settingsSnapshot.clear();
        settingsSnapshot.putAll(buildSettingsMap());
        settingsSnapshotTaken = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private boolean confirmDeleteDefaultProduct(View v) {
        // Returns false, so Android treats the long click as not consumed. The confirm callback
        // clears the stored product and the label.
        BaseDialogFragment dialog = SimpleWarningDialogFragment.newInstance("确定要删除吗？");
        dialog.setDialogCallback(new DeleteDefaultProductListener(this));
        dialog.show(this);
        return false;
    }

    private void saveAlipayTouchSn(String input) {
        // The text is applied 150 ms later through the label's message queue by
        // AlipayTouchSnUpdater, which sets both alipayTouchSn and the label.
        alipay_touch_sn_tv.postDelayed(new AlipayTouchSnUpdater(this, input), 150L);
    }

    private String resourceNameOf(View view) {
        // Returns the resource entry name of the view id, such as symbol_ll. A null view or a view
        // without an id gives unknown_setting_item, and a failed lookup gives the id number as
        // text.
        if (view == null || view.getId() == View.NO_ID) {
            return "unknown_setting_item";
        }

        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Throwable ignore) {
            return String.valueOf(view.getId());
        }
    }

    /**
     * 确认删除默认称重商品
     */
    private static final class DeleteDefaultProductListener implements BaseDialogFragment.DialogCallback {
        /**
         * Holds the fragment for the callback's lifetime, so that confirming can clear its label.
         */
        private final General fragment;

        DeleteDefaultProductListener(General fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onConfirm() {
            // The stored product is removed and the label cleared; buildSettingsMap picks up the
            // change from the label text.
            AppSettings2.setDefaultWeighingProduct(null);
            fragment.default_weighing_product_tv.setText("");
        }
    }

    private static final class AlipayTouchSnUpdater implements Runnable {
        private final General fragment;
        private final String result;

        AlipayTouchSnUpdater(General fragment, String result) {
            this.fragment = fragment;
            this.result = result;
        }

        @Override
        public void run() {
            // Runs on the UI thread through View.postDelayed, where updating the label is
            // permitted. Setting the field here is what lets invokeCallback save the serial.
            fragment.alipayTouchSn = result;
            fragment.alipay_touch_sn_tv.setText(fragment.alipayTouchSn + "");
        }
    }

    final void showNextVersionDialog(List<SdkVersion> versions) {
        // Shows the versions one dialog at a time. The first element is removed from the list
        // passed in and shown, and its dismiss listener calls this method again for the rest. For
        // example, [v1, v2] shows v1, leaving [v2]; dismissing it shows v2, leaving []; dismissing
        // that stops. The caller's list ends up empty.
        if (CollectionUtil.isNotEmpty(versions)) {
            SdkVersion version = versions.remove(0);
            VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(getActivity(), R.style.TransParentDialogStyle, version);
            versionUpdateDialog.show();
            versionUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (CollectionUtil.isNotEmpty(versions)) {
                        showNextVersionDialog(versions);
                    }
                }
            });
        }
    }

    final PackageInfo getInstalledPackage(String packageName) {
        // Returns the PackageInfo, including activities, for the package, or null when the package
        // is not installed and NameNotFoundException is thrown.
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e1) {
            packageInfo = null;
        }

        return packageInfo;
    }

    /**
     * Read only by initFromSettings. The default of 0 shows the auto lock row, and any other value
     * hides it.
     */
    private int autoLockVisibilityFlag = 0;

    /**
     * Must be called before onCreateView to affect the row, because the flag is never applied
     * again later.
     */
    public void setAutoLockVisibility(int i) {
        autoLockVisibilityFlag = i;
    }
}
