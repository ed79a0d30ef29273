/*
 * Lists paired Bluetooth devices and stores the tapped one's address as either the Bluetooth scale
 * or the label printer, depending on the device enum passed to newInstance. onCreateView fills two
 * parallel lists, the devices and their display names. A tap calls select, which saves the address
 * and posts a SettingEvent of type 41 on the bus, and then the page goes back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings2;
import bluetooth.BluetoothHelper;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;

/**
 * Lists the paired Bluetooth devices, printers first (BluetoothHelper); the one tapped becomes the label printer or the scale, a
 * SettingEvent of type 41 tells the settings pages, and the page goes back.
 */
public class BluetoothFragment extends SettingFragment {
    /**
     * Argument key for the BluetoothDeviceEnum given to newInstance and read back in select.
     */
    private static final String KEY_DEVICE = "device";

    public static BluetoothFragment newInstance(BluetoothDeviceEnum device) {
        BluetoothFragment fragment = new BluetoothFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, meaning no Bluetooth on the device, or with Bluetooth switched off,
        // both lists stay empty and the page shows nothing to pick.
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : BluetoothHelper.getInstance(requireContext()).getBondedDevices2()) {
                devices.add(device);
                // devices and names are filled together, so a list position indexes both.
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            select(devices.get(position).getAddress());
            // select runs first, so the event is posted before the page closes.
            requireActivity().onBackPressed();
        });
        myRootView = listView;
        onViewInflated();
        return listView;
    }

    private void select(String address) {
        // Enum constants keep their identity through serialization, so == works on the argument
        // read back. Any value other than ELE_SCALE, including null, goes to the label printer
        // branch.
        if (requireArguments().getSerializable(KEY_DEVICE) == BluetoothDeviceEnum.ELE_SCALE) {
            AppSettings2.setBluetoothScaleAddress(address);
        } else {
            AppSettings2.setLabelBtAddr(address);
            AppSettings2.setLabelBtEnabled(true);
            // The chosen label printer is registered with the printers now (PrinterConfigManager.registerPrinters).
            cn.valririo.www.app.PrinterConfigManager.initPrinterConfig();
        }
        SettingEvent event = new SettingEvent();
        event.setType(41);
        event.setValueString(address);
        BusProvider.getInstance().post(event);
    }
}
