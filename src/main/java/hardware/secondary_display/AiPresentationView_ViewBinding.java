/*
 * Assigns the @BindView fields of an AiPresentationView from views found under a source view, and
 * clears them again on unbind; each instance binds exactly one target.
 */
package hardware.secondary_display;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class AiPresentationView_ViewBinding implements Unbinder {
    private AiPresentationView target;

    /**
     * Must run on the UI thread, as the annotation marks; all lookups happen here during
     * construction.
     */
    @UiThread
    public AiPresentationView_ViewBinding(AiPresentationView target, View source) {
        this.target = target;

        // findRequiredViewAsType searches source for the id and casts the view; a missing view
        // throws IllegalStateException naming the field, so every id here must exist in the
        // layout.
        target.firstRl = Utils.findRequiredViewAsType(source, R.id.first_rl, "field 'firstRl'", RelativeLayout.class);
        target.imgLl = Utils.findRequiredViewAsType(source, R.id.img_ll, "field 'imgLl'", LinearLayout.class);

        target.saleLs = Utils.findRequiredViewAsType(source, R.id.sale_ls, "field 'saleLs'", ListView.class);
        target.numTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'numTv'", TextView.class);
        target.totalAmountTv = Utils.findRequiredViewAsType(source, R.id.total_amount_tv, "field 'totalAmountTv'", TextView.class);

        target.secondLl = Utils.findRequiredViewAsType(source, R.id.second_ll, "field 'secondLl'", LinearLayout.class);
        target.paySuccessRl = Utils.findRequiredViewAsType(source, R.id.pay_success_rl, "field 'paySuccessRl'", RelativeLayout.class);

        // rootLl is typed as AiPresentationView, so root_ll must be that class or the cast fails.
        target.rootLl = Utils.findRequiredViewAsType(source, R.id.root_ll, "field 'rootLl'", AiPresentationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AiPresentationView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind throw at the check above.
        this.target = null;

        target.firstRl = null;
        target.imgLl = null;
        target.saleLs = null;
        target.numTv = null;
        target.totalAmountTv = null;
        target.secondLl = null;
        target.paySuccessRl = null;
        target.rootLl = null;
    }

}
