package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;

import java.math.BigDecimal;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommInputDialog;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * The pay screen's tip key: asks the tip amount and puts it on the sale, which is then worked out
 * again so the amount to pay carries the tip.
 */
public class TipHelper {

    public static void showTip(final PayFragment fragment) {
        CommInputDialog dialog = new CommInputDialog();
        dialog.setTitle(fragment.getString(R.string.tip_input_title));
        dialog.setHint(fragment.getString(R.string.tip_input_hint));
        dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                BigDecimal tip = NumberUtil2.toBigDecimal(data.getStringExtra("input_result"));
                if (tip.signum() < 0) {
                    fragment.showToast(R.string.tip_amount_error);
                    return;
                }
                applyTip(fragment, tip);
            }
        });
        dialog.show(fragment);
    }

    /** A fixed tip replaces a tip percent; 0 takes the tip off again. */
    static void applyTip(PayFragment fragment, BigDecimal tip) {
        fragment.tipAmount = tip;
        fragment.checkoutState2.tipFee = tip;
        fragment.checkoutState2.tipPercent = BigDecimal.ZERO;
        fragment.checkoutState.refreshSelling();
    }
}
