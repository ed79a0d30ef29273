/*
 * Shows the given prepaid cards as a multi-choice list, each row being the card number and its
 * formatted balance, and on OK hands the ticked cards, with their amounts already set, to the
 * callback. The cards and the amount go through the fragment arguments, while the callback is held
 * only in a field. select does the splitting on its own, so it can be called without the dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.PrepaidCardCost;

/** Picks the member's prepaid cards for a pay: each card ticked pays from its balance, in turn, up to the amount. */
public class PrepaidCardPayFragment extends BaseDialogFragment {

    /**
     * Receives the cards in list order, each with its amount set by select.
     */
    public interface SelectCallback {
        void onSelected(List<PrepaidCardCost> selectedCardCosts);
    }

    private List<PrepaidCardCost> cards;
    private BigDecimal amount;
    private SelectCallback selectCallback;

    /**
     * The card list is copied into an ArrayList because the Bundle stores it with putSerializable.
     */
    public static PrepaidCardPayFragment newInstance(List<PrepaidCardCost> cards, BigDecimal amount, SelectCallback callback) {
        PrepaidCardPayFragment fragment = new PrepaidCardPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("cards", new ArrayList<>(cards));
        args.putSerializable("amount", amount);
        fragment.setArguments(args);
        fragment.selectCallback = callback;
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cards = (List<PrepaidCardCost>) requireArguments().getSerializable("cards");
        amount = (BigDecimal) requireArguments().getSerializable("amount");
        String[] names = new String[cards.size()];
        // Every card starts unticked; the multi-choice listener below keeps this array in step
        // with the boxes.
        boolean[] checked = new boolean[cards.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cards.get(i).getCardNumber() + "  " + NumberUtil2.formatAmount(cards.get(i).getBalance());
        }
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Without a callback, OK just closes the dialog.
                    if (selectCallback != null) {
                        selectCallback.onSelected(select(cards, checked, amount));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The ticked cards in order, each taking what its balance allows of what is still due. */
    static List<PrepaidCardCost> select(List<PrepaidCardCost> cards, boolean[] checked, BigDecimal amount) {
        List<PrepaidCardCost> selected = new ArrayList<>();
        // Holds what is still due; the loop stops once it reaches zero, so ticked cards after that
        // point are left out.
        BigDecimal left = amount;
        for (int i = 0; i < cards.size() && left.signum() > 0; i++) {
            if (checked[i]) {
                PrepaidCardCost card = cards.get(i);
                // Example: with amount 100 and ticked balances 60 and 80, the first card takes 60,
                // leaving 40, and the second takes 40, leaving 0. The cards passed in are changed
                // in place.
                card.setAmount(card.getBalance().min(left));
                left = left.subtract(card.getAmount());
                selected.add(card);
            }
        }
        // When the ticked balances fall short, the amounts add up to less than the amount. A
        // non-positive amount gives an empty list.
        return selected;
    }
}
