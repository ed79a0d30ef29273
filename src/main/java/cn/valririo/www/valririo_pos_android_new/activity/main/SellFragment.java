package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.checkout.SellingManager;
import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import telvarix.TelvaRixConfig;

/**
 * The product grid of the sale screen: the categories of the sale mode, the products of the chosen one. A tap in
 * a sale mode adds the product at its minimum quantity (a weighed product goes to the scale first); in the
 * stock modes it opens the line's quantity dialog.
 */
public class SellFragment extends BaseFragment {

    /** Columns of the two grids; the sale screen sets them for the screen width. */
    public static int maxCategoryColumns = 6;
    public static int maxProductColumns = 3;
    /** The kind of sale the grid serves (the restaurant ordering screen sets 5 with sub-type 3). */
    public static int sellType;
    public static int sellSubType;

    /** Pass-card products have their own category. */
    private static final long PASS_PRODUCT_CATEGORY = -997L;

    /** The cart the grid sells into (1: the main cart). */
    public int carIndex;

    private GridView categoryGv;
    private GridView productGv;
    private EditText keywordEt;
    private TextView summaryTv;
    private final List<SdkCategoryOption> categoryOptions = new ArrayList<>();
    private final List<SdkProduct> products = new ArrayList<>();
    private SdkCategoryOption currentCategoryOption;
    /** The product of the selected cart line (null: none). */
    private SdkProduct selectedProduct;
    private final TileAdapter categoryAdapter = new TileAdapter(true);
    private final TileAdapter productAdapter = new TileAdapter(false);

    public static SellFragment newInstance() {
        return new SellFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sell, container, false);
        categoryGv = rootView.findViewById(R.id.category_gv);
        productGv = rootView.findViewById(R.id.product_gv);
        keywordEt = rootView.findViewById(R.id.keyword_et);
        summaryTv = rootView.findViewById(R.id.summary_tv);
        categoryGv.setNumColumns(maxCategoryColumns);
        productGv.setNumColumns(maxProductColumns);
        categoryGv.setAdapter(categoryAdapter);
        productGv.setAdapter(productAdapter);
        categoryGv.setOnItemClickListener((parent, view, position, id) ->
                reloadProducts(false, categoryOptions.get(position).getSdkCategory()));
        productGv.setOnItemClickListener((parent, view, position, id) -> sell((MainActivity) requireActivity(), products.get(position)));
        keywordEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                search(keywordEt.getText().toString().trim());
                return true;
            }
            return false;
        });
        reloadProducts(true, null);
        return rootView;
    }

    /** A sale mode adds the product to the cart; a stock mode asks for the line's quantity first. */
    static void sell(MainActivity activity, SdkProduct sdkProduct) {
        BigDecimal qty = sdkProduct.getSellMiniQty() != null && sdkProduct.getSellMiniQty().signum() > 0
                ? sdkProduct.getSellMiniQty() : BigDecimal.ONE;
        Product product = new Product(sdkProduct, qty);
        if (!SellingManager.isSellingMode()) {
            ProductSelectedEvent event = new ProductSelectedEvent();
            event.setType(0);
            event.setPosition(-1);
            event.setProduct(product);
            BusProvider.getInstance().post(event);
        } else if (sdkProduct.isWeighting()) {
            activity.showWeighDialog(product, false);
        } else {
            activity.addProduct(product, true);
        }
    }

    /**
     * With flush the categories of the sale mode are read again. The products of the category (or of the one
     * shown, or of the first) are then read.
     */
    public void reloadProducts(boolean flush, SdkCategory category) {
        if (rootView == null) {
            return;
        }
        if (flush || categoryOptions.isEmpty()) {
            categoryOptions.clear();
            categoryOptions.addAll(AppState.sellingManager.getAllCategoryOptions(false, false));
            categoryAdapter.notifyDataSetChanged();
        }
        SdkCategoryOption option = null;
        long uid = category != null ? category.getUid()
                : currentCategoryOption != null ? currentCategoryOption.getSdkCategory().getUid() : Long.MIN_VALUE;
        for (SdkCategoryOption candidate : categoryOptions) {
            if (candidate.getSdkCategory().getUid() == uid) {
                option = candidate;
                break;
            }
        }
        if (option == null && !categoryOptions.isEmpty()) {
            option = categoryOptions.get(0);
        }
        currentCategoryOption = option;
        categoryAdapter.notifyDataSetChanged();
        products.clear();
        if (option != null) {
            long categoryUid = option.getSdkCategory().getUid();
            if (categoryUid == PASS_PRODUCT_CATEGORY) {
                if (AppState.sellingManager.passProducts != null) {
                    for (Product passProduct : AppState.sellingManager.passProducts) {
                        products.add(passProduct.getSdkProduct());
                    }
                }
            } else {
                products.addAll(ProductDao2.getInstance().listForIds(AppState.sellingManager.saleMode, false, categoryUid));
            }
        }
        productAdapter.notifyDataSetChanged();
    }

    public SdkCategoryOption getCurrentCategoryOption() {
        return currentCategoryOption;
    }

    /** The products of the category shown are read again (stock or prices changed). */
    public void refreshProducts() {
        reloadProducts(false, null);
    }

    /** The tiles show how much of each product the cart holds: redrawn when the cart changed. */
    public void notifyProductsChanged() {
        productAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        notifyProductsChanged();
    }

    public void onCartChanged() {
        notifyProductsChanged();
    }

    /** A new sale: no line is selected any more. */
    public void onSaleReset() {
        selectedProduct = null;
        clearSearch();
        notifyProductsChanged();
    }

    public void refresh() {
        reloadProducts(true, null);
    }

    /** The categories differ between the sale and stock modes. */
    public void onSaleModeChanged(int mode) {
        currentCategoryOption = null;
        reloadProducts(true, null);
    }

    public void onModeChanged(int mode) {
        onSaleModeChanged(mode);
    }

    public void updateFragment(boolean updateProduct, SdkCategory category) {
        if (updateProduct) {
            reloadProducts(true, category);
        } else {
            notifyProductsChanged();
        }
    }

    /** The cart line at index was selected: its product's tile is marked. */
    public void selectProduct(int index) {
        List<Product> lines = AppState.sellingManager.state.products;
        selectedProduct = index > -1 && index < lines.size() ? lines.get(index).getSdkProduct() : null;
        notifyProductsChanged();
        if (selectedProduct != null) {
            int position = products.indexOf(selectedProduct);
            if (position > -1) {
                productGv.setSelection(position);
            }
        }
    }

    /** On compact and portrait screens the grid shows the sale screen's AI row while detection runs in sale mode. */
    public void refreshAiView() {
        if (getParentFragment() instanceof MainSellFragment) {
            boolean show = AppState.sellingManager.saleMode == 1 && TelvaRixConfig.isDetectEnabled();
            ((MainSellFragment) getParentFragment()).aiContentLl.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The AI detect area's results: a product put into the cart shows on its tile. */
    public AiDetectView.DetectListener getAiDetectListener() {
        return success -> {
            if (success) {
                notifyProductsChanged();
            }
        };
    }

    /** The cart's totals under the grid. */
    public void updateProduct(long qty, BigDecimal amount) {
        if (summaryTv != null) {
            summaryTv.setText(qty + " / " + NumberUtil2.formatAmount(amount));
        }
    }

    /** Inline search: the keyword box shows above the grid. */
    public void startSearch() {
        keywordEt.setVisibility(View.VISIBLE);
        keywordEt.requestFocus();
    }

    public void clearSearch() {
        if (keywordEt == null) {
            return;
        }
        keywordEt.setText("");
        keywordEt.setVisibility(View.GONE);
        reloadProducts(false, null);
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            reloadProducts(false, null);
            return;
        }
        products.clear();
        products.addAll(ProductDao2.getInstance().listSearchDefault(keyword, AppState.getDefaultSearchType(), 100,
                AppState.sellingManager.saleMode));
        productAdapter.notifyDataSetChanged();
    }

    private class TileAdapter extends BaseAdapter {
        private final boolean categories;

        TileAdapter(boolean categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories ? categoryOptions.size() : products.size();
        }

        @Override
        public Object getItem(int position) {
            return categories ? categoryOptions.get(position) : products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            if (categories) {
                SdkCategoryOption option = categoryOptions.get(position);
                tile.setText(option.getSdkCategory().getName());
                tile.setSelected(option == currentCategoryOption);
            } else {
                SdkProduct product = products.get(position);
                BigDecimal inCart = AppState.sellingManager.getSellingQty(product);
                tile.setText(product.getName() + "\n" + NumberUtil2.formatAmount(product.getSellPrice())
                        + (inCart != null && inCart.signum() != 0 ? "  ×" + NumberUtil2.formatQuantity(inCart) : ""));
                tile.setSelected(product.equals(selectedProduct));
            }
            return tile;
        }
    }
}
