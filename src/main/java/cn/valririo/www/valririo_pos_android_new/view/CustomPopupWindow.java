package cn.valririo.www.valririo_pos_android_new.view;

import android.view.View;
import android.widget.PopupWindow;

/** Popup window over the given content view, focusable so back or an outside touch can close it. */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }
}
