package keyboard;

import android.util.SparseArray;
import android.view.KeyEvent;

/** Function keys of a POS keyboard and the action each stands for: 11 search, 20 refund, 21 print. */
public class KeyCodeMap {
    private static final SparseArray<Integer> KEY_MAP = new SparseArray<>();

    static {
        KEY_MAP.put(KeyEvent.KEYCODE_F1, 11);
        KEY_MAP.put(KeyEvent.KEYCODE_F2, 20);
        KEY_MAP.put(KeyEvent.KEYCODE_F3, 21);
    }

    public static SparseArray<Integer> getKeyMap() {
        return KEY_MAP;
    }
}
