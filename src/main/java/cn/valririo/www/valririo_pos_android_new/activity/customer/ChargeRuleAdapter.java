package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import chargerule.ChargeRuleTexts;
import cn.valririo.www.mo.ChargeRule;

/** The charge rules a member can buy, one line each ("Pay 100.00, get 20.00"), single choice in the list. */
public class ChargeRuleAdapter extends BaseAdapter {
    private final List<ChargeRule> chargeRules;
    private final Context context;

    public ChargeRuleAdapter(List<ChargeRule> chargeRules, Context context, ListView listView) {
        this.chargeRules = chargeRules;
        this.context = context;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /** The rule names the pay methods it may be paid with (otherwise every recharge method). */
    public boolean hasPayMethods(ChargeRule chargeRule) {
        return !TextUtils.isEmpty(chargeRule.getPaymethods());
    }

    @Override
    public int getCount() {
        return chargeRules == null ? 0 : chargeRules.size();
    }

    @Override
    public ChargeRule getItem(int position) {
        return chargeRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(ChargeRuleTexts.format(getItem(position)));
        return textView;
    }
}
