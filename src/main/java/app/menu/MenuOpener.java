package app.menu;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.db.SyncDao;
import app.flow.SyncListAdapter;
import app.table.TableAction;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.dailySummary.NewDailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopPersonDebtSubjectSelector;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageRemindItemsFragment;
import cn.valririo.www.valririo_pos_android_new.activity.outbound.OutboundActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.General;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import config.AppConfig2;
import navigation.ActivityNavigator;

/**
 * The sale screen's bar menu: an entry is mapped to its function code (MenuNames.getMenuPosition) and the
 * function's screen is opened; the sale modes switch the search screen itself.
 */
public class MenuOpener {

    /** The functions "all functions" lists: those whose screen the app holds. */
    private static final int[] FUNCTIONS = {R.string.menu_handover, R.string.menu_open_cash_box, R.string.menu_product_back,
            R.string.menu_ticket_history, R.string.menu_product_add, R.string.menu_product_check, R.string.menu_product_check_zero, R.string.menu_product_request,
            R.string.menu_product_flow_in, R.string.menu_product_flow_out, R.string.menu_product_flow_sync, R.string.menu_discard, R.string.menu_label_print, R.string.menu_package_print,
            R.string.menu_web_order, R.string.menu_msg_center, R.string.menu_prepaidcard, R.string.menu_check_stock, R.string.menu_outbound,
            R.string.menu_report, R.string.menu_debt_repayment, R.string.menu_setting, R.string.chaitai, R.string.liantai, R.string.huantai};

    public static void open(MainSearchFragment screen, int menuId) {
        MainActivity activity = (MainActivity) screen.getActivity();
        if (activity != null) {
            openFunction(screen, activity, MenuNames.INSTANCE.getMenuPosition(activity, menuId));
        }
    }

    /** Opens the function of the code (MenuNames.toMenuCode); a code with no screen here does nothing. */
    static void openFunction(MainSearchFragment screen, MainActivity activity, int code) {
        switch (code) {
            case 0:
                // the shift's summary since the cashier signed in; its handover button ends the shift
                String login = AppState.cashierData == null ? null : AppState.cashierData.getLoginDatetime();
                ActivityNavigator.openSummaryHistory(activity, login, DateUtil.getDateTimeStr());
                break;
            case 1:
                if (AppConfig2.printerManager != null) {
                    AppConfig2.printerManager.enqueue(OpenDrawerPrintJob.getInstance());
                }
                break;
            case 2:
                screen.switchMode(2);
                break;
            case 4:
                activity.startActivity(new Intent(activity, HistoryOrderActivityNew.class));
                break;
            case 5:
                activity.startActivity(new Intent(activity, ProductAddActivity.class));
                break;
            case 6:
                if (AppState.sellingManager.saleMode != 3) {
                    AppState.sellingManager.bulkMode = false;
                    screen.switchMode(3);
                }
                break;
            case 7:
                // zero recovery is the sale screen's stock take in bulk mode (its second button confirms the zero):
                // back to it, in that mode; bulk mode is dropped again when the switch is refused
                activity.consumeBackPress();
                MainSellFragment checkScreen = activity.saleScreen();
                if (checkScreen != null && AppState.sellingManager.saleMode != 3) {
                    AppState.sellingManager.bulkMode = true;
                    checkScreen.switchMode2(3);
                    AppState.sellingManager.bulkMode &= AppState.sellingManager.saleMode == 3;
                }
                break;
            case 8:
                screen.switchMode(5);
                break;
            case 9:
                screen.switchMode(4);
                break;
            case 11:
                screen.switchMode(7);
                break;
            case 16:
                screen.switchMode(9);
                break;
            case 17:
                // label print is a mode of both screens (its first scan leaves the search screen for the label page of
                // the sale screen under it): each switches from the mode left
                int leftMode = AppState.sellingManager.saleMode;
                screen.switchMode(8);
                if (activity.startSaleScreen != null && leftMode != 8 && AppState.sellingManager.saleMode == 8) {
                    AppState.sellingManager.saleMode = leftMode;
                    activity.startSaleScreen.switchMode2(8);
                }
                break;
            case 26:
                // package label print is a mode of the sale screen (its print button): back to it, in that mode
                activity.consumeBackPress();
                MainSellFragment saleScreen = activity.saleScreen();
                if (saleScreen != null) {
                    saleScreen.switchMode2(10);
                }
                break;
            case 12:
                activity.showFragment(new General());
                break;
            case 13:
                // the pending receive sheets (SyncDao.querySyncs) that the stock-out and return notices save, listed
                new AlertDialog.Builder(activity).setTitle(R.string.menu_product_flow_sync)
                        .setAdapter(new SyncListAdapter(SyncDao.getInstance().querySyncs(null, null), null), null)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case 14:
                activity.showFragment(new TakeOutOrderFragment());
                break;
            case 15:
                activity.showFragment(MessageRemindItemsFragment.Companion.create());
                break;
            case 22:
                // the member on the sale buys a charge rule or shopping card (top-up)
                if (AppState.sellingManager.state.customer == null) {
                    activity.showToast(R.string.select_customer);
                } else {
                    activity.showFragment(BuyShoppingCardFragment.newInstance(AppState.sellingManager.state.customer));
                }
                break;
            case 23:
                screen.resetOnIdleTimeout();
                break;
            case 35:
                activity.startActivity(new Intent(activity, OutboundActivity.class));
                break;
            case 43:
                showAllFunctions(screen, activity);
                break;
            case 108:
                activity.startActivity(new Intent(activity, NewDailyStatementActivity.class));
                break;
            case 203:
                openDebtRepayment(activity);
                break;
            case 101:
                ActivityNavigator.openTables(activity, TableAction.SplitTable);
                break;
            case 102:
                ActivityNavigator.openTables(activity, TableAction.CombineTable);
                break;
            case 103:
                ActivityNavigator.openTables(activity, TableAction.ExchangeTable);
                break;
            default:
                break;
        }
    }

    /**
     * Debt repayment: the subject picked by its number is paid off on the pay screen in repayment mode
     * (SellingManager.hidden, the subject's arrears as the amount); the mode ends with the pay screen.
     */
    private static void openDebtRepayment(MainActivity activity) {
        PopPersonDebtSubjectSelector selector = new PopPersonDebtSubjectSelector();
        selector.setOnSelectedListener(subject -> {
            if (subject == null) {
                return;
            }
            PayFragment payFragment = PayFragment.newInstance();
            AppState.sellingManager.hidden = true;
            AppState.sellingManager.state.debtSubject = subject;
            AppState.sellingManager.state.amount = subject.getAmountInArrear();
            payFragment.setResultListener((resultCode, data) -> {
                AppState.sellingManager.hidden = false;
                AppState.sellingManager.state.debtSubject = null;
            });
            activity.showFragment(payFragment);
        });
        activity.showFragment(selector);
    }

    /** Every function by name; the one picked opens through its code. */
    private static void showAllFunctions(MainSearchFragment screen, MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int function : FUNCTIONS) {
            names.add(activity.getString(function));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.all_functions)
                .setItems(names.toArray(new String[0]), (dialog, which) ->
                        openFunction(screen, activity, MenuNames.INSTANCE.toMenuCode(activity, names.get(which))))
                .show();
    }
}
