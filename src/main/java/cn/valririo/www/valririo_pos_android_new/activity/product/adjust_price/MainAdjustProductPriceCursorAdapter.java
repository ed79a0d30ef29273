/*
 * Binds price-adjustment rows from a database cursor into the platform's two-line list item. The
 * first line joins the product name and barcode, and the second shows the sell price, an arrow and
 * the current price.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/** The adjust-price list (mode 12): each product with its barcode, and its sell price beside the new price. */
public class MainAdjustProductPriceCursorAdapter extends CursorAdapter {

    public MainAdjustProductPriceCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row uses the built-in two-line layout, which is why bindView fills the standard
        // text1 and text2 ids.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow makes a cursor that lacks any of these four columns fail here.
        // Values are read as strings, so a null price prints as null.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String barcode = cursor.getString(cursor.getColumnIndexOrThrow("productBarcode"));
        String sellPrice = cursor.getString(cursor.getColumnIndexOrThrow("sellPrice"));
        String currentPrice = cursor.getString(cursor.getColumnIndexOrThrow("currentPrice"));
        ((TextView) view.findViewById(android.R.id.text1)).setText(name + "  " + barcode);
        ((TextView) view.findViewById(android.R.id.text2)).setText(sellPrice + " → " + currentPrice);
    }
}
