/*
 * Tests ScaleUtil: building a scale barcode from a product line, the list of barcode types, the
 * EAN-13 and generic check digits, and the PLU length rule. It runs under Robolectric because the
 * expected texts are read from app string resources.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Scale barcodes: the 7-digit product code and the check digit. */
@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {
    private static final Gson GSON = new Gson();

    @Test
    public void scaleBarcodeCarriesTheProductCodeAndAmount() {
        SdkProduct tea = GSON.fromJson("{\"uid\":3,\"name\":\"Tea\",\"barcode\":\"123\",\"sellPrice\":6}", SdkProduct.class);
        // Format FFWWWWWEEEEEC gives the barcode 123 left-padded to seven digits, then the amount
        // 2 × 6 = 12.00 as five digits of cents (01200), then the check digit 3.
        String code = ScaleUtil.buildScaleBarcode(new Product(tea, new BigDecimal("2")), "FFWWWWWEEEEEC");
        assertEquals("0000123" + "01200" + "3", code);
        tea.setBarcode("123456789");
        // A barcode longer than seven digits keeps its last seven: 123456789 gives 3456789.
        assertEquals("3456789", ScaleUtil.buildScaleBarcode(new Product(tea, new BigDecimal("2")), "FFWWWWWEEEEEC").substring(0, 7));
        String none = ManagerApp.getInstance().getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.null_str);
        // The first barcode type is the resource's null_str text, and the second is the format
        // used above.
        assertEquals(none, ScaleUtil.getScaleBarcodeTypes()[0]);
        assertEquals("FFWWWWWEEEEEC", ScaleUtil.getScaleBarcodeTypes()[1]);
        // With the first type selected, the product's own barcode is returned unchanged.
        assertEquals("123456789", ScaleUtil.buildScaleBarcode(new Product(tea, BigDecimal.ONE), none));
    }

    @Test
    public void barcodeRulesCheckDigitAndPluLength() {
        // EAN-13 weights: the odd positions give 4+0+3+1+3+9 = 20, the even positions give
        // (0+6+8+3+3+3) × 3 = 69, the total is 89, and the check digit is 10 − 9 = 1.
        assertEquals(1, ScaleUtil.calcEan13Check("400638133393"));
        assertEquals(7, ScaleUtil.calcCheckDigit(new StringBuilder("12345")));
        // With no barcode format set, a three-digit PLU gets the plu_code_error text back, and a
        // seven-digit one passes with null.
        AppConfig.scaleBarcodeFormat = null;
        assertEquals(ManagerApp.getInstance().getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.plu_code_error),
                ScaleUtil.checkPluCode("123"));
        assertNull(ScaleUtil.checkPluCode("1234567"));
    }
}
