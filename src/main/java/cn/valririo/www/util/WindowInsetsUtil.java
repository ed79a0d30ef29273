/*
 * The decor view's insets listener passes the bottom inset to the caller each time insets are
 * applied; unbindInsets clears it.
 */
package cn.valririo.www.util;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/** Reports the bottom inset of a window (soft keyboard or navigation bar) as it changes. */
public class WindowInsetsUtil {

    public interface InsetsListener {
        void onInsetsChanged(int bottomInset);
    }

    public static void bindInsets(Window window, final InsetsListener listener) {
        View decor = window.getDecorView();
        decor.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottom;
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                // From API 30 the keyboard and the navigation bar are read together, giving the
                // larger of their bottom insets.
                bottom = insets.getInsets(WindowInsets.Type.ime() | WindowInsets.Type.navigationBars()).bottom;
            } else {
                bottom = insets.getSystemWindowInsetBottom();
            }
            listener.onInsetsChanged(bottom);
            // Returning the view's own handling keeps the default inset behaviour.
            return v.onApplyWindowInsets(insets);
        });
        // Requests a pass now, so the listener gets the current value at once.
        decor.requestApplyInsets();
    }

    public static void unbindInsets(Window window) {
        window.getDecorView().setOnApplyWindowInsetsListener(null);
    }
}
