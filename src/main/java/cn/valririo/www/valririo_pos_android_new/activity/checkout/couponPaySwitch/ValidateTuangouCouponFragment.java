/*
 * Builds its own layout in code: a code field, a decimal amount field and an OK button. OK trims
 * both texts and passes them to verify. verify hands a valid entry to the listener together with
 * the pay method code set by newInstance, then closes the dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * Verifies a group-buy coupon paid with a coupon pay method: the cashier enters the coupon code
 * and the value the platform confirmed; the listener gets them.
 */
public class ValidateTuangouCouponFragment extends BaseDialogFragment {

    /**
     * Receives the pay method code given to newInstance, a non-empty trimmed coupon code and an
     * amount above zero.
     */
    public interface OnVerifiedListener {
        void onVerified(int payMethodCode, String couponCode, BigDecimal amount);
    }

    /**
     * Set only by newInstance. The listener may be null, and then a valid entry only closes the
     * dialog.
     */
    protected int payMethodCode;
    protected OnVerifiedListener listener;
    EditText codeEt;
    EditText amountEt;

    public static ValidateTuangouCouponFragment newInstance(int payMethodCode, OnVerifiedListener listener) {
        ValidateTuangouCouponFragment fragment = new ValidateTuangouCouponFragment();
        fragment.payMethodCode = payMethodCode;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        codeEt = new EditText(inflater.getContext());
        amountEt = new EditText(inflater.getContext());
        // Limits the keyboard to digits and a decimal point. verify still checks the parsed value.
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(android.R.string.ok);
        // Both texts are trimmed, so a code of only spaces counts as empty.
        okBtn.setOnClickListener(v -> verify(codeEt.getText().toString().trim(), amountEt.getText().toString().trim()));
        layout.addView(codeEt);
        layout.addView(amountEt);
        layout.addView(okBtn);
        rootView = layout;
        return layout;
    }

    /** A code and a positive amount are needed; anything else leaves the dialog open. */
    boolean verify(String code, String amountText) {
        // A null parse result fails like zero does. "0" gives signum 0 and returns false, while
        // "12.5" passes.
        BigDecimal amount = NumberUtil2.toBigDecimal(amountText);
        if (TextUtils.isEmpty(code) || amount == null || amount.signum() <= 0) {
            return false;
        }
        if (listener != null) {
            // The listener is called before the dismiss, while the dialog is still attached.
            listener.onVerified(payMethodCode, code, amount);
        }
        dismissAllowingStateLoss();
        return true;
    }
}
