package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The ordering screen's top bar: the title bar (back and the table's title) and the menu: modify guide (0), add
 * product or package (1) and join tables (2, shown only while the table can be joined).
 */
public class EvvoVelTakeOrderBar extends LinearLayout {

    public interface OnMenuListener {
        void onMenuClick(int menu);
    }

    private final ValririoTitleBar titleBar;
    private final TextView titleTv;
    private final TextView[] menuTvs = new TextView[3];
    private OnMenuListener listener;
    private SdkRestaurantTable table;
    private RecyclerView searchRv;

    public EvvoVelTakeOrderBar(Context context) {
        this(context, null);
    }

    public EvvoVelTakeOrderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleBar = new ValririoTitleBar(context);
        addView(titleBar);
        titleTv = new TextView(context);
        addView(titleTv);
        int[] texts = {R.string.guider, R.string.standard_package, R.string.liantai};
        for (int i = 0; i < menuTvs.length; i++) {
            final int menu = i;
            menuTvs[i] = new TextView(context);
            menuTvs[i].setText(texts[i]);
            menuTvs[i].setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuClick(menu);
                }
            });
            addView(menuTvs[i]);
        }
    }

    public ValririoTitleBar getTitleBar() {
        return titleBar;
    }

    /** Shows the table ordered on, with its local order and status uids kept for the title. */
    public void bind(SdkRestaurantTable table, long localOrderUid, long tableStatusUid) {
        this.table = table;
        titleBar.getBackTv().setText(table.getTableFullName());
    }

    public void updateTitle(boolean showCombined) {
        updateTitle(showCombined, null);
    }

    /** The title (the table's name when none is given); the join-tables menu only when showCombined. */
    public void updateTitle(boolean showCombined, String title) {
        titleTv.setText(title != null ? title : table != null ? table.getTableFullName() : "");
        menuTvs[2].setVisibility(showCombined ? View.VISIBLE : View.GONE);
    }

    public void setCombinedTableText(String text) {
        menuTvs[2].setText(text);
    }

    public void setSearchRv(RecyclerView searchRv) {
        this.searchRv = searchRv;
    }

    public void setOnListener(OnMenuListener listener) {
        this.listener = listener;
    }

    /** Drops the listener and the search list when the screen goes. */
    public void release() {
        listener = null;
        if (searchRv != null) {
            searchRv.setAdapter(null);
            searchRv = null;
        }
    }
}
