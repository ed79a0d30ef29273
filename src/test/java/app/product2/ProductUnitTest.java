package app.product2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class ProductUnitTest {

    private static final String UNITS = "\"sdkProductUnits\":[{\"base\":true,\"syncProductUnit\":{\"uid\":1,\"name\":\"pcs\"}},"
            + "{\"syncProductUnit\":{\"uid\":2,\"name\":\"box\"},\"exchangeQuantity\":12}],"
            + "\"baseUnit\":{\"base\":true,\"syncProductUnit\":{\"uid\":1,\"name\":\"pcs\"}}";

    private static Product product(String extra) {
        SdkProduct sdkProduct = JsonUtil.getGson().fromJson("{\"uid\":7," + UNITS + extra + "}", SdkProduct.class);
        return new Product(sdkProduct, BigDecimal.ONE);
    }

    // ORD-26
    @Test
    public void checkingUsesTheProductsCheckUnitAlone() {
        Product product = product(",\"checkUnit\":{\"syncProductUnit\":{\"uid\":2,\"name\":\"box\"}}");
        Pair<List<SdkProductUnit>, SdkProductUnit> result = ProductUnitKt.selectUnit(product, true);
        assertEquals(1, result.getFirst().size());
        assertSame(product.getSdkProduct().getCheckUnit(), result.getSecond());
        assertSame(result.getFirst().get(0), result.getSecond());
    }

    // ORD-26: without checking, the saved unit is preselected; an unknown or missing one falls back to the base unit
    @Test
    public void savedUnitIsPreselectedElseTheBaseUnit() {
        Product product = product(",\"checkUnit\":{\"syncProductUnit\":{\"uid\":2,\"name\":\"box\"}}");
        product.setProductUnitUid(2L);
        Pair<List<SdkProductUnit>, SdkProductUnit> saved = ProductUnitKt.selectUnit(product, false);
        assertEquals(2, saved.getFirst().size());
        assertEquals(Long.valueOf(2), saved.getSecond().getSyncProductUnit().getUid());

        product.setProductUnitUid(99L);
        assertSame(product.getSdkProduct().getBaseUnit(), ProductUnitKt.selectUnit(product, false).getSecond());
        product.setProductUnitUid(0L);
        assertSame(product.getSdkProduct().getBaseUnit(), ProductUnitKt.selectUnit(product, false).getSecond());
    }
}
