package cn.valririo.www.valririo_pos_android_new.activity.setting;

/** WeeBoPay terminal selection page, opened from the order settings. */
public class WeeBoPaySelectFragment extends SettingFragment {
}
