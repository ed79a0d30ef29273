package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.HashMap;

import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {

    private static SdkProduct product(long uid, String stock) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setBarcode("690" + uid);
        sdkProduct.setStock(new BigDecimal(stock));
        return sdkProduct;
    }

    // CORE-01
    @Test
    public void cartMergesLinesChecksStockAndParksTheSale() {
        SellingManager sellingManager = new SellingManager();
        AppState.sellingManager = sellingManager;
        SdkProduct p = product(5L, "1");
        sellingManager.addOrMergeProduct(new Product(p, BigDecimal.ONE));
        sellingManager.addOrMergeProduct(new Product(p, BigDecimal.ONE));
        assertEquals(1, sellingManager.basket.size());
        assertEquals(0, new BigDecimal("2").compareTo(sellingManager.getBasketQty()));

        SyncUserOption option = new SyncUserOption();
        option.setStockBelowZero(1);
        AppState.syncUserOption = option;
        assertFalse(sellingManager.checkStockWithAssigned(p, new BigDecimal("2"), new HashMap<>()).isResult());
        assertTrue(sellingManager.checkStockWithAssigned(p, BigDecimal.ONE, new HashMap<>()).isResult());

        SdkCustomer customer = new SdkCustomer(9L);
        sellingManager.state.customer = customer;
        sellingManager.state.products.add(new Product(p, BigDecimal.ONE));
        sellingManager.state.resultProducts.add(new Product(p, BigDecimal.ONE));
        sellingManager.state.resultProducts.add(new Product(product(6L, "3"), BigDecimal.ONE));
        sellingManager.saveSellingState();
        assertTrue(sellingManager.state.products.isEmpty());
        sellingManager.restoreSellingState();
        assertEquals(2, sellingManager.state.products.size());
        assertSame(customer, sellingManager.state.customer);
        sellingManager.restoreSellingState();
        assertTrue(sellingManager.state.products.isEmpty());
        assertNull(sellingManager.state.customer);
    }
}
