package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** Joins a sale search page to the event bus (scans, stock replies, print events) until it is destroyed. */
public class SearchFragmentHelper {

    public static void attach(BaseFragment fragment) {
        fragment.registerBus();
    }
}
