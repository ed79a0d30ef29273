package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter;
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SettingCardVo;
import logger.AppLogger;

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

    /** Pages that keep their root in rootView call this once its views are bound. */
    protected void afterViewBound() {
        myRootView = rootView;
        onViewInflated();
    }

    /** Stores the page's settings; pages save their own values and call super, which tells the host. */
    public void invokeCallback() {
        if (stateCallback != null) {
            stateCallback.onChanged();
        }
    }

    /** Logs a tap on a setting row, by the row's resource name. */
    protected void reportViewClick(View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return;
        }
        String name;
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            name = String.valueOf(view.getId());
        }
        AppLogger.getInstance().logInfo("setting click", getClass().getSimpleName(), name);
    }

    /** Tells the settings host of a setting whose value changes (nothing when it stays the same, or outside SettingActivity). */
    protected void reportChange(String key, String title, Object oldValue, Object newValue) {
        if (!TextUtils.equals(String.valueOf(oldValue), String.valueOf(newValue)) && getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).markSettingChanged(this, key, title, String.valueOf(oldValue), String.valueOf(newValue));
        }
    }

    /** A switch flipped or a value picked: told to the host as a change. */
    protected void reportEvent(String key, String title, Object oldValue, Object newValue) {
        reportChange(key, title, oldValue, newValue);
    }

    protected void reportConfigStatus(String key, String title, String oldValue, String newValue) {
        reportChange(key, title, oldValue, newValue);
    }

    /** The page is on top of its host again (a page laid over it was closed); pages set their title here. */
    public void onVisible() {
    }

    /** A message the user reads, shown long. */
    public void showMessage(String message) {
        ManagerApp.getInstance().showMessage(message);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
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

    /** The page stops receiving SettingEvents (until it registers again). */
    protected void unregisterEventBus() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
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
        final int[] selected = {selectedIndex};
        final CommonRecyclerViewAdapter<String> adapter = new CommonRecyclerViewAdapter<String>(recyclerView.getContext(),
                Arrays.asList(values), android.R.layout.simple_list_item_single_choice) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                CheckedTextView row = (CheckedTextView) holder.getConvertView();
                row.setText(item);
                row.setChecked(position == selected[0]);
            }
        };
        adapter.setOnItemClickListener((view, holder, position) -> {
            selected[0] = position;
            adapter.notifyDataSetChanged();
            SettingEvent event = new SettingEvent();
            event.setType(type);
            event.setValueInt(position);
            event.setValueString(values[position]);
            BusProvider.getInstance().post(event);
        });
        recyclerView.setAdapter(adapter);
    }

    /** A one-choice list with the row of the value ticked (none when the value is not among them). */
    protected void setupSelector(int type, RecyclerView recyclerView, String[] values, String selected) {
        setupSelectList(type, recyclerView, values, Arrays.asList(values).indexOf(selected));
    }

    /** Shows picture cards in a row; a tap marks the card and posts a SettingEvent of the type with its position. */
    protected void setupCardList(final int type, RecyclerView recyclerView, List<SettingCardVo> cards, final int selectedIndex) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        final int[] selected = {selectedIndex};
        final CommonRecyclerViewAdapter<SettingCardVo> adapter = new CommonRecyclerViewAdapter<SettingCardVo>(recyclerView.getContext(),
                cards, R.layout.item_setting_card) {
            @Override
            protected void convert(ViewHolder holder, SettingCardVo card, int position) {
                holder.setText(R.id.name_tv, card.getName());
                ImageView image = holder.getView(R.id.card_iv);
                if (card.getBitmap() != null) {
                    image.setImageBitmap(card.getBitmap());
                } else {
                    image.setImageResource(card.getImageResId());
                }
                holder.getConvertView().setActivated(position == selected[0]);
            }
        };
        adapter.setOnItemClickListener((view, holder, position) -> {
            selected[0] = position;
            adapter.notifyDataSetChanged();
            SettingEvent event = new SettingEvent();
            event.setType(type);
            event.setValueInt(position);
            BusProvider.getInstance().post(event);
        });
        recyclerView.setAdapter(adapter);
    }
}
