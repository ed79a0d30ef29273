package cn.valririo.www.valririo_pos_android_new.activity.pet;

import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class AppointProductEditTest {

    private Product updated;

    // UI1-31
    @Test
    public void enteredPriceBecomesDiscountAndAmount() {
        SdkProduct sdkProduct = new SdkProduct(1);
        sdkProduct.setSellPrice(new BigDecimal(20));
        AppointProductEditFragment fragment = AppointProductEditFragment.newInstance(new Product(sdkProduct, BigDecimal.ONE));
        fragment.setCallback(product -> updated = product);
        show(fragment);
        TextView qty = fragment.requireView().findViewById(R.id.qty_tv);
        TextView price = fragment.requireView().findViewById(R.id.price_tv);

        qty.setText("0");
        fragment.requireView().findViewById(R.id.ok_btn).performClick();
        assertNull(updated);
        assertEquals(fragment.getString(R.string.input_qty_error), ShadowToast.getTextOfLatestToast());

        qty.setText("2");
        price.setText("17");
        fragment.requireView().findViewById(R.id.ok_btn).performClick();
        assertEquals(0, new BigDecimal(85).compareTo(updated.getManualDiscount()));
        assertEquals(0, new BigDecimal(34).compareTo(updated.getAmount()));
        assertEquals(0, new BigDecimal(2).compareTo(updated.getQty()));
    }
}
