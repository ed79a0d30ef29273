/*
 * Three checkboxes that edit pay-screen flags in AppConfig directly. Each change is written the
 * moment the box is ticked, so there is no save step.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The pay screen's own settings: take-a-number row, its number, the discount row. */
public class PaySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox numberCb = new CheckBox(this);
        numberCb.setText(R.string.pay_setting_number);
        numberCb.setChecked(AppConfig.numberEnabled);
        numberCb.setOnCheckedChangeListener((v, checked) -> AppConfig.numberEnabled = checked);
        CheckBox showNumberCb = new CheckBox(this);
        showNumberCb.setText(R.string.pay_setting_show_number);
        // The box means shown and the flag means hidden, so the value is inverted both here and in
        // the listener.
        showNumberCb.setChecked(!AppConfig.hideNumber);
        showNumberCb.setOnCheckedChangeListener((v, checked) -> AppConfig.hideNumber = !checked);
        CheckBox showDiscountCb = new CheckBox(this);
        showDiscountCb.setText(R.string.pay_setting_show_discount);
        showDiscountCb.setChecked(!AppConfig.hideDiscount);
        showDiscountCb.setOnCheckedChangeListener((v, checked) -> AppConfig.hideDiscount = !checked);
        layout.addView(numberCb);
        layout.addView(showNumberCb);
        layout.addView(showDiscountCb);
        setContentView(layout);
        // Set at creation, so leaving the screen by any route returns RESULT_OK.
        setResult(Activity.RESULT_OK);
    }
}
