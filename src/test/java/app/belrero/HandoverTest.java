package app.belrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.DatabaseHelper;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;

/** The cashier's shift end in the started app. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {

    private static void cashRecord(long cashierUid, String amount) {
        ContentValues row = new ContentValues();
        row.put("cashierUid", cashierUid);
        row.put("amount", amount);
        row.put("payMethodCode", 1);
        DatabaseHelper.getDatabase().insert("cashIncomeExpenseRecord", null, row);
    }

    // CORE-20
    @Test
    public void logoutDropsOnlyTheLeavingCashiersCashInAndOut() {
        AppState.cashierData = new CashierData(JsonUtil.gson().fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
        cashRecord(31L, "100");
        cashRecord(31L, "-20");
        cashRecord(32L, "50");
        AppSettings2.logoutCashier();
        assertNull(AppState.cashierData.getLoginCashier());
        assertEquals(0, DatabaseHelper.count("cashIncomeExpenseRecord", "cashierUid=?", new String[]{"31"}));
        assertEquals(1, DatabaseHelper.count("cashIncomeExpenseRecord", "cashierUid=?", new String[]{"32"}));
    }
}
