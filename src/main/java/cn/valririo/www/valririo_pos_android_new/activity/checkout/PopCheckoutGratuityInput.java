/*
 * Takes a tip amount and reports it back. The constructor puts the total, the base, any earlier
 * tip and the mode into the arguments. onCreateView shows the total, fills in an earlier tip if it
 * is above zero, and adds a number keyboard bound to the amount field. The percent buttons write a
 * computed amount through the keyboard. The keyboard's OK runs confirm, which checks the amount,
 * hands it to the callback with the mode unchanged, and goes back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import config.CurrencyConfig;

/**
 * Takes a gratuity (tip): typed as an amount, or picked as 10/15/20 % of the base amount (the total
 * without service fee and, unless tax counts, tax). OK hands the mode and the amount to the callback.
 */
public class PopCheckoutGratuityInput extends BaseFragment {

    /**
     * The mode is not read here; it is passed through exactly as it came into the constructor.
     */
    public interface Callback {
        void onGratuity(int mode, BigDecimal amount);
    }

    @BindView(R.id.total_tv)
    TextView totalTv;
    @BindView(R.id.amount_tv)
    TextView amountTv;

    /**
     * Created in onCreateView. applyPercent writes through it, so the view must exist before a
     * percent button works.
     */
    private AppendNumberKeyboard keyboard;
    private Callback callback;

    /**
     * The values go into the arguments so they come back if the fragment is recreated.
     */
    public PopCheckoutGratuityInput(BigDecimal totalAmount, BigDecimal base, BigDecimal gratuity, int mode) {
        fragmentType = 1;
        Bundle args = new Bundle();
        args.putSerializable("totalAmount", totalAmount);
        args.putSerializable("base", base);
        args.putSerializable("gratuity", gratuity);
        args.putInt("mode", mode);
        setArguments(args);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pop_checkout_gratuity_input, container, false);
        ButterKnife.bind(this, rootView);
        BigDecimal totalAmount = (BigDecimal) requireArguments().getSerializable("totalAmount");
        BigDecimal gratuity = (BigDecimal) requireArguments().getSerializable("gratuity");
        totalTv.setText(CurrencyConfig.symbol + NumberUtil.format(totalAmount));
        // A zero or absent earlier tip leaves the field empty, so the cashier starts from nothing.
        if (gratuity != null && gratuity.signum() > 0) {
            amountTv.setText(NumberUtil.format(gratuity));
        }
        keyboard = AppendNumberKeyboard.create();
        keyboard.bindDisplay(amountTv);
        // The keyboard's OK is the only way confirm runs. Its boolean result tells the keyboard
        // whether the input was accepted.
        keyboard.setCallback(new AppendNumberKeyboard.KeyboardCallback() {
            @Override
            public boolean onConfirm(Intent intent) {
                return confirm();
            }
        });
        // commitAllowingStateLoss still adds the keyboard if the activity has already saved its
        // state.
        getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboard).commitAllowingStateLoss();
        return rootView;
    }

    /** A blank or negative amount is refused and the page stays open. */
    private boolean confirm() {
        String text = amountTv.getText().toString();
        // A blank field, or text that parses to null, is treated as no amount. Zero passes the
        // sign check, so the tip can be set to nothing.
        BigDecimal amount = StringUtil.isBlank(text) ? null : NumberUtil.parse(text);
        if (amount == null || amount.signum() < 0) {
            showToast(R.string.tip_amount_error);
            return false;
        }
        if (callback != null) {
            callback.onGratuity(requireArguments().getInt("mode"), amount);
        }
        // Going back happens only after the callback has the amount, so the amount is always
        // delivered before the page leaves.
        requireActivity().onBackPressed();
        return true;
    }

    /**
     * One handler serves the close button and the three percent buttons, chosen by view id.
     */
    @OnClick({R.id.close_ib, R.id.percent_10_btn, R.id.percent_15_btn, R.id.percent_20_btn})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_ib) {
            requireActivity().onBackPressed();
        } else if (id == R.id.percent_10_btn) {
            applyPercent(10);
        } else if (id == R.id.percent_15_btn) {
            applyPercent(15);
        } else if (id == R.id.percent_20_btn) {
            applyPercent(20);
        }
    }

    /** The tip as percent of the base, to the cent, e.g. 15 % of 100.00 is 15.00. */
    private void applyPercent(int percent) {
        BigDecimal base = (BigDecimal) requireArguments().getSerializable("base");
        // Rounds HALF_UP to two places. For example, 15 % of 33.33 is 4.9995, which becomes 5.00.
        BigDecimal amount = base.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        // Only fills the field. Nothing is sent until the cashier presses OK on the keyboard.
        keyboard.setInputText(NumberUtil.format(amount));
    }
}
