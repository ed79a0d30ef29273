/*
 * A LinearLayout whose child views, found by id, are assigned by AiPresentationView_ViewBinding;
 * its constructor does nothing beyond the superclass.
 */
package hardware.secondary_display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class AiPresentationView extends LinearLayout {

    /**
     * Bound by the binding class as an AiPresentationView, so the root_ll view in the layout must
     * be of this type.
     */
    @BindView(R.id.root_ll)
    AiPresentationView rootLl;
    @BindView(R.id.first_rl)
    RelativeLayout firstRl;
    @BindView(R.id.img_ll)
    LinearLayout imgLl;

    @BindView(R.id.sale_ls)
    ListView saleLs;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.total_amount_tv)
    TextView totalAmountTv;

    @BindView(R.id.second_ll)
    LinearLayout secondLl;
    @BindView(R.id.pay_success_rl)
    RelativeLayout paySuccessRl;

    boolean initialized = false;

    public AiPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
