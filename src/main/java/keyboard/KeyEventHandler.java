package keyboard;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class KeyEventHandler {

    /** Whether the Enter that ends a keyword came from a scanner (true) rather than typed on the screen keyboard into the focused box. */
    public static boolean handle(KeyEvent keyEvent, boolean hasKeywordFocus) {
        return !(hasKeywordFocus && keyEvent.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD);
    }
}
