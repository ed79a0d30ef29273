package delegate;

import android.content.Context;

import saletitle.StandardTitleView;

/** Header row of the table-order sale list; rebuilt when the sale mode changes. */
public class TableSaleDelegate extends StandardTitleView {

    public TableSaleDelegate(Context context) {
        super(context);
    }

    public void updateSaleMode(int mode) {
        saleMode = mode;
        refresh();
    }
}
