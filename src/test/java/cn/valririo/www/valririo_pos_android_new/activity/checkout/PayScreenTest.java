/*
 * Checks that only one payment screen can exist at a time. A signed-in cashier's main screen shows
 * a PayFragment, and the main looper is idled so the fragment's view is built. While that fragment
 * is shown, a second PayFragment.newInstance call must return null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCashier;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    @Test
    public void oneOpenPayScreenRefusesASecond() {
        // The session is set before setup runs, because the main screen is built during setup.
        TestSession.signIn(null, new SdkCashier(1L));
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PayFragment payFragment = PayFragment.newInstance();
        assertNotNull(payFragment);
        activity.showFragment(payFragment);
        // Idling the main looper lets the pending fragment transaction run; getView is non-null
        // only after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(payFragment.getView());

        assertNull(PayFragment.newInstance());
        controller.destroy();
    }
}
