/*
 * Lists the member's privilege cards by uid in a plain AlertDialog list and reports the choice
 * through CardSelectListener. Tapping a row converts that card with toCustomerPrivilegeCard before
 * handing it over. The cancel button reports null, which means no card is used on the order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;

/** The member's privilege cards: the one picked is used on the order; "cancel" uses none. */
public class PopCustomerPrivilegeCardUseFragment extends BaseDialogFragment {

    public interface CardSelectListener {
        void onSelected(CustomerPrivilegeCard selectCustomerPrivilegeCard);
    }

    private List<CustomerPrivilegeCardDto> cards;
    private CardSelectListener listener;

    public static PopCustomerPrivilegeCardUseFragment newInstance(List<CustomerPrivilegeCardDto> cards, CardSelectListener listener) {
        PopCustomerPrivilegeCardUseFragment fragment = new PopCustomerPrivilegeCardUseFragment();
        fragment.cards = cards;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is one row per card, showing only its uid. A row's index equals its index in
        // cards, so which in the click handler selects the same card.
        String[] rows = new String[cards.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(cards.get(i).getUid());
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(rows, (dialog, which) -> listener.onSelected(cards.get(which).toCustomerPrivilegeCard()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onSelected(null))
                .create();
    }
}
