/*
 * Lists the products matching a keyword in a ListView and sells the tapped one through
 * SellFragment.sell. The keyword box starts a search on the soft keyboard's search action or on
 * the release of an Enter key. search empties the shared products list, refills it from find
 * (unless the keyword is empty and listsWithoutKeyword says no) and redraws the list. Subclasses
 * change what is found by overriding find and listsWithoutKeyword, and they read products
 * directly.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;

/** The sale screen's search page: the products matching the keyword (at most 100); a tap sells one. */
public class SearchFragment extends BaseFragment {

    protected EditText keywordEt;
    protected final List<SdkProduct> products = new ArrayList<>();
    /**
     * The adapter reads products directly, so each change to that list has to be followed by
     * notifyDataSetChanged, as search does.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView. Each row is one line: name,
            // barcode and formatted sell price, separated by two spaces.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            SdkProduct product = products.get(position);
            row.setText(product.getName() + "  " + product.getBarcode() + "  " + NumberUtil2.formatAmount(product.getSellPrice()));
            return row;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        keywordEt = rootView.findViewById(R.id.keyword_et);
        ListView productLs = rootView.findViewById(R.id.product_ls);
        productLs.setAdapter(adapter);
        // The clicked position indexes products directly, which holds because the adapter counts
        // and reads that same list.
        productLs.setOnItemClickListener((parent, view, position, id) ->
                SellFragment.sell((MainActivity) requireActivity(), products.get(position)));
        keywordEt.setOnEditorActionListener((v, actionId, event) -> {
            // An IME search action comes with a null event, hence the null check before reading
            // the key. Checking ACTION_UP makes an Enter press search once and not again on key
            // down.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                search(keywordEt.getText().toString().trim());
                return true;
            }
            return false;
        });
        // The first search uses an empty keyword. So this page starts empty, while a subclass
        // whose listsWithoutKeyword returns true starts with its full list.
        search("");
        return rootView;
    }

    /** The keyword box takes the input (scanner or keyboard) again. */
    public void focusKeyword() {
        // keywordEt is set only in onCreateView, so a call before the view exists does nothing.
        if (keywordEt != null) {
            keywordEt.requestFocus();
            keywordEt.selectAll();
        }
    }

    protected void search(String keyword) {
        products.clear();
        // For example, with keyword "" this class shows nothing, and WeightFragment shows up to
        // 100 enabled weighed products. Any non-empty keyword always queries.
        if (!keyword.isEmpty() || listsWithoutKeyword()) {
            products.addAll(find(keyword));
        }
        adapter.notifyDataSetChanged();
    }

    /** Whether an empty keyword lists products too. */
    protected boolean listsWithoutKeyword() {
        return false;
    }

    protected List<SdkProduct> find(String keyword) {
        // At most 100 matches, found by the app's default search type and limited to the current
        // sale mode.
        return ProductDao2.getInstance().listSearchDefault(keyword, AppState.getDefaultSearchType(), 100,
                AppState.sellingManager.saleMode);
    }
}
