/*
 * Builds a 4-by-3 grid of buttons from KEYS in the constructor and routes each click through
 * onKey. onKey sends the backspace key to onBackspace and every other key's text to onNumber.
 */
package cn.valririo.www.valririo_pos_android_new.activity.bouquet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A digit keypad (1-9, ".", 0, backspace) that reports each key to its listener; the screen keeps
 * the text.
 */
public class SimpleCalculationKeyboardView extends LinearLayout {
    private static final String BACKSPACE = "⌫";
    /**
     * Each inner array is one row, top to bottom; the key text is also what onNumber receives,
     * e.g. "." or "7".
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", BACKSPACE}};

    public interface OnActionListener {
        void onNumber(String number);

        void onBackspace();
    }

    private OnActionListener listener;

    public SimpleCalculationKeyboardView(Context context) {
        this(context, null);
    }

    public SimpleCalculationKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (final String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                // key is captured per button, so each click reports its own text.
                button.setOnClickListener(v -> onKey(key));
                rowLayout.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Height 0 with weight 1 gives the four rows equal shares of the view's height; the
            // buttons share each row's width the same way.
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    private void onKey(String key) {
        // Keys pressed before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if (BACKSPACE.equals(key)) {
            listener.onBackspace();
        } else {
            listener.onNumber(key);
        }
    }
}
