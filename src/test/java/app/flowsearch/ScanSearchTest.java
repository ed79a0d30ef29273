/*
 * Checks ProductDao2.listSearchDefault for a scanned code and a typed keyword, whose search types
 * come from AppState.getSearchType (kind 1 and 0 here). Products 611 and 612 are saved in the
 * test; tearDown deletes them and turns exact barcode search back off, because
 * AppConfig.accurateBarcodeSearch is a global flag other tests read.
 */
package app.flowsearch;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class ScanSearchTest {

    @After
    public void tearDown() {
        AppConfig.accurateBarcodeSearch = false;
        DatabaseHelper.getDatabase().delete("product", "uid IN (?, ?)", new String[]{"611", "612"});
    }

    /**
     * Saves an enabled product with stock 10 and price 1, so stock and state do not keep it out of
     * the results.
     */
    private static void save(long uid, String name, String barcode) {
        SdkProduct p = new SdkProduct(uid);
        p.setName(name);
        p.setBarcode(barcode);
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(BigDecimal.ONE);
        ProductDao2.getInstance().saveProduct(p);
    }

    private static List<SdkProduct> search(String code, int kind) {
        // The last two arguments, 100 and 1, are passed as given; no assertion here expects more
        // than two results.
        return ProductDao2.getInstance().listSearchDefault(code, AppState.getSearchType(kind), 100, 1);
    }

    // A scanned code looks at barcodes only, and only at whole barcodes when the store asks for exact search;
    // a typed keyword also finds names
    @Test
    public void scannedCodeMatchesBarcodesAndTypedKeywordAlsoNames() {
        TestSession.signIn(null, new SdkCashier(1));
        save(611L, "Milk", "690001");
        save(612L, "Milk 690001 box", "6900012");

        // 690001 is all of 611's barcode and the start of 612's, so a scan finds both; 612's name
        // holds it too, yet a scan for Milk finds nothing while a typed Milk finds both.
        assertEquals(2, search("690001", 1).size());
        assertEquals(2, search("Milk", 0).size());
        assertEquals(0, search("Milk", 1).size());

        // With exact search on, only the whole barcode matches, leaving 611.
        AppConfig.accurateBarcodeSearch = true;
        List<SdkProduct> exact = search("690001", 1);
        assertEquals(1, exact.size());
        assertEquals(611L, exact.get(0).getUid());
    }
}
