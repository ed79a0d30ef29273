package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** A page showing a QR code over the sale screen (e.g. the payment code the customer scans). */
public class QrCodeFragment extends BaseFragment {

    /** Told when the page closes, so the caller can reset what waited for the scan. */
    public interface OnCloseListener {
        void onClose();
    }
}
