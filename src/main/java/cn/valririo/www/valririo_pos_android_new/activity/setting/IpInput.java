/*
 * Takes an IP address typed into a text box prefilled with the one passed to newInstance, checks
 * it with regular expressions and, when it passes, posts it as a SettingEvent. index, ip and mode
 * travel in the arguments: mode decides whether a port is allowed, and index goes out with the
 * event. Here the confirm button is the only path to invokeCallback, and it shows a toast on bad
 * input.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * Types a device's IP address. A valid address is posted as a SettingEvent of type 12 (valueInt:
 * the entry it is for) and the page goes back. Mode 2 also takes a port ("a.b.c.d:port").
 */
public class IpInput extends SettingFragment {
    private static final String KEY_INDEX = "index";
    private static final String KEY_IP = "ip";
    private static final String KEY_MODE = "mode";
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    /**
     * A colon followed by one to five digits, such as :9100.
     */
    private static final Pattern PORT = Pattern.compile(":\\d{1,5}");

    private EditText ipEt;

    public static IpInput newInstance(int index, String ip, int mode) {
        IpInput fragment = new IpInput();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        args.putString(KEY_IP, ip);
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ipEt = new EditText(requireContext());
        ipEt.setInputType(InputType.TYPE_CLASS_TEXT);
        ipEt.setText(requireArguments().getString(KEY_IP));
        Button confirmBtn = new Button(requireContext());
        confirmBtn.setText(R.string.weighing_confirm);
        confirmBtn.setOnClickListener(v -> {
            // The text is trimmed before checking, and invokeCallback trims it again, so the
            // posted text matches what passed.
            if (isValid(ipEt.getText().toString().trim())) {
                invokeCallback();
                requireActivity().onBackPressed();
            } else {
                showToast(R.string.weighing_ip_invalid);
            }
        });
        layout.addView(ipEt);
        layout.addView(confirmBtn);
        myRootView = layout;
        onViewInflated();
        return layout;
    }

    private boolean isValid(String ip) {
        int colon = ip.indexOf(':');
        if (requireArguments().getInt(KEY_MODE) == 2 && colon > 0) {
            return IPV4.matcher(ip.substring(0, colon)).matches() && PORT.matcher(ip.substring(colon)).matches();
        }
        // Everything else must be a bare address. Mode 2 without a port still passes, any other
        // mode rejects a port, and a leading colon fails.
        return IPV4.matcher(ip).matches();
    }

    @Override
    public void invokeCallback() {
        SettingEvent event = new SettingEvent();
        event.setType(12);
        event.setValueInt(requireArguments().getInt(KEY_INDEX));
        event.setValueString(ipEt.getText().toString().trim());
        BusProvider.getInstance().post(event);
        super.invokeCallback();
    }
}
