package delegate;

import android.content.Context;

import java.util.List;

import app.settings.AppSettings2;
import cn.valririo.www.mo.flow.FlowInModelHeader;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import saletitle.StandardTitleView;

/** Header row of the stock-flow lists: name and quantity, then the columns picked in the flow-in settings. */
public class FlowSaleDelegate extends StandardTitleView {

    public FlowSaleDelegate(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        removeAllViews();
        addColumn(getContext().getString(R.string.header_name), 2f);
        addColumn(getContext().getString(R.string.header_qty), 1f);
        List<FlowInModelHeader> headers = AppSettings2.getFlowInModelHeaders();
        for (FlowInModelHeader header : headers) {
            if (header.isSelect()) {
                String label = getHeaderLabel(header.getHeaderItemCode());
                if (label != null) {
                    addColumn(label, 1f);
                }
            }
        }
    }

    public void refreshTitle() {
        refresh();
    }

    public void updateSaleMode(int mode) {
        saleMode = mode;
        refresh();
    }

    /** The flow settings page was left: its column choices may have changed. */
    public void onSettingChanged() {
        refresh();
    }
}
