/*
 * Builds the sale list's column header as a horizontal row of text cells. refresh empties the row,
 * adds name (weight 2) and quantity (weight 1), then one weight-1 cell per header selected in the
 * settings. The SaleDelegate callbacks store the sale mode; resume and notifyMode rebuild the row,
 * clear empties it and release drops the fragment.
 */
package saletitle;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.settings.AppSettings2;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import delegate.SaleDelegate;

/** Column header of the sale list: name and quantity, then each column picked in the sale-list settings. */
public class StandardTitleView extends LinearLayout implements SaleDelegate {

    protected MainSellFragment mainSellFragment;
    /**
     * -1 until a mode callback arrives; refresh doesn't read it here.
     */
    protected int saleMode = -1;

    public StandardTitleView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setMainSellFragment(MainSellFragment fragment) {
        this.mainSellFragment = fragment;
    }

    @Override
    public void refresh() {
        // Clearing first lets refresh run repeatedly without duplicating columns.
        removeAllViews();
        addColumn(getContext().getString(R.string.header_name), 2f);
        addColumn(getContext().getString(R.string.header_qty), 1f);
        List<SalesModelHeader> headers = AppSettings2.getSalesModelHeaders();
        for (SalesModelHeader header : headers) {
            if (header.isSelect()) {
                String label = getHeaderLabel(header.getHeaderItemCode());
                if (label != null) {
                    // A selected header whose code has no label is skipped, not shown blank.
                    addColumn(label, 1f);
                }
            }
        }
    }

    /** The label of a sale-list column by its SalesModelHeader code; null for an unknown code. */
    protected String getHeaderLabel(int code) {
        // With three labels, code 3 gives labels[2], while 0 or 4 gives null.
        String[] labels = getResources().getStringArray(R.array.sales_model_header_labels);
        // Codes start at 1 and follow the order of SalesModelHeader.HeaderItemType.
        return code >= 1 && code <= labels.length ? labels[code - 1] : null;
    }

    protected TextView addColumn(String text, float weight) {
        TextView column = new TextView(getContext());
        column.setText(text);
        column.setGravity(Gravity.CENTER);
        // Zero width plus a weight shares the row by weight: with two selected headers the name
        // gets 2/5 of the width, every other column 1/5.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return column;
    }

    @Override
    public void resume() {
        refresh();
    }

    @Override
    public void release() {
        mainSellFragment = null;
    }

    @Override
    public void clear() {
        removeAllViews();
    }

    @Override
    public void onModeChange(int oldMode, int newMode) {
        saleMode = newMode;
    }

    @Override
    public void notifyMode(int flags, int mode) {
        saleMode = mode;
        refresh();
    }

    @Override
    public void onModeChanged(int mode) {
        saleMode = mode;
    }
}
