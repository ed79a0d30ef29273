package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * How many price labels each product of the basket gets: the typed count, or as many as the line's quantity (a
 * flow-in prints one label a unit, a part unit counting as one). The count goes back as "num"; by quantity
 * sends none.
 */
public class PopupLabelPrintNumActivity extends BaseActivity {

    private EditText numEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_label_print_num);
        numEt = findViewById(R.id.num_et);
        findViewById(R.id.ok_btn).setOnClickListener(v -> confirmCount());
        findViewById(R.id.flow_in_num_btn).setOnClickListener(v -> confirmByQuantity());
    }

    private void confirmCount() {
        String text = numEt.getText().toString().trim();
        int num = TextUtils.isDigitsOnly(text) && !text.isEmpty() && text.length() < 6 ? Integer.parseInt(text) : 0;
        if (num <= 0) {
            numEt.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        for (Product product : AppState.sellingManager.basket) {
            product.setPrintCnt(num);
        }
        setResult(RESULT_OK, new Intent().putExtra("num", num));
        finish();
    }

    private void confirmByQuantity() {
        for (Product product : AppState.sellingManager.basket) {
            BigDecimal qty = product.getQty() == null ? BigDecimal.ONE : product.getQty().abs();
            product.setPrintCnt(Math.max(1, qty.setScale(0, RoundingMode.CEILING).intValue()));
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
