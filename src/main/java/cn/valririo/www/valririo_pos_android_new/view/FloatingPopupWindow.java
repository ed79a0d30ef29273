package cn.valririo.www.valririo_pos_android_new.view;

import android.view.View;
import android.widget.PopupWindow;

/** A popup laid over the screen that takes focus, so its taps and keys don't reach the screen below. */
public class FloatingPopupWindow extends PopupWindow {

    public FloatingPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }
}
