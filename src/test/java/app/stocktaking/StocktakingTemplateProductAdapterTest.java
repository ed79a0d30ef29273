package app.stocktaking;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.stocktaking.StocktakingListColumn;

@RunWith(RobolectricTestRunner.class)
public class StocktakingTemplateProductAdapterTest {

    private final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    private org.robolectric.android.controller.ActivityController<MainActivity> track(org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        started.add(controller);
        return controller;
    }

    /** The sale screen leaves the event bus with its activity, so later tests' events reach no stale screen. */
    @org.junit.After
    public void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @After
    public void noCashier() {
        AppState.cashierData = null;
    }

    /** The texts of the row's cells after the index cell (dividers skipped). */
    private String[] row(String cashierJson, int templateType) {
        TestSession.signIn(null, JsonUtil.gson().fromJson(cashierJson, SdkCashier.class));
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        MatrixCursor cursor = new MatrixCursor(new String[]{"barcode", "name", "category", "sellPrice", "stockBefore", "stockAfter",
                "baseUnitName", "buyPrice", "_id"});
        cursor.addRow(new Object[]{"6901", "Apple", "Fruit", "9", "20", "24", "", "2.5", 1});
        cursor.moveToFirst();
        StocktakingTemplateProductAdapter adapter = new StocktakingTemplateProductAdapter(activity, cursor, false, templateType,
                Arrays.asList(new StocktakingListColumn(4), new StocktakingListColumn(5), new StocktakingListColumn(7), new StocktakingListColumn(8)));
        View view = adapter.newView(activity, cursor, new LinearLayout(activity));
        adapter.bindView(view, activity, cursor);
        ViewGroup cells = (ViewGroup) view;
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) {
            texts[i] = ((TextView) cells.getChildAt(2 + 2 * i)).getText().toString();
        }
        cursor.close();
        return texts;
    }

    // ORD-26
    @Test
    public void quantitiesAndBuyPricesAreMaskedWithoutThePermissions() {
        String[] none = row("{\"uid\":1}", 1);
        assertEquals(Arrays.asList("***", "***", "***", "***"), Arrays.asList(none));

        String[] qtyOnly = row("{\"uid\":1,\"sdkCashierAuths\":[{\"authUid\":1369619075620456481}]}", 1);
        assertEquals(Arrays.asList("***", "20", "4", "***"), Arrays.asList(qtyOnly));

        String[] both = row("{\"uid\":1,\"sdkCashierAuths\":[{\"authUid\":1369619075620456481},{\"authUid\":1376879633495704861}]}", 1);
        assertEquals(Arrays.asList("2.5", "20", "4", "10"), Arrays.asList(both));

        String[] sellPriceTemplate = row("{\"uid\":1,\"sdkCashierAuths\":[{\"authUid\":1369619075620456481}]}", 0);
        assertEquals(Arrays.asList("9", "20", "4", "36"), Arrays.asList(sellPriceTemplate));
    }
}
