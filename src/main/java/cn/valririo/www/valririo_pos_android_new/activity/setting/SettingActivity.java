package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import logging.AppLog;

/**
 * Host of the settings pages: a menu beside a content area (content_ll). A page opened from a page
 * goes on the back stack and shows the return button. A screen that extends it lays out the menu and
 * title and overrides the view hooks.
 */
public class SettingActivity extends BaseActivity {

    /** The extra naming the page the settings open on, by its menu title (R.string.menu_label_printer: the label printer page). */
    public static final String EXTRA_TARGET = "target";

    /** Set once onCreate has laid out and bound the views: menu clicks before that are ignored. */
    protected boolean uiReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started itself (a screen that extends it lays out its own menu): the content area shows the page the intent names.
        if (getClass() == SettingActivity.class) {
            setContentView(R.layout.activity_setting);
            if (savedInstanceState == null) {
                openTarget(getIntent().getStringExtra(EXTRA_TARGET));
            }
        }
        getWindow().getDecorView().post(() -> uiReady = initData());
    }

    private void openTarget(String target) {
        if (getString(R.string.menu_label_printer).equals(target)) {
            setTitle(target);
            switchFragment(new LabelPrinterNew(), false);
        }
    }

    /** Leaving a page stores its settings (unless the page takes the back press itself); back from the first page closes the settings. */
    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_ll);
        if (page instanceof SettingFragment) {
            if (((SettingFragment) page).handleBackPressed()) {
                return;
            }
            ((SettingFragment) page).invokeCallback();
        }
        super.onBackPressed();
    }

    /** Reads what the screen was opened with; true when the screen can take input. */
    protected boolean initData() {
        return true;
    }

    /** Shows the page in the content area; with recordHistory back returns to the page it covered. */
    public void switchFragment(BaseFragment fragment, boolean recordHistory) {
        FragmentManager manager = getSupportFragmentManager();
        if (isFinishing() || manager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.content_ll, fragment);
        if (recordHistory) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /** A settings page opened from the menu or from another page. */
    @Override
    public void showFragment(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            switchFragment((BaseFragment) fragment, true);
        } else {
            super.showFragment(fragment);
        }
    }

    /** The title follows setTitle. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        setMenuTitle(title == null ? "" : title.toString());
    }

    public void setMenuTitle(String title) {
        TextView titleTv = findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /** A page below the menu pages: the way back is shown. */
    public void showReturn() {
    }

    /** Help or (false) the Bluetooth entry in the title bar. */
    public void setHelpVisible(boolean isHelp) {
    }

    /** Which menu entries show (AppConfig.menuMode). */
    public void setMenuMode(int mode) {
    }

    /** The view of a hidden menu entry. */
    public View createEmptyView(ViewGroup parent) {
        return new View(parent.getContext());
    }

    public void refreshMenu() {
    }

    public void onClick(View view) {
    }

    /** A page reports a changed setting (page, item, its name, the old and the new value); it is logged. */
    public void markSettingChanged(Fragment page, String itemId, String itemName, String oldValue, String newValue) {
        AppLog.i("setting changed: " + page.getClass().getSimpleName() + " " + itemName + " (" + itemId + ") " + oldValue + " -> " + newValue);
    }
}
