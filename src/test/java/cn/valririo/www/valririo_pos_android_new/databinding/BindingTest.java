/*
 * Checks generated view bindings for three layouts. It checks that inflate fills each view field,
 * and that bind on a view lacking an id fails with a message naming that id. It also checks that
 * two field names can refer to the same view object, and that binding a custom title bar view
 * keeps it as the root.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingTemporaryPriceTitleBar;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * Each test uses the Robolectric application context to inflate layouts or build views.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void outboundAddBindingHoldsItsViews() {
        // Inflated with no parent and not attached, so the layout's own root becomes the binding
        // root.
        FragmentOutboundProductAddBinding binding =
                FragmentOutboundProductAddBinding.inflate(LayoutInflater.from(context), null, false);
        assertTrue(binding.getRoot() instanceof LinearLayout);
        assertNotNull(binding.nameTv);
        assertNotNull(binding.qtyTv);
        assertNotNull(binding.pictureIv);
        assertNotNull(binding.keyboardLl);
    }

    @Test
    public void bindNamesTheMissingId() {
        LinearLayout root = new LinearLayout(context);
        try {
            // An empty LinearLayout has none of the layout's ids, so bind must throw before it
            // returns a binding.
            FragmentOutboundProductAddBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            // The exception's message is passed as the assertion message, so a failure shows which
            // id it named instead.
            assertTrue(e.getMessage(), e.getMessage().contains("keyboard_ll"));
        }
    }

    @Test
    public void historyBindingSharesViewsBetweenItsNames() {
        ActivityHistoryOrderNewBinding binding =
                ActivityHistoryOrderNewBinding.inflate(LayoutInflater.from(context));
        // Each pair is asserted to be the very same view object, not two equal views.
        assertSame(binding.printBtn, binding.btnPrint);
        assertSame(binding.refundBtn, binding.backBtn);
        assertSame(binding.Z, binding.restoreTableBtn);
        assertEquals(R.id.today_tv, binding.u.b.getId());
        assertEquals(R.id.back_tv, binding.titleBar.getBackTv().getId());
    }

    @Test
    public void temporaryPriceTitleBarBindingHoldsItsRoot() {
        WeighingTemporaryPriceTitleBar titleBar = new WeighingTemporaryPriceTitleBar(context);
        // bind on the view itself must return that same instance as its root.
        assertSame(titleBar, WeighingTemporaryPriceTitleBarBinding.bind(titleBar).getRoot());
    }
}
