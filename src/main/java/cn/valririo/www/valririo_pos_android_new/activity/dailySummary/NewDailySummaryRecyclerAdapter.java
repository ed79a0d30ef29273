/*
 * Renders the summary as a two-level expandable list. Each StatementGroup is a collapsible header
 * showing a statistics group's name, and its SubTypeStaticsData children are rows of name, count
 * and amount. The base ExpandableRecyclerAdapter decides which holders to create and bind. Parent
 * holders restyle their title and arrow whenever they are bound or their expand state changes.
 * Child holders show a sum row in bold.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ExpandableRecyclerAdapter;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ParentViewHolder;
import cn.valririo.www.util.DecimalUtil;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

import java.util.List;

import model.StatementGroup;

import config.CurrencyConfig;

public class NewDailySummaryRecyclerAdapter
        extends ExpandableRecyclerAdapter<StatementGroup, SubTypeStaticsData, NewDailySummaryRecyclerAdapter.StatementParentViewHolder, NewDailySummaryRecyclerAdapter.StatementChildViewHolder> {

    private LayoutInflater inflater;
    /**
     * Used to resolve theme colour attributes and string resources inside the holders.
     */
    private Context context;

    public NewDailySummaryRecyclerAdapter(Context ctx, List<StatementGroup> groups) {
        // The base adapter receives the activity's list, which the activity later refreshes
        // through setParentList.
        super(groups);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @NonNull
    @Override
    public StatementParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.item_daily_statement_parent, parentViewGroup, false);
        return new StatementParentViewHolder(view);
    }

    @NonNull
    @Override
    public StatementChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_daily_statement_child, childViewGroup, false);
        return new StatementChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull StatementParentViewHolder holder, int parentPosition, @NonNull StatementGroup group) {
        holder.bindParent(group);
    }

    @Override
    public void onBindChildViewHolder(@NonNull StatementChildViewHolder holder, int parentPosition, int childPosition, @NonNull SubTypeStaticsData child) {
        holder.bindChild(child);
    }

    public class StatementParentViewHolder extends ParentViewHolder<StatementGroup, SubTypeStaticsData> {
        private TextView nameTv;
        private ImageView expandIv;

        public StatementParentViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            expandIv = (ImageView) itemView.findViewById(R.id.expand_iv);
        }

        /**
         * Resolves a theme attribute, following references because the last argument is true, and
         * uses the resolved data as the text colour.
         */
        private void setTextColorFromAttr(TextView textView, int attr) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(attr, typedValue, true);
            textView.setTextColor(typedValue.data);
        }

        /**
         * An expanded group gets the expanded arrow and a bold title in gray01; a collapsed group
         * gets the plain arrow and a normal title in gray02.
         */
        private void updateExpandState(boolean isExpanded) {
            if (isExpanded) {
                expandIv.setImageResource(R.drawable.ic_has_expand);
                nameTv.setTypeface(null, Typeface.BOLD);
                setTextColorFromAttr(nameTv, R.attr.gray01);
            } else {
                expandIv.setImageResource(R.drawable.ic_expand);
                nameTv.setTypeface(null, Typeface.NORMAL);
                setTextColorFromAttr(nameTv, R.attr.gray02);
            }
        }

        @Override
        public void onExpandStateChanged(boolean expanded) {
            super.onExpandStateChanged(expanded);
            updateExpandState(expanded);
        }

        public void bindParent(StatementGroup parent) {
            nameTv.setText(parent.getStaticsData().getName());
            // A recycled holder must re-apply the style for the group's current state, not the
            // state of the group it showed before.
            updateExpandState(isExpanded());
        }

        @Override
        public void onExpandToggled(boolean expanded) {
            super.onExpandToggled(expanded);
        }
    }

    public class StatementChildViewHolder extends ChildViewHolder<SubTypeStaticsData> {
        private TextView nameTv;
        private TextView qtyTv;
        private TextView amountTv;

        public StatementChildViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
            amountTv = (TextView) itemView.findViewById(R.id.amount_tv);
        }

        public void bindChild(SubTypeStaticsData child) {
            // A sum row takes its label from the string resource instead of the item's name, and
            // all three cells are bold.
            if (child.isSumRow()) {
                nameTv.setText(context.getString(R.string.total));
                nameTv.setTypeface(null, Typeface.BOLD);
                qtyTv.setTypeface(null, Typeface.BOLD);
                amountTv.setTypeface(null, Typeface.BOLD);
            } else {
                nameTv.setText(child.getName());
                // The typeface is reset here because a recycled holder may have shown a bold sum
                // row before.
                nameTv.setTypeface(null, Typeface.NORMAL);
                qtyTv.setTypeface(null, Typeface.NORMAL);
                amountTv.setTypeface(null, Typeface.NORMAL);
            }

            // A null count leaves the cell blank; otherwise the unit string is appended, so 5
            // becomes "5" followed by the unit.
            if (child.getNumbers() != null) {
                qtyTv.setText(child.getNumbers() + context.getString(R.string.unit_orders));
            } else {
                qtyTv.setText("");
            }

            // A null amount leaves the cell blank; otherwise the currency symbol is placed before
            // the formatted amount.
            if (child.getAmount() != null) {
                amountTv.setText(CurrencyConfig.symbol + DecimalUtil.format(child.getAmount()));
            } else {
                amountTv.setText("");
            }
        }
    }
}
