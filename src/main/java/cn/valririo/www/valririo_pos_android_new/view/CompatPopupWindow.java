package cn.valririo.www.valririo_pos_android_new.view;

import android.view.View;
import android.widget.PopupWindow;

/** A focusable popup of the given content and size, the same on every Android version. */
public class CompatPopupWindow extends PopupWindow {

    public CompatPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }
}
