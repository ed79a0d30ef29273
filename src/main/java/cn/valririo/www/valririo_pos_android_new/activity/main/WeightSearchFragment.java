package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;

/**
 * The search page of the weighing sale mode: weighed products by keyword. With autoAdd a search that finds one
 * product sells it at once; with keepKeyword the keyword stays for the next product.
 */
public class WeightSearchFragment extends WeightFragment {

    private boolean autoAdd;
    private boolean keepKeyword;

    public static WeightSearchFragment newInstance(boolean autoAdd, boolean keepKeyword) {
        WeightSearchFragment fragment = new WeightSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoAdd", autoAdd);
        args.putBoolean("keepKeyword", keepKeyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            autoAdd = getArguments().getBoolean("autoAdd");
            keepKeyword = getArguments().getBoolean("keepKeyword");
        }
    }

    @Override
    protected void search(String keyword) {
        super.search(keyword);
        if (autoAdd && !keyword.isEmpty() && products.size() == 1) {
            SellFragment.sell((MainActivity) requireActivity(), products.get(0));
            if (!keepKeyword) {
                keywordEt.setText("");
            }
        }
    }
}
