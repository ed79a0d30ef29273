package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** The QR search page over the sale screen: codes read while it shows are searched by the sale screen, which closes it. */
public class SearchQrCodeFragment extends BaseFragment {

    public static SearchQrCodeFragment newInstance(int type) {
        SearchQrCodeFragment fragment = new SearchQrCodeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView prompt = new TextView(requireContext());
        prompt.setGravity(Gravity.CENTER);
        prompt.setText(R.string.scan_qr_code_tip);
        rootView = prompt;
        onRootViewInflated();
        return prompt;
    }
}
