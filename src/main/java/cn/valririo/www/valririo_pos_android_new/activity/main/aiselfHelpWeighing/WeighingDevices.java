/*
 * Settings screen for the electronic scale: it loads scale type, port and unit choices from
 * AppSettings2 into fields, shows them, and lets the user change them through a step dialog, pop
 * selectors and child setting screens. Choices made in the pop selectors and child screens come
 * back as SettingEvent objects whose type numbers 33, 38, 41 and 12 select which field and view to
 * update. Scale type and port are saved as soon as they are chosen, while invokeCallback saves
 * every field, but only while the view exists. onCreateView must call loadSettings, bindViews and
 * setupViews in that order, because setup reads the fields and views that the first two fill.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import com.squareup.otto.Subscribe;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.setting.BluetoothFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.IpInput;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.ScaleStepSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.WeightInputFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentSettingWeighingDeviceBinding;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ScaleUnitMapper;

import logging.AppLog;

import app.scale.ScaleManager;

import app.settings.AppSettings2;

/**
 * 电子秤设置
 */
public class WeighingDevices extends SettingFragment {
  /**
   * Set to null in onDestroyView; view work elsewhere checks it so that late callbacks skip a
   * destroyed view.
   */
  private FragmentSettingWeighingDeviceBinding binding;

  private LinearLayout ipLayout;
  private TextView ipText;

  /**
   * True only between loadSettings and onDestroyView; invokeCallback saves nothing outside that
   * window.
   */
  private boolean initialized = false;
  /**
   * Index into scaleTypeItems; refreshSummary treats 0 and 13 as special cases.
   */
  private int scaleType;
  private String scalePort;
  private boolean unitExchangeEnabled;
  /**
   * Stored unit index, not the position shown in the list; scaleUnitMapper converts between the
   * two.
   */
  private int unitIndex;
  private ScaleUnitMapper scaleUnitMapper;
  private int showUnitIndex;
  private RecyclerView unitRecycler;
  private String[] scaleTypeItems;
  private String[] scaleUnits;
  private String[] showUnitItems;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Blocks a second step dialog from opening while one is still on screen.
   */
  private boolean selectorShowing;
  /**
   * Set when the user switches to the Huimin brand, so that closing the dialog opens the range
   * input.
   */
  private boolean needsHuiminRetry;

  private LinearLayout unitExchangeLayout;
  private CheckBox unitExchangeCb;
  private TextView unitExchangeNote;
  private LinearLayout unitLayout;
  private LinearLayout showUnitLayout;
  private TextView showUnitText;
  private LinearLayout bluetoothLayout;
  private TextView bluetoothStateText;

  private void applyScaleSelection(int type, String port) {
    // Compared before the field is overwritten, so reselecting the current type does not count as
    // a change.
    boolean typeChanged = scaleType != type;
    scaleType = type;
    scalePort = port;
    AppSettings2.setScaleType(scaleType);
    AppSettings2.setSerialScalePort(scalePort);
    // The brand is matched by its display string at that index, so the array order and the string
    // resources must agree.
    if (typeChanged && scaleTypeItems[scaleType].equals(getString(R.string.scale_brand_huimin))) {
      needsHuiminRetry = true;
    }
    if (binding != null) {
      refreshSummary();
      ipLayout.setVisibility(scaleTypeItems[scaleType].equals(getString(R.string.scale_brand_tory)) ? View.VISIBLE : View.GONE);
      // The toast appears only when the type has just changed and the IP row is now visible, which
      // is the Tory brand.
      if (typeChanged && ipLayout.getVisibility() == View.VISIBLE) {
        showToast(R.string.input_scale_ip);
      }
      refreshBluetoothState();
    }
  }

  /**
   * Runs when the step dialog closes; it resets the retry flag even if the view is already gone.
   */
  private void onScaleDialogDismissed() {
    selectorShowing = false;
    if (binding != null) {
      refreshSummary();
      refreshBluetoothState();
      if (needsHuiminRetry && scaleTypeItems[scaleType].equals(getString(R.string.scale_brand_huimin))) {
        // 21344 equals scopeMessageWhat, so after 500 ms the handler opens the range weight input;
        // onDestroyView removes the message if it is still pending.
        handler.sendEmptyMessageDelayed(21344, 500);
      }
    }
    needsHuiminRetry = false;
  }

  private void showScaleStepSettings() {
    if (selectorShowing) {
      return;
    }
    ScaleStepSettingFragment fragment = ScaleStepSettingFragment.newInstance(
        scaleType,
        scalePort,
        AppSettings2.getSerialPrinterPort(),
        AppSettings2.getSerialLedPort(),
        AppSettings2.getSerialLabelPrinterPort());
    fragment.setSimpleMode(true);
    // Set before show so that further clicks return early until the dismiss listener clears it.
    selectorShowing = true;
    fragment.setOnSelectedListener((type, port) -> {
      applyScaleSelection(type, port);
    });
    fragment.setOnDismissListener(() -> {
      onScaleDialogDismissed();
    });
    fragment.show(WeighingDevices.this);
  }

  // The display unit choice is only offered to users with an overseas address
  private void updateShowUnitVisibility() {
    // Hidden first so the row stays hidden when the account, the user or the address is null.
    showUnitLayout.setVisibility(View.GONE);
    if (AppState.valririoAccount != null && AppState.sdkUser != null && AppState.sdkUser.getAddress() != null && AppState.sdkUser.getAddress().contains("海外")) {
      showUnitLayout.setVisibility(View.VISIBLE);
    }
  }

  private final int scopeMessageWhat = 21344;

  /**
   * Built without a Looper, so it runs on the looper of the thread that creates the fragment.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == scopeMessageWhat) {
        // The delayed message can arrive after the view is gone or while another activity hosts
        // the fragment; both cases do nothing.
        if (binding == null || !(getActivity() instanceof SettingActivity)) {
          return;
        }

        WeightInputFragment f = WeightInputFragment.newInstance(getString(R.string.setting_range_scope), AppSettings2.getRangeWeight());
        ((SettingActivity) getActivity()).showFragment(f);
      }

      super.handleMessage(msg);
    }
  };

  private void refreshSummary() {
    // Example: type 0 keeps "port not required"; type 13 with no saved Bluetooth address shows
    // "not selected"; any other type shows the port, or "please select", only if ScaleManager
    // reports that its scale needs a port.
    String port = getString(R.string.scale_port_not_required);
    if (scaleType == 13) {
      port = TextUtils.isEmpty(AppSettings2.getBluetoothScaleAddress()) ? getString(R.string.bluetooth_scale_not_select) : AppSettings2.getBluetoothScaleAddress();
    } else if (scaleType != 0) {
      ElectronicScale scale = ScaleManager.createScale(scaleType);
      if (scale != null && scale.needsPort()) {
        port = TextUtils.isEmpty(scalePort) ? getString(R.string.please_select) : scalePort;
      }
    }
    // Requires binding to be non-null; every caller checks this or runs while the view exists.
    binding.scaleSettingSummaryTv.setText(getString(R.string.scale_setting_summary_format, scaleTypeItems[scaleType], port));
  }

  protected void loadSettings() {
    // The instance survives configuration changes, so these fields persist while the view is
    // rebuilt.
    setRetainInstance(true);
    initialized = true;
    scaleTypeItems = getResources().getStringArray(R.array.scale_type_items);
    scaleUnits = getResources().getStringArray(R.array.scale_units);
    showUnitItems = getResources().getStringArray(R.array.show_scale_units);
    scaleType = AppSettings2.getScaleType();
    scalePort = AppSettings2.getSerialScalePort();
    unitExchangeEnabled = AppSettings2.isScaleUnitExchange();
    unitIndex = AppSettings2.getScaleUnit();
    // The mapper is built from the stored unit and is used to translate list positions in both
    // directions.
    scaleUnitMapper = new ScaleUnitMapper(unitIndex);
    showUnitIndex = AppSettings2.getShowScaleUnit();
  }

  protected void bindViews() {
    unitExchangeLayout = (LinearLayout) rootView.findViewById(R.id.scale_unit_exchange_ll);
    unitExchangeCb = (CheckBox) rootView.findViewById(R.id.scale_unit_exchange_cb);
    unitExchangeNote = (TextView) rootView.findViewById(R.id.scale_unit_exchange_note_tv);
    unitLayout = (LinearLayout) rootView.findViewById(R.id.scale_unit_ll);
    unitRecycler = (RecyclerView) rootView.findViewById(R.id.scale_unit_rv);
    showUnitLayout = (LinearLayout) rootView.findViewById(R.id.show_scale_unit_ll);
    showUnitText = (TextView) rootView.findViewById(R.id.show_scale_unit_tv);
    bluetoothLayout = (LinearLayout) rootView.findViewById(R.id.bluetooth_scale_ll);
    bluetoothStateText = (TextView) rootView.findViewById(R.id.bluetooth_scale_connect_state_tv);
    ipLayout = (LinearLayout) rootView.findViewById(R.id.scale_ip_ll);
    ipText = (TextView) rootView.findViewById(R.id.scale_ip_tv);
  }

  protected void refreshBluetoothState() {
    // The Bluetooth row stays hidden unless the brand is the Zhiqi Bluetooth scale and a default
    // adapter exists.
    bluetoothLayout.setVisibility(View.GONE);
    if (scaleTypeItems[scaleType].equals(getString(R.string.scale_brand_zhiqi_bluetooth))) {
      bluetoothLayout.setVisibility(View.VISIBLE);
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null) {
        bluetoothLayout.setVisibility(View.GONE);
      } else if (bluetoothAdapter.isEnabled()) {
        String bluetoothScaleAddress = AppSettings2.getBluetoothScaleAddress();
        if (TextUtils.isEmpty(bluetoothScaleAddress)) {
          bluetoothStateText.setText(R.string.bluetooth_scale_not_select);
        } else {
          // With a saved address, the state text is built from the remote device's name.
          BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothScaleAddress);
          if (bluetoothDevice != null) {
            bluetoothStateText.setText(getString(R.string.connected_str) + bluetoothDevice.getName() + getString(R.string.setting_bluetooth_scale));
          }
        }
      } else {
        bluetoothStateText.setText(R.string.bluetooth_is_closed);
      }
    }
  }

  protected void setupViews() {
    refreshSummary();
    if ("giLongAiWeighing".equals(AppConfig.channel)) {
      binding.scaleSettingLl.setVisibility(View.GONE);
    }
    binding.scaleSettingLl.setOnClickListener(this::onScaleSettingClick);
    // Set before the listener is attached further down, so this initial state does not run the
    // listener.
    unitExchangeCb.setChecked(unitExchangeEnabled);
    // This local hides the field of the same name: it enables the checkbox only for a non-domestic
    // address, while the field decides below whether the unit rows show.
    boolean unitExchangeEnabled = !AppSettings2.isDomesticAddress();
    unitExchangeLayout.setEnabled(unitExchangeEnabled);
    unitExchangeCb.setEnabled(unitExchangeEnabled);
    showUnitText.setText(showUnitItems[showUnitIndex]);
    unitLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String[] list = scaleUnitMapper.getDisplayUnits(scaleUnits);
        int index = scaleUnitMapper.toDisplayIndex(unitIndex);

        // Type 33 is the key that onSettingEvent uses to read the chosen unit; the preselected
        // index is the display position.
        PopValueSelector p = PopValueSelector.Companion.newInstance(33, list, index);
        p.setTitle(R.string.scale_unit);
        p.show(WeighingDevices.this);
      }
    });
    showUnitLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String[] list = showUnitItems;
        int index = showUnitIndex;

        // Type 38 returns the display unit position, which is stored unchanged.
        PopValueSelector p = PopValueSelector.Companion.newInstance(38, list, index);
        p.setTitle(R.string.scale_show_unit);
        p.show(WeighingDevices.this);
      }
    });
    // When the feature is off, the exchange row and both unit rows stay hidden whatever was saved.
    if (FeatureSwitch.isScaleUnitExchangeSupported()) {
      if (this.unitExchangeEnabled) {
        unitLayout.setVisibility(View.VISIBLE);
        updateShowUnitVisibility();
      } else {
        unitLayout.setVisibility(View.GONE);
        showUnitLayout.setVisibility(View.GONE);
      }
    } else {
      unitExchangeLayout.setVisibility(View.GONE);
      unitLayout.setVisibility(View.GONE);
      showUnitLayout.setVisibility(View.GONE);
    }

    // The note explains a disabled checkbox, so it shows only when the address is domestic and the
    // exchange row is visible.
    unitExchangeNote.setVisibility(!unitExchangeEnabled && unitExchangeLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

    unitExchangeCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the field and the row visibility change here; the value is saved later by
        // invokeCallback.
        WeighingDevices.this.unitExchangeEnabled = isChecked;
        if (WeighingDevices.this.unitExchangeEnabled) {
          unitLayout.setVisibility(View.VISIBLE);
          updateShowUnitVisibility();
        } else {
          unitLayout.setVisibility(View.GONE);
          showUnitLayout.setVisibility(View.GONE);
        }
      }
    });

    bluetoothLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The casts below assume that a SettingActivity hosts this fragment.
        getActivity().setTitle(R.string.setting_bluetooth_scale);
        ((SettingActivity) getActivity()).setHelpVisible(false);
        BluetoothFragment bluetoothFragment = BluetoothFragment.newInstance(BluetoothDeviceEnum.ELE_SCALE);
        ((SettingActivity) getActivity()).showFragment(bluetoothFragment);
      }
    });

    ipText.setText(AppSettings2.getScaleIpInfo());
    // Uses the same brand test as applyScaleSelection, so the row shows only for the Tory brand.
    ipLayout.setVisibility(scaleTypeItems[scaleType].equals(getString(R.string.scale_brand_tory)) ? View.VISIBLE : View.GONE);
    ipLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().setTitle(R.string.scale_ip);
        // The IP entered there comes back as a type 12 event, which updates ipText.
        IpInput f = IpInput.newInstance(0, AppSettings2.getScaleIpInfo(), 2);
        ((SettingActivity) getActivity()).showFragment(f);
      }
    });

    // Uses the same type 33, display list and display index as the pop selector opened from the
    // unit row.
    setupSelectList(33, unitRecycler, scaleUnitMapper.getDisplayUnits(scaleUnits), scaleUnitMapper.toDisplayIndex(unitIndex));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_setting_weighing_device, container, false);
    binding = FragmentSettingWeighingDeviceBinding.bind(rootView);

    loadSettings();
    bindViews();
    setupViews();

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Removed before the view is torn down so that the delayed range input cannot open afterwards.
    handler.removeMessages(scopeMessageWhat);
    super.onDestroyView();

    binding = null;
    initialized = false;
  }

  @Override
  public void onResume() {
    super.onResume();

    AppLog.i("DDDDDD Devices onResume");

    // Refreshed on every resume because Bluetooth can be switched or a scale chosen while other
    // screens are shown.
    refreshBluetoothState();

    registerEventBus();
  }

  @Subscribe
  public void onSettingEvent(SettingEvent settingEvent) {
    int type = settingEvent.getType();
    if (type == 33) {
      // Selectors report the display position; the mapper turns it back into the stored unit
      // index.
      unitIndex = scaleUnitMapper.toUnitIndex(settingEvent.getValueInt());
    }

    if (type == 38) {
      showUnitIndex = settingEvent.getValueInt();
      showUnitText.setText(showUnitItems[showUnitIndex]);
    }

    if (type == 41) {
      // Type 41 refreshes the Bluetooth row and, while the view exists, the summary, whose text
      // for type 13 shows the saved Bluetooth address.
      refreshBluetoothState();
      if (binding != null) {
        refreshSummary();
      }
    }

    if (type == 12) {
      String ip = settingEvent.getValueString();
      ipText.setText(ip);
    }
  }

  @Override
  public void invokeCallback() {
    if (!initialized) {
      return;
    }
    AppSettings2.setScaleType(scaleType);
    AppSettings2.setSerialScalePort(scalePort);
    AppSettings2.setScaleUnitExchange(unitExchangeEnabled);
    AppSettings2.setScaleUnit(unitIndex);
    AppSettings2.setShowScaleUnit(showUnitIndex);
    // The IP is read from the visible text, so it is either the value loaded at setup or the last
    // one entered through IpInput.
    AppSettings2.setScaleIpInfo(ipText.getText().toString());
  }

  private void onScaleSettingClick(View v) {
    // Bound to the scale setting row in setupViews.
    showScaleStepSettings();
  }
}
