package app.helper;

import android.text.TextUtils;
import android.widget.TextView;

import cn.valririo.www.vo.SdkProduct;

/** The goods number (article number) of a product, kept in its attribute4, and its display. */
public class GoodsNumberHelper {

    public static String getGoodsNumber(SdkProduct sdkProduct) {
        return sdkProduct == null ? null : sdkProduct.getAttribute4();
    }

    /** A blank space keeps the column's text non-empty when there is no number. */
    public static void showText(TextView textView, String text) {
        textView.setText(TextUtils.isEmpty(text) ? " " : text);
    }
}
