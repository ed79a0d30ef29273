package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import data.CashierDao;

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

    // UI1-24: the quantity of a line inside a combo cannot be changed
    @Test
    public void comboLineRefusesAQuantityChange() {
        TestSession.signIn(null, new SdkCashier(1));
        SdkProduct sdkProduct = new SdkProduct(5001L);
        sdkProduct.setName("Set A");
        sdkProduct.setSellPrice(new BigDecimal(20));
        Product line = new Product(sdkProduct, new BigDecimal(2));
        line.setGroupUid(77L);
        Bundle args = new Bundle();
        args.putSerializable("selectReceipt", new HangReceipt());
        args.putSerializable("selectProduct", line);
        PopHangProductHandleFragment pop = new PopHangProductHandleFragment();
        pop.setArguments(args);
        show(pop);

        pop.requireView().findViewById(R.id.qty_ll).performClick();
        // ButterKnife takes clicks again once the main looper runs
        ShadowLooper.idleMainLooper();
        assertEquals(pop.getString(R.string.combo_product_forbid_change_qty), ShadowToast.getTextOfLatestToast());
    }

    // UI1-24: a hung line (2 × 12.50) changed to 3 after a manager's auth is changed in its receipt
    @Test
    public void aQuantityChangeIsWrittenBackToTheReceipt() {
        SdkCashier manager = JsonUtil.gson().fromJson("{\"uid\":51,\"jobNumber\":\"951\",\"password\":\"1\","
                + "\"sdkCashierAuths\":[{\"authUid\":1383290484018525230}]}", SdkCashier.class);
        CashierDao.getInstance().insert(manager);
        TestSession.signIn(null, new SdkCashier(1));
        SdkProduct sdkProduct = new SdkProduct(5002L);
        sdkProduct.setName("Noodles");
        sdkProduct.setSellPrice(new BigDecimal("12.50"));
        Product line = new Product(sdkProduct, new BigDecimal(2));
        line.setAmount(new BigDecimal("25.00"));
        HangReceipt receipt = new HangReceipt();
        receipt.setProducts(new ArrayList<>(Collections.singletonList(line)));
        Bundle args = new Bundle();
        args.putSerializable("selectReceipt", receipt);
        args.putSerializable("selectProduct", line);
        PopHangProductHandleFragment pop = new PopHangProductHandleFragment();
        pop.setArguments(args);
        show(pop);

        pop.requireView().findViewById(R.id.qty_ll).performClick();
        AuthDialogFragment auth = shown(pop.getChildFragmentManager(), AuthDialogFragment.class);
        ((EditText) auth.getDialog().findViewById(R.id.job_number_et)).setText("951");
        ((EditText) auth.getDialog().findViewById(R.id.password_et)).setText("1");
        auth.getDialog().findViewById(R.id.ok_btn).performClick();
        // the number pad types into the quantity
        ((TextView) pop.requireView().findViewById(R.id.qty_tv)).setText("3");
        ShadowLooper.idleMainLooper();
        pop.requireView().findViewById(R.id.ok_btn).performClick();
        // ButterKnife takes clicks again (in the next tests too) once the main looper runs
        ShadowLooper.idleMainLooper();

        assertEquals(0, new BigDecimal(3).compareTo(receipt.getProducts().get(0).getQty()));
        assertEquals(0, new BigDecimal("37.50").compareTo(receipt.getProducts().get(0).getAmount()));
    }
}
