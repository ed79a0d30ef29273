/*
 * The arguments bundle carries the current type, the current scale port and the three ports used
 * by other devices; simple mode and the two listeners are plain fields set after newInstance. A
 * tap in the type list asks ScaleManager for a scale of that type. If the scale needs a port, a
 * second list of serial devices opens; otherwise the type is reported with an empty port. Either
 * way the flow ends in select, which tells the listener and closes the dialog, and the dismiss
 * listener then fires.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import android_serialport_api.SerialPortFinder;
import app.scale.ScaleManager;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * Picks the electronic scale in two steps: its type (the rows of scale_type_items, the row being
 * the type code), then, for a scale that needs one, its serial port. In simple mode the ports the
 * receipt printer, LED display and label printer use are left out.
 */
public class ScaleStepSettingFragment extends BaseDialogFragment {

    public interface OnSelectedListener {
        void onSelected(int scaleType, String serialPort);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /** Told the scale type and port a user picked, to store them. */
    public interface SerialPortChangeListener {
        void onSerialPortChanged(int scaleType, String serialPort);
    }

    private static final String KEY_TYPE = "scaleType";
    private static final String KEY_PORT = "scalePort";
    private static final String KEY_BUSY_PORTS = "busyPorts";

    private boolean simpleMode;
    private OnSelectedListener onSelectedListener;
    private OnDismissListener onDismissListener;

    public static ScaleStepSettingFragment newInstance(int scaleType, String scalePort, String printerPort,
                                                       String ledPort, String labelPrinterPort) {
        ScaleStepSettingFragment fragment = new ScaleStepSettingFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, scaleType);
        args.putString(KEY_PORT, scalePort);
        // The three ports are stored as one array, which choosePort walks only in simple mode.
        args.putStringArray(KEY_BUSY_PORTS, new String[]{printerPort, ledPort, labelPrinterPort});
        fragment.setArguments(args);
        return fragment;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] types = getResources().getStringArray(R.array.scale_type_items);
        // The stored type also serves as the ticked row, because each row's index is its type
        // code.
        int current = requireArguments().getInt(KEY_TYPE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.weighing_scale_type)
                .setSingleChoiceItems(types, current, (dialog, which) -> {
                    // A scale is created only to ask needsPort. A null scale is treated as needing
                    // no port.
                    ElectronicScale scale = ScaleManager.createScale(which);
                    if (scale != null && scale.needsPort()) {
                        choosePort(which);
                    } else {
                        // Types without a port report an empty string, not null, as the port.
                        select(which, "");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void choosePort(final int scaleType) {
        // The paths are copied into a new list so busy ports can be removed from it.
        List<String> ports = new ArrayList<>(new SerialPortFinder().getAllDevicesPathList());
        if (simpleMode) {
            for (String busy : requireArguments().getStringArray(KEY_BUSY_PORTS)) {
                // remove(Object) drops the first matching path; a busy port not in the list
                // changes nothing.
                ports.remove(busy);
            }
        }
        // choices is fixed after filtering, so a tapped index maps to the port shown at that row.
        // The current port is ticked only if it survived the filter; otherwise indexOf gives -1
        // and no row is ticked.
        final String[] choices = ports.toArray(new String[0]);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.weighing_scale_port)
                .setSingleChoiceItems(choices, ports.indexOf(requireArguments().getString(KEY_PORT)),
                        (dialog, which) -> {
                            // This closes the port list itself, and select then closes the type
                            // dialog.
                            dialog.dismiss();
                            select(scaleType, choices[which]);
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void select(int scaleType, String port) {
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(scaleType, port);
        }
        // Allowing state loss lets the dialog close even after the fragment's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
