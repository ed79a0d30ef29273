package cn.valririo.www.valririo_pos_android_new.view;

import android.widget.PopupWindow;

/** Menu popup that drops down from a button; focusable, so it closes on an outside touch or back. */
public class DropDownPopupWindow extends PopupWindow {

    public DropDownPopupWindow() {
        super();
        setFocusable(true);
    }
}
