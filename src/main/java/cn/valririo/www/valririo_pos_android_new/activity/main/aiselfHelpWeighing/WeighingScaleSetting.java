/*
 * Settings screen for a weighing scale. onCreateView loads the protocol and unit name arrays and
 * the saved indexes from SpUtils, then refreshViews fills the views and wires the protocol list
 * with selection code 77. Protocol and unit choices come back through onSettingEvent, which
 * updates the in-memory indexes, the unit row's visibility, the port text or
 * WeighingSettings.scaleUnit. Nothing is written to SpUtils until invokeCallback, which stores the
 * protocol, the unit and whatever port text is shown at that moment. The unit row is visible only
 * while protocol index 1 is selected.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import logging.AppLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.voice.SpUtils;
import app.weighing.WeighingSettings;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.ClickGuard;

public class WeighingScaleSetting extends SettingFragment {

    @BindView(R.id.weighing_scale_protoco_rv)
    RecyclerView weighingScaleProtocoRv;
    @BindView(R.id.local_address_tv)
    TextView local_address_tv;
    @BindView(R.id.address_port_tv)
    TextView address_port_tv;
    @BindView(R.id.weighing_scale_unit_tv)
    TextView weighingScaleUnitTv;
    @BindView(R.id.weighing_scale_unit_ll)
    LinearLayout weighingScaleUnitLl;

    private String[] protocolNames;
    private String[] unitNames;
    /**
     * Indexes into unitNames and protocolNames; they hold the pending choice until invokeCallback
     * saves them.
     */
    private int unitIndex;
    private int protocolIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weighing_scale_setting, container, false);
        ButterKnife.bind(this, rootView);
        // Registers for the SettingEvents that onSettingEvent receives.
        registerEventBus();

        protocolNames = getResources().getStringArray(R.array.scale_protocol);
        unitNames = getResources().getStringArray(R.array.weighing_scale_unit);
        // Both indexes default to 0 when nothing is stored.
        protocolIndex = SpUtils.getInt2("weighing_scale_protocol", 0);
        unitIndex = SpUtils.getInt2("weighing_scale_unit", 0);
        // Runs after the arrays and indexes are loaded, because it looks up unitNames[unitIndex].
        refreshViews();

        return rootView;
    }

    @OnClick({R.id.weighing_scale_protoco_ll, R.id.weighing_scale_unit_ll, R.id.weighing_scale_logs_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weighing_scale_unit_ll:
                // Opens a picker with code 81 and the current unit preselected; code 81 matches
                // the unit branch of onSettingEvent.
                PopValueSelector unitSelector = PopValueSelector.Companion.newInstance(81, unitNames, unitIndex);
                unitSelector.setTitle(R.string.weighing_scale_unit);
                unitSelector.show(WeighingScaleSetting.this);
                break;
            case R.id.weighing_scale_protoco_ll:
                break;
            case R.id.weighing_scale_logs_ll:
                // The title is set before the log fragment is shown, and the cast requires the
                // host activity to be a SettingActivity.
                getActivity().setTitle(R.string.weighing_scale_logs);
                WeighingScaleLogs weighingScaleLogs = new WeighingScaleLogs();
                ((SettingActivity) getActivity()).showFragment(weighingScaleLogs);
                break;
        }
    }


    @com.squareup.otto.Subscribe
    public void onSettingEvent(SettingEvent event) {
        AppLog.i("General onSettingEvent");
        int type = event.getType();

        // Protocol choice from the list that refreshViews wires with code 77.
        if (type == 77) {
            protocolIndex = event.getValueInt();
            weighingScaleUnitLl.setVisibility(protocolIndex == 1 ? View.VISIBLE : View.GONE);
            // default port of the selected protocol
            String defaultPort = "4001";
            if (protocolIndex == 2) {
                defaultPort = "5002";
            } else if (protocolIndex == 3) {
                defaultPort = "3001";
            }
            address_port_tv.setText(defaultPort);
        }

        // Unit choice from the code-81 picker. It reaches WeighingSettings.scaleUnit at once but
        // is written to SpUtils only in invokeCallback.
        if (type == 81) {
            unitIndex = event.getValueInt();
            // The index must lie within unitNames or the lookup throws.
            weighingScaleUnitTv.setText(unitNames[unitIndex]);
            WeighingSettings.scaleUnit = unitIndex;
        }
    }

    @Override
    public void invokeCallback() {
        // Saves the pending indexes and the port text currently on screen, including a default
        // that a protocol change put there.
        super.invokeCallback();
        SpUtils.putInt2("weighing_scale_protocol", protocolIndex);
        SpUtils.putInt2("weighing_scale_unit", unitIndex);
        SpUtils.putString2("weighing_host_port", address_port_tv.getText().toString());
    }

    protected void refreshViews() {
        // Both the visibility and the protocol-dependent values come from the saved index, so they
        // match the list selection made below.
        weighingScaleUnitLl.setVisibility(protocolIndex == 1 ? View.VISIBLE : View.GONE);
        weighingScaleUnitTv.setText(unitNames[unitIndex]);
        local_address_tv.setText(ClickGuard.getLocalIpAddress());
        // Falls back to 4001 when nothing is stored, whatever the saved protocol is.
        address_port_tv.setText(SpUtils.getString2("weighing_host_port", "4001"));
        setupSelectList(77, weighingScaleProtocoRv, protocolNames, protocolIndex);
    }
}
