package cn.valririo.www.valririo_pos_android_new.view;

import android.widget.PopupWindow;

/** Popup window of the wipe-zero (rounding) choices; focusable, so it closes on an outside touch or back. */
public class MakeZeroPopup extends PopupWindow {

    public MakeZeroPopup() {
        super();
        setFocusable(true);
    }
}
