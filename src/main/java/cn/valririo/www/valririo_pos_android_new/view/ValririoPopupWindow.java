package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.widget.PopupWindow;

/** Popup window in the app's style: focusable, so back or an outside touch closes it. */
public class ValririoPopupWindow extends PopupWindow {

    public ValririoPopupWindow(Context context) {
        super(context);
        setFocusable(true);
    }
}
