/*
 * Robolectric tests that drive the self-service weighing screens through their real views. A
 * weight posted on the shared bus shows on the weighing screen, and a number-keyboard result
 * becomes a large-item weight in the cart. A scale type picked from a dialog is written to
 * settings, and the temporary-price keypad either returns a price or refuses a discount. Chosen
 * categories are stored in the order they were tapped, and the lock screen closes only for the
 * signed-in cashier's password. Each test builds its own activity with setup(), which brings it to
 * the resumed state before any view is touched.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppSettings2;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.CategoryRepository;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import data.TableStatusDao;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class WeighingScreenTest {

    /**
     * Builds the Intent the number keyboard hands back, keyed by the keyboard fragment's own value
     * key, so the listener reads the string just as the keyboard would deliver it.
     */
    private static Intent weightResult(String value) {
        return new Intent().putExtra(WeighingKeyboardNumberFragment.Companion.getValueKey(), value);
    }

    @Test
    public void weighingScreenShowsTheScaleWeightAndTakesALargeItemWeightOnlyFrom5To999() {
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        ScaleEvent event = new ScaleEvent();
        event.setWeight(new BigDecimal("1.25"));
        // The weight text is checked straight after the post with no looper idle, so the screen
        // has to handle the event within post() for the assertion to pass.
        BusProvider.getInstance().post(event);
        assertEquals("1.25", ((TextView) activity.findViewById(R.id.weightTv)).getText().toString());
        assertTrue(activity.isScaleConnected());

        SdkProduct sdkProduct = new SdkProduct(7);
        sdkProduct.setName("melon");
        sdkProduct.setSellPrice(new BigDecimal("2"));
        // The same product object is passed both as the cart product and as the copy to edit, so
        // the weight the listener writes can be read back from it below.
        Product copy = new Product(sdkProduct, BigDecimal.ONE);
        WeighingInputListener listener = new WeighingInputListener(copy, activity, copy);

        // A weight of 3 is under the lower bound of 5, so the not-large-product toast shows. A
        // weight of 1000 is over 999, so the input-error toast shows. Neither adds a line, and the
        // visible count stays 0.
        listener.onResult(Activity.RESULT_OK, weightResult("3"));
        assertEquals(activity.getString(R.string.not_large_product), ShadowToast.getTextOfLatestToast());
        listener.onResult(Activity.RESULT_OK, weightResult("1000"));
        assertEquals(activity.getString(R.string.input_weight_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, WeighingMainNewActivity.getVisibleCount(activity));

        listener.onResult(Activity.RESULT_OK, weightResult("20"));
        // A weight of 20 lies within 5 to 999 and becomes the hand-input quantity. It is compared
        // with compareTo, so 20 and 20.00 both match, and one visible line and a total count of
        // "1" follow.
        assertEquals(0, new BigDecimal("20").compareTo(copy.getHandInputQty()));
        assertEquals(1, WeighingMainNewActivity.getVisibleCount(activity));
        assertEquals("1", ((TextView) activity.findViewById(R.id.totalCntTv)).getText().toString());
    }

    @Test
    public void aPickedScaleTypeIsStoredAtOnceAndShownInTheSummary() {
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        WeighingDevices fragment = new WeighingDevices();
        // commitNow attaches the fragment synchronously, so requireView works on the very next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.requireView().findViewById(R.id.scale_setting_ll).performClick();
        // Idling the main looper lets work posted by the click run, so the scale-type dialog is
        // showing before pickItem reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        pickItem(1);

        assertEquals(1, AppSettings2.getScaleType());
        TextView summary = fragment.requireView().findViewById(R.id.scale_setting_summary_tv);
        String name = activity.getResources().getStringArray(R.array.scale_type_items)[1];
        assertTrue(summary.getText().toString(), summary.getText().toString().contains(name));
    }

    /**
     * Clicks the row at the given position in the most recently shown dialog. The latest dialog is
     * expected to be a list AlertDialog. The looper is idled afterwards so the click's handling
     * finishes before the caller checks settings.
     */
    private static void pickItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void temporaryPriceIsReturnedAndADiscountOver100IsRefused() {
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        WeighingTemporaryPriceFragment fragment = WeighingTemporaryPriceFragment.Companion.create("melon",
                new BigDecimal("10"), false, "", 40, 30, 2, BigDecimal.ONE, "kg", false);
        List<Intent> results = new ArrayList<>();
        // The listener is set before the fragment is attached and collects every returned Intent,
        // so an empty list means nothing was handed back.
        fragment.setResultListener((code, data) -> results.add(data));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        // The discount keypad receives 1, 2, 0, giving 120. That is over 100, so the range-error
        // toast shows and no result is returned.
        click(root, R.id.discount_input_ll, R.id.num_1, R.id.num_2, R.id.num_0, R.id.num_ok);
        assertEquals(activity.getString(R.string.weighing_discount_rate_range_error), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        // The price keypad receives 1, 2, dot, 5, giving "12.5". This returns exactly one result,
        // which carries that price string and print mode 2.
        click(root, R.id.price_input_ll, R.id.num_1, R.id.num_2, R.id.num_dot, R.id.num_5, R.id.num_ok);
        assertEquals(1, results.size());
        assertEquals("12.5", results.get(0).getStringExtra("price"));
        assertEquals(2, results.get(0).getIntExtra("temporary_price_print_mode", 0));
    }

    /**
     * Clicks each id in order, looking each one up under the same root.
     */
    private static void click(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
    }

    @Test
    public void chosenCategoriesAreSavedInTheOrderTheyWereTapped() {
        // Two enabled top-level categories, uids 1 and 2, are inserted before the activity starts,
        // so the chooser's list is built from them.
        CategoryRepository.getInstance().insert(new Gson().fromJson(
                "{\"uid\":1,\"parentUid\":0,\"name\":\"A\",\"enable\":1}", SdkCategory.class));
        CategoryRepository.getInstance().insert(new Gson().fromJson(
                "{\"uid\":2,\"parentUid\":0,\"name\":\"B\",\"enable\":1}", SdkCategory.class));
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        WeighingCategoryChooseFragment fragment = WeighingCategoryChooseFragment.Companion.newInstance();
        List<Integer> results = new ArrayList<>();
        fragment.setResultListener((code, data) -> results.add(code));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.categoryRv);

        // Position 1 is tapped twice. The checks below expect both categories saved: uid 2 with
        // order 0, the other with order 1, and a single result code of -1.
        tapItem(list, 1);
        tapItem(list, 1);
        fragment.requireView().findViewById(R.id.saveTv).performClick();

        List<AiQuickCashCategory> rows = TableStatusDao.getInstance().searchDatas(null, null);
        assertEquals(2, rows.size());
        for (AiQuickCashCategory row : rows) {
            assertEquals(row.getUid() == 2L ? 0 : 1, row.getCategoryOrder());
        }
        assertEquals(Collections.singletonList(-1), results);
    }

    /**
     * Measures and lays the list out at 900 by 900 so view holders exist. Without a layout pass,
     * findViewHolderForAdapterPosition has no holder to return.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 900);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void lockScreenOpensOnlyWithTheCashierPassword() {
        // Signs in a cashier whose password is 1234. That is the password the lock screen is
        // expected to accept.
        TestSession.signIn(null, new Gson().fromJson(
                "{\"uid\":1,\"jobNumber\":\"1001\",\"password\":\"1234\"}", SdkCashier.class));
        ActivityController<WeighingLockScreenActivity> controller =
                Robolectric.buildActivity(WeighingLockScreenActivity.class).setup();
        WeighingLockScreenActivity activity = controller.get();
        View prompt = activity.findViewById(R.id.unlock_prompt);
        View form = activity.findViewById(R.id.unlock_form);
        EditText password = activity.findViewById(R.id.password_tv);

        prompt.performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        // Pressing back while the form is open hides the form and shows the prompt again, rather
        // than finishing the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(activity.isFinishing());

        prompt.performClick();
        // A wrong password, even after the looper is idled, leaves the lock screen open.
        password.setText("9999");
        activity.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The cashier's own password finishes the screen with RESULT_OK, with no looper idle
        // needed before the check.
        password.setText("1234");
        activity.findViewById(R.id.ok_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
