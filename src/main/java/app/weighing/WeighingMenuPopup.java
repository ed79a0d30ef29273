/*
 * A full-screen popup that shows the weighing menu as a grid built from a string array. The
 * constructor chooses the column count, row count and pixel size from the number of entries and
 * the screen height. The adapter is created only in a post on the root view. A tap is turned into
 * an integer action code by comparing the tapped label with localized strings, and that code goes
 * to MenuActionListener. The adapter pads the list to whole rows, and padding cells are drawn
 * blank and ignored on tap.
 */
package app.weighing;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.StringUtil;

import logging.AppLog;

import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;

public class WeighingMenuPopup implements AdapterView.OnItemClickListener, View.OnClickListener {

    private PopupWindow popupWindow;
    private Activity activity;
    private GridView gridView;

    private MenuAdapter adapter;
    private String[] menuItems;

    private MenuActionListener listener;
    /**
     * Upper limit on columns. columnCount drops to the entry count when there are fewer entries
     * than this.
     */
    private int maxColumns = 5;
    private int columnCount = maxColumns;

    public WeighingMenuPopup(@NonNull final Activity activity, @NonNull MenuActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_menu_weighing, null);

        LinearLayout rootRl = (LinearLayout) contentView.findViewById(R.id.root_rl);
        LinearLayout popLl = (LinearLayout) contentView.findViewById(R.id.pop_ll);
        ImageButton closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        gridView = (GridView) contentView.findViewById(R.id.menu_gv);

        menuItems = ResourceHelper.getStringArray(R.array.weighing_menu);
        if (menuItems.length < maxColumns) {
            columnCount = menuItems.length;
        }
        // Ceiling division. For example, 7 entries in 5 columns give (7 + 4) / 5 = 2 rows, and 3
        // entries give 3 columns and 1 row.
        int menuRowCount = (menuItems.length + columnCount - 1) / columnCount;

        AppLog.i("columnCount = " + columnCount);

        // Example: 5 columns of 100 px give 500 + 4 = 504 px, one pixel per gap between columns.
        int width = columnCount * ResourceHelper.getDimensionPx(activity, R.dimen.system_menu_item_width) + columnCount - 1;       //单列宽度 + 间距（1px）
        int systemMenuItemHeight = ResourceHelper.getDimensionPx(activity, R.dimen.system_menu_item_height);
        Point point = ClickGuard.getScreenSize(activity);
        int menuGvMargin = 20;
        int margin = ResourceHelper.getDimensionPx(activity, R.dimen.menu_margin_top);
        // Screen height minus the top margin taken twice and a further 20 px is the tallest the
        // grid may be.
        int menuGvMaxHeight = point.y - margin * 2 - 20;
        // 超出屏幕时只显示能放下的行数，并额外留出边距
        if (systemMenuItemHeight * menuRowCount > menuGvMaxHeight) {
            // Example: a 700 px limit with 150 px rows keeps 4 rows. Only in this branch does the
            // extra 20 px margin stay in the height.
            menuRowCount = menuGvMaxHeight / systemMenuItemHeight;
        } else {
            menuGvMargin = 0;
        }
        // Example: 2 rows of 150 px with no margin give 300 + 1 = 301 px.
        int height = systemMenuItemHeight * menuRowCount + menuRowCount - 1 + menuGvMargin;    //单行高度+间距（1px）

        AppLog.i("popWidth = " + width);
        AppLog.i("menuGvHeight = " + height);

        ViewGroup.LayoutParams layoutParams = popLl.getLayoutParams();
        layoutParams.width = width;
        popLl.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams gridLayoutParams = gridView.getLayoutParams();
        gridLayoutParams.height = height;
        gridView.setLayoutParams(gridLayoutParams);

        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(this);
        closeIb.setOnClickListener(this);

        // The adapter only exists after this posted runnable runs, which is why show() sets it
        // again only when it is non-null.
        rootRl.post(new Runnable() {
            @Override
            public void run() {
                adapter = new MenuAdapter();
                adapter.setColumns(columnCount);
                gridView.setAdapter(adapter);
            }
        });

        // The window fills the screen, and show() centres it on the activity's decor view.
        popupWindow = new CustomPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setAnimationStyle(R.style.popStyle);
    }

    public void show() {
        // A popup that is already showing is left alone.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            if (adapter != null) {
                gridView.setAdapter(adapter);
            }
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String menu = "";
        // Positions at or beyond the array are padding cells. They leave menu empty, so the tap
        // returns before the popup is dismissed.
        if (position < menuItems.length) {
            menu = menuItems[position];
        }
        AppLog.i("MenuPop onItemClick menu = " + menu);

        if (StringUtil.isEmpty(menu)) {
            return;
        }

        // The popup closes before any action is sent. A label that matches none of the strings
        // below still closes the popup but sends no code.
        popupWindow.dismiss();

        // Each check below compares the tapped label with a localized string and sends a fixed
        // code: 15, 12, 16, 14, 41, 39, 42 or 17. The labels are distinct, so at most one code is
        // sent in practice.
        if (menu.equals(ResourceHelper.getString(R.string.menu_choose_category))) {
            listener.onMenuAction(15);
        }

        if (menu.equals(ResourceHelper.getString(R.string.menu_setting))) {
            listener.onMenuAction(12);
        }
        if (menu.equals(ResourceHelper.getString(R.string.menu_label_template))) {
            listener.onMenuAction(16);
        }
        if (menu.equals(ResourceHelper.getString(R.string.menu_product_add))) {
            listener.onMenuAction(14);
        }
        if (menu.equals(ResourceHelper.getString(R.string.menu_product_image_auto_match))) {
            listener.onMenuAction(41);
        }
        if (menu.equals(ResourceHelper.getString(R.string.menu_package_print_history))) {
            listener.onMenuAction(39);
        }
        if (menu.equals(ResourceHelper.getString(R.string.weighing_lock_screen))) {
            listener.onMenuAction(42);
        }
        if (menu.equals(ResourceHelper.getString(R.string.menu_exit))) {
            listener.onMenuAction(17);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener.
        popupWindow.dismiss();
    }

    class MenuAdapter extends BaseAdapter {

        /**
         * Replaced by setColumns with the popup's columnCount before the adapter is attached.
         */
        private int columns = 5;

        @Override
        public int getCount() {
            // Rounds the count up to whole rows so the last row fills with blank cells. For
            // example, 7 entries in 5 columns give 7 + (5 - 2) = 10.
            int count = menuItems.length;
            if (count % columns != 0) {
                int num = columns - count % columns;
                count += num;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_menu, parent, false);
            }
            // The holder is stored in the view's tag, so a recycled view keeps its fields and its
            // last bound position.
            MenuItemHolder holder = (MenuItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new MenuItemHolder(convertView);
            }
            // A view is rebound only when it is shown at a new position. A view coming back to the
            // same position keeps its earlier text, icon and enabled state.
            if (holder.position != position) {
                holder.bind(position);
                convertView.setTag(holder);
            }
            return convertView;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        class MenuItemHolder {

            RelativeLayout rootLayout;
            ImageView icon;
            TextView nameText;
            TextView countText;

            /**
             * -1 matches no position, so the first getView always binds.
             */
            int position = -1;

            public MenuItemHolder(View view) {
                rootLayout = (RelativeLayout) view.findViewById(R.id.root_rl);
                icon = (ImageView) view.findViewById(R.id.menu_iv);
                nameText = (TextView) view.findViewById(R.id.menu_tv);
                countText = (TextView) view.findViewById(R.id.cnt_tv);
            }

            void bind(int position) {
                this.position = position;

                // Padding positions and empty labels get no text and the grid_px image.
                if (position < menuItems.length && !StringUtil.isEmpty(menuItems[position])) {
                    String menu = menuItems[position];
                    nameText.setText(menu);

                    if (menu.equals(ResourceHelper.getString(R.string.menu_setting))) {
                        icon.setImageResource(R.drawable.menu_setting);
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.menu_choose_category))) {
                        icon.setImageResource(R.drawable.menu_product_edit);
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.menu_label_template))) {
                        icon.setImageResource(R.drawable.menu_label_print);
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.weighing_lock_screen))) {
                        icon.setImageResource(R.drawable.ic_weighing_menu_lock);
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.menu_exit))) {
                        icon.setImageResource(R.drawable.weighing_exist);
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.menu_product_add))) {
                        icon.setImageResource(R.drawable.menu_product_add);
                        // The product-add cell is enabled or disabled from
                        // AppConfig.productAddAllowed at the time it is bound.
                        if (!AppConfig.productAddAllowed) {
                            rootLayout.setEnabled(false);
                        } else {
                            rootLayout.setEnabled(true);
                        }
                    }
                    if (menu.equals(ResourceHelper.getString(R.string.menu_product_image_auto_match))) {
                        icon.setImageResource(R.drawable.menu_product_image_auto_match);
                    }

                    if (menu.equals(ResourceHelper.getString(R.string.menu_package_print_history))) {
                        icon.setImageResource(R.drawable.ic_menu_package_history);
                    }
                } else {
                    nameText.setText("");
                    icon.setImageResource(R.drawable.grid_px);
                }
            }

        }
    }

    /**
     * Receives the integer codes chosen in onItemClick.
     */
    public interface MenuActionListener {

        void onMenuAction(int menuAction);
    }

}
