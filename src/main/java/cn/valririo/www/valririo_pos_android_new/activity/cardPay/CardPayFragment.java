/*
 * Collects the cards that pay one amount and hands them to a listener. newInstance sets the
 * amount, pay code and a first card number, and setPayItems may load earlier cards as copies.
 * onCreateView builds one row of two text fields per item, seeding one item with the whole amount
 * when none exist. The + button appends a blank item and its row together, so row i always belongs
 * to item i. confirm reads the rows back into the items, passes on only complete ones and removes
 * the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.cardPay;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * Pays an amount with cards of a card pay method: the cashier enters each card's number and what
 * it pays (the first card offers the whole amount); OK hands the cards over.
 */
public class CardPayFragment extends BaseFragment {

    /**
     * One card's share of the pay; copy lets the screen edit items without touching the caller's
     * objects.
     */
    public static class CardPayItem implements Serializable {
        public String cardNo;
        public String inputCode;
        public BigDecimal amount;
        public Integer payCode;

        public Integer getPayCode() {
            return payCode;
        }

        public CardPayItem copy() {
            CardPayItem item = new CardPayItem();
            item.cardNo = cardNo;
            item.inputCode = inputCode;
            item.amount = amount;
            item.payCode = payCode;
            return item;
        }
    }

    public interface OnPaySelectListener {
        void onSelect(List<CardPayItem> items);
    }

    private BigDecimal amount;
    private int payCode;
    private String title;
    private String cardNo;
    private final List<CardPayItem> payItems = new ArrayList<>();
    private OnPaySelectListener listener;
    private LinearLayout itemsLl;

    public static CardPayFragment newInstance(BigDecimal amount, Integer payCode, String cardNo) {
        CardPayFragment fragment = new CardPayFragment();
        fragment.amount = amount;
        // A null pay code becomes 0.
        fragment.payCode = payCode == null ? 0 : payCode;
        fragment.cardNo = cardNo;
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Cards already entered for this pay are shown again. */
    public void setPayItems(List<CardPayItem> items) {
        // Earlier items are replaced, not added to; they show only if set before onCreateView
        // builds the rows.
        payItems.clear();
        for (CardPayItem item : items) {
            payItems.add(item.copy());
        }
    }

    public void setListener(OnPaySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(inflater.getContext());
        titleTv.setText(title + "  " + NumberUtil2.formatAmount(amount));
        itemsLl = new LinearLayout(inflater.getContext());
        itemsLl.setOrientation(LinearLayout.VERTICAL);
        // First opening with no cards: one card takes the full amount, so a 50.00 pay fills the
        // first row with 50.00 and the given card number.
        if (payItems.isEmpty()) {
            CardPayItem first = new CardPayItem();
            first.amount = amount;
            first.payCode = payCode;
            first.cardNo = cardNo;
            payItems.add(first);
        }
        for (CardPayItem item : payItems) {
            addItemRow(inflater, item);
        }
        Button addBtn = new Button(inflater.getContext());
        addBtn.setText("+");
        addBtn.setOnClickListener(v -> {
            CardPayItem item = new CardPayItem();
            // A new card gets the method's pay code but no number or amount, so its amount field
            // starts empty.
            item.payCode = payCode;
            payItems.add(item);
            addItemRow(inflater, item);
        });
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> confirm());
        layout.addView(titleTv);
        layout.addView(itemsLl);
        layout.addView(addBtn);
        layout.addView(okBtn);
        rootView = layout;
        return layout;
    }

    private void addItemRow(LayoutInflater inflater, CardPayItem item) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        EditText cardEt = new EditText(inflater.getContext());
        cardEt.setText(item.cardNo);
        EditText amountEt = new EditText(inflater.getContext());
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEt.setText(item.amount == null ? "" : NumberUtil2.formatAmount(item.amount));
        row.addView(cardEt);
        row.addView(amountEt);
        // The tag keeps the card and amount fields, so confirm can read them back by row without
        // holding its own references.
        row.setTag(new EditText[]{cardEt, amountEt});
        itemsLl.addView(row);
    }

    /** Cards with a number and a positive amount are handed over; the rest are dropped. */
    void confirm() {
        List<CardPayItem> selected = new ArrayList<>();
        // Relies on rows and payItems being appended in the same order, so index i of one is index
        // i of the other.
        for (int i = 0; i < itemsLl.getChildCount(); i++) {
            EditText[] fields = (EditText[]) itemsLl.getChildAt(i).getTag();
            CardPayItem item = payItems.get(i);
            // Values are written back into every item, including the ones then left out.
            item.cardNo = fields[0].getText().toString().trim();
            item.amount = NumberUtil2.toBigDecimal(fields[1].getText().toString());
            // A row with a blank or 0 amount is dropped, as is any amount without a card number; a
            // card number with 20 passes.
            if (!TextUtils.isEmpty(item.cardNo) && item.amount != null && item.amount.signum() > 0) {
                selected.add(item);
            }
        }
        if (listener != null) {
            // The listener may receive an empty list when no row is complete.
            listener.onSelect(selected);
        }
        if (getFragmentManager() != null) {
            // State loss is allowed, so the removal still goes through if the host has already
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
