/*
 * Builds a hang receipt from a table whose JSON status carries pending order 55, 4 people and
 * opening cashier 3, and checks these become the receipt's uid, count and cashier uid. All three
 * products must reach the receipt, and each product's hangReceiptUid must be set to 55. A second
 * case gives hangReceiptFrom a SellingData with an empty table list and expects an
 * IndexOutOfBoundsException.
 */
package ticket.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checkout.SellingData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

/** A hang receipt built for a table takes the table's pending order as its own. */
@RunWith(RobolectricTestRunner.class)
public class HangReceiptBuilderTest {
    private static final Gson GSON = new Gson();

    private static Product product(long uid) {
        // Each product is parsed from JSON with its uid, the name "P" plus the uid, and sell price
        // 5.
        return new Product(GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"P" + uid + "\",\"sellPrice\":5}", SdkProduct.class), BigDecimal.ONE);
    }

    @Test
    public void hangReceiptTakesTheTablesPendingOrder() {
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":7,\"name\":\"A1\",\"tableStatus\":{\"pendingOrderUid\":55,\"peopleCount\":4,"
                + "\"openTableCashierUid\":3,\"utcCreatedDateTime\":\"2026-12-16 10:00:00\"}}", SdkRestaurantTable.class);
        List<Product> products = Arrays.asList(product(1), product(2), product(3));

        HangReceipt receipt = HangReceiptBuilderKt.buildHangReceipt(table, products);

        assertEquals(55, receipt.getUid());
        assertEquals(4, receipt.getCnt());
        assertEquals(3, receipt.getCashierUid());
        assertEquals(3, receipt.getProducts().size());
        // The builder also changes the product objects passed in, so each one now carries the
        // pending order uid 55.
        for (Product p : products) {
            assertEquals(55, p.getHangReceiptUid());
        }

        SellingData noTable = new SellingData();
        noTable.restaurantTables = new ArrayList<>();
        try {
            HangReceiptBuilderKt.hangReceiptFrom(noTable);
            // Reached only when hangReceiptFrom returns normally, which this test counts as a
            // failure.
            throw new AssertionError("a sale without a table has no hang receipt");
        } catch (IndexOutOfBoundsException expected) {
            // The list is still empty after the exception, so the call added no table before
            // failing.
            assertTrue(noTable.restaurantTables.isEmpty());
        }
    }
}
