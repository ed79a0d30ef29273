/*
 * Lists products from the local product store with their stock, filtered live by a keyword box.
 * onCreateView sets up an ArrayAdapter on a ListView and connects the box's afterTextChanged to
 * search. search queries ProductDao2 and refills the adapter with one formatted line per product.
 * The adapter field is state that search depends on, so the first search("") runs only after the
 * adapter exists.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;

/** The store's stock as last fetched from the server: the products matching the keyword with their stock. */
public class SearchStoreStockFragment extends BaseFragment {

    private ArrayAdapter<String> adapter;

    public static SearchStoreStockFragment newInstance() {
        return new SearchStoreStockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_store_stock, container, false);
        // Starts empty, and each row is a finished string, so the list keeps no product objects.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) rootView.findViewById(R.id.stock_ls)).setAdapter(adapter);
        EditText keywordEt = rootView.findViewById(R.id.stock_keyword_et);
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a new query on every edit with surrounding spaces dropped, so " milk " and
                // "milk" give the same rows.
                search(s.toString().trim());
            }
        });
        // An empty keyword fills the list before any typing, with the same cap of 100 as every
        // other search.
        search("");
        return rootView;
    }

    /** Barcode, name or pinyin (search type 0); at most 100 products, as the sale search. */
    private void search(String keyword) {
        // The keyword is escaped for SQLite first, and a null from escaping becomes the empty
        // string.
        String safeKeyword = StringUtil.nullToDefault(StringUtil.escapeSqlite(keyword), "");
        List<SdkProduct> products = ProductDao2.getInstance().listSearchDefault(safeKeyword, 0, 100, AppState.sellingManager.saleMode);
        // Old rows are removed before new ones are added, so each search replaces the list rather
        // than extending it.
        adapter.clear();
        for (SdkProduct product : products) {
            // A product with no stock value shows 0.
            BigDecimal stock = product.getStock() == null ? BigDecimal.ZERO : product.getStock();
            // stripTrailingZeros with toPlainString trims the number without using scientific
            // notation: 2.500 shows as 2.5 and 10.00 as 10.
            adapter.add(getString(R.string.store_stock_row, product.getName(), product.getBarcode(), stock.stripTrailingZeros().toPlainString()));
        }
        adapter.notifyDataSetChanged();
    }
}
