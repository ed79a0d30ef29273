package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** A settings page: stores its values in invokeCallback and then tells its host. */
public class SettingFragment extends BaseFragment {

    /** Told after a page has stored its settings. */
    public interface StateCallback {
        void onChanged();
    }

    protected View myRootView;

    private StateCallback stateCallback;

    private boolean busRegistered;

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /** Pages that inflate their own root call this once myRootView is set. */
    protected void onViewInflated() {
        // A page is laid over the screen that opened it: taps on its empty parts must not reach that screen.
        if (myRootView != null) {
            myRootView.setClickable(true);
        }
    }

    /** Stores the page's settings; pages save their own values and call super, which tells the host. */
    public void invokeCallback() {
        if (stateCallback != null) {
            stateCallback.onChanged();
        }
    }

    /** Whether the page took the back press itself (then the host does not leave it). */
    public boolean handleBackPressed() {
        return false;
    }

    public boolean isPageVisible() {
        return isAdded() && !isHidden();
    }

    /** The page receives SettingEvents (its selectors' picks) until it is destroyed. */
    protected void registerEventBus() {
        if (!busRegistered) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /** Shows values as a one-choice list in the page; a tap ticks the row and posts a SettingEvent of the type. */
    protected void setupSelectList(final int type, RecyclerView recyclerView, final String[] values, final int selectedIndex) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private int selected = selectedIndex;

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                CheckedTextView row = (CheckedTextView) holder.itemView;
                row.setText(values[position]);
                row.setChecked(position == selected);
                row.setOnClickListener(v -> {
                    selected = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    SettingEvent event = new SettingEvent();
                    event.setType(type);
                    event.setValueInt(selected);
                    event.setValueString(values[selected]);
                    BusProvider.getInstance().post(event);
                });
            }

            @Override
            public int getItemCount() {
                return values.length;
            }
        });
    }
}
