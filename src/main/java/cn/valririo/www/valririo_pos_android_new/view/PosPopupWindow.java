package cn.valririo.www.valririo_pos_android_new.view;

import android.widget.PopupWindow;

/** Popup window sized after it is made; a height in fractional pixels is rounded down. */
public class PosPopupWindow extends PopupWindow {

    public PosPopupWindow() {
        super();
        setFocusable(true);
    }

    public void setHeight(float height) {
        setHeight((int) height);
    }
}
