package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A number pad shown inside a screen that appends the keys to the bound text view; the first key after
 * binding replaces the text. Enter calls the callback with null (confirm the text); the action keys call
 * it with an intent whose "actionType" tells the action: input type 10 (checkout discount) offers wipe
 * zero (2) and free (3), input type 0 (quantities, the default) delete (-1); other types none.
 */
public class AppendNumberKeyboard extends Fragment {

    public interface KeyboardCallback {
        /** Returns whether the key was taken (false: keep the input as it is). */
        default boolean onResult(Intent intent) {
            return onAction(intent);
        }

        default boolean onAction(Intent intent) {
            return onConfirm(intent);
        }

        default boolean onConfirm(Intent intent) {
            return false;
        }
    }

    public interface ActionListener extends KeyboardCallback {
    }

    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "\u232B", "C", "OK"};

    private TextView inputView;
    private int inputType;
    private int inputLimit = 10;
    private boolean fresh = true;
    private KeyboardCallback callback;
    private Button wipeZeroView;
    private Button freeView;
    private Button deleteView;

    public static AppendNumberKeyboard create() {
        return new AppendNumberKeyboard();
    }

    public static AppendNumberKeyboard getInstance() {
        return create();
    }

    public static AppendNumberKeyboard newInstance() {
        return create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(inflater.getContext());
            button.setText(key);
            button.setOnClickListener(v -> press(key));
            grid.addView(button);
        }
        wipeZeroView = actionKey(grid, "抹零", 2);
        freeView = actionKey(grid, "免单", 3);
        deleteView = actionKey(grid, "\u2715", -1);
        showActionKeys();
        return grid;
    }

    private Button actionKey(GridLayout grid, String text, int actionType) {
        Button button = new Button(grid.getContext());
        button.setText(text);
        button.setOnClickListener(v -> dispatch(new Intent().putExtra("actionType", actionType)));
        grid.addView(button);
        return button;
    }

    private void showActionKeys() {
        if (wipeZeroView != null) {
            wipeZeroView.setVisibility(inputType == 10 ? View.VISIBLE : View.GONE);
            freeView.setVisibility(inputType == 10 ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(inputType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        showActionKeys();
    }

    public void setMode(int mode) {
        setInputType(mode);
    }

    public void setInputLimit(int inputLimit) {
        this.inputLimit = inputLimit;
    }

    /** The text view the keys go to from now on; the next key replaces its text. */
    public void setInputView(TextView inputView) {
        this.inputView = inputView;
        fresh = true;
    }

    public void bindTo(TextView inputView) {
        setInputView(inputView);
    }

    public void bindDisplay(TextView inputView) {
        setInputView(inputView);
    }

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public void setKeyboardCallback(KeyboardCallback callback) {
        setCallback(callback);
    }

    public void setActionListener(ActionListener listener) {
        setCallback(listener);
    }

    public TextView getWipeZeroView() {
        return wipeZeroView;
    }

    /** Puts the text in the bound view as if typed; the next key replaces it. */
    public void setInputText(String text) {
        if (inputView != null) {
            inputView.setText(text);
        }
        fresh = true;
    }

    public void resetInput() {
        fresh = true;
    }

    /** A key from the hardware keyboard or the scanner; returns whether the pad took it. */
    public boolean handleKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return press(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return press(String.valueOf(keyCode - KeyEvent.KEYCODE_NUMPAD_0));
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                return press(".");
            case KeyEvent.KEYCODE_DEL:
                return press("\u232B");
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return press("OK");
            default:
                return false;
        }
    }

    public boolean handleKeyDown(int keyCode) {
        return handleKey(keyCode);
    }

    public boolean simulateKey(int keyCode) {
        return handleKey(keyCode);
    }

    private boolean press(String key) {
        if ("OK".equals(key)) {
            return dispatch(null);
        }
        if (inputView == null) {
            return false;
        }
        String text = fresh ? "" : inputView.getText().toString();
        fresh = false;
        if ("C".equals(key)) {
            text = "";
        } else if ("\u232B".equals(key)) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else if (text.length() < inputLimit && !(".".equals(key) && text.contains("."))) {
            text = ".".equals(key) && text.isEmpty() ? "0." : text + key;
        }
        inputView.setText(text);
        return true;
    }

    private boolean dispatch(Intent intent) {
        boolean taken = callback != null && callback.onResult(intent);
        if (taken) {
            fresh = true;
        }
        return taken;
    }
}
