/*
 * Shows weighing categories as selectable tabs: each row displays the category name, or an add
 * icon for the entry whose uid equals ADD_UID. The adapter keeps one selected category. A tap or a
 * call to setSelectedCategory replaces it and rebinds every row, so rows equal to the selection
 * are highlighted. A tap is then reported to the supplied listener by its position.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.util.CollectionUtil;

import com.alipay.iot.openapi.flat.R;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class WeighingCategoryRecyclerViewAdapter extends RecyclerView.Adapter<WeighingCategoryRecyclerViewAdapter.CategoryViewHolder> {
    /**
     * Compared with equals during binding; null means no row is highlighted.
     */
    private AiQuickCashCategory selectedCategory;
    private List<AiQuickCashCategory> categories;
    private OnItemClickListener listener;

    public WeighingCategoryRecyclerViewAdapter(List<AiQuickCashCategory> categories, OnItemClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        // Guards a null or empty list, for which getItemCount also reports zero rows.
        if (CollectionUtil.isNotEmpty(categories)) {
            final AiQuickCashCategory category = categories.get(position);
            holder.nameTv.setText(category.getName());

            // The activated flag marks the selected row and its text turns white. The else branch
            // resets both, because a recycled holder may still carry the previous row's state.
            if (selectedCategory != null && category.equals(selectedCategory)) {
                holder.nameTv.setActivated(true);
                holder.nameTv.setTextColor(ManagerApp.getApp().getResources().getColor(R.color.white));
            } else {
                holder.nameTv.setActivated(false);
                holder.nameTv.setTextColor(ManagerApp.getApp().getResources()
                        .getColor(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.color.weighing_text_color));
            }

            // The add entry shows only the icon; any other category shows only its name.
            if (category.getUid() == AiQuickCashCategory.ADD_UID) {
                holder.addIv.setVisibility(View.VISIBLE);
                holder.nameTv.setVisibility(View.GONE);
            } else {
                holder.addIv.setVisibility(View.GONE);
                holder.nameTv.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the full refresh so the rebind sees the new
                    // choice. The listener then gets the position captured when the row was bound.
                    selectedCategory = categories.get(position);
                    notifyDataSetChanged();
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setSelectedCategory(AiQuickCashCategory category) {
        // Compares references, so passing the same instance skips the refresh, while an equal but
        // distinct object still triggers one.
        if (selectedCategory != category) {
            selectedCategory = category;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtil.isNotEmpty(categories)) {
            return categories.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.layout.adapter_weighing_category_item_no_small, parent, false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        AutofitTextView nameTv;
        ImageView addIv;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.category_name_tv);
            addIv = itemView.findViewById(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.add_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
