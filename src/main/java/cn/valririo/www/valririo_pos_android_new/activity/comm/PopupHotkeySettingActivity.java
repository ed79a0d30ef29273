package cn.valririo.www.valririo_pos_android_new.activity.comm;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Sets the keyboard hotkeys; opened from the general settings. */
public class PopupHotkeySettingActivity extends BaseActivity {
}
