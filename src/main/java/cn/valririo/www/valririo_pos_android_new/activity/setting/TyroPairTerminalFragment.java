package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;

/** A Tyro terminal page: 1 pairing, 2 logging, 3 end-of-day report (argument "page"). */
public class TyroPairTerminalFragment extends SettingFragment {

    public static TyroPairTerminalFragment newInstance(int page) {
        TyroPairTerminalFragment fragment = new TyroPairTerminalFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }
}
