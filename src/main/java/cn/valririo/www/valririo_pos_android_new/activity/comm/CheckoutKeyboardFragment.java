package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.KeyUtil;

/**
 * The number pad of the pay screen: each key is posted on the bus as an InputEvent of type 4 whose data
 * is the key ("0".."9", "00", ".", "DEL", "ALL_DEL", "OK"). While input is disabled (a payment running)
 * or the pad is blocked through ClickGuard, keys are dropped.
 */
public class CheckoutKeyboardFragment extends Fragment {

    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "00", "0", ".", "DEL", "ALL_DEL", "OK"};

    private boolean inputEnabled = true;
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(inflater.getContext());
            button.setText("DEL".equals(key) ? "\u232B" : "ALL_DEL".equals(key) ? "C" : key);
            button.setOnClickListener(v -> {
                if (!ClickGuard.isBlocked("CheckoutKeyboardFragment")) {
                    post(key);
                }
            });
            if ("OK".equals(key)) {
                okButton = button;
            }
            grid.addView(button);
        }
        return grid;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void enableInput() {
        setInputEnabled(true);
    }

    public boolean isInputLocked() {
        return !inputEnabled;
    }

    /**
     * In only-pay mode the OK key says what it does (collect what is owed, give change, ...);
     * enableOk decides whether it can be pressed.
     */
    public void updateOnlyPayActions(boolean onlyPayMode, boolean completeOrder, boolean settled, boolean balanceEnough,
                                     boolean allowSurcharge, String actionText, boolean enableOk) {
        if (okButton == null) {
            return;
        }
        okButton.setText(onlyPayMode && actionText != null ? actionText : "OK");
        okButton.setEnabled(enableOk);
    }

    /** Back to the start of a sale: input enabled again. */
    public void reset() {
        enableInput();
    }

    /** A hardware number key, posted like the pad's key; returns whether it was one. */
    public boolean handleKey(int keyCode) {
        if (!KeyUtil.isInputKey(keyCode)) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            post("DEL");
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            post(".");
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0) {
            post(String.valueOf(keyCode - KeyEvent.KEYCODE_NUMPAD_0));
        } else {
            post(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
        }
        return true;
    }

    /** Whether the pad keeps this input from the pay screen: while locked, or with nothing to pay into. */
    public boolean interceptInput(List<?> payItems, String data) {
        return isInputLocked() || payItems == null || payItems.isEmpty();
    }

    private void post(String key) {
        if (!inputEnabled) {
            return;
        }
        InputEvent event = new InputEvent();
        event.setType(4);
        event.setData(key);
        BusProvider.getInstance().post(event);
    }
}
