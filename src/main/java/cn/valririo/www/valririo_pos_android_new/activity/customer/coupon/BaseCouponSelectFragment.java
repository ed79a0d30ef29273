package cn.valririo.www.valririo_pos_android_new.activity.customer.coupon;

import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** The coupon pickers: the listener hears when the cashier has made the choice. */
public abstract class BaseCouponSelectFragment extends BaseDialogFragment {

    public interface CouponSelectListener {
        void onAction();
    }
}
