/*
 * Checks how BaseActivity shows a picker that is a DialogFragment. The shopping-card page is added
 * to an activity and its guider row is clicked. The picker must then show as a dialog rather than
 * as a view added to the content, go away with OK, and leave back navigation to finish the
 * activity. tearDown destroys the activity and puts back the AppState fields, the stored user
 * option, the pay methods and the click guard the test changed.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.db.UserOptionDao;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** BaseActivity.showFragment shows a DialogFragment as a dialog, not as a page over the screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogTest {
    /**
     * Both statics are read when the instance is built, so tearDown can put back the values the
     * test replaced.
     */
    private final SyncUserOption userOption = AppState.syncUserOption;
    private final CashierData cashierData = AppState.cashierData;
    /**
     * A cash pay method that allows buying shopping cards. It is added to the shared pay-method
     * list for the test and removed in tearDown.
     */
    private final SdkCustomerPayMethod cash = JsonUtil.gson().fromJson("{\"code\":1,\"uid\":501,\"name\":\"Cash\",\"enable\":1,\"useBuyShoppingcard\":1}", SdkCustomerPayMethod.class);
    private ActivityController<BaseActivity> host;

    @After
    public void tearDown() {
        if (host != null) {
            // The activity is taken through pause, stop and destroy, and the looper is drained so
            // destroy callbacks run before the statics are restored.
            host.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppState.syncUserOption = userOption;
        UserOptionDao.getInstance().clear(null);
        AppState.cashierData = cashierData;
        AppState.sdkCustomerPayMethods.remove(cash);
        ClickGuard.reset();
    }

    // The guider picker of the shopping-card page closes with OK and leaves nothing on the back stack
    @Test
    public void guiderPickerOpensAsADialogOverTheScreenAndClosesWithOk() {
        // Stores a default user option, which the page can read.
        UserOptionDao.getInstance().save(new SyncUserOption());
        TestSession.signIn(null, new SdkCashier());
        AppState.sdkCustomerPayMethods.add(cash);
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = host.get();
        SdkCustomer customer = JsonUtil.gson().fromJson("{\"uid\":3001,\"name\":\"Bea\"}", SdkCustomer.class);
        BuyShoppingCardFragment page = BuyShoppingCardFragment.newInstance(customer);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Clears the click guard after the page's setup, so the click below is not dropped.
        ClickGuard.reset();
        page.onClick(page.getView().findViewById(R.id.guider_ll));
        shadowOf(Looper.getMainLooper()).idle();
        PopupGuiderSelector selector = (PopupGuiderSelector) activity.getSupportFragmentManager().findFragmentByTag(PopupGuiderSelector.class.getName());
        assertTrue(selector.getDialog() != null && selector.getDialog().isShowing());
        // The content view still holds only the page. The picker is therefore not a view added
        // over the screen.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        ((ViewGroup) selector.getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selector.isAdded());
        // With the picker gone and nothing on the back stack, one back press finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
