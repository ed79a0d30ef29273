/*
 * Prices a one-product cart on AppState.sellingManager under member category discounts, stored
 * promotion rules and an appointment deposit. cartWith adds product 301 of category 7. price
 * recalculates the discount, groups the lines and reads the net amount, in that order.
 * emptyTheCart clears the cart, the customer and the three discount tables after every test, so
 * none of them carries into the next.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.db.DatabaseHelper;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

/** Pricing the cart of the started app's sale (AppState.sellingManager) with the discount engine. */
@RunWith(RobolectricTestRunner.class)
public class SalePricingTest {

    @After
    public void emptyTheCart() {
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.customer = null;
        DatabaseHelper.getDatabase().delete("customerCategoryDiscount", null, null);
        DatabaseHelper.getDatabase().delete("promotionrule", null, null);
        DatabaseHelper.getDatabase().delete("promotionProductDiscount", null, null);
    }

    private static SellingManager cartWith(String price) {
        SellingManager sellingManager = AppState.sellingManager;
        SdkProduct sdkProduct = new SdkProduct(301L);
        sdkProduct.setSellPrice(new BigDecimal(price));
        sdkProduct.setCategoryUid(7L);
        sellingManager.state.products.add(new Product(sdkProduct, BigDecimal.ONE));
        return sellingManager;
    }

    private static BigDecimal price(SellingManager sellingManager) {
        sellingManager.recalculateDiscount(true);
        sellingManager.getGroupedProducts();
        return sellingManager.getNetAmount();
    }

    @Test
    public void aMemberPaysTheCategoryDiscountAndAnEmptyCartKeepsItsTotals() {
        SellingManager sellingManager = cartWith("10.00");
        // With no customer yet, the full 10.00 is due.
        assertEquals(0, new BigDecimal("10.00").compareTo(price(sellingManager)));

        // The category's 90 applies rather than the customer's own 100: 10.00 × 90% = 9.00.
        sellingManager.state.customer = JsonUtil.gson().fromJson(
                "{\"uid\":9,\"discount\":100,\"sdkCustomerCategory\":{\"uid\":3,\"discount\":90}}", SdkCustomer.class);
        assertEquals(0, new BigDecimal("9.00").compareTo(price(sellingManager)));

        // A customerCategoryDiscount row for customer category 3 and product category 7 at 85
        // overrides the category's 90 and gives 8.50.
        ContentValues row = new ContentValues();
        row.put("uid", 1L);
        row.put("customerCategoryUid", 3L);
        row.put("productCategoryUid", 7L);
        row.put("discount", "85");
        DatabaseHelper.getDatabase().insert("customerCategoryDiscount", null, row);
        assertEquals(0, new BigDecimal("8.50").compareTo(price(sellingManager)));

        // Recalculating an empty cart keeps the same DiscountResult object and the same total
        // instead of replacing them.
        DiscountResult last = sellingManager.state.discountResult;
        BigDecimal total = sellingManager.state.totalAmount;
        sellingManager.state.products.clear();
        sellingManager.recalculateDiscount(true);
        assertSame(last, sellingManager.state.discountResult);
        assertEquals(total, sellingManager.state.totalAmount);
    }

    // A rule of the promotion tables as the sync stores them (20% off, no product named: every product)
    // prices the cart; a disabled rule gives nothing off
    @Test
    public void aStoredPromotionRuleTakesItsDiscountOffTheCart() {
        // Rule 601 is enabled with forCustomer 0, and its product discount 602 names no product,
        // so 80% applies to product 301: 10.00 becomes 8.00.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO promotionrule (uid, userId, name, enable, forCustomer) VALUES (?, ?, ?, ?, ?)",
                new Object[]{601L, 1, "20% off", 1, 0});
        DatabaseHelper.getDatabase().execSQL("INSERT INTO promotionProductDiscount (uid, userId, promotionRuleUid, discount) VALUES (?, ?, ?, ?)",
                new Object[]{602L, 1, 601L, 80});
        SellingManager sellingManager = cartWith("10.00");
        assertEquals(0, new BigDecimal("8.00").compareTo(price(sellingManager)));

        // With enable set to 0, the same rule gives nothing off.
        DatabaseHelper.getDatabase().execSQL("UPDATE promotionrule SET enable=0 WHERE uid=601");
        assertEquals(0, new BigDecimal("10.00").compareTo(price(sellingManager)));
    }

    @Test
    public void anAppointmentsDepositIsPaidAheadAndEmptyRemarksKeepTheRemark() {
        SellingManager sellingManager = cartWith("50.00");
        sellingManager.state.remark = "window seat";
        // The appointment carries a prepayAount of 20.00 and empty remarks.
        sellingManager.applyAppointment(JsonUtil.gson().fromJson("{\"uid\":5,\"prepayAount\":20.00,\"remarks\":\"\"}", Appointment.class));
        // The deposit becomes a prepayment of 20.00 under pay method code 54.
        assertEquals(0, new BigDecimal("20.00").compareTo(sellingManager.state.prepayment.getAmount()));
        assertEquals(54, (int) sellingManager.state.prepayment.getPayMethodCode());
        // Empty remarks leave the sale's remark as it was.
        assertEquals("window seat", sellingManager.state.remark);
        // The deposit is taken off what is due: 50.00 − 20.00 = 30.00.
        assertEquals(0, new BigDecimal("30.00").compareTo(price(sellingManager)));
    }
}
