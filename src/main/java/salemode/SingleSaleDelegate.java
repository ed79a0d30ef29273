/*
 * Adds a mode title to the sale-list column header, stored in a field and put back in front of the
 * columns on each rebuild.
 */
package salemode;

import android.content.Context;
import android.widget.TextView;

import saletitle.StandardTitleView;

/** Header row that leads with the name of the current sale mode. */
public class SingleSaleDelegate extends StandardTitleView {

    private String modeTitle;

    public SingleSaleDelegate(Context context) {
        super(context);
    }

    public void setModeTitle(String title) {
        modeTitle = title;
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (modeTitle != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(modeTitle);
            // Because the parent refresh removes all views first, the title never doubles up;
            // index 0 keeps it leftmost.
            addView(titleView, 0);
        }
    }
}
