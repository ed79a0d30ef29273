package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkProduct;

/**
 * Price labels by time: the products changed since the chosen time (enabled ones) join the basket, one label
 * each, unless a line of them is there already. The time goes back as "date"; without one the "choose time"
 * text goes back and the basket is left alone.
 */
public class PopupLabelPrintAccordingTimeActivity extends BaseActivity {

    private TextView timeTv;
    /** "yyyy-MM-dd HH:mm:ss", null until a time is chosen. */
    private String chosenTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_label_print_time);
        timeTv = findViewById(R.id.time_tv);
        timeTv.setOnClickListener(v -> pickTime());
        findViewById(R.id.ok_btn).setOnClickListener(v -> confirm());
    }

    private void pickTime() {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) ->
                new TimePickerDialog(this, (timeView, hour, minute) -> setTime(year, month + 1, day, hour, minute),
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    void setTime(int year, int month, int day, int hour, int minute) {
        chosenTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute);
        timeTv.setText(chosenTime);
    }

    private void confirm() {
        if (chosenTime == null) {
            setResult(RESULT_OK, new Intent().putExtra("date", getString(R.string.label_print_choose_time)));
            finish();
            return;
        }
        for (SdkProduct sdkProduct : ProductDao2.getInstance().listWhere("enable=1 AND updatedDatetime>=?", new String[]{chosenTime})) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            if (!AppState.sellingManager.basket.contains(product)) {
                product.setPrintCnt(1);
                AppState.sellingManager.basket.add(product);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("date", chosenTime));
        finish();
    }
}
