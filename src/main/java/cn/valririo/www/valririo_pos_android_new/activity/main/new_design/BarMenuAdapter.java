package cn.valririo.www.valririo_pos_android_new.activity.main.new_design;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.menu.MenuNames;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The sale screen's bar menu entries shown by menu id, each with an optional badge (e.g. unread web orders). */
public class BarMenuAdapter extends RecyclerView.Adapter<BarMenuAdapter.Holder> {

    private final List<Integer> menuIds = new ArrayList<>();
    private final Map<Integer, String> badges = new HashMap<>();
    private OnMenuClickListener listener;

    /** Hears a tap on an entry, by its menu id. */
    public interface OnMenuClickListener {
        void onMenuClick(int menuId);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void showItem(int menuId) {
        showItem(menuId, badges.get(menuId));
    }

    /** Shows the entry (once) with the badge text; a null badge hides the badge. */
    public void showItem(int menuId, String badge) {
        if (badge == null) {
            badges.remove(menuId);
        } else {
            badges.put(menuId, badge);
        }
        int index = menuIds.indexOf(menuId);
        if (index < 0) {
            menuIds.add(menuId);
            notifyItemInserted(menuIds.size() - 1);
        } else {
            notifyItemChanged(index);
        }
    }

    public void hideItem(int menuId) {
        int index = menuIds.indexOf(menuId);
        if (index >= 0) {
            menuIds.remove(index);
            badges.remove(menuId);
            notifyItemRemoved(index);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_bar_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int menuId = menuIds.get(position);
        holder.nameTv.setText(MenuNames.INSTANCE.getMenuName(activityOf(holder.itemView.getContext()), menuId));
        String badge = badges.get(menuId);
        holder.badgeTv.setText(badge);
        holder.badgeTv.setVisibility(badge == null ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuClick(menuId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuIds.size();
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView badgeTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.menu_tv);
            badgeTv = itemView.findViewById(R.id.ticket_iv);
        }
    }
}
