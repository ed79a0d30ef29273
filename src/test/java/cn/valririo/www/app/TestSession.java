package cn.valririo.www.app;

import app.settings.AppSettings2;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import data.CashierDao;

/**
 * Signs a test in as the program does: the session is stored through the settings (account with its token, the
 * store, auto-login of the last cashier, its data loaded with the cashier among the loaded ones), then the
 * program's start (ManagerApp.startSession) restores it into AppState.
 */
public final class TestSession {

    private TestSession() {
    }

    /** The account shop1 (user 1) with a stored token. */
    public static ValririoAccount account() {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setPassword("pw");
        account.setUserId(1);
        return account;
    }

    /** Signs in shop1 with the cashier (null: none) at the store (null: none stored). */
    public static void signIn(SdkUser store, SdkCashier cashier) {
        signIn(account(), store, cashier);
    }

    public static void signIn(ValririoAccount account, SdkUser store, SdkCashier cashier) {
        store(account, store, cashier);
        ManagerApp.startSession();
    }

    /** Stores the session as the settings keep it; the account keeps its token or gets one (no login needed). */
    public static void store(ValririoAccount account, SdkUser store, SdkCashier cashier) {
        // a tap re-enables the screens' taps (butterknife's DebouncingOnClickListener) by a post to the main looper,
        // which the test host empties between tests: a tap at a test's end left every later tap ignored
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (account.getValririoTocken() == null || account.getValririoTocken().getAccessToken() == null) {
            ValririoTocken token = new ValririoTocken();
            token.setAccessToken("a-" + account.getAccount());
            token.setRefreshToken("r-" + account.getAccount());
            account.setValririoTocken(token);
        }
        AppSettings2.saveSyncAccount(account);
        AppSettings2.setSdkUser(store);
        AppSettings2.setJobNumberAutoLogin(false);
        AppSettings2.setCashierAutoLogin(cashier != null);
        AppSettings2.saveLastSdkCashier(cashier);
        if (cashier != null) {
            CashierDao.getInstance().delete("uid=?", new String[]{String.valueOf(cashier.getUid())});
            CashierDao.getInstance().insert(cashier);
        }
        AppSettings2.setSyncDatetime(DateUtil.getDateTimeStr());
    }
}
