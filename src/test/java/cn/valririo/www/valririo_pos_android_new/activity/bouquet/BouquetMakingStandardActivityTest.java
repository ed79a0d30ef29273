package cn.valririo.www.valririo_pos_android_new.activity.bouquet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import cn.leapad.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Making a bouquet needs its material (case) items; without them the screen does not stay open. */
@RunWith(RobolectricTestRunner.class)
public class BouquetMakingStandardActivityTest {

    // UI1-27
    @Test
    public void bouquetWithoutMaterialsClosesTheScreen() {
        AppState.cashierData = new CashierData(new SdkCashier(1L));
        SdkProduct sdkProduct = new SdkProduct(4242L);
        sdkProduct.setName("Rose bouquet");
        sdkProduct.setBarcode("690001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BouquetMakingStandardActivity.class);
        intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
        intent.putExtra("semiFinishedProduct", new SyncSemiFinishedProduct());
        BouquetMakingStandardActivity activity = Robolectric.buildActivity(BouquetMakingStandardActivity.class, intent)
                .create().get();
        assertEquals("Rose bouquet", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
