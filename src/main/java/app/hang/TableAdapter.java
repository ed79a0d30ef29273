/*
 * Fills a list of restaurant tables with one row per table, showing the name, service state,
 * occupancy, diner count, amount and elapsed minutes. getView binds the name through
 * TableViewHolder, then sets colours and texts from the table's serviceState and showState. A row
 * is activated when it is the selected table or is in the highlighted list; both come in through
 * the setters and apply on the next getView. useCountUnit is fixed in the constructor; it switches
 * the count unit and hides the state icon.
 */
package app.hang;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.List;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import logging.AppLog;
import resource.ResourceHelper;

public class TableAdapter extends BaseAdapter {

    /**
     * 餐桌列表
     */
    private List<SdkRestaurantTable> tables;

    /**
     * 选中的餐桌
     */
    private SdkRestaurantTable selectedTable;

    /**
     * These are loaded once when the adapter is built and shared by the name text of every row.
     */
    ColorStateList grayColors = ResourceHelper.getColorStateList(R.color.hang_gray);
    ColorStateList blueColors = ResourceHelper.getColorStateList(R.color.hang_blue);
    ColorStateList redColors = ResourceHelper.getColorStateList(R.color.hang_red);

    /**
     * 高亮显示的餐桌
     */
    private List<SdkRestaurantTable> highlightedTables;

    /**
     * Set at construction when AppConfig.businessType is 5. It selects unit_zhi over unit_ren and
     * hides the state icon in every row.
     */
    private boolean useCountUnit = false;

    public TableAdapter(List<SdkRestaurantTable> tables) {
        this.tables = tables;
        useCountUnit = AppConfig.businessType == 5;
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public Object getItem(int i) {
        return tables.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_table_item, null);
        }

        TableViewHolder tableViewHolder = (TableViewHolder) convertView.getTag();
        if (tableViewHolder == null) {
            tableViewHolder = new TableViewHolder(convertView);
        }

        SdkRestaurantTable table = tables.get(position);
        // The tag is set on the first use of a view, when the new holder has no table yet, so a
        // recycled view later returns this holder.
        if (tableViewHolder.table == null || !tableViewHolder.table.equals(table)) {
            convertView.setTag(tableViewHolder);
        }

        // The holder is bound on every call, so a recycled row always shows this table's name.
        tableViewHolder.bind(table);

        int isUsed = table.getShowState();

        int tableServiceState = table.getServiceState();
        AppLog.i("table = " + table.getName() + ", serviceState = " + tableServiceState);
        // Each state sets the name colour, state text and left bar together. States 0 and 1 are
        // gray with the title_text bar, and 1 adds the book label. State 2 is blue. States 3 and 4
        // are red: 3 uses the themeRed bar and 4 uses title_text.
        switch (tableServiceState) {
            case 0:
                tableViewHolder.nameTv.setTextColor(grayColors);
                tableViewHolder.stateTv.setText("");
                tableViewHolder.leftLayout.setBackgroundColor(ResourceHelper.getColor(R.color.title_text));
                break;
            case 1:
                tableViewHolder.nameTv.setTextColor(grayColors);
                tableViewHolder.stateTv.setText(R.string.book);
                tableViewHolder.leftLayout.setBackgroundColor(ResourceHelper.getColor(R.color.title_text));
                break;
            case 2:
                tableViewHolder.nameTv.setTextColor(blueColors);
                tableViewHolder.stateTv.setText(R.string.minute);
                tableViewHolder.leftLayout.setBackgroundColor(ResourceHelper.getColor(R.color.pp_blue));
                break;
            case 3:
                tableViewHolder.nameTv.setTextColor(redColors);
                //待上菜
                tableViewHolder.stateTv.setText(R.string.kitchenQuick);
                tableViewHolder.leftLayout.setBackgroundColor(ResourceHelper.getColor(R.color.themeRed));
                break;
            case 4:
                tableViewHolder.nameTv.setTextColor(redColors);
                tableViewHolder.stateTv.setText(R.string.minute);
                tableViewHolder.leftLayout.setBackgroundColor(ResourceHelper.getColor(R.color.title_text));
                break;
        }
        // showState 0 shows the empty-table text with a zero amount in the light colour. Any other
        // value shows the used layout in blue.
        switch (isUsed) {
            case 0:
                tableViewHolder.emptyTv.setVisibility(View.VISIBLE);
                tableViewHolder.usedLayout.setVisibility(View.GONE);
                tableViewHolder.peopleCountTv.setText("");
                tableViewHolder.amountTv.setText(CurrencyConfig.symbol + "0.00");
                tableViewHolder.amountTv.setTextColor(ResourceHelper.getColorStateList(R.color.light_clickable_item_text));
                tableViewHolder.peopleCountTv.setTextColor(ResourceHelper.getColorStateList(R.color.light_clickable_item_text));
                break;
            default:
                // 有人点餐
                tableViewHolder.emptyTv.setVisibility(View.GONE);
                tableViewHolder.usedLayout.setVisibility(View.VISIBLE);
                // Within the used branch, showState 5 replaces the diner count with the web order
                // label. Otherwise the count is followed by the unit string, for example 4
                // followed by unit_ren.
                if (table.getShowState() == 5) {
                    tableViewHolder.peopleCountTv.setText(ResourceHelper.getString(R.string.hang_self_web_order));
                } else {
                    String unit = ResourceHelper.getString(useCountUnit ? R.string.unit_zhi : R.string.unit_ren);
                    tableViewHolder.peopleCountTv.setText(table.getCnt() + unit);
                }
                tableViewHolder.amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(table.getAmount()));
                // The value is written as a plain integer, with no unit appended here.
                int passTimeMinutes = table.getPassTime();
                tableViewHolder.timeTv.setText("" + passTimeMinutes);
                AppLog.i("passTimeMinutes = " + passTimeMinutes);
                tableViewHolder.amountTv.setTextColor(ResourceHelper.getColorStateList(R.color.clickable_item_text_blue));
                tableViewHolder.peopleCountTv.setTextColor(ResourceHelper.getColorStateList(R.color.clickable_item_text_blue));
                break;
        }

        //设置选中效果
        if ((selectedTable != null && selectedTable.equals(table)) || (CollectionUtil.isNotEmpty(highlightedTables) && highlightedTables.contains(table))) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    class TableViewHolder {
        //左侧的状态栏
        RelativeLayout leftLayout;
        //已被使用的餐桌显示
        LinearLayout usedLayout;
        //餐桌名
        TextView nameTv;
        //餐桌已点餐人数
        TextView peopleCountTv;
        //已点金额
        TextView amountTv;
        //空桌显示文本
        TextView emptyTv;
        //餐桌状态文本
        TextView stateTv;
        //点餐时间
        TextView timeTv;
        //状态图片
        ImageView stateIv;

        SdkRestaurantTable table;

        TableViewHolder(View view) {
            this.leftLayout = (RelativeLayout) view.findViewById(R.id.left_rl);
            this.usedLayout = (LinearLayout) view.findViewById(R.id.used_ll);
            this.nameTv = view.findViewById(R.id.name_tv);
            this.peopleCountTv = (TextView) view.findViewById(R.id.people_cnt_tv);
            this.amountTv = view.findViewById(R.id.amount_tv);
            this.emptyTv = view.findViewById(R.id.empty_table_tv);
            this.stateTv = view.findViewById(R.id.state_tv);
            this.timeTv = view.findViewById(R.id.time_tv);
            this.stateIv = view.findViewById(R.id.state_iv);
        }

        void bind(SdkRestaurantTable table) {
            // This only hides the icon, and nothing in this adapter makes it visible again, so in
            // count-unit mode no row shows it.
            if (useCountUnit) {
                stateIv.setVisibility(View.GONE);
            }
            // The show name is used only when it is non-empty and showState is 1. In every other
            // case the plain name is shown.
            if (!TextUtils.isEmpty(table.getShowName())) {
                if (table.getShowState() == 1) {
                    nameTv.setText(table.getShowName());
                } else {
                    nameTv.setText(table.getName());
                }
            } else {
                nameTv.setText(table.getName());
            }
            // getView reads this to decide whether the view tag still needs to be set.
            this.table = table;
        }
    }

    /**
     * The list is read on every getView; null or an empty list highlights no row.
     */
    public void setHighlightedTables(List<SdkRestaurantTable> highlightedTables) {
        this.highlightedTables = highlightedTables;
    }

    /**
     * getView compares this with equals. With null, only highlighted tables are activated.
     */
    public void setSelectedTable(SdkRestaurantTable selectedTable) {
        this.selectedTable = selectedTable;
    }
}
