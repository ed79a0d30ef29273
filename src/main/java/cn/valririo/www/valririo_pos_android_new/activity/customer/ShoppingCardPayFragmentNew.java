/*
 * Lets the cashier tick shopping cards and splits the amount due across them. newInstance copies
 * the cards, the earlier selection and the amount into the argument Bundle, and onCreateDialog
 * reads them back from there; only the callback is kept in a field. The multi-choice list keeps
 * the checked array in step with the ticks. OK passes that array to select, which sets each ticked
 * card's amount in list order. Cancel closes the dialog without calling back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.ShoppingCardCost;

/** Picks the member's shopping cards to pay with: each ticked card pays from its balance, in turn, up to the amount. */
public class ShoppingCardPayFragmentNew extends BaseDialogFragment {

    public interface SelectCallback {
        void onSelected(ArrayList<ShoppingCardCost> shoppingCardCosts);
    }

    private List<ShoppingCardCost> cards;
    private List<ShoppingCardCost> selected;
    private BigDecimal amount;
    private SelectCallback selectCallback;

    public static ShoppingCardPayFragmentNew newInstance(List<ShoppingCardCost> cards, List<ShoppingCardCost> selected, BigDecimal amount,
                                                         SelectCallback callback) {
        ShoppingCardPayFragmentNew fragment = new ShoppingCardPayFragmentNew();
        Bundle args = new Bundle();
        // The lists are copied into ArrayLists because putSerializable takes a Serializable and
        // ArrayList is one, whatever list type the caller passed.
        args.putSerializable("cards", new ArrayList<>(cards));
        args.putSerializable("selected", selected == null ? null : new ArrayList<>(selected));
        args.putSerializable("amount", amount);
        fragment.setArguments(args);
        // A callback cannot be stored in a Bundle, so it is held in a field. A fragment recreated
        // by the system has it null, which the check on OK guards against.
        fragment.selectCallback = callback;
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cards = (List<ShoppingCardCost>) requireArguments().getSerializable("cards");
        selected = (List<ShoppingCardCost>) requireArguments().getSerializable("selected");
        amount = (BigDecimal) requireArguments().getSerializable("amount");
        String[] names = new String[cards.size()];
        boolean[] checked = new boolean[cards.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cards.get(i).getName() + "  " + NumberUtil2.formatAmount(cards.get(i).getBalance());
            // A card starts ticked when the earlier selection contains it, and contains matches
            // cards through ShoppingCardCost's equals.
            checked[i] = selected != null && selected.contains(cards.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (selectCallback != null) {
                        selectCallback.onSelected(select(cards, checked, amount));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The ticked cards in order, each paying what its balance allows of what is still due. */
    static ArrayList<ShoppingCardCost> select(List<ShoppingCardCost> cards, boolean[] checked, BigDecimal amount) {
        ArrayList<ShoppingCardCost> chosen = new ArrayList<>();
        BigDecimal left = amount;
        // The loop stops once nothing is left to pay, so later ticked cards are dropped. Example:
        // amount 100 and ticked balances 60, 70 and 30. The first card pays 60 (40 left), the
        // second pays min(70, 40) = 40 (0 left), and the third is never reached or returned.
        for (int i = 0; i < cards.size() && left.signum() > 0; i++) {
            if (checked[i]) {
                ShoppingCardCost card = cards.get(i);
                // A card with no balance pays 0 but is still added while something remains due.
                BigDecimal balance = card.getBalance() == null ? BigDecimal.ZERO : card.getBalance();
                // The amount is set on the card object passed in, not on a copy.
                card.setAmount(balance.min(left));
                left = left.subtract(card.getAmount());
                chosen.add(card);
            }
        }
        return chosen;
    }
}
