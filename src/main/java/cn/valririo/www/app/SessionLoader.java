package cn.valririo.www.app;

import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.TokenManager;
import app.db.CustomPayMethodTable;
import app.db.DatabaseHelper;
import app.db.GuiderDao;
import app.db.ProductUnitDao;
import app.db.PromotionComboGroupTable;
import app.db.RestaurantAreaDao;
import app.db.RestaurantTableDao;
import app.db.UserFixedPayMethodTable;
import app.db.UserOptionDao;
import app.db.UserOptionExtTable;
import app.settings.AppSettings2;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import data.CashierDao;
import sync.FirstApiSync;

/**
 * The signed-in session the settings keep (AppSettings2: the account with its token, the store, the cashier
 * auto-login). restore() puts the account and store into AppState; load() logs the account in when no token is
 * stored, runs the full load from the server when nothing was loaded yet, then fills AppState from the tables.
 */
public class SessionLoader {

    /** Puts the stored account and store into AppState; false when no account is stored. */
    public static boolean restore() {
        ValririoAccount account = AppSettings2.getSyncAccount();
        if (TextUtils.isEmpty(account.getAccount())) {
            return false;
        }
        AppState.valririoAccount = account;
        AppState.sdkUser = AppSettings2.getSdkUser();
        return true;
    }

    /** Without a stored token the account logs in first (pos/v1/account/login, off the main thread). */
    public static void load() {
        if (AppState.valririoAccount.getValririoTocken() != null) {
            loadData();
            return;
        }
        new Thread(() -> {
            TokenManager.refresh();
            ManagerApp.getInstance().handler.post(SessionLoader::loadData);
        }).start();
    }

    /** With no data loaded yet, the full load runs and AppState is filled when it is done. */
    private static void loadData() {
        if (AppSettings2.getSyncDatetime() != null) {
            fill();
            return;
        }
        BusProvider.getInstance().register(new FullLoad());
        DatabaseHelper.syncClasses.clear();
        DatabaseHelper.syncClasses.addAll(FirstApiSync.getAllLoadClasses());
        DatabaseHelper.startSync();
    }

    /** Hears the full load end: done (100) fills AppState; failed (-1) leaves it. */
    private static class FullLoad {
        @Subscribe
        public void onProgress(ProgressEvent event) {
            if (event.getProgress() != 100 && event.getProgress() != -1) {
                return;
            }
            BusProvider.getInstance().unregister(this);
            DatabaseHelper.setSyncing(false);
            DatabaseHelper.syncQueue.clear();
            if (event.getProgress() == 100) {
                DatabaseHelper.onSyncComplete();
                fill();
                // the printers the load brought (client and cloud printers) are registered
                PrinterConfigManager.initPrinterConfig();
            }
        }
    }

    /** Fills AppState from the loaded tables: pay methods, store options, areas with their tables, guiders, units, combo groups, the cashier. */
    public static void fill() {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(UserFixedPayMethodTable.getInstance().queryPayMethods(null, null));
        payMethods.addAll(CustomPayMethodTable.getInstance().queryMethods(null, null));
        AppState.sdkCustomerPayMethods = payMethods;
        List<SyncUserOption> options = UserOptionDao.getInstance().queryOptions(null, null);
        // the newest loaded row (the ext rows come newest first)
        AppState.syncUserOption = options.isEmpty() ? null : options.get(options.size() - 1);
        // the shop's rounding, as a pay screen left restores it
        AppState.resetRoundingType(AppState.syncUserOption);
        List<SyncUserOptionExt> optionExts = UserOptionExtTable.getInstance().queryUserOptionExts(null, null);
        AppState.sdkUserOptionExt = optionExts.isEmpty() ? null : optionExts.get(0);
        loadAreas();
        AppState.guiders = GuiderDao.getInstance().query(null, null);
        Map<Long, SyncProductUnit> units = new HashMap<>();
        for (SyncProductUnit unit : ProductUnitDao.getInstance().queryAll()) {
            units.put(unit.getUid(), unit);
        }
        AppState.productUnitMap = units;
        AppState.promotionComboGroups = PromotionComboGroupTable.getInstance().queryList(null, null);
        signInCashier();
    }

    /** Signs the cashier in (at start, and after a handover ends the shift): its shift starts now; none found, none is signed in. */
    public static void signInCashier() {
        SdkCashier cashier = findCashier();
        AppState.cashierData = cashier == null ? null : new CashierData(cashier);
        if (cashier != null) {
            AppState.cashierData.setLoginDatetime(DateUtil.getDateTimeStr());
        }
    }

    /** The stored areas, each with its tables, into AppState.restaurantAreas; all stored tables into restaurantTables. */
    public static void loadAreas() {
        AppState.restaurantTables = RestaurantTableDao.getInstance().query(null, null);
        List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query(null, null);
        for (SdkRestaurantArea area : areas) {
            List<SdkRestaurantTable> tables = new ArrayList<>();
            for (SdkRestaurantTable table : AppState.restaurantTables) {
                if (table.getRestaurantAreaUid() == area.getUid()) {
                    tables.add(table);
                }
            }
            area.setSdkRestaurantTables(tables);
        }
        AppState.restaurantAreas = areas;
    }

    /**
     * Among the loaded cashiers: the one of the auto-login job number when job-number auto-login is on, else the
     * last cashier when cashier auto-login is on; null when none.
     */
    private static SdkCashier findCashier() {
        String jobNumber = AppSettings2.getAutoLoginJobNumber();
        if (AppSettings2.isJobNumberAutoLogin() && !TextUtils.isEmpty(jobNumber)) {
            List<SdkCashier> found = CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{jobNumber});
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        SdkCashier last = AppSettings2.getLastSdkCashier();
        if (AppSettings2.isCashierAutoLogin() && last != null) {
            List<SdkCashier> found = CashierDao.getInstance().queryCashiers("uid=?", new String[]{String.valueOf(last.getUid())});
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }
}
