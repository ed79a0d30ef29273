package app.belrero;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class CaseUnpackHelperTest {

    // CORE-23
    @Test
    public void shortPiecesOpenEnoughWholeCases() {
        SdkProduct caseProduct = new SdkProduct(70L);
        caseProduct.setStock(new BigDecimal("5"));
        SdkProduct piece = new SdkProduct(71L);
        piece.setStock(new BigDecimal("3"));
        SdkCaseProductItemForRetail rule = JsonUtil.gson().fromJson("{\"uid\":72,\"caseItemProductQuantity\":10}", SdkCaseProductItemForRetail.class);
        CaseUnpackHelper.calculateUnpack(null, caseProduct, new Product(piece, BigDecimal.ONE), new BigDecimal("25"), rule, null);
        assertEquals(0, new BigDecimal("33").compareTo(piece.getStock()));
        assertEquals(0, new BigDecimal("2").compareTo(caseProduct.getStock()));
    }
}
