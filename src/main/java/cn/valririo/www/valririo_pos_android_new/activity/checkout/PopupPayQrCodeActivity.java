package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * Shows the pay QR code ("qrcode") for the customer to scan, for the pay screen that waits for
 * the result; cancel gives up the code (RESULT_CANCELED).
 */
public class PopupPayQrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView codeTv = new TextView(this);
        codeTv.setText(getIntent().getStringExtra("qrcode"));
        Button cancelBtn = new Button(this);
        cancelBtn.setText(android.R.string.cancel);
        cancelBtn.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        layout.addView(codeTv);
        layout.addView(cancelBtn);
        setContentView(layout);
    }
}
