/*
 * Settings hub for the self-service weighing screen: a ListView of labels from the setting_menu
 * array decides which settings page fills the content frame. A delayed task opens the row named by
 * the "target" extra, or row 0. A row click saves the page being left through invokeCallback, pops
 * it, then shows the page whose label matches. Back either lets the current page handle it, pops
 * one level, or at the last entry saves and runs restartAndExit, which reloads app state on a
 * worker thread and finishes with RESULT_OK. MenuAdapter hides rows by flavor, menu mode and
 * feature flags.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.activity.setting.About;
import cn.valririo.www.valririo_pos_android_new.activity.setting.AccountNew;
import cn.valririo.www.valririo_pos_android_new.activity.setting.BlankFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.LabelPrinter;
import cn.valririo.www.valririo_pos_android_new.activity.setting.Order;
import cn.valririo.www.valririo_pos_android_new.activity.setting.ReceiptPrinter;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;

import telvarix.TelvaRixConfig;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import app.db.DatabaseHelper;

import device.EmptyDevice;

import hardware.secondary_display.PresentationService;

import resource.ResourceHelper;

import logging.AppLog;

import me.grantland.widget.AutofitTextView;

import session.SessionFactory;

import app.settings.AppSettings2;
import app.settings.SettingStore;

public class WeighingSettingActivity extends SettingActivity {
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.menu_list)
    ListView menuList;
    @BindView(R.id.menu_ll)
    LinearLayout menuLl;
    @BindView(R.id.title_tv)
    AutofitTextView titleTv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.content_ll)
    FrameLayout contentLl;
    @BindView(R.id.return_tv)
    TextView returnTv;
    @BindView(R.id.bluetooth_tv)
    TextView bluetoothEnter;

    private MenuAdapter menuAdapter;
    /**
     * Menu labels in list order; list positions, selectedMenuIndex and the click handler all index
     * into this array, and the page to open is picked by label text.
     */
    protected String[] menuTitles;
    /**
     * 菜单模式
     */
    private int menuMode = 0;
    /**
     * 官网
     */
    private boolean webAvailable = !AppState.hasAuthority(1369619075620833381L);

    /**
     * 启动时需要打开的菜单名称
     */
    private String targetMenuName;

    /**
     * 当前的Fragment
     */
    protected SettingFragment currentFragment;

    /**
     * 菜单栏表所选择的项目
     */
    protected int selectedMenuIndex = -1;


    /**
     * Reads the "target" extra, then after a 200 ms delay posted on the content frame clicks the
     * row whose label equals it; nothing happens if the activity is no longer active by then.
     */
    @Override
    protected boolean initData() {
        targetMenuName = getIntent().getStringExtra("target");
        contentLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    // 默认点击菜单项0
                    int index = 0;
                    // When no label equals targetMenuName, including a missing extra because
                    // equals(null) is false, index stays 0; for example a target equal to
                    // menuTitles[3] gives index 3.
                    if (menuTitles != null && menuTitles.length > 0) {
                        for (int i = 0; i < menuTitles.length; i++) {
                            if (menuTitles[i] != null && menuTitles[i].equals(targetMenuName)) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // A click with a null view goes through the same listener as a tap, so page
                    // choice and selectedMenuIndex are updated the same way.
                    menuList.performItemClick(null, index, 0);
                }
            }
        }, 200);
        return super.initData();
    }

    /**
     * Keeps currentFragment in step with the page shown; the cast means any page switched in must
     * be a SettingFragment or a ClassCastException is thrown.
     */
    @Override
    public void switchFragment(BaseFragment fragment, boolean recordHistory) {
        /*
        执行切换
         */
        super.switchFragment(fragment, recordHistory);

        currentFragment = (SettingFragment) fragment;
    }

    /**
     * The mode is stored and the rows redrawn because MenuAdapter.getView hides the advertising
     * and secondary-display rows depending on whether menuMode is 4.
     */
    @Override
    public void setMenuMode(int mode) {
        menuMode = mode;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Placeholder for hidden rows; getView re-inflates a recycled view whose id is R.id.null_view
     * so a placeholder is never reused as a real row.
     */
    @Override
    public View createEmptyView(ViewGroup parent) {
        return View.inflate(parent.getContext(), R.layout.null_item, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weighing_setting);
        ButterKnife.bind(this);

        // Set before the adapter is attached so the first draw of the rows already uses the
        // configured mode.
        menuMode = AppConfig.menuMode;
        menuTitles = getResources().getStringArray(R.array.setting_menu);

        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks arriving before the base class marks the UI ready are dropped.
                if (!uiReady) {
                    return;
                }
                // 连续快速点击菜单选项时忽略点击事件，首次点击除外
                if (selectedMenuIndex == -1 || !ClickGuard.isFastClick()) {
                    AppLog.i("menuList position = " + position);
                    // Clicking the row that is already selected does nothing, so its page is not
                    // rebuilt.
                    if (selectedMenuIndex == position) {
                        return;
                    }
                    // Requests a redraw of the rows; the activated highlight in getView reads
                    // selectedMenuIndex.
                    menuAdapter.notifyDataSetChanged();

                    String menuName = menuTitles[position];
                    titleTv.setText(menuName);

                    // Only when a page is already shown: it re-reads the real fragment in
                    // content_ll, unwinds a nested level through onBackPressed when more than one
                    // entry is stacked, lets the page save, then pops its entry so the new page
                    // replaces it.
                    if (currentFragment != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        currentFragment = (SettingFragment) fm.findFragmentById(R.id.content_ll);
                        AppLog.i("fm.getBackStackEntryCount() = " + fm.getBackStackEntryCount());

                        if (fm.getBackStackEntryCount() > 1) {
                            onBackPressed();
                        }
                        // The page left for another row stores its settings, as leaving the hub from it does.
                        if (currentFragment != null) {
                            currentFragment.invokeCallback();
                        }

                        fm.popBackStackImmediate();
                    }


                    // The page is chosen by comparing the label with string resources; a label
                    // matching none of them opens nothing but still becomes the selected row
                    // below.
                    if (menuName.equals(getString(R.string.menu_label_printer))) {
                        WeighingLabelPrinter lp = new WeighingLabelPrinter();
                        showFragment(lp);
                    } else if (menuName.equals(getString(R.string.menu_order_info))) {
                        Order order = new Order();
                        showFragment(order);
                    } else if (menuName.equals(getString(R.string.menu_scale))) {
                        WeighingDevices weighingDevices = new WeighingDevices();
                        showFragment(weighingDevices);
                    } else if (menuName.equals(getString(R.string.menu_product_sync))) {
                        WeighingScaleSetting weighingScaleSetting = new WeighingScaleSetting();
                        showFragment(weighingScaleSetting);
                    } else if (menuName.equals(getString(R.string.menu_account))) {
                        WeighingAccount WeighingAccount = new WeighingAccount();
                        showFragment(WeighingAccount);
                    } else if (menuName.equals(getString(R.string.menu_web))) {
                        // The website row shows a blank page and hands the URL to a browser
                        // instead of opening a settings page.
                        openWebsite();
                    } else if (menuName.equals(getString(R.string.menu_about))) {
                        About about = new About();
                        showFragment(about);
                    } else if (menuName.equals(getString(R.string.menu_ai))) {
                        WeighingAI weighingAI = new WeighingAI();
                        showFragment(weighingAI);
                    }  else if (menuName.equals(getString(R.string.menu_gen))) {
                        WeighingGeneral weighingGeneral = new WeighingGeneral();
                        showFragment(weighingGeneral);
                    } else if (menuName.equals(getString(R.string.menu_account_and_about))) {
                        AccountNew an = new AccountNew();
                        showFragment(an);
                    } else if (menuName.equals(getString(R.string.quick_config))) {
                        QuickConfigFragment f = new QuickConfigFragment();
                        // The hub is closed through onBackPressed when the quick-config page
                        // reports Activity.RESULT_OK as its code.
                        f.setResultListener(new BaseFragment.FragmentResultListener() {
                            @Override
                            public void onResult(int requestCode, Intent resultData) {
                                if (requestCode == Activity.RESULT_OK) {
                                    onBackPressed();
                                }
                            }
                        });

                        showFragment(f);
                    }

                    // Recorded only after the page is shown, which is what the same-row check
                    // above compares against.
                    selectedMenuIndex = position;
                }
            }
        });
    }

    @Override
    @OnClick({R.id.back_tv, R.id.help_tv, R.id.return_tv, R.id.bluetooth_tv})
    public void onClick(View v) {
        // Back and return both run onBackPressed, help opens help for the current page tag, and
        // the Bluetooth button opens the system Bluetooth settings.
        switch (v.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.help_tv:
                ResourceHelper.showHelp(WeighingSettingActivity.this, BaseActivity.getPageTag());
                break;

            case R.id.return_tv:
                onBackPressed();
                break;
            case R.id.bluetooth_tv:
                try {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setMenuTitle(String s){
        titleTv.setText(s);
    }

    @Override
    public void showReturn() {
        returnTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHelpVisible(boolean isHelp) {
        // Help and Bluetooth share the slot in the title bar; exactly one of them is visible.
        if (isHelp) {
            helpTv.setVisibility(View.VISIBLE);
            bluetoothEnter.setVisibility(View.GONE);
        } else {
            bluetoothEnter.setVisibility(View.VISIBLE);
            helpTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Any back navigation restores the help button in place of the Bluetooth one.
        setHelpVisible(true);

        logging.AppLog.i("SettingActivity onBackPressed = " + currentFragment);
        // When the current page consumes the back event, only the printer refresh at the end still
        // runs.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            //如果当前fragment可以处理返回事件，则不做其他操作
            FragmentManager fm = getSupportFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            logging.AppLog.i("SettingActivity backStackEntryCount = " + backStackEntryCount);

            // With a single entry left, going back would empty the hub, so the page saves its
            // settings and the activity reloads app state and exits.
            if (backStackEntryCount == 1) {
                currentFragment.invokeCallback();
                restartAndExit();
            } else {
                // Pops one level and re-reads whichever page now occupies content_ll.
                fm.popBackStackImmediate();
                currentFragment = (SettingFragment) fm.findFragmentById(R.id.content_ll);

                // Back at top level, with no page or at most one entry, the title reverts to the
                // selected row's label and the return button is hidden; deeper pages are told they
                // are visible again.
                if (currentFragment == null) {
                    if (selectedMenuIndex > -1) {
                        titleTv.setText(menuTitles[selectedMenuIndex]);
                    }
                    returnTv.setVisibility(View.GONE);
                } else {
                    if (fm.getBackStackEntryCount() <= 1) {
                        titleTv.setText(menuTitles[selectedMenuIndex]);
                        returnTv.setVisibility(View.GONE);
                    } else {
                        currentFragment.onVisible();
                    }
                }
            }
        }

        // 无论返回到几级页面都会执行
        if (null != currentFragment) {
            // Printer pages refresh their device state whenever they become current after back, at
            // any level.
            if (currentFragment instanceof ReceiptPrinter) {
                ((ReceiptPrinter) currentFragment).refreshPrinterState();
            } else if (currentFragment instanceof LabelPrinter) {
                ((LabelPrinter) currentFragment).refreshBluetoothState();
            }
        }
    }

    @Override
    public void refreshMenu() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 打开官网
     */
    private void openWebsite() {
        try {
            // Shows an empty page in the content frame before starting the browser; if parsing or
            // starting fails, the open_web_error toast is shown and the blank page stays.
            BlankFragment f = new BlankFragment();
            showFragment(f);
            String url = getString(R.string.web_site);//这儿是个URL字符串
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.open_web_error));
        }
    }

    /**
     * 是否已开始重新加载并退出，防止重复执行
     */
    private boolean switching = false;

    /**
     * Runs once per activity: releases the server URL provider, shows loading, then on a worker
     * thread re-initialises settings storage and the account, and finally dismisses loading, sets
     * RESULT_OK and finishes on the UI thread.
     */
    private void restartAndExit() {
        // switching is never reset, so a second back press while the reload is running does
        // nothing.
        if (switching) {
            return;
        }
        switching = true;

        if (ManagerApp.serverUrlProvider != null) {
            ManagerApp.serverUrlProvider.release();
        }
        showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingStore.init(getApplicationContext());

                AppState.valririoAccount = AppSettings2.getSyncAccount();
                // With no sync account the reload steps are skipped, but the activity still closes
                // below.
                if (AppState.valririoAccount != null) {
                    // With an account, the app status is set to 1 and the app reloaded before
                    // services, database and selling session are recreated.
                    ManagerApp.setStatus(1);
                    ManagerApp.getInstance().reload();

                    // Stopping and then starting the presentation service restarts it after the
                    // reload.
                    stopService(new Intent(WeighingSettingActivity.this, PresentationService.class));
                    startService(new Intent(WeighingSettingActivity.this, PresentationService.class));

                    DatabaseHelper.init();

                    AppState.sellingManager = SessionFactory.create();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The device is restarted on the UI thread, except when it is an
                            // EmptyDevice.
                            if (AppState.device.getClass() != EmptyDevice.class) {
                                AppState.device.stop();
                                AppState.device.init();
                                AppState.device.start();
                            }
                        }
                    });
                }

                AppLog.i("######");
                // A fixed 456 ms pause on the worker thread before the loading view is closed.
                SystemClock.sleep(456);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }


    /**
     * One row per label; hidden rows are drawn as empty placeholders instead of being removed, so
     * list positions keep matching menuTitles indexes.
     */
    class MenuAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public MenuAdapter() {
            this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.system_menu_tv, parent, false);
            }

            String menuTitle = menuTitles[position];

            if (menuTitle.equals(getString(R.string.menu_kitchen_printer))) {
                // The kitchen printer row shows when the mode is 1, or mode 0 with
                // kitchenPrintEnabled; for example mode 2 hides it whatever the flag is.
                if (AppConfig2.kitchenPrintMode != 1 && (AppConfig2.kitchenPrintMode != 0 || !AppConfig.kitchenPrintEnabled)) {
                    // 厨房打印机菜单的显示隐藏
                    return createEmptyView(parent);
                }
            }

            // The advertising row shows only in menu mode 4 or the selfSale flavor.
            if (menuTitle.equals(getString(R.string.menu_ad)) && menuMode != 4 && !"selfSale".equals(AppConfig.flavor)) {
                // 广告图菜单
                return createEmptyView(parent);
            }

            // The secondary-display row follows the opposite rule and is hidden in mode 4 or the
            // selfSale flavor.
            if (menuTitle.equals(getString(R.string.menu_second_dsp)) && (menuMode == 4 || "selfSale".equals(AppConfig.flavor))) {
                // 副屏菜单
                return createEmptyView(parent);
            }

            // webAvailable is fixed when the activity is built, from an authority check in
            // AppState.
            if (menuTitle.equals(getString(R.string.menu_web)) && !webAvailable) {
                return createEmptyView(parent);
            }

            // Advanced settings appear only for the selfSale, aiSelfCheckout and aiTflite flavors.
            if (menuTitle.equals(getString(R.string.advanced_settings))
                    && (!AppConfig.flavor.equals("selfSale") && !AppConfig.flavor.equals("aiSelfCheckout")&& !AppConfig.flavor.equals("aiTflite"))) {
                // 高级设置。 自助收银或AI智能称重才显示
                return createEmptyView(parent);
            }

            // The AI row appears only while TelvaRixConfig reports AI as enabled.
            if (menuTitle.equals(getString(R.string.menu_ai)) && !TelvaRixConfig.isAiEnabled()) {
                // AI扫描菜单
                return createEmptyView(parent);
            }

            // A recycled placeholder view cannot hold a label, so a fresh row is inflated in its
            // place.
            if (convertView.getId() == R.id.null_view) {
                convertView = layoutInflater.inflate(R.layout.system_menu_tv, parent, false);
            }

            TextView menuTv = convertView.findViewById(R.id.menu_tv);
            menuTv.setText(menuTitles[position]);
            // The activated state marks the row whose page is currently selected.
            convertView.setActivated(selectedMenuIndex == position);

            return convertView;
        }
    }
}
