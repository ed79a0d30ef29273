package cn.valririo.www.valririo_pos_android_new.activity.main.new_design;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.ProductDao2;
import app.flowsearch.ProductActionHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import logger.AppLogger;

/**
 * The base of the ordering screens laid out like the sale screen: a category list (ctg_ls) beside a product grid
 * (product_gv) and the sale list. A category tapped shows its products; a product tapped is added to the sale.
 * Subclasses narrow the categories and products (filterCategoryOptions, queryProductCursor) and draw the sale list.
 */
public class BaseMainActivity extends BaseActivity {
    public boolean isTakeOrderMode;
    private final List<SdkCategoryOption> categoryOptions = new ArrayList<>();
    private ArrayAdapter<String> categoryAdapter;
    private CursorAdapter productAdapter;
    private List<Long> shownCategoryUids = new ArrayList<>();
    /**
     * A calculation of the sale finished: its priced lines become the sale's result (resultPlus, which placing an order
     * prints and uploads) and the screens showing it are told (RefreshEvent 19), as the sale screen does.
     */
    private final Object calculationListener = new Object() {
        @Subscribe
        public void onCalculated(CaculateEvent event) {
            if (event.getResultPlus() != null) {
                AppState.sellingManager.state.resultPlus.clear();
                AppState.sellingManager.state.resultPlus.addAll(event.getResultPlus());
            }
            BusProvider.getInstance().post(new RefreshEvent(19));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(calculationListener);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(calculationListener);
        if (productAdapter != null) {
            productAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onViewsReady();
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    /** The page shown over the screen, if any. */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The screen stays on and the keyboard doesn't push the lists. */
    protected void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected boolean onViewsReady() {
        return true;
    }

    protected void onBack() {
        finish();
    }

    public void recordExit(String reason) {
        AppLogger.getInstance().log(tag, "exit:", reason);
    }

    public boolean isViewActive() {
        return !isFinishing() && !isDestroyed();
    }

    /** The sale begun for this screen shows. */
    protected void initSelling() {
        refreshSaleList(false);
    }

    /** The screen's sale is given up when it goes: its lines are cleared. */
    protected void releaseSelling() {
        if (isTakeOrderMode) {
            AppState.sellingManager.clearShoppingCart();
            AppState.sellingManager.groupProducts.clear();
        }
    }

    /** Draws the sale list again; isClear when the sale was just cleared. */
    public void refreshSaleList(boolean isClear) {
    }

    /** The order changed on this screen (a line taken off); the sale list shows it. */
    public void notifyOrderChanged(String reason) {
        AppLogger.getInstance().log(tag, "orderChanged:", reason);
        refreshSaleList(false);
    }

    /** The member was changed elsewhere; clear drops them from the sale. */
    protected void refreshCustomer(boolean clear) {
        if (clear) {
            AppState.sellingManager.state.customer = null;
        }
        AppState.sellingManager.recalculate();
        refreshSaleList(clear);
    }

    /** Product prices depend on the member: the grid is drawn again. */
    protected void refreshProductPrices(boolean clear) {
        refreshProductList();
    }

    /** Product data changed (a sync): categories and products are read again; the host connection failed (45): the cashier is told why. */
    protected void onBaseRefresh(RefreshEvent refreshEvent) {
        if (refreshEvent.getType() == 45) {
            runOnUiThread(() -> showWarning(refreshEvent.getContent()));
        } else if (refreshEvent.getType() != 19) {
            refreshCategoryList();
            refreshProductList();
        }
    }

    protected List<SdkCategoryOption> filterCategoryOptions(List<SdkCategoryOption> categoryOptions) {
        return categoryOptions;
    }

    protected Cursor queryProductCursor(List<Long> categoryUids) {
        return ProductDao2.getInstance().cursorByCategories(categoryUids);
    }

    protected void loadComboGroups(long comboCategoryUid) {
    }

    /** A category was tapped (its products are shown already); subclasses may show its sub categories instead. */
    protected void onCategorySelected(long uid, int position) {
    }

    protected void initCategoryView() {
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        AbsListView ctgLs = findViewById(R.id.ctg_ls);
        ctgLs.setAdapter(categoryAdapter);
        ctgLs.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= categoryOptions.size()) {
                return;
            }
            long uid = categoryOptions.get(position).getCategoryUid();
            if (uid == -998L) {
                loadComboGroups(uid);
            }
            shownCategoryUids = new ArrayList<>(Collections.singletonList(uid));
            refreshProductList();
            onCategorySelected(uid, position);
        });
        AppState.sellingManager.clearSale(); // loads the store's categories (AppState.categoryOptions) for the sale's mode
        refreshCategoryList();
    }

    public BaseAdapter categoryAdapter() {
        return categoryAdapter;
    }

    protected void refreshCategoryList() {
        categoryOptions.clear();
        List<SdkCategoryOption> options = filterCategoryOptions(AppState.categoryOptions);
        if (options != null) {
            categoryOptions.addAll(options);
        }
        categoryAdapter.clear();
        for (SdkCategoryOption option : categoryOptions) {
            categoryAdapter.add(option.getSdkCategory().getName());
        }
    }

    /** The products of the sub categories of parent show. */
    protected void showSubCategories(SdkCategoryOption parent, List<SdkCategoryOption> options) {
        shownCategoryUids = new ArrayList<>();
        for (SdkCategoryOption option : options) {
            shownCategoryUids.add(option.getCategoryUid());
        }
        refreshProductList();
    }

    protected void initProductView() {
        productAdapter = new CursorAdapter(this, null, 0) {
            @Override
            public View newView(android.content.Context context, Cursor cursor, ViewGroup parent) {
                return new TextView(context);
            }

            @Override
            public void bindView(View view, android.content.Context context, Cursor cursor) {
                SdkProduct sdkProduct = ProductDao2.getInstance().readSdkProduct(cursor, false);
                ((TextView) view).setText(sdkProduct.getName() + " " + NumberUtil2.formatAmount(sdkProduct.getSellPrice()));
            }
        };
        AbsListView productGv = findViewById(R.id.product_gv);
        productGv.setAdapter(productAdapter);
        productGv.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = productAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                SdkProduct sdkProduct = ProductDao2.getInstance().readSdkProduct(cursor, false);
                productSellHelper().add(new Product(sdkProduct, sdkProduct.getSellMiniQty()), false);
            }
        });
    }

    protected void refreshProductList() {
        Cursor cursor = shownCategoryUids.isEmpty() ? null : queryProductCursor(shownCategoryUids);
        Cursor old = productAdapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public ProductActionHelper productActionHelper() {
        return new ProductActionHelper(this);
    }

    public ProductSellHelper productSellHelper() {
        return new ProductSellHelper();
    }

    public ComboGroupSelector comboGroupSelector() {
        return new ComboGroupSelector();
    }

    /** Adds picked products to the sale. */
    public class ProductSellHelper {

        /** One line of the product; merged with an equal line unless separate. */
        public void add(Product product, boolean separate) {
            AppState.sellingManager.addProduct(product, -1, true, separate);
            refreshSaleList(false);
        }

        /** The product's batch lines each go in as a line of their own. */
        public void addBatch(Product product, boolean separate) {
            AppState.sellingManager.addProduct(product, -1, true, true);
            refreshSaleList(false);
        }
    }

    /** A combo's choices: the one picked is added at its least quantity. */
    public class ComboGroupSelector {
        public void showCombo(String comboName, List products, BigDecimal price, BigDecimal maxPrice, int position, String imagePath) {
            List<SdkProduct> choices = new ArrayList<>();
            for (Object item : products) {
                if (item instanceof SdkProduct) {
                    choices.add((SdkProduct) item);
                }
            }
            String[] names = new String[choices.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = choices.get(i).getName();
            }
            new AlertDialog.Builder(BaseMainActivity.this).setTitle(comboName).setItems(names, (dialog, which) -> {
                SdkProduct picked = choices.get(which);
                productSellHelper().add(new Product(picked, picked.getSellMiniQty()), false);
            }).show();
        }
    }
}
