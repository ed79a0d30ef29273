/*
 * Drives WeighingPriceController through start, priceAsync with a success and a failure callback,
 * cancelPending and close. The results must arrive on the main looper, so the test idles that
 * looper while it waits.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WeighingPriceControllerTest {

    @Test
    public void aHandPricedLabelIsPricedWithoutRulesOnTheMainThreadAndACancelledOneIsDropped() throws Exception {
        List<List<? extends Product>> ready = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // The constructor takes a Kotlin function returning Unit, passed here as a lambda that
        // does nothing.
        WeighingPriceController controller = new WeighingPriceController(() -> Unit.INSTANCE);
        // A hand-priced product with sell price 10 and quantity 2 should be priced without rules
        // as 10 × 2 = 20.
        SdkProduct sdkProduct = new SdkProduct(5);
        sdkProduct.setSellPrice(new BigDecimal("10"));
        sdkProduct.handChangeSellPrice = true;
        List<Product> products = Collections.singletonList(new Product(sdkProduct, new BigDecimal("2")));
        controller.start();

        controller.priceAsync(products, result -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            ready.add(result);
            return Unit.INSTANCE;
        }, () -> {
            failures.add("failed");
            return Unit.INSTANCE;
        });
        // Polls up to 300 times at 10 ms, about 3 seconds, idling the main looper so the posted
        // callback can run.
        for (int i = 0; i < 300 && ready.isEmpty() && failures.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.emptyList(), failures);
        assertEquals(1, ready.size());
        // compareTo ignores scale, so 20 and 20.00 count as equal.
        assertEquals(0, new BigDecimal("20").compareTo(ready.get(0).get(0).getAmount()));

        controller.priceAsync(products, result -> {
            ready.add(result);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        // The request is cancelled straight away; after 200 ms and an idle, ready still holds only
        // the first result, so the cancelled one was never delivered.
        controller.cancelPending();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready.size());
        controller.close();
    }
}
