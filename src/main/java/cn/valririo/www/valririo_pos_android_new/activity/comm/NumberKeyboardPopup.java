/*
 * Builds a fourteen-key grid in a non-focusable popup and turns each press, from the grid or from
 * handleKey, into an edit of the target text view through press. show records the current text and
 * marks the input fresh, so the first digit or point replaces the old value while delete still
 * works on it. The input view is also the anchor unless setAnchorView is called afterwards, and
 * setInputView resets the anchor. Enter calls the enter listener before dismissing, so the
 * listener runs while the pad is still showing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A number pad in a popup under its anchor that types into a text view. Input type 0 takes
 * decimals, 1 whole numbers. Enter tells the enter listener and closes the pad; closing tells the
 * dismiss listener. The text the view had when the pad opened stays readable as getOriginalText().
 */
public class NumberKeyboardPopup {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnEnterListener {
        void onEnter();
    }

    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "\u232B", "C", "OK"};

    private final PopupWindow window;
    private TextView inputView;
    private View anchorView;
    private int inputType;
    /**
     * Starts empty so getOriginalText is never null before the first show.
     */
    private String originalText = "";
    /**
     * True from show until the first key changes the text.
     */
    private boolean fresh;
    private OnDismissListener onDismissListener;
    private OnEnterListener onEnterListener;

    public NumberKeyboardPopup(TextView inputView) {
        this.inputView = inputView;
        this.anchorView = inputView;
        Context context = inputView.getContext();
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(v -> press(key));
            grid.addView(button);
        }
        // The final false keeps the popup from taking focus, so the text view keeps it. Touches
        // outside close the popup, and that runs the dismiss listener.
        window = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /** The text view the pad types into from now on (and shows under). */
    public void setInputView(TextView inputView) {
        this.inputView = inputView;
        this.anchorView = inputView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
    }

    public String getOriginalText() {
        return originalText;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show() {
        originalText = inputView.getText().toString();
        fresh = true;
        // A null window token means the anchor is not attached yet; the popup is then not shown,
        // though the original text and fresh flag are still set.
        if (!window.isShowing() && anchorView.getWindowToken() != null) {
            window.showAsDropDown(anchorView, 0, 0, Gravity.START);
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    /** A key from a hardware keyboard: digits, point, delete and enter work as on the pad. */
    public boolean handleKey(int keyCode) {
        // Keys not handled here return false so the caller can handle them.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            press(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            press(String.valueOf(keyCode - KeyEvent.KEYCODE_NUMPAD_0));
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            press(".");
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            press("\u232B");
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            press("OK");
        } else {
            return false;
        }
        return true;
    }

    private void press(String key) {
        // Fresh input starts from an empty string. Example: the view shows 12, show is called, and
        // pressing 5 gives 5, not 125.
        String text = fresh ? "" : inputView.getText().toString();
        switch (key) {
            case "OK":
                if (onEnterListener != null) {
                    onEnterListener.onEnter();
                }
                dismiss();
                return;
            case "C":
                text = "";
                break;
            // Delete always works on the current text, even when fresh, so 12 becomes 1 and an
            // empty text stays empty.
            case "\u232B":
                text = inputView.getText().toString();
                text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
                break;
            case ".":
                // A point is ignored in whole-number mode or when the text already has one. A
                // point on empty text becomes "0.".
                if (inputType == 1 || text.contains(".")) {
                    return;
                }
                text = text.isEmpty() ? "0." : text + ".";
                break;
            default:
                // A lone 0 is replaced, so 0 then 7 gives 7 and 0 then 0 stays 0.
                text = "0".equals(text) ? key : text + key;
        }
        // Every applied edit, including clear and delete, ends fresh mode; an ignored point
        // returns before this and leaves it on.
        fresh = false;
        inputView.setText(text);
    }
}
