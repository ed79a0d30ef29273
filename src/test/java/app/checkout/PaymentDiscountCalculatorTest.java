/*
 * Checks PaymentDiscountCalculator on the shared AppState.sellingManager. A chosen pay method's
 * discount comes off the amount due and is spread onto the cart lines as discount details. The
 * surcharge helper must also cope with a chosen method that has no customer pay method. The sale
 * is set up with its pay method, recalculated, and then handed to the calculator, and clearSale
 * empties the sale state the tests touch, since AppState is static.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.DatabaseHelper;
import cn.leapad.valririo.checkout.vo.ActivityType;
import cn.leapad.valririo.checkout.vo.DiscountAnalysis;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class PaymentDiscountCalculatorTest {

    @After
    public void clearSale() {
        AppState.sdkCustomerPayMethods.clear();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.payMethodList.clear();
        AppState.sellingManager.state.paymentDiscountResult.clear();
        AppState.sellingManager.state.discountResult = null;
    }

    /**
     * Builds a customer pay method whose negative surcharge, -5 here, works as a discount tied to
     * promotion rule 501 of user 8.
     */
    private static SdkCustomerPayMethod payMethod(int code, String surcharge) {
        SdkCustomerPayMethod method = new SdkCustomerPayMethod();
        method.setCode(code);
        method.setSurcharge(new BigDecimal(surcharge));
        method.setSurchargePromotionRuleUid(501L);
        method.setSurchargePromotionRuleUserId(8);
        return method;
    }

    /**
     * Builds one unit at the given price; batchAddUid is set to the uid, so each line gets its own
     * value.
     */
    private static Product line(long uid, String price) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setSellPrice(new BigDecimal(price));
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        product.setBatchAddUid(uid);
        return product;
    }

    // A 5.00 pay-method discount on Shoe 60 + Sock 40 is written onto the lines as 5.00 of detail in all,
    // each line carrying only its own share
    @Test
    public void payMethodDiscountLowersWhatIsLeftAndIsWrittenOnTheCartLines() {
        // Rule 501 is written first so the details on the lines can name it; INSERT OR REPLACE
        // lets the row be written even if that uid is already there.
        DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionrule (uid, userId, name) VALUES (?, ?, ?)",
                new Object[]{501L, 8, "card off"});
        AppState.sdkCustomerPayMethods.add(payMethod(7, "-5"));
        SellingManager sellingManager = AppState.sellingManager;
        Product shoe = line(31L, "60");
        Product sock = line(32L, "40");
        sellingManager.state.products.add(shoe);
        sellingManager.state.products.add(sock);
        // PayFragment.fillPaymethods puts the chosen method and its amount in the sale, then the sale recalculates
        Paymethod paymethod = new Paymethod();
        paymethod.setCode(7);
        // The whole 100 of the cart is put on method 7.
        paymethod.setAmount(new BigDecimal("100"));
        sellingManager.state.payMethodList.add(paymethod);
        sellingManager.recalculateDiscount(true);

        // submitPayment: the calculator prices the chosen pay method's discount onto the lines being paid
        PaymentDiscountCalculator calculator = new PaymentDiscountCalculator();
        calculator.setProducts(sellingManager.state.products);
        calculator.calculate();
        // The result map is keyed by the pay method code as a long, 7L, and holds the 5 off.
        assertEquals(0, new BigDecimal("5").compareTo(sellingManager.state.paymentDiscountResult.get(7L)));
        // The amount left to pay is 60 + 40 − 5 = 95.
        assertEquals(0, new BigDecimal("95").compareTo(calculator.calculateRemainingAmount()));
        BigDecimal detailed = BigDecimal.ZERO;
        // Each line gets exactly one detail, for rule 501, and their amounts must add up to the
        // full 5, so no share is lost or counted twice.
        for (Product product : new Product[]{shoe, sock}) {
            List<SdkDiscountDetail> details = product.getDiscountDetails();
            assertEquals(1, details.size());
            assertEquals(501L, details.get(0).getDiscountRuleUid());
            detailed = detailed.add(details.get(0).getDiscountTotalAmount());
        }
        assertEquals(0, new BigDecimal("5").compareTo(detailed));
    }

    // The sale's chosen pay method has no customer pay method (the shop dropped it) while a surcharge
    // analysis exists: the appointment's discount details are built without a crash, with and without pay-method
    // discounts
    @Test
    public void aChosenPayMethodWithoutItsCustomerPayMethodDoesNotCrashTheSurchargeAnalysis() {
        // No customer pay method is added for code 99, so the helper finds no match for the chosen
        // method.
        Paymethod dropped = new Paymethod();
        dropped.setCode(99);
        AppState.sellingManager.state.paymethods = new ArrayList<>(Collections.singletonList(dropped));
        DiscountAnalysis surcharge = new DiscountAnalysis();
        surcharge.setActivityType(ActivityType.SURCHARGE_FEE);
        try {
            // Called once with no pay-method discounts and once with 5 off method 7; the test
            // passes if neither call throws.
            PaymentDiscountCalculator.SurchargeHelper.appendSurchargeAnalyses(new ArrayList<>(Collections.singletonList(surcharge)));
            AppState.sellingManager.state.paymentDiscountResult.put(7L, new BigDecimal("5"));
            PaymentDiscountCalculator.SurchargeHelper.appendSurchargeAnalyses(new ArrayList<>(Collections.singletonList(surcharge)));
        } finally {
            // paymethods is put back to null in finally, because clearSale does not reset it.
            AppState.sellingManager.state.paymethods = null;
        }
    }
}
