package cn.valririo.www.valririo_pos_android_new.activity.setting;

/** The page of the warning before the cart is cleared, opened from the general settings. */
public class ClearShoppingCarWarnFragment extends SettingFragment {
}
