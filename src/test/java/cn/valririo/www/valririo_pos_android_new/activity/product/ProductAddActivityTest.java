/*
 * Exercises the product add and edit screen against a local server and the shared database. Saving
 * is driven through the screen's click handler after a pause longer than its double-tap guard. The
 * message of the latest dialog is then read back as the warning. A valid save is checked in the
 * posted request, the product table and the operation log. Other tests open the screen with an
 * edited product or a default barcode in the intent and check the fields it fills; the after-test
 * hook stops and clears the server.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.OperateLogSync;
import app.db.ProductDao2;
import app.db.ProductUnitDao;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ProductAddActivityTest {

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds, idling the main looper between checks
     * so posted callbacks run. On timeout it returns quietly, and the assertions that follow
     * report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps save as the user does (the screen ignores a second tap within 200 ms); the warning shown, if any. */
    private static String save(ProductAddActivity activity) throws InterruptedException {
        // Sleeping 210 ms keeps each call past the 200 ms window, so back-to-back saves are all
        // handled.
        Thread.sleep(210);
        activity.onClick(activity.findViewById(R.id.save_ll));
        ShadowLooper.idleMainLooper();
        // Null is returned when no dialog was shown or it has no message view. A dialog from an
        // earlier save stays the latest, so callers compare the text rather than its presence.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    // A weighed product needs a weight unit; a valid save (no buy price: it may stay empty) posts the product,
    // stores it and logs the addition
    @Test
    public void saveChecksTheWeightUnitThenPostsStoresAndLogsTheProduct() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // A cashier with uid 3 is signed in before the screen starts; the first argument is left
        // null.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":3,\"name\":\"Ann\"}", SdkCashier.class));
        // The category option carries a category of uid 7 and is handed to the screen under
        // category_option.
        SdkCategoryOption category = new SdkCategoryOption();
        category.setSdkCategory(new SdkCategory(7L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class).putExtra("category_option", category);
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class, intent).setup().get();

        // With weighing on, an empty unit gives the need-unit warning and the unit box gives the
        // weight-unit error, so both checks are met before any post.
        activity.weightCb.setChecked(true);
        activity.unitTv.setText("");
        assertEquals(activity.getString(R.string.str_is_need_weight_unit), save(activity));
        activity.unitTv.setText("box");
        assertEquals(activity.getString(R.string.str_weight_unit_error_tip), save(activity));

        // Turning weighing off and filling barcode, name and price 5, with the buy price left
        // empty, lets the save go through.
        activity.weightCb.setChecked(false);
        activity.numberEt.setText("6901234567892");
        activity.nameEt.setText("Green tea");
        activity.priceEt.setText("5");
        save(activity);
        // The stored product shows up asynchronously; waiting on its barcode orders the checks
        // after the save.
        await(() -> ProductDao2.getInstance().existsBarcode("6901234567892"));

        // Exactly one insert-or-update post is expected from the three saves, since the two
        // rejected ones never reached the server.
        assertEquals(1, LocalServer.posted("auth/pad/products/insertorupdate").size());
        assertTrue(ProductDao2.getInstance().existsBarcode("6901234567892"));
        // A new product is saved on sale
        assertEquals(1, app.db.DatabaseHelper.count("product", "barcode=? AND enable=1", new String[]{"6901234567892"}));
        // The loop keeps the last log of type 9009 whose content names the barcode; any such entry
        // satisfies the check.
        OperateLog added = null;
        for (OperateLog log : OperateLogSync.getInstance().query(null, null)) {
            if ("9009".equals(log.getOperateType()) && log.getOperateContent().contains("6901234567892")) {
                added = log;
            }
        }
        assertNotNull(added);
        // the barcode's guess, asked a second after typing, is answered here, not in a later class
        await(() -> LocalServer.posted("auth/pad/productguess/get").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
    }
    // a product opened for editing shows its base unit, read from the store's unit conversions
    @Test
    public void editShowsTheProductsBaseUnit() {
        // Stores product 3501, unit 35 named can, and an exchange row linking them with quantity 1
        // and isBase 1, the row the base unit should be read from.
        ProductDao2.getInstance().saveProduct(JsonUtil.gson().fromJson("{\"uid\":3501,\"name\":\"Cola\",\"barcode\":\"3501\",\"enable\":1}", SdkProduct.class));
        ProductUnitDao.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":35,\"name\":\"can\",\"enable\":1}", SyncProductUnit.class));
        DatabaseHelper.getDatabase().execSQL("INSERT INTO productUnitExchange (productUid, productUnitUid, exchangeQuantity, isBase, enable) VALUES (?, ?, ?, ?, ?)",
                new Object[]{3501, 35, 1, 1, 1});
        // The product handed to the screen is read back from the store rather than built here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class)
                .putExtra("edit_product", ProductDao2.getInstance().findByUid(3501));
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class, intent).setup().get();

        assertEquals("can", activity.unitTv.getText().toString());
    }

    // A barcode the server knows (handed in as the default barcode) fills the name and price from its guess
    @Test
    public void knownBarcodeFillsNameAndPriceFromTheGuess() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        LocalServer.put("product", JsonUtil.gson().fromJson("{\"uid\":9,\"barcode\":\"6900000000017\",\"name\":\"Oolong\",\"sellPrice\":4}", com.google.gson.JsonObject.class));
        // The barcode is handed in under the key defaut_barcode; no typing happens, so the guess
        // request comes from opening the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class).putExtra("defaut_barcode", "6900000000017");
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class, intent).setup().get();

        await(() -> "Oolong".equals(activity.nameEt.getText().toString()));

        assertEquals("Oolong", activity.nameEt.getText().toString());
        // compareTo ignores scale where equals does not, so 4, 4.0 or 4.00 in the field all match
        // the server's 4.
        assertEquals(0, new java.math.BigDecimal(activity.priceEt.getText().toString()).compareTo(new java.math.BigDecimal(4)));
        assertEquals(1, LocalServer.posted("auth/pad/productguess/get").size());
    }

    // A product with a sell price and no wholesale price opens for editing with the wholesale price empty
    @Test
    public void editingAProductWithoutWholesalePriceLeavesItEmpty() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The JSON has a sell price of 6 and no wholesale price field.
        cn.valririo.www.vo.SdkProduct product = JsonUtil.gson().fromJson("{\"uid\":11,\"barcode\":\"6900000000024\",\"name\":\"Puer\",\"sellPrice\":6,\"enable\":1}",
                cn.valririo.www.vo.SdkProduct.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class).putExtra("edit_product", product);
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class, intent).setup().get();

        // The sell price shows with two decimals, 6 becoming 6.00, while the absent wholesale
        // price leaves its field empty rather than showing a zero.
        assertEquals("6.00", activity.priceEt.getText().toString());
        assertEquals("", activity.wholesalePriceEt.getText().toString());
    }
}
