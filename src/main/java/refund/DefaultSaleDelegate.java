package refund;

import android.content.Context;

import saletitle.StandardTitleView;

/** The header row the sale list starts with (sale and refund modes share its columns). */
public class DefaultSaleDelegate extends StandardTitleView {

    public DefaultSaleDelegate(Context context) {
        super(context);
    }
}
