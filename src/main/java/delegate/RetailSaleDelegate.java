package delegate;

import android.content.Context;

import saletitle.StandardTitleView;

/** Header row of the retail sale list; rebuilt when the sale mode changes. */
public class RetailSaleDelegate extends StandardTitleView {

    public RetailSaleDelegate(Context context) {
        super(context);
    }

    public void updateSaleMode(int mode) {
        saleMode = mode;
        refresh();
    }
}
