/*
 * Lists the colorSizeProduct combinations with name, colour and size numbers, and formatted stock.
 * A tap opens a number dialog that sets that combination's stock in place. OK returns the same
 * list together with the colorSelected and sizeSelected extras copied unchanged from the incoming
 * intent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.ColorSizeProduct;

/**
 * The stock of each colour x size combination (extra colorSizeProduct): tapping one asks its stock. OK returns
 * RESULT_OK with the colours, sizes (colorSelected, sizeSelected, as given) and the combinations.
 */
public class ProductStockAndPriceSettingActivity extends BaseActivity {

    private ArrayList<ColorSizeProduct> products;
    private ArrayAdapter<String> adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives an empty list, and OK then returns an empty list.
        products = (ArrayList<ColorSizeProduct>) getIntent().getSerializableExtra("colorSizeProduct");
        if (products == null) {
            products = new ArrayList<>();
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows());
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        // The position indexes products, because rows is built in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> editStock(products.get(position)));
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            // The colour and size extras are passed through as received, without being read.
            setResult(RESULT_OK, new Intent().putExtra("colorSelected", getIntent().getSerializableExtra("colorSelected"))
                    .putExtra("sizeSelected", getIntent().getSerializableExtra("sizeSelected")).putExtra("colorSizeProduct", products));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(ok);
        setContentView(layout);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (ColorSizeProduct product : products) {
            // One row per combination, showing the SdkProduct name, then colour/size numbers, then
            // its stock.
            rows.add(product.getSdkProduct().getName() + "  " + product.getColorNumber() + "/" + product.getSizeNumber()
                    + "  " + NumberUtil2.formatNumber(product.getSdkProduct().getStock()));
        }
        return rows;
    }

    private void editStock(ColorSizeProduct product) {
        EditText input = new EditText(this);
        // The decimal flag allows a fraction. Without the signed flag the keyboard offers no minus
        // sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(this).setView(input).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            try {
                // Example: "12.5" sets the stock to 12.5. Blank text or a lone "." throws
                // NumberFormatException, so a message is shown and the stock stays unchanged.
                product.getSdkProduct().setStock(new BigDecimal(input.getText().toString().trim()));
                // The rows are rebuilt so the new stock shows. The same changed object is sent
                // back on OK.
                adapter.clear();
                adapter.addAll(rows());
            } catch (NumberFormatException e) {
                showToast(R.string.input_error);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
