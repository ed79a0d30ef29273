package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import android.text.TextUtils;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import app.checkout.SellingManager;
import app.db.ProductDao2;
import cn.valririo.www.util.StringUtil;
import app.settings.ManagerHangReceipt;
import cart.CartCleaner;
import logging.AppLog;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.check.PopCheckModeSelect;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowInputFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;

/** The sale screen: hosts the sale fragment in its container. */
public class MainActivity extends BaseActivity {

    /** Sale-list row to select when the list is next shown (-1: none); the list clears it once used. */
    public int pendingSelection = -1;
    /** Sale-list row to go back to after leaving a type view (-1: none). */
    public int backToTypePosition = -1;
    /** The selected sale-list row (-1: none). */
    public int selectedPosition = -1;
    /** The sale list is to be refreshed when it is next shown. */
    public boolean pendingRefresh;
    /** Checkout was asked for while a calculation ran; it goes on once the result is in. */
    public boolean pendingCheckout;
    /** False while the checkout page is being opened, so that a second tap does not open it again. */
    public boolean checkoutReady = true;
    /** A finish (end of the sale) waits for the server's answer. */
    public boolean finishPending;
    /** The screen shown in the sale container (null: none, or not one of the app's fragments). */
    public BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the launch screen restores the stored session when the start found none yet
        if (AppState.valririoAccount == null) {
            cn.valririo.www.app.ManagerApp.startSession();
        }
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateCurrentFragment);
        if (savedInstanceState == null) {
            showFragment(startSaleScreen = MainSellFragment.newInstance(1));
            showSearchScreen();
        }
    }

    /** The search screen is shown once: at start, or when the session's first load has signed the cashier in. */
    private boolean searchScreenShown;

    /**
     * The search screen (keyword box, scan, hang, the bar menu: the way to the functions, which the sale screen
     * lacks) over the sale screen, with a cashier signed in (its list reads the cashier's limits); back shows the
     * sale screen.
     */
    private void showSearchScreen() {
        if (searchScreenShown || AppState.isNotReady() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        searchScreenShown = true;
        getSupportFragmentManager().executePendingTransactions();
        showFragment(MainSearchFragment.newInstance(1));
    }

    /** A load's end: the session's first load signs the cashier in as it ends (SessionLoader), then the search screen shows. */
    @com.squareup.otto.Subscribe
    public void onLoadProgress(cn.valririo.www.otto.ProgressEvent event) {
        if (event.getProgress() == 100) {
            getWindow().getDecorView().post(this::showSearchScreen);
        }
    }

    private void updateCurrentFragment() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        currentFragment = shown instanceof BaseFragment ? (BaseFragment) shown : null;
    }

    /** Shows the fragment in the sale container in place of what it showed (a popup over it); back returns to the screen it covered. */
    public void showFragment(Fragment fragment) {
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), fragment.getClass().getName());
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // a page opened over the pay screen (its discount popup …) leaves the pay screen as it is under it
        FragmentTransaction transaction = manager.findFragmentById(R.id.main_container) instanceof PayFragment
                ? manager.beginTransaction().add(R.id.main_container, fragment)
                : manager.beginTransaction().replace(R.id.main_container, fragment);
        if (manager.findFragmentById(R.id.main_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        currentFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /** Leaving a settings page stores its settings first. */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof SettingFragment) {
            ((SettingFragment) current).invokeCallback();
        }
        // The pay page decides first (it may refuse to close); a finished checkout reports RESULT_OK to its opener.
        if (current instanceof PayFragment && ((PayFragment) current).onBackPressed()) {
            return;
        }
        MainSellFragment sale = saleScreen();
        if (sale != null && current == sale && sale.currentFragment != null && sale.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The AI self-weighing build shows the self-weighing screen over the sale screen once it is created; the restaurant
     * edition (table ordering) its table map, where a table is opened for ordering (TableAction.Normal).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null && "giLongAiWeighing".equals(cn.valririo.www.app.AppConfig.flavor)) {
            startActivity(new android.content.Intent().setClassName(this,
                    "cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity"));
        } else if (savedInstanceState == null && cn.valririo.www.util.FeatureSwitch.isTableOrderEnabled()) {
            navigation.ActivityNavigator.openTables(this, app.table.TableAction.Normal);
        }
    }

    /**
     * A hung order of the table picked after its sale (request 12352) goes back into the cart; tables joined or split
     * (request 3101) leave an empty cart, a table checked out (3101 with "checkout") has its orders paid; the shift's summary
     * committed with "hand over" (navigation.ActivityNavigator.REQUEST_SUMMARY) submits the handover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12352 && resultCode == RESULT_OK) {
            restoreHangReceipts();
        } else if (requestCode == 3101 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("checkout", false)) {
            openCheckoutPage();
        } else if (requestCode == 3101 && resultCode == RESULT_OK) {
            // the tables joined or split took the cart's order (hung on them), as a hang does
            clearCurrentSale();
        } else if (requestCode == navigation.ActivityNavigator.REQUEST_SUMMARY && resultCode == RESULT_OK) {
            // no summary screen takes the cash counted (a blind handover's amount): none is handed on
            app.belrero.HandoverManager.INSTANCE.submitHandover(this, null, HANDOVER_TAG);
        }
    }

    private static final String HANDOVER_TAG = "MainActivity handover";

    /**
     * The handover's outcome (online, offline or refused) is shown; a shift handed over prints its report unless the
     * setting "HandoverPrintTicket" is off, then ends (the cashier logged out) and the next cashier signs in as at start.
     */
    @com.squareup.otto.Subscribe
    public void onHandoverDone(cn.valririo.www.http.vo.ApiRespondData<?> data) {
        if (HANDOVER_TAG.equals(data.getTag())) {
            if (data.isSuccess() && app.settings.AppSettings2.isHandoverPrintTicket() && config.AppConfig2.printerManager != null) {
                config.AppConfig2.printerManager.addJob(new cn.valririo.www.hardware.printer.oject.CashierPrintJob(AppState.cashierData, true));
            }
            if (data.isSuccess()) {
                app.settings.AppSettings2.logoutCashier();
                cn.valririo.www.app.SessionLoader.signInCashier();
            }
            showToast(data.getMessage());
        }
    }

    /** Dims the screen behind a popup (alpha below 1) or restores it (1). */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /** Device 0 is the printer; its messages are the activity's to show. */
    private static final int DEVICE_PRINTER = 0;
    /** Device 1 is the network; its type is the state the header icon shows (1: hidden, 3 and 5: blinking). */
    private static final int DEVICE_NET = 1;
    /** Device 2 is the customer display; its type is the display mode. */
    private static final int DEVICE_DISPLAY = 2;

    private static int netState = 1;
    private static int displayMode;

    /** The hang mark the camera get-hang flow picks up (null: none). */
    public static String pendingMarkNo;
    /** The sale-list row whose quantity was changed last (-1: none). */
    public int lastChangedPosition = -1;
    /** A product waits for its turn while a calculation runs. */
    private final List<Runnable> pendingActions = new ArrayList<>();

    public static int getNetState() {
        return netState;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    /** The network and display states are kept here; a printer message is shown here. True when the event is used up. */
    public boolean handleDeviceEvent(DeviceEvent event) {
        if (event.getDevice() == DEVICE_NET) {
            netState = event.getType();
            return false;
        }
        if (event.getDevice() == DEVICE_DISPLAY) {
            displayMode = event.getType();
            return false;
        }
        if (event.getDevice() == DEVICE_PRINTER && !TextUtils.isEmpty(event.getMsg())) {
            showToast(event.getMsg());
            return true;
        }
        return false;
    }

    /** While a calculation runs the cart must not change: the action (named by tag) is refused. */
    public boolean isOperationBlocked(String tag) {
        if (isCalculating()) {
            AppLog.info("operation blocked while calculating: " + tag);
            return true;
        }
        return false;
    }

    public boolean isCalculating() {
        return SellingManager.callbacksPending;
    }

    /** A running calculation is dropped before the cart is changed. */
    public void prepareSellingChange() {
        if (isCalculating()) {
            AppState.sellingManager.cancelCalculation();
        }
    }

    public void prepareProduct(Product product) {
        prepareSellingChange();
        SellingManager.trimProductBatches(product);
    }

    /** Adds a line; with recalculate the sale is worked out again at once. A mode of the search screen that lists the basket adds to it. */
    public void addProduct(Product product, boolean recalculate) {
        int mode = AppState.sellingManager.saleMode;
        if (mode == 3 || mode == 4 || mode == 5 || mode == 7 || mode == 8 || mode == 9) {
            AppState.sellingManager.addOrMergeProduct(product);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MainSearchFragment) {
                    ((MainSearchFragment) fragment).refreshCartUi(mode);
                }
            }
            return;
        }
        if (isOperationBlocked("addProduct")) {
            synchronized (pendingActions) {
                pendingActions.add(() -> addProduct(product, recalculate));
            }
            return;
        }
        AppState.sellingManager.addProduct(product, false, recalculate);
        lastChangedPosition = AppState.sellingManager.state.products.indexOf(product);
        refreshSell(false);
    }

    /** Replaces the line at position (a line of a package or group keeps its place). */
    public void addProduct(Product product, int position) {
        prepareSellingChange();
        AppState.sellingManager.addProduct(product, position, true, false);
        lastChangedPosition = position;
        refreshSell(false);
    }

    /** A line of a package (its group): it replaces its own line when the cart holds it, else it is added. */
    public void addPackageProduct(Product product, int groupPosition, String packageName, int groupIndex, int flag) {
        product.setGroupIndex(groupIndex);
        int index = AppState.sellingManager.state.products.indexOf(product);
        if (index > -1) {
            addProduct(product, index);
        } else {
            addProduct(product, true);
        }
    }

    /** Runs the products that waited for the calculation. True when one was added (the screen is refreshed by it). */
    public boolean handlePendingActions() {
        List<Runnable> actions;
        synchronized (pendingActions) {
            actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
        return !actions.isEmpty();
    }

    public boolean canEditQuantity() {
        return lastChangedPosition > -1 && lastChangedPosition < AppState.sellingManager.state.products.size() && !isCalculating();
    }

    public void increaseQuantity() {
        changeQuantity(BigDecimal.ONE);
    }

    public void decreaseQuantity() {
        changeQuantity(BigDecimal.ONE.negate());
    }

    /** The last changed line goes one step up or down (away from zero on a return line); at zero it is removed. */
    private void changeQuantity(BigDecimal step) {
        if (!canEditQuantity()) {
            return;
        }
        prepareSellingChange();
        Product product = AppState.sellingManager.state.products.get(lastChangedPosition);
        BigDecimal qty = product.getQty().signum() < 0 ? product.getQty().subtract(step) : product.getQty().add(step);
        if (qty.signum() == 0) {
            AppState.sellingManager.state.products.remove(lastChangedPosition);
            lastChangedPosition = -1;
        } else {
            product.setQty(qty);
        }
        AppState.sellingManager.basketChanged = true;
        AppState.sellingManager.refreshSelling();
        refreshSell(false);
    }

    /** The sale screen shows the cart again (with clearCustomer the member leaves it too). */
    public void refreshSell(boolean clearCustomer) {
        MainSellFragment sale = saleScreen();
        if (sale != null) {
            sale.redrawSale(clearCustomer);
        }
        updateSaleInfo();
    }

    /** The sale and search screens start a new sale (their lists, totals and member reset): the cart was emptied. */
    public void resetSale() {
        MainSellFragment sale = saleScreen();
        if (sale != null) {
            sale.refreshSaleView(false, false, "resetSale");
        } else {
            // the sale screen is under the search screen: the sale's state (lines, custom amount, rate …) is reset all the same
            AppState.sellingManager.clearSellingList(false, false, "resetSale", Boolean.TRUE, true);
        }
        cn.valririo.www.otto.BusProvider.getInstance().post(new cn.valririo.www.otto.CaculateEvent(new ArrayList<>(AppState.sellingManager.state.products)));
        updateSaleInfo();
    }

    public void refreshCart() {
        AppState.sellingManager.refreshSelling();
        refreshSell(false);
    }

    public void refreshSaleState() {
        refreshSell(false);
    }

    public void doPendingRefresh() {
        pendingRefresh = false;
        refreshSell(false);
    }

    /** The search screen's result is in: a checkout asked while it ran goes on, as the sale screen's result resumes it. */
    public void onSaleRefreshed() {
        pendingSelection = -1;
        if (pendingCheckout && !isCalculating()) {
            pendingCheckout = false;
            continueCheckout();
        }
    }

    public void onSellingDataShown() {
        checkoutReady = true;
    }

    /** The sale screen's total (its amount_tv) shows the sale's amount while selling. */
    public void updateSaleInfo() {
        View total = saleScreenView(R.id.amount_tv);
        if (total instanceof TextView && SellingManager.isSellingMode()) {
            BigDecimal amount = AppState.sellingManager.getNetAmount();
            ((TextView) total).setText(config.CurrencyConfig.symbol + NumberUtil2.formatAmount(amount == null ? BigDecimal.ZERO : amount));
        }
    }

    /** A view of the sale screen's own layout (null while it has none). */
    private View saleScreenView(int id) {
        MainSellFragment sale = saleScreen();
        return sale == null || sale.getView() == null ? null : sale.getView().findViewById(id);
    }

    public void updateCustomerDisplay() {
        SellingManager.notifyClientDisplay();
    }

    public void refreshCustomer(boolean clear) {
        if (clear) {
            clearSideCustomer();
        }
        refreshSell(false);
    }

    /** The member attached to the sale leaves it. */
    public void clearSideCustomer() {
        AppState.sellingManager.state.customer = null;
        AppState.sellingManager.state.currentCustomer = null;
        SellingManager.setCurrentCustomerDiscount(null);
        refreshSell(true);
    }

    public void clearCurrentSale() {
        prepareSellingChange();
        lastChangedPosition = -1;
        CartCleaner.clear(this);
    }

    /** The sale screen the activity started with, also while the search screen is shown over it. */
    public MainSellFragment startSaleScreen;

    /** The sale screen: the first fragment of the container, under any page shown over it. */
    public MainSellFragment saleScreen() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainSellFragment) {
                return (MainSellFragment) fragment;
            }
        }
        return null;
    }

    /** Checkout: the payment page opens over the sale screen (once; a second tap while it opens does nothing). */
    public void openCheckoutPage() {
        if (AppState.sellingManager.state.products.isEmpty() || !checkoutReady) {
            return;
        }
        if (isCalculating()) {
            pendingCheckout = true;
            return;
        }
        checkoutReady = false;
        PayFragment payFragment = PayFragment.newInstance();
        // A paid sale leaves an empty cart behind; a table's orders paid are checked out (the table cleared).
        // The pay screen closed (paid or not), the sale screen's checkout opens it again.
        payFragment.setResultListener((resultCode, data) -> {
            checkoutReady = true;
            if (resultCode == RESULT_OK) {
                checkOutTableOrders();
                clearCurrentSale();
            }
        });
        showFragment(payFragment);
    }

    /** The paid sale's table orders, each with its dishes, are checked out on its table (PendingOrderPrintManager.checkOut, clearing them). */
    private static void checkOutTableOrders() {
        app.checkout.SellingData state = AppState.sellingManager.state;
        if (state.pendingOrders == null || state.restaurantTables == null || state.restaurantTables.isEmpty()) {
            return;
        }
        for (cn.valririo.www.hostclient.objects.PendingOrder order : state.pendingOrders) {
            cn.valririo.www.vo.SdkRestaurantTable table = state.restaurantTables.get(0);
            for (cn.valririo.www.vo.SdkRestaurantTable each : state.restaurantTables) {
                if (each.getUid() == order.getTableUid()) {
                    table = each;
                }
            }
            app.pendingorder.PendingOrderNotifyHandler.getInstance().printManager.checkOut(new cn.valririo.www.hostclient.objects.PendingOrderExtend(order,
                    app.pendingorder2.PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{String.valueOf(order.getUid())})),
                    table, false, true, null, false);
        }
    }

    public void continueCheckout() {
        checkoutReady = true;
        openCheckoutPage();
    }

    /** The stock-flow basket summed up: lines, quantity, amount. */
    public void openAmountDetail() {
        SellingManager manager = AppState.sellingManager;
        new AlertDialog.Builder(this).setMessage(getString(R.string.amount_detail, manager.basket.size(),
                manager.getBasketQty().toPlainString(), manager.sumOriginalAmounts().toPlainString()))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** A cart line's editor (quantity, price, discount, gift, remark ...). */
    public void selectMainProduct(Product product, int position) {
        selectedPosition = position;
        showFragment(ProductDetailFragment.newInstance(product, position));
    }

    /** Weighing a product to add: the line editor reads the scale. */
    public void showWeighDialog(Product product, boolean replace) {
        selectMainProduct(product, replace ? selectedPosition : -1);
    }

    public void showProductAttributeDialog(Product product, int position) {
        selectMainProduct(product, position);
    }

    /** Stock-take line: the counted quantity. */
    public void showCheckQtyDialog(Product product, int position) {
        showFlowInput(product, position);
    }

    /** Flow-request line. */
    public void showRequestQtyDialog(Product product, int position) {
        showFlowInput(product, position);
    }

    /** Flow-in, flow-out or discard line. */
    public void showFlowQtyDialog(Product product, int position) {
        showFlowInput(product, position);
    }

    /** Price-label line: how many labels. */
    public void showLabelPrintDialog(Product product, int position) {
        showFlowInput(product, position);
    }

    private void showFlowInput(Product product, int position) {
        selectedPosition = position;
        showFragment(PopFlowInputFragment.newInstance(product, position));
    }

    public void editAdjustPriceItem(long productUid) {
        Product product = SellingManager.createProductByUid(productUid);
        if (product != null) {
            showFlowInput(product, -1);
        }
    }

    /** A product inside a group row (row position, its place subPosition in the group): its own line's editor. */
    public void editGroupSubProduct(Product product, int subPosition, String groupName, int position, int flag) {
        selectMainProduct(product, AppState.sellingManager.state.products.indexOf(product));
    }

    /** A combo: its products to pick from, between the lowest and highest combo price. */
    public void startComboSelection(String comboName, List products, BigDecimal price, BigDecimal maxPrice, int position, String imagePath) {
        List<SdkProduct> choices = new ArrayList<>();
        for (Object item : products) {
            if (item instanceof SdkProduct) {
                choices.add((SdkProduct) item);
            }
        }
        showProductChoices(comboName, choices);
    }

    /** Several products match the code: the user picks one, which is added at its minimum quantity. */
    public void showProductChoices(String keyword, List<SdkProduct> products) {
        if (products == null || products.isEmpty()) {
            showProductNotFound(keyword);
            return;
        }
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(keyword).setItems(names, (dialog, which) -> {
            SdkProduct picked = products.get(which);
            Product product = new Product(picked, picked.getSellMiniQty());
            prepareProduct(product);
            addProduct(product, true);
        }).show();
    }

    public void showProductNotFound(String keyword) {
        runOnUiThread(() -> showToast(getString(R.string.product_not_found, keyword)));
    }

    /** Commands typed into the keyword box: none is known, so each keyword is searched (a product found while the sale is worked out waits for the result, addProduct). */
    public boolean handleKeywordCommand(String keyword) {
        return false;
    }

    /** A hang mark scanned in the sale screen restores its hung order. */
    public boolean handleScanCode(String code) {
        if (TextUtils.isEmpty(code) || !AppState.sellingManager.state.products.isEmpty()) {
            return false;
        }
        List<HangReceipt> receipts = ManagerHangReceipt.findHangReceiptsByMark(code);
        if (receipts == null || receipts.isEmpty()) {
            return false;
        }
        AppState.sellingManager.hangReceipts = new ArrayList<>();
        AppState.sellingManager.hangReceipts.add(ManagerHangReceipt.mergeHangReceipts(receipts));
        restoreHangReceipts();
        return true;
    }

    /** A code no product has: the product uid itself. */
    public boolean handleNotFoundKeyword(String code) {
        if (!TextUtils.isDigitsOnly(code) || code.length() > 18) {
            return false;
        }
        Product product = SellingManager.createProductByUid(Long.parseLong(code));
        if (product == null) {
            return false;
        }
        prepareProduct(product);
        addProduct(product, true);
        return true;
    }

    /** A code scanned while a page covers the sale and search screens is that page's (it reads its own scanner input). */
    public boolean tryHandleBarcodeInPage(String code) {
        return currentFragment != null && !(currentFragment instanceof MainSellFragment) && !(currentFragment instanceof MainSearchFragment)
                && currentFragment.isVisible();
    }

    /** A code of another shop's system (a web link): shown, not sold. */
    public boolean handleExternalCode(String code) {
        if (code.startsWith("http://") || code.startsWith("https://")) {
            showToast(getString(R.string.product_not_found, code));
            return true;
        }
        return false;
    }

    public void handleScanQueue() {
        handleNextWaitingKeyword();
    }

    /**
     * The next scanned code that waited while the screen was busy: a hang mark restores its order, else the products
     * of the code are searched (one is added at its minimum quantity, several are offered to pick from).
     */
    public void handleNextWaitingKeyword() {
        long start = android.os.SystemClock.uptimeMillis();
        String code = SellingManager.pendingMessages.poll();
        if (code == null || handleScanCode(code)) {
            return;
        }
        List<SdkProduct> products = ProductDao2.getInstance().listSearchDefault(StringUtil.escapeSqlite(code),
                AppState.getSearchType(1), 100, AppState.sellingManager.saleMode);
        if (products.size() == 1) {
            SellFragment.sell(this, products.get(0));
        } else if (products.size() > 1) {
            showProductChoices(code, products);
        } else if (!handleNotFoundKeyword(code) && !handleExternalCode(code)) {
            showProductNotFound(code);
        }
        ScanTraceLoggerKt.logScanCost(this, "handleNextWaitingKeyword", start, code);
    }

    /** The tag ScanTraceLogger writes its timing lines under. */
    public String logTag() {
        return getTagPrefix();
    }

    /** Scanned codes not yet handled (ScanTraceLogger's scanner sessions). */
    public int scannerSessions() {
        return SellingManager.pendingMessages.size();
    }

    /** Characters of the scanned codes not yet handled. */
    public int scannerSessionsTotalLength() {
        int length = 0;
        for (String code : SellingManager.pendingMessages) {
            length += code.length();
        }
        return length;
    }

    public boolean handleNextBarcode() {
        if (SellingManager.pendingMessages.isEmpty()) {
            return false;
        }
        handleNextWaitingKeyword();
        return true;
    }

    /** Hangs the cart under its mark (an empty cart lists the hung orders instead), then clears it. */
    public void hangOrder() {
        if (AppState.sellingManager.state.products.isEmpty()) {
            showHangList();
            return;
        }
        String markNo = pendingMarkNo != null ? pendingMarkNo : SellingManager.currentMarkNo();
        pendingMarkNo = null;
        ManagerHangReceipt.hangWithMarkNo(markNo, AppState.sellingManager.state, 1);
        clearCurrentSale();
    }

    /** The hung orders (an extension in table mode has them by sameId only, as the host's answer gives them): the one picked goes back into the cart. */
    public void showHangList() {
        List<HangReceipt> receipts = new ArrayList<>(AppState.hangReceipts);
        if (receipts.isEmpty() && cn.valririo.www.util.CollectionUtil.isNotEmpty(AppState.restaurantAreas) && AppState.sameIdHangReceipts != null) {
            for (List<HangReceipt> group : AppState.sameIdHangReceipts.values()) {
                receipts.addAll(group);
            }
        }
        if (receipts.isEmpty()) {
            showToast(R.string.no_hang_order);
            return;
        }
        String[] marks = new String[receipts.size()];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = receipts.get(i).getMarkNO();
        }
        new AlertDialog.Builder(this).setItems(marks, (dialog, which) -> {
            AppState.sellingManager.hangReceipts = new ArrayList<>();
            AppState.sellingManager.hangReceipts.add(receipts.get(which));
            restoreHangReceipts();
        }).show();
    }

    public void showHangPanel() {
        showHangList();
    }

    public void openHangReceipts() {
        showHangList();
    }

    /** The hung receipts picked (sellingManager.hangReceipts) become the cart; hanging again updates them. */
    public void restoreHangReceipts() {
        List<HangReceipt> receipts = AppState.sellingManager.hangReceipts;
        if (receipts == null || receipts.isEmpty()) {
            return;
        }
        prepareSellingChange();
        ManagerHangReceipt.loadHangReceipts(receipts);
        HangReceipt receipt = AppState.sellingManager.hangReceipts.get(0);
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.products.addAll(receipt.getProducts());
        AppState.sellingManager.state.markNo = receipt.getMarkNO();
        AppState.sellingManager.basketChanged = true;
        AppState.sellingManager.refreshSelling();
        refreshSell(false);
    }

    /**
     * Stock-take done: the counted lines are the stock take's rows (the check-mode dialog counts the products not among
     * them); Finish ends it, "handle unchecked" first counts each product not counted as zero.
     */
    public void finishCheck() {
        for (Product product : AppState.sellingManager.basket) {
            AppState.sellingManager.saveProductToCk(product);
        }
        showFragment(new PopCheckModeSelect(0, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(android.content.Intent intent) {
                clearCurrentSale();
            }

            @Override
            public void onCancel() {
                for (SdkProduct unchecked : ProductDao2.getInstance().readList(app.db.TableProductCheck.getInstance().getUncheckProductCursor(), true)) {
                    AppState.sellingManager.saveProductToCk(new Product(unchecked, BigDecimal.ZERO));
                }
                clearCurrentSale();
            }
        }));
    }

    /** Unchecked items of the stock-take set to zero (the basket must hold them). */
    public void submitZeroRecovery(List<Product> products, boolean zero, boolean print, Object remark, boolean direct, Object callback) {
        if (products == null || products.isEmpty()) {
            showToast(R.string.check_zero_car_empty);
            return;
        }
        for (Product product : products) {
            product.setOldStock(product.getSdkProduct().getStock());
            product.setQty(BigDecimal.ZERO);
        }
        // the stock-take slip: each product's stock before the check beside its count
        if (print && config.AppConfig2.printerManager != null) {
            config.AppConfig2.printerManager.addJob(new cn.valririo.www.hardware.printer.oject.StockCheckPrintJob(new ArrayList<>(products), zero));
        }
        refreshSell(false);
    }

    public void showUnfinishedSaleDialog() {
        showWarning(R.string.finish_progress_first);
    }

    public void beforeSwitchMode() {
        prepareSellingChange();
        dismissPopups();
    }

    public void leaveCurrentMode() {
        MainSellFragment sale = saleScreen();
        if (sale != null) {
            sale.switchMode2(1);
        }
    }

    /** Back closes a page at once, so that what the page posts as it closes (a line's count) reaches the screen below. */
    @Override
    protected boolean handleBack() {
        return !getSupportFragmentManager().isStateSaved() && consumeBackPress();
    }

    /** Back goes to the sale screen first; true when it was used up here. */
    public boolean consumeBackPress() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().popBackStackImmediate();
    }

    public boolean onBackHandled() {
        return consumeBackPress();
    }

    public void dismissPopups() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialogFragment) {
                ((BaseDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public void resetPanels() {
        dismissPopups();
        selectedPosition = -1;
        lastChangedPosition = -1;
    }

    public void resetLabelPanel() {
        selectedPosition = -1;
    }

    public void returnToLogin() {
        clearCurrentSale();
        finish();
    }

    /** The num key ("get hang" on an empty cart): the hung orders to take one back; with goods, after a confirm the cart is emptied. */
    public void openNumFunction() {
        if (AppState.sellingManager.state.products.isEmpty()) {
            showHangList();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.clear_cart_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearCurrentSale())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void selectCategory(long categoryUid) {
        showTitle(categoryUid);
    }

    public void selectCheckCategory(long categoryUid) {
        showTitle(categoryUid);
    }

    /** The sale screen's title area (main_title_rl, the list's header for the mode) shows (-999: all products). */
    public void showTitle(long categoryUid) {
        View title = saleScreenView(R.id.main_title_rl);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
    }

    public void showDefaultTitle() {
        showTitle(-999L);
    }

    public void hideTitle() {
        View title = saleScreenView(R.id.main_title_rl);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }
}
