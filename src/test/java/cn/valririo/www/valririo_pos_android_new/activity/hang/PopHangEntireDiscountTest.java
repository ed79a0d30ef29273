package cn.valririo.www.valririo_pos_android_new.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/** The whole-order discount of a hung receipt, entered as a target amount or a percentage. */
@RunWith(RobolectricTestRunner.class)
public class PopHangEntireDiscountTest {

    @After
    public void tearDown() {
        AppConfig.modifyPriceLimited = false;
    }

    private static BigDecimal enter(String mode, String text) {
        AppState.cashierData = new CashierData(new SdkCashier(1L));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PopHangEntireDiscount pop = PopHangEntireDiscount.newInstance(new BigDecimal("100"), new BigDecimal("100"),
                BigDecimal.ZERO, new BigDecimal("100"));
        AtomicReference<BigDecimal> result = new AtomicReference<>();
        pop.setResultListener(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                result.set((BigDecimal) data.getSerializableExtra("discount"));
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pop).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        if ("amount".equals(mode)) {
            pop.discount_rl.setSelected(false);
            pop.amount_rl.setSelected(true);
        }
        pop.discount_tv.setText(text);
        pop.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    // UI1-24
    @Test
    public void targetAmountBecomesADiscountAndARaiseIsRefusedWhenPricesAreLimited() {
        assertEquals(0, new BigDecimal("90").compareTo(enter("amount", "90")));
        AppConfig.modifyPriceLimited = true;
        assertNull(enter("amount", "110"));
    }
}
