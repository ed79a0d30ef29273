package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import checkout.CartDetail;
import app.checkout.SellingManager;

import flowsearch.CartHelper;
import app.flowsearch.ProductActionHelper;
import app.flowsearch.SearchLabelAdapter;
import app.flowsearch.TraceLogger;

import app.db.ProductAttributeManager;
import app.db.ProductDao;
import app.db.ProductDao2;

import app.belrero.SyncStateUtil;
import app.settings.AppSettings2;

import aimodel.AppContext;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import page.FoodPage;
import page.StandardPage;
import basepage.DefaultPage;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;

import search.SearchMatcher;

import productcheck.ProductQtyChecker;

import resource.ResourceHelper;

import sale.SaleHelper;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixHelper;
import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.CompatPopupWindow;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;

import logger.AppLogger;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainSearchFragment extends BaseFragment {
    private static final int PRE_SEARCH_DELAY_MS = 30;
    private int lastIndex;
    private boolean flowInMode = false;

    @BindView(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @BindView(R.id.scan_mode_tv)
    TextView scan_mode_tv;
    @BindView(R.id.scan_mode_ib)
    ImageButton scanModeIb;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.setting_tv)
    TextView setting_tv;
    @BindView(R.id.keyword_et)
    EditText keywordEt;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.coupon_iv)
    ImageView couponIv;
    @BindView(R.id.sale_ls)
    ListView saleLs;
    @BindView(R.id.tv_zone)
    TextView tvZone;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.info_10_tv)
    TextView info10Tv;
    @BindView(R.id.info_11_tv)
    TextView info11Tv;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.info_2_tv)
    TextView info2Tv;
    @BindView(R.id.info_3_tv)
    TextView info3Tv;
    @BindView(R.id.info_4_tv)
    TextView info4Tv;
    @BindView(R.id.info_5_tv)
    TextView info5Tv;
    @BindView(R.id.info_6_tv)
    TextView info6Tv;
    @BindView(R.id.info_7_tv)
    TextView info7Tv;
    @BindView(R.id.info_8_tv)
    TextView info8Tv;
    @BindView(R.id.info_9_tv)
    TextView info9Tv;
    private StringBuilder builder = new StringBuilder(32);
    private SearchLabelAdapter saleAdapter;
    private CartHelper cartHelper;
    private SaleHelper saleHelper;
    private List<PassProduct> passProducts;
    private PopupWindow popupWindow;
    private boolean inputLocked;
    private int lastClickedId = -1;
    private int currentMode = 0;
    private SideCustomerLoginFragment sideLoginFragment;
    private List<SdkProduct> products;
    private SyncProductSN pendingProductSn = null;

    /**
     * Focus is requested again and the keyboard is hidden both now and in a posted call, so a
     * keyboard raised by the focus request is hidden as well.
     */
    private void focusKeywordInput() {
        disableSoftInput();
        keywordEt.setText("");
        keywordEt.requestFocus();
        keywordEt.setSelection(0);
        keywordEt.requestFocus();
        ClickGuard.hideSoftInput(keywordEt);
        keywordEt.post(this::hideKeyboard);
        AppLog.i("keywordEtRequestFocus");
    }

    private void updateScanModeButton(int warehouse) {
        // Views are touched only while the fragment is active. The button shows only when scan
        // mode is not hidden and the warehouse value is positive.
        if (isFragmentActive()) {
            if (!AppContext.scanModeHidden && warehouse > 0) {
                scanModeIb.setVisibility(View.VISIBLE);
            } else {
                scanModeIb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after the delay. If the field is still empty (whitespace counts as empty) and nothing
     * is queued, the captured text is searched at once. If keywords are already queued, the
     * captured text joins the tail and the activity takes the next one, so earlier scans run
     * first. If new text reached the field during the delay, the captured text is only queued.
     */
    private void onPreSearchDelayed(long createTime, String capturedInput, boolean entersApiFlow) {
        long delayStart = SystemClock.uptimeMillis();
        String currentEtText = keywordEt.getText().toString();
        TraceLogger.trace(logTag, "scanTrace preSearchKeywords delayedRun delayMs=", delayStart - createTime, ", captured=", capturedInput, ", capturedLen=", capturedInput.length(), ", waitSize=", SellingManager.pendingMessages.size(), ", waitPeek=", SellingManager.pendingMessages.peek(), ", etText=", currentEtText);
        if (currentEtText.trim().isEmpty()) {
            if (SellingManager.pendingMessages.size() == 0) {
                TraceLogger.trace(logTag, "scanTrace preSearchKeywords directSearch captured=", capturedInput);
                if (entersApiFlow) {
                    submitSearch(capturedInput);
                } else {
                    searchWithType(capturedInput, AppState.getSearchType(0));
                }
            } else {
                TraceLogger.trace(logTag, "scanTrace preSearchKeywords enqueueCapturedThenHandleNext captured=", capturedInput, ", waitSizeBefore=", SellingManager.pendingMessages.size(), ", waitPeek=", SellingManager.pendingMessages.peek());
                SellingManager.pendingMessages.offer(capturedInput);
                ((MainActivity) getActivity()).handleNextWaitingKeyword();
            }
        } else {
            TraceLogger.trace(logTag, "scanTrace preSearchKeywords enqueueCapturedBecauseEtNotEmpty captured=", capturedInput, ", etText=", currentEtText, ", waitSizeBefore=", SellingManager.pendingMessages.size());
            SellingManager.pendingMessages.offer(capturedInput);
        }
    }

    /**
     * The side login panel is notified only when it is enabled. RFID reading stops and its warning
     * dialog is closed every time the fragment becomes invisible.
     */
    private void handleInvisible() {
        if (AppConfig.sideCustomerEnabled) {
            sideLoginFragment.onParentInvisible();
        }
        stopRfidReading(false);
        dismissRfidWarnDialog(logTag + " onInvisible");
    }

    /**
     * The previous reader is released before a page is chosen by reader type (1, 2 or other), and
     * the page is started only after it is stored in the global state.
     */
    private void initScanHandler() {
        releaseRfidReader();
        if (AppSettings2.getReaderType() == 1) {
            AppState.currentPage2 = new StandardPage();
        } else if (AppSettings2.getReaderType() == 2) {
            AppState.currentPage2 = new FoodPage();
        } else {
            AppState.currentPage2 = new DefaultPage();
        }
        AppState.currentPage2.start();
    }

    private void showScanModePopup(View anchorView) {
        if (anchorView == null) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_scan_mode, null);
        LinearLayout autoAddLl = (LinearLayout) view.findViewById(R.id.auto_add_ll);
        LinearLayout manualLl = (LinearLayout) view.findViewById(R.id.manual_ll);

        View.OnClickListener itemSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.auto_add_ll) {
                    // The choice is written both to stored settings and to the in-memory config so
                    // they stay equal. Mode 3 uses the separate warehouse scan mode.
                    if (AppState.sellingManager.mode == 3) {
                        AppSettings2.setWarehouseScanMode(1);
                        AppConfig.warehouseScanMode = 1;
                    } else {
                        AppSettings2.setScanMode(1);
                        AppConfig.scanMode = 1;
                    }
                    scan_mode_iv.setImageResource(R.drawable.ic_add_one_f24);
                    scan_mode_tv.setText(R.string.scan_mode_auto_add);
                } else if (id == R.id.manual_ll) {
                    if (AppState.sellingManager.mode == 3) {
                        AppSettings2.setWarehouseScanMode(0);
                        AppConfig.warehouseScanMode = 0;
                    } else {
                        AppSettings2.setScanMode(0);
                        AppConfig.scanMode = 0;
                    }
                    scan_mode_iv.setImageResource(R.drawable.ic_keyboard_s_f24);
                    scan_mode_tv.setText(R.string.scan_mode_manual);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        };

        autoAddLl.setOnClickListener(itemSelectedListener);
        manualLl.setOnClickListener(itemSelectedListener);
        // The highlighted item follows the current setting; any value other than 1 marks manual.
        if (AppState.sellingManager.mode == 3) {
            if (AppConfig.warehouseScanMode == 1) {
                autoAddLl.setActivated(true);
                manualLl.setActivated(false);
            } else {
                autoAddLl.setActivated(false);
                manualLl.setActivated(true);
            }
        } else {
            if (AppConfig.scanMode == 1) {
                autoAddLl.setActivated(true);
                manualLl.setActivated(false);
            } else {
                autoAddLl.setActivated(false);
                manualLl.setActivated(true);
            }

        }
        // A new popup replaces the field on each call, and the item listener dismisses whichever
        // popup the field holds. The transparent background and outside-touchable flag let a tap
        // outside close it.
        popupWindow = new CompatPopupWindow(view, getDimensionPx(R.dimen.pop_scan_mode_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    private void preSearchKeywords(boolean entersApiFlow) {
        long start = SystemClock.uptimeMillis();
        String keywords = keywordEt.getText().toString();
        AppLogger.getInstance().log(logTag + "preSearchKeywords:" + keywords);
        TraceLogger.trace(logTag, "scanTrace preSearchKeywords capture keyword=", keywords, ", len=", keywords.length(), ", waitSize=", SellingManager.pendingMessages.size(), ", etText=", keywordEt.getText().toString());
        // The field is cleared before the delayed check is posted, so any text found there after
        // the delay is new input.
        clearKeywordInput();
        TraceLogger.trace(logTag, "scanTrace preSearchKeywords afterClear elapsedMs=", SystemClock.uptimeMillis() - start, ", waitSize=", SellingManager.pendingMessages.size(), ", etText=", keywordEt.getText().toString());
        // The lambda keeps the captured keyword and start time, not the field, so text typed or
        // scanned during the delay cannot replace what was captured.
        keywordEt.postDelayed(() -> onPreSearchDelayed(start, keywords, entersApiFlow), PRE_SEARCH_DELAY_MS);
    }

    private void rebuildSaleAdapter() {
        showSellingData();
        showToast(R.string.get_stock_ok);
        SyncStateUtil.lastStockTime = System.currentTimeMillis();
        switch (AppState.sellingManager.mode) {
            case 3:
                cartHelper = new CartHelper(getActivity(), AppState.sellingManager.saleItems);
                setSaleAdapter(cartHelper);

                // The category is selected only when products are not yet loaded.
                if (!AppState.sellingManager.productsLoaded) {
                    ((MainActivity) getActivity()).selectCategory(-999L);
                }

                break;
            case 8:
                saleAdapter = new SearchLabelAdapter(getActivity(), AppState.sellingManager.saleItems);
                setSaleAdapter(saleAdapter);
                break;
        }

        // The field is re-enabled for every mode, including modes whose adapter is left unchanged.
        keywordEt.setEnabled(true);
    }

    private void resetCoupon() {
        CartDetail cart = AppState.sellingManager.cart;
        // All three coupon fields are cleared together, and the badge is reset to a hidden "0".
        cart.couponList = null;
        cart.couponCode = null;
        cart.coupon = null;
        couponTv.setText("0");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
    }

    /**
     * Width is WRAP_CONTENT while visible and 0 otherwise. Layout params are set only when the
     * width changes, which avoids needless layout passes.
     */
    private void adjustWidthByVisibility(View barcodeTv) {
        ViewGroup.LayoutParams layoutParams = barcodeTv.getLayoutParams();
        if (layoutParams == null) return;
        int targetWidth = (barcodeTv.getVisibility() == View.VISIBLE)
                ? LinearLayout.LayoutParams.WRAP_CONTENT
                : 0;
        if (layoutParams.width != targetWidth) {
            layoutParams.width = targetWidth;
            barcodeTv.setLayoutParams(layoutParams);
        }
    }

    private boolean scrollSaleListIfPending() {
        // The flag works once: it is cleared before scrolling, so later calls return false until
        // it is set again. True is returned only when a non-empty list was scrolled.
        if (!inputLocked) return false;
        inputLocked = false;
        if (isAdded() && requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).selectedPosition = -1;
        }
        if (saleLs != null && saleLs.getCount() > 0) {
            int findTarget = findSellingIndex();
            // A result of -1 from findSellingIndex means no target, so the last clicked position
            // is used instead.
            int itemTarget = -1 == findTarget ? lastClickedId : findTarget;
            // The position is clamped to the list range. For example, with 5 rows a target of 7
            // becomes 4 and -1 becomes 0.
            int last = Math.max(0, Math.min(itemTarget, saleLs.getCount() - 1));
            saleLs.setSelectionFromTop(last, lastIndex);
            return true;
        }
        return false;
    }

    /**
     * The found product is added at quantity one, with the scanned code as its only trace code.
     * Returns false and shows a toast when no product has that code.
     */
    private boolean searchByTraceCode(String tempKeyword) {
        SdkProduct ckProduct = ProductDao2.getInstance().findByCode(tempKeyword);
        if (ckProduct != null) {
            AppLogger.getInstance().log(logTag + "溯源码查询到 = " + ckProduct.getName());
            Product productInput = new Product(ckProduct, BigDecimal.ONE);
            List<String> stringList = new ArrayList<>();
            stringList.add(tempKeyword);
            productInput.setTraceCodeList(stringList);
            addProductToSale(productInput);
            return true;
        } else {
            showToast(R.string.scan_barcode_please);
            return false;
        }
    }

    private void searchKeywords(String keyword, int searchType, boolean fromScan) {
        if (keyword != null) {
            // 使用正则表达式去除字符串中的 ASCII 控制符 \r \n 等
            keyword = keyword.replaceAll("\\p{Cc}", "");
        }
        AppLog.i("searchKeywords keyword = " + keyword);
        // Input made only of control characters is empty after stripping and ends here.
        if (StringUtil.isNullOrEmpty(keyword)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) requireActivity();
        // Command keywords are handled before any product search, and the field is cleared.
        if (mainActivity.handleKeywordCommand(keyword)) {
            keywordEt.setText("");
            return;
        }
        long searchStart = SystemClock.uptimeMillis();
        TraceLogger.trace(logTag, "scanTrace searchKeywords start keyword=", keyword, ", len=", keyword.length(), ", type=", searchType, ", waitSize=", SellingManager.pendingMessages.size());
        AppLogger.getInstance().log(logTag + "searchKeywords = " + keyword + ",type = " + searchType);
        ProductDao2 productTable = ProductDao2.getInstance();

        // All lookups use the escaped keyword, never null. The clothing-matrix checks below still
        // receive the raw keyword.
        String sqliteSafeKeyword = StringUtil.nullToDefault(StringUtil.escapeSqlite(keyword), "");
        if (mainActivity.handleScanCode(sqliteSafeKeyword)) {
            clearKeywordInput();
            return;
        }

        // The prefix test is case-insensitive and independent of the device locale. The search
        // ends here whether or not a product is found.
        if (FeatureSwitch.traceCodeEnabled() && sqliteSafeKeyword.toLowerCase(Locale.ROOT).startsWith("http")) {
            searchByTraceCode(sqliteSafeKeyword);
            return;
        }
        long tableSearchStart = SystemClock.uptimeMillis();
        // At most 100 products are returned.
        products = productTable.searchProducts(sqliteSafeKeyword, searchType, 100,
                AppState.sellingManager.mode);

        boolean shouldShowClothingMatrix = SearchMatcher.needsMatrixCheck(keyword, searchType, fromScan, products);
        if (shouldShowClothingMatrix) {
            products = ClothingMatrixHelper.filterProducts(keyword, products, false);
            // Once the matrix applies, the search ends even when the fast-click guard blocks
            // opening the selector.
            if (ClothingMatrixHelper.shouldShowMatrix(products, keyword)) {
                ClickGuard.hideSoftInput(keywordEt);
                if (!ClickGuard.isFastClick("go2ProductSelect")) {
                    mainActivity.showFragment(ClothingMatrixSelectFragment.newInstance(keyword, products));
                }
                return;
            }
        }

        TraceLogger.trace(logTag, "scanTrace searchKeywords tableSearch costMs=", SystemClock.uptimeMillis() - tableSearchStart, ", rawKeyword=", keyword, ", sqliteKeyword=", sqliteSafeKeyword, ", resultSize=", products.size(), ", totalCostMs=", SystemClock.uptimeMillis() - searchStart, ", waitSize=", SellingManager.pendingMessages.size());
        // With no match, a serial-number lookup runs first. Then the not-found handlers run in a
        // fixed order, and the first one that claims the keyword ends the search. Only when none
        // does is the product-not-found view shown.
        if (products.size() == 0) {
            if (FeatureSwitch.productSnEnabled()) {
                // This field is overwritten by every zero-result search when serial numbers are
                // enabled, and becomes null when the number is unknown.
                pendingProductSn = ProductDao.getInstance().findBySn(sqliteSafeKeyword);
                if (pendingProductSn != null) {
                    // The serial's product uid is passed as a string keyword. A product is added
                    // only when the cursor has a first row; otherwise the search falls through to
                    // the not-found handlers.
                    Cursor cursor = productTable.queryProducts(pendingProductSn.getProductUid() + "", 9, -999L, AppState.sellingManager.mode);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            SdkProduct snProduct = productTable.readProduct(cursor, true);
                            Product snProductInput = new Product(snProduct, BigDecimal.ONE);
                            snProductInput.setEnableSn(1);
                            snProductInput.setProductSn(pendingProductSn.getSn());
                            addProductToSale(snProductInput);
                            return;
                        } else {
                            cursor.close();
                        }
                    }
                }

            }

            if (mainActivity.handleNotFoundKeyword(sqliteSafeKeyword)) {
                return;
            } else if (mainActivity.handleExternalCode(sqliteSafeKeyword)) {
                clearKeywordInput();
                return;
            } else {
                if (ProductQtyChecker.intercept(mainActivity, sqliteSafeKeyword)) return;

                mainActivity.showProductNotFound(sqliteSafeKeyword);
                clearKeywordInput();
                return;
            }

        } else if (products.size() == 1) {
            // 1 个商品
            SdkProduct product = products.get(0);
            // A single match is added at the product's minimum sell quantity; several matches open
            // a choice list instead.
            Product productInput = new Product(product, product.getSellMiniQty());
            addProductToSale(productInput);
        } else {
            //多个商品
            ClickGuard.hideSoftInput(keywordEt);
            mainActivity.showProductChoices(sqliteSafeKeyword, products);
        }
    }

    private void showCustomerInfo(SdkCustomer customer) {
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": " + customer.getName());
        // A formatted balance of seven or more characters is shown with only the currency symbol
        // and no label, so it fits the view.
        if (NumberUtil2.format(customer.getMoney()).length() > 6) {
            customerBalanceTv.setText(CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney()));
        } else {
            customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance, CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        }
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point, NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");

        // In customer-center mode only the data is shown. The discount is not changed and the cart
        // is not recalculated.
        if (AppState.sellingManager.customerCenterMode) {
            showSellingData2();
            return;
        }

        AppState.sellingManager.cart.useCustomerDiscount = true;
        SdkCustomer cusBeforeLoginContainer = AppState.sellingManager.cart.loginCustomer;
        // If the customer has no category, or the category uid is 0, the customer's own discount
        // is used. With no logged-in customer the default discount applies.
        if (cusBeforeLoginContainer != null) {
            SdkCustomerCategory sdkCustomerCategory = cusBeforeLoginContainer.getSdkCustomerCategory();
            if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                // 如果 customer的分类没有折扣，就使用customer自身折扣
                AppState.sellingManager.cart.customerDiscount = AppState.sellingManager.cart.loginCustomer.getDiscount();
            } else {
                AppState.sellingManager.cart.customerDiscount = sdkCustomerCategory.getDiscount();
            }
        } else {
            AppState.sellingManager.cart.customerDiscount = NumberUtil2.DEFAULT_DISCOUNT;
        }


        ((MainActivity) getActivity()).refreshCustomer(false);
        // The flags are set before recalculate and refreshSale so both calls see them.
        AppState.sellingManager.needRecalculate = true;
        AppState.sellingManager.needRefreshCustomer = true;
        AppState.sellingManager.recalculate();
        AppState.sellingManager.refreshSale();
    }

    private void showBarcodeInfoLayout() {
        setting_tv.setVisibility(View.GONE);
        barcodeTv.setVisibility(View.VISIBLE);
        info1Tv.setVisibility(View.VISIBLE);
        info2Tv.setVisibility(View.VISIBLE);
        info3Tv.setVisibility(View.VISIBLE);
        info5Tv.setVisibility(View.VISIBLE);
        info4Tv.setVisibility(View.VISIBLE);
        info6Tv.setVisibility(View.GONE);
        info7Tv.setVisibility(View.GONE);
        info8Tv.setVisibility(View.GONE);
        info9Tv.setVisibility(View.GONE);
        info10Tv.setVisibility(View.GONE);
        info11Tv.setVisibility(View.GONE);
    }

    private void addProductToSale(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();

        // 如果商品处于不可销售状态，提示用户
        if (SellingManager.isCurrentModeAllowed() && AppConfig.checkStopSelling && sdkProduct.getNewlyState() == 3) {
            showToast(getString(R.string.product_has_stopped_selling, sdkProduct.getName()));
            SellingManager.clearPendingMessages();
            return;
        }

        // With too little stock, a stock-limited product is refused, a weighing product goes to
        // the weighing flow with quantity one, and any other product is added only if the helper
        // accepts it. With enough stock the product is prepared and then added.
        if (!AppState.sellingManager.hasEnoughStock(sdkProduct, sdkProduct.getSellMiniQty())) {
            boolean addSameProduct = AppConfig.limitStock && ProductAttributeManager.getInstance().isStockLimited(sdkProduct.getUid());
            if (addSameProduct) {
                showToast(R.string.stock_not_enough);
                return;
            } else if (sdkProduct.isWeighting()) {
                ProductActionHelper productActionHelper = new ProductActionHelper((BaseActivity) getActivity());
                productActionHelper.addWeighingProduct(new Product(sdkProduct, BigDecimal.ONE), -1, 0);
                return;
            } else {
                AppointmentPaymentHelper cartPresenter = new AppointmentPaymentHelper((BaseActivity) getActivity(), new AppointmentPaymentHelper.Callback() {
                    @Override
                    public void onProductReady(Product product) {
                        // The callback may fire after the fragment is detached; without an
                        // activity the product is not added.
                        if (MainSearchFragment.this.getActivity() != null) {
                            ((MainActivity) MainSearchFragment.this.getActivity()).prepareProduct(product);
                            ((MainActivity) MainSearchFragment.this.getActivity()).addProduct(product, true);
                        }
                    }
                });

                if (!cartPresenter.tryAdd(product, sdkProduct.getSellMiniQty())) {
                    showToast(R.string.stock_not_enough);
                    return;
                }
            }

        } else {
            ((MainActivity) getActivity()).prepareProduct(product);
            ((MainActivity) getActivity()).addProduct(product, true);
        }
    }

    private void updateZoneText() {
        int flow = AppState.sellingManager.mode;
        // Only flows 9 and 5 change the label. flowInMode is set to true here and never reset to
        // false in this class.
        if (flow == 9 || flow == 5) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                tvZone.setText(R.string.flow_in_amount);
                flowInMode = true;
            } else {
                tvZone.setText(R.string.flow_sell_amount);
            }
        }
    }

}
