package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Locale;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;

@RunWith(RobolectricTestRunner.class)
public class HangDiscountTest {

    private Intent result;

    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        AppConfig.modifyPriceLimited = false;
        AppState.sellingManager = null;
        Locale.setDefault(locale);
        // a tap re-arms ButterKnife's click debounce (a static flag) by a main-looper post, which the next test would drop
        ShadowLooper.idleMainLooper();
    }

    private PopHangEntireDiscount open() {
        TestSession.signIn(null, new SdkCashier(1));
        result = null;
        PopHangEntireDiscount pop = PopHangEntireDiscount.newInstance(new BigDecimal(100), new BigDecimal(100),
                BigDecimal.ZERO, new BigDecimal(100));
        pop.setResultListener(new cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                result = data;
            }
        });
        return show(pop);
    }

    private static void type(PopHangEntireDiscount pop, String digits) {
        AppendNumberKeyboard keyboard = (AppendNumberKeyboard) pop.getChildFragmentManager().getFragments().get(0);
        for (char c : digits.toCharArray()) {
            keyboard.handleKey(KeyEvent.KEYCODE_0 + (c - '0'));
        }
        keyboard.handleKey(KeyEvent.KEYCODE_ENTER);
    }

    // UI1-24
    @Test
    public void targetAmountBecomesWholeOrderDiscount() {
        AppState.sellingManager.state.totalAmount = new BigDecimal(100);
        PopHangEntireDiscount pop = open();
        pop.requireView().findViewById(R.id.amount_rl).performClick();
        type(pop, "90");
        assertEquals(0, new BigDecimal(90).compareTo((BigDecimal) result.getSerializableExtra("discount")));
    }

    // UI1-24: with price changes limited a discount over 100 % is refused and the page stays open
    // (typed as the percentage paid, as in a CN locale)
    @Test
    public void limitedPriceChangeRefusesRaise() {
        Locale.setDefault(Locale.CHINA);
        AppConfig.modifyPriceLimited = true;
        PopHangEntireDiscount pop = open();
        type(pop, "110");
        assertNull(result);
        assertEquals(pop.getString(R.string.modify_price_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(true, pop.isAdded());
    }
}
