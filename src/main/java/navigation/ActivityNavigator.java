package navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.wanyou.OuterCustomerActivity;
import java.io.Serializable;

import cn.valririo.www.vo.SdkRestaurantTable;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.belrero.WebFlowNativeBridge;
import app.belrero.WebTemplatePrintBridge;
import cn.valririo.www.otto.BusProvider;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProduct;

import app.db.AdjustProductPriceTable;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.view.WebViewUtilKt;

public class ActivityNavigator {

    /** The summary's answer: RESULT_OK when, its summary committed, the cashier chose to hand over. */
    public static final int REQUEST_SUMMARY = 12354;

    /** Opens the list of cashier summaries for the range [start, end] ("yyyy-MM-dd HH:mm:ss"); answers REQUEST_SUMMARY. */
    public static void openSummaryHistory(Activity activity, String start, String end) {
        Intent intent = new Intent(activity, DailyStatementActivity.class);
        intent.putExtra("startDate", start);
        intent.putExtra("endDate", end);
        activity.startActivityForResult(intent, REQUEST_SUMMARY);
    }

    /** Leaves the screen the user is on (a flow request opened from another page goes back there). */
    public static void navigateBack(Activity activity) {
        activity.finish();
    }

    /** The outside member screen; its answer comes back to the fragment with request 22223. */
    public static void openOutCustomer(Fragment fragment, OuterCustomer current) {
        Intent intent = new Intent(fragment.getActivity(), OuterCustomerActivity.class);
        intent.putExtra("OUT_CUSTOMER", current);
        fragment.startActivityForResult(intent, 22223);
    }

    /** The table screen for a table function of the bar menu (open, combine, split, exchange, clear); request 3101. */
    public static void openTables(Activity activity, app.table.TableAction action) {
        Intent intent = new Intent(activity, app.table.TableActivity.class);
        intent.putExtra(app.table.TableActivity.EXTRA_ACTION, action.name());
        activity.startActivityForResult(intent, 3101);
    }

    /** The ordering screen's answer to the table screen: RESULT_OK with "checkout" when the table's orders are in the sale to pay. */
    public static final int REQUEST_TABLE_ORDER = 3102;

    /** Opens a table's ordering screen (EvvoVel take order) on the table status, with the combined tables' context if any; answers REQUEST_TABLE_ORDER. */
    public static void openTableOrder(Activity activity, SdkRestaurantTable table, long tableStatusUid, Serializable combinedTableOrderContext,
                                      long ticketGroupUid, boolean hasStandardPackage) {
        Intent intent = new Intent().setClassName(activity,
                "cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity");
        intent.putExtra("argu_table", table);
        intent.putExtra("tableStatusUid", tableStatusUid);
        intent.putExtra("combinedTableOrderContext", combinedTableOrderContext);
        intent.putExtra("ticketGroupUid", ticketGroupUid);
        intent.putExtra("hasStandardPackage", hasStandardPackage);
        activity.startActivityForResult(intent, REQUEST_TABLE_ORDER);
    }

    /**
     * The standard package's dishes of a table order: the package line at groupIndex (-1 a new one) for tableCount
     * joined tables; its result (3006) tells the ordering screen to draw its list again.
     */
    public static void openPackageProducts(Activity activity, int groupIndex, SdkRestaurantTable table, int tableCount) {
        Intent intent = new Intent().setClassName(activity,
                "cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelPackageProductActivity");
        intent.putExtra("groupIndex", groupIndex);
        intent.putExtra("argu_table", table);
        intent.putExtra("tableCount", tableCount);
        startMissingScreen(activity, intent, 3006);
    }

    /** The dishes a table must take when it opens (seat fee for peopleCount people); its result (3004) goes on opening. */
    public static void openTableProducts(Activity activity, int peopleCount, SdkRestaurantTable table) {
        Intent intent = new Intent().setClassName(activity,
                "cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTableProductActivity");
        intent.putExtra("peopleCount", peopleCount);
        intent.putExtra("argu_table", table);
        startMissingScreen(activity, intent, 3004);
    }

    /** A screen this build may lack: without it a toast says so, as the help page does, instead of a crash. */
    private static void startMissingScreen(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ManagerApp.getInstance().showToast(e.getMessage());
        }
    }

    /** The settings on the label printer's page (printer, label type, templates and the price label and label settings). */
    public static void openLabelPrinterSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class)
                .putExtra(SettingActivity.EXTRA_TARGET, activity.getString(R.string.menu_label_printer)));
    }

    /** The prices adjusted on this device: barcode, old and new price. */
    public static void openAdjustPriceList(Activity activity) {
        List<SdkCurrentPrice> prices = AdjustProductPriceTable.getInstance().queryProductPrices(null, null);
        String[] rows = new String[prices.size()];
        for (int i = 0; i < rows.length; i++) {
            SdkCurrentPrice price = prices.get(i);
            rows[i] = price.getProductBarcode() + "  " + NumberUtil2.formatAmount(price.getOldPrice())
                    + " -> " + NumberUtil2.formatAmount(price.getCurrentPrice());
        }
        new AlertDialog.Builder(activity).setItems(rows, null).setPositiveButton(android.R.string.ok, null).show();
    }

    /** A web page (title above it) in a dialog; with goToCloud the page opens its cloud view. */
    public static void startWebActivity(BaseActivity activity, String url, String title, boolean goToCloud) {
        com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(activity);
        WebViewUtilKt.removeUnsafeInterfaces(webView);
        // The H5 pages print through the native bridges: the web-template print (its JS SDK injected
        // once the page has loaded, answered from the print events) and the stock-request print.
        webView.getSettings().setJavaScriptEnabled(true);
        WebTemplatePrintBridge printBridge = new WebTemplatePrintBridge(webView);
        webView.addJavascriptInterface(printBridge, "JsToAndroid");
        webView.addJavascriptInterface(new WebFlowNativeBridge(webView), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                WebTemplatePrintBridge.injectBridge(webView);
            }
        });
        BusProvider.getInstance().register(printBridge);
        if (goToCloud) {
            WebViewUtilKt.loadUrlAppendGoToCloud(webView, url);
        } else {
            webView.loadUrl(url);
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(webView).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> BusProvider.getInstance().unregister(printBridge)).show();
    }

    /** The quick products to pick which show on the sale screen; the picked uids come back to the fragment as request 6669 ("selectedIds"). */
    public static void showQuickProducts(Fragment fragment, List<? extends SdkProduct> products) {
        String[] names = new String[products.size()];
        boolean[] checked = new boolean[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getName();
            checked[i] = true;
        }
        new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ArrayList<String> selectedIds = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selectedIds.add(String.valueOf(products.get(i).getUid()));
                        }
                    }
                    fragment.onActivityResult(6669, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedIds", selectedIds));
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
