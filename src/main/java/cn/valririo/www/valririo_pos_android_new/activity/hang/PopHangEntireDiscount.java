/*
 * Lets the cashier enter a whole-order discount for a hung order on an embedded number keyboard,
 * either as a percentage or as a target amount. newInstance packs four BigDecimal amounts into the
 * fragment arguments, and onCreateView unpacks them, fills the display and attaches the keyboard.
 * The keyboard's confirm callback checks the input against the logged-in cashier's lowest discount
 * and lowest price. Which of the two rows is selected decides how the typed text is read.
 * confirmDiscount then closes the screen and passes the resulting percentage to the listener set
 * through setResultListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

public class PopHangEntireDiscount extends BaseFragment {
    @BindView(R.id.root_ll)
    LinearLayout rootLl;
    @BindView(R.id.discount_rl)
    RelativeLayout discount_rl;
    @BindView(R.id.amount_rl)
    RelativeLayout amount_rl;
    @BindView(R.id.discount_tv)
    AppCompatTextView discount_tv;
    @BindView(R.id.percent_symbol_tv)
    AppCompatTextView percent_symbol_tv;
    @BindView(R.id.keyboard_ll)
    FrameLayout keyboardLl;

    /**
     * Child fragment added in onCreateView; it is null until then, which is why onKeyDown and
     * onClick check it before use.
     */
    private AppendNumberKeyboard keyboard;

    /**
     * Filled from the arguments in onCreateView; each stays null when newInstance got a null
     * originalDiscount.
     */
    private BigDecimal originalDiscount;
    private BigDecimal originalAmount;
    private BigDecimal cannotDiscountAmount;
    /**
     * Used as the divisor when an entered amount is turned back into a discount percentage.
     */
    private BigDecimal canDiscountAmount;

    /**
     * Receives an Intent whose "discount" extra holds the chosen percentage; if it is never set,
     * confirming only closes the screen.
     */
    private BaseDialogFragment.DialogCallback resultListener;

    public PopHangEntireDiscount() {
        fragmentType = 1;
    }

    public static PopHangEntireDiscount newInstance(BigDecimal originalDiscount, BigDecimal originalAmount, BigDecimal cannotDiscountAmount, BigDecimal canDiscountAmount) {
        PopHangEntireDiscount newFragment = new PopHangEntireDiscount();
        Bundle args = new Bundle();
        // All four amounts are stored only when originalDiscount is non-null; otherwise an empty
        // bundle is attached and every key reads back as null.
        if (originalDiscount != null) {
            args.putSerializable("originalDiscount", originalDiscount);
            args.putSerializable("originalAmount", originalAmount);
            args.putSerializable("cannotDiscountAmount", cannotDiscountAmount);
            args.putSerializable("canDiscountAmount", canDiscountAmount);
        }
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hang_entire_discount, container, false);
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            originalDiscount = (BigDecimal) getArguments().getSerializable("originalDiscount");
            originalAmount = (BigDecimal) getArguments().getSerializable("originalAmount");
            cannotDiscountAmount = (BigDecimal) getArguments().getSerializable("cannotDiscountAmount");
            canDiscountAmount = (BigDecimal) getArguments().getSerializable("canDiscountAmount");

            discount_tv.setText(NumberUtil.format(ClickGuard.convertDiscount(originalDiscount)));
        }
        // The discount row starts selected, so confirm reads the text as a percentage until the
        // amount row is tapped.
        discount_rl.setSelected(true);
        keyboard = AppendNumberKeyboard.create();
        keyboard.setMode(0);
        // onConfirm reads its input back from discount_tv, so the view bound here must be the one
        // the row clicks rebind.
        keyboard.bindDisplay(discount_tv);

        keyboard.setCallback(new AppendNumberKeyboard.KeyboardCallback() {
            @Override
            public boolean onConfirm(Intent intent) {
                // A null intent means typed input is confirmed; any other intent skips the display
                // and confirms 100.
                if (intent == null) {
                    String discountStr = discount_tv.getText().toString();
                    if (!StringUtil.isBlank(discountStr)) {
                        // The selected row, not the text itself, decides whether the entry is a
                        // percentage or an amount.
                        if (discount_rl.isSelected()) {
                            BigDecimal resultDiscount = NumberUtil.parse(discountStr);
                            resultDiscount = ClickGuard.convertDiscount(resultDiscount);

                            try {
                                Integer discountLimit = AppState.cashierData.getLoginCashier().getLowestDiscount();
                                if (discountLimit != null) {
                                    BigDecimal discountLow = new BigDecimal(discountLimit);
                                    // With a limit of 80 and an entry that converts to 75, 80 > 75
                                    // triggers the warning and false keeps the screen open.
                                    if (discountLow.compareTo(resultDiscount) > 0) {
                                        showWarning(getString(R.string.lowest_discount_warning, "" + discountLimit, discountStr));
                                        return false;
                                    }
                                }

                                // 折扣计算
                                confirmDiscount(resultDiscount);
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                showWarning("折扣出错");
                                return false;
                            }
                        } else {
                            // 根据总金额，算出折扣
                            BigDecimal resultAmount = NumberUtil.parse(discountStr);
                            // Only the discountable part is scaled, e.g. typed 90,
                            // cannotDiscountAmount 10, canDiscountAmount 100 gives (90 - 10) * 100
                            // / 100 = 80.000000000, kept to 9 places with half-even rounding.
                            BigDecimal resultDiscount = resultAmount.subtract(cannotDiscountAmount).multiply(NumberUtil.HUNDRED).divide(canDiscountAmount, 9, BigDecimal.ROUND_HALF_EVEN);

                            // 处理折扣的判断
                            Integer discountLimit = AppState.cashierData.getLoginCashier().getLowestDiscount();
                            if (discountLimit != null) {
                                BigDecimal discountLow = new BigDecimal(discountLimit);
                                if (discountLow.compareTo(resultDiscount) > 0) {
                                    showWarning(getString(R.string.lowest_discount_warning, "" + discountLimit, NumberUtil.formatPlain(resultDiscount)));
                                    return false;
                                }
                            }

                            BigDecimal lowestPriceLimit = AppState.cashierData.getLoginCashier().getLowestPrice();
                            if (lowestPriceLimit != null) {
                                // The price taken off is originalAmount minus the typed amount,
                                // e.g. 100 - 90 = 10, and the warning fires when the limit is
                                // below that.
                                BigDecimal resultPrice = originalAmount.subtract(resultAmount);
                                //  最低价的判断
                                if (lowestPriceLimit.compareTo(resultPrice) < 0) {
                                    showWarning(getString(R.string.lowest_price_warning, "" + lowestPriceLimit, NumberUtil.format(resultPrice)));
                                    return false;
                                }
                            }

                            // 折扣计算
                            confirmDiscount(resultDiscount);
                            return true;
                        }
                    } else {
                        showToast(R.string.input_first);
                        return false;
                    }
                } else {
                    // Confirms a 100 discount directly; no limit checks run on this path.
                    confirmDiscount(NumberUtil.HUNDRED);
                    return true;
                }
            }
        });

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.keyboard_ll, keyboard)
                .commit();

        return rootView;
    }

    /**
     * Refuses discounts above 100 when AppConfig.modifyPriceLimited is set, showing a toast and
     * leaving the screen open even though onConfirm still returns true.
     */
    private void confirmDiscount(BigDecimal resultDiscount) {
        if (AppConfig.modifyPriceLimited && resultDiscount.compareTo(NumberUtil.HUNDRED) > 0) {
            showToast(R.string.modify_price_limit);
            return;
        }
        // The screen is closed before the listener runs, so the listener sees the caller's state
        // rather than this fragment's.
        getActivity().onBackPressed();
        if (resultListener != null) {
            Intent intent = new Intent();
            intent.putExtra("discount", resultDiscount);
            resultListener.onResult(intent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard gets the first chance at every key while it is visible; only keys it does
        // not consume fall through.
        if (keyboard != null && keyboard.isVisible() && keyboard.handleKey(keyCode)) {
            return true;
        }

        // Back is always consumed here and turned into the activity's own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.close_ib, R.id.root_ll, R.id.discount_rl, R.id.amount_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.root_ll:
                // Tapping the outer area forwards an ENTER key to the keyboard instead of
                // dismissing the screen.
                if (keyboard != null && keyboard.isVisible()) {
                    keyboard.handleKey(KeyEvent.KEYCODE_ENTER);
                }
                break;
            case R.id.discount_rl:
                amount_rl.setSelected(false);
                discount_rl.setSelected(true);
                // Switching rows discards any typed text and restores the original value for that
                // mode.
                discount_tv.setText(NumberUtil.format(ClickGuard.convertDiscount(originalDiscount)));
                percent_symbol_tv.setVisibility(View.VISIBLE);
                keyboard.bindDisplay(discount_tv);
                break;
            case R.id.amount_rl:
                amount_rl.setSelected(true);
                discount_rl.setSelected(false);
                // Amount mode starts from the hung order's originalAmount.
                discount_tv.setText(NumberUtil.format(originalAmount));
                percent_symbol_tv.setVisibility(View.GONE);
                keyboard.bindDisplay(discount_tv);
                break;
        }
    }

    public void setResultListener(BaseDialogFragment.DialogCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
