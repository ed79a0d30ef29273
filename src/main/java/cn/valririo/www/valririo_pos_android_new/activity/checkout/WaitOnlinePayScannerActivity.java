/*
 * Shows the amount from the PayScanRequest in the hint, then gathers the characters that arrive as
 * key-down events into scanBuffer. Enter hands the trimmed buffer to onCodeScanned, which finishes
 * with the code if it is not empty. The close key cancels, and the scan-mode key swaps the keypad
 * and camera areas. scanBuffer is shared between dispatchKeyEvent and the on-screen text, and it
 * is emptied after every Enter.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.valririo.www.mo.PayScanRequest;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Waits for the customer's pay code from a scanner gun (typed in, ended by Enter) and returns it
 * under the extra "code" with RESULT_OK. Its views are bound by the hand-kept
 * WaitOnlinePayScannerActivity_ViewBinding, so the fields carry no @BindView.
 */
public class WaitOnlinePayScannerActivity extends BaseActivity {
    TextView hintTv;
    TextView inputEt;
    LinearLayout keyboardLl;
    LinearLayout closeLl;
    RelativeLayout rootRl;
    ImageButton scanModeIb;
    LinearLayout cameraLl;

    /**
     * Holds the characters typed since the last Enter. It is emptied after every Enter even when
     * no code was returned, so a blank scan starts over.
     */
    private final StringBuilder scanBuffer = new StringBuilder();
    private Unbinder unbinder;

    /**
     * Packs the amount and pay method into one PayScanRequest under "PayScanRequest", the key that
     * onCreate reads back.
     */
    public static Intent buildIntent(Context context, BigDecimal amount, SdkCustomerPayMethod payMethod) {
        Intent intent = new Intent(context, WaitOnlinePayScannerActivity.class);
        intent.putExtra("PayScanRequest", new PayScanRequest(amount, payMethod));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_online_pay_scanner);
        unbinder = ButterKnife.bind(this);
        PayScanRequest request = (PayScanRequest) getIntent().getSerializableExtra("PayScanRequest");
        // A missing request or amount leaves the hint as the layout sets it. toPlainString shows
        // the amount without an exponent, so an amount of 1E+1 shows as 10.
        if (request != null && request.getAmount() != null) {
            hintTv.setText(getString(R.string.scan_customer_pay_code, request.getAmount().toPlainString()));
        }
    }

    /**
     * Close answers RESULT_CANCELED with no data, so the caller gets no "code" extra.
     */
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_ll) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.scan_mode_ib) {
            // switches between the scanner-gun keypad and the camera area
            boolean camera = cameraLl.getVisibility() != View.VISIBLE;
            cameraLl.setVisibility(camera ? View.VISIBLE : View.GONE);
            keyboardLl.setVisibility(camera ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events build the code. Key-up goes to the default handling, so each
        // character is added once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        // Enter ends the scan: a buffer of " 1234 " returns "1234". The event is consumed, so the
        // Enter does not reach a focused view.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            onCodeScanned(scanBuffer.toString().trim());
            scanBuffer.setLength(0);
            return true;
        }
        // getUnicodeChar gives 0 for keys with no character, such as Shift. Those keys and control
        // characters go to the default handling, not the buffer.
        int c = event.getUnicodeChar();
        if (c > 0 && !Character.isISOControl(c)) {
            scanBuffer.append((char) c);
            inputEt.setText(scanBuffer);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    void onCodeScanned(String code) {
        // An empty code keeps the screen open for the next scan.
        if (code.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // unbinder is still null if onCreate never reached the bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
