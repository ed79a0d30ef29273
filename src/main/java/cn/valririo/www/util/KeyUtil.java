package cn.valririo.www.util;

import android.view.InputDevice;
import android.view.KeyEvent;

/** Key classification for the keyboard and scanner handlers. */
public class KeyUtil {

    /** Digits, the decimal point and delete: the keys that edit an amount. */
    public static boolean isInputKey(int keyCode) {
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
                || keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT
                || keyCode == KeyEvent.KEYCODE_DEL;
    }

    /**
     * True when an Enter came from the on-screen keyboard into the focused field (a typed search);
     * false for a scanner or other hardware keyboard, whose input is a code to look up.
     */
    public static boolean handleKey(KeyEvent event, boolean fieldFocused) {
        if (!fieldFocused || event == null) {
            return false;
        }
        InputDevice device = event.getDevice();
        return device == null || device.isVirtual();
    }
}
