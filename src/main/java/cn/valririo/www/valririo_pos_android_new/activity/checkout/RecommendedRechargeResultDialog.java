package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.math.BigDecimal;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.NumberUtil2;
import config.CurrencyConfig;

/**
 * Told after a recommended recharge: the gift it brought and that the order total is now taken
 * from the member's balance. OK hands the result to the callback.
 */
public class RecommendedRechargeResultDialog extends BaseDialogFragment {
    /** The one the system makes the dialog again with (a rotation); the amounts come back from the arguments. */
    public RecommendedRechargeResultDialog() {
    }

    public RecommendedRechargeResultDialog(BigDecimal totalAmount, BigDecimal giftMoney) {
        Bundle args = new Bundle();
        args.putSerializable("totalAmount", totalAmount);
        args.putSerializable("giftMoney", giftMoney);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BigDecimal totalAmount = (BigDecimal) requireArguments().getSerializable("totalAmount");
        BigDecimal giftMoney = (BigDecimal) requireArguments().getSerializable("giftMoney");
        String message = getString(R.string.recommended_recharge_result,
                CurrencyConfig.symbol + NumberUtil2.format(giftMoney),
                CurrencyConfig.symbol + NumberUtil2.format(totalAmount));
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                })
                .create();
    }
}
