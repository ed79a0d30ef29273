/*
 * Checks RoundingCalculator on the amount kept in AppState.sellingManager, its signed formatting
 * and SellingManager.roundByMode. It also checks that canWipeZero allows wiping only for the pay
 * method codes listed in the shop's stored options, which are loaded on sign-in.
 */
package checkout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.checkout.SellingManager;
import app.db.UserOptionDao;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;

@RunWith(RobolectricTestRunner.class)
public class RoundingCalculatorTest {

    /** AppState is static: the next test class starts without this one's store options. */
    @After
    public void forgetStoreOptions() {
        // Removes the stored options, the static copy and the rounding type that sign-in set.
        UserOptionDao.getInstance().clear(null);
        AppState.syncUserOption = null;
        AppState.resetRoundingType(null);
    }

    private static BigDecimal round(String amount, RoundingType type) {
        // The calculator reads the amount from the shared selling state, so it is set before each
        // call.
        AppState.sellingManager.state.amount = new BigDecimal(amount);
        return RoundingCalculator.INSTANCE.calculateRounding(new DiscountContext(), new DiscountResult(), type);
    }

    @Test
    public void smallChangeIsWipedOrRoundedAndOnlyAllowedPayMethodsMayWipe() {
        // For wiping, 12.37 goes down to 12.30; the rounding is the amount minus the result, 0.07,
        // and it is shown with a minus because it lowers the total.
        BigDecimal wiped = round("12.37", RoundingType.WIPE_ZERO_FEN);
        assertEquals(0, new BigDecimal("0.07").compareTo(wiped));
        assertEquals("-0.07", RoundingCalculator.INSTANCE.formatSigned(wiped));
        // For rounding up, 12.32 goes to 12.35, giving 12.32 − 12.35 = −0.03, shown as +0.03.
        BigDecimal raised = round("12.32", RoundingType.MEDIAN_UP);
        assertEquals(0, new BigDecimal("-0.03").compareTo(raised));
        assertEquals("+0.03", RoundingCalculator.INSTANCE.formatSigned(raised));
        // Mode 3 turns 12.567 into 12.5.
        assertEquals(0, new BigDecimal("12.5").compareTo(SellingManager.roundByMode(3, new BigDecimal("12.567"))));

        SyncUserOption option = new SyncUserOption();
        // Only pay method codes 1 and 2 may wipe the small change.
        option.setBalanceWipeLimitPayMethods("1,2");
        // the shop's options, as the start loads them
        UserOptionDao.getInstance().save(option);
        TestSession.signIn(null, null);
        DiscountContext context = new DiscountContext();
        Paymethod paymethod = new Paymethod();
        paymethod.setCode(3);
        context.getPaymethods().add(paymethod);
        // The same Paymethod object stays in the context's list: code 3 is refused, and after
        // changing it to 2 it is allowed.
        assertFalse(RoundingCalculator.INSTANCE.canWipeZero(context));
        paymethod.setCode(2);
        assertTrue(RoundingCalculator.INSTANCE.canWipeZero(context));
    }
}
