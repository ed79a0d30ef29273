package app.flowsearch;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;

/** The sale screens' member and coupon pickers: find a member, see the member attached to the sale, pick a coupon. */
public class ShoppingCardSelector {

    /** Input of the member's number (type 8 of the scanner input): the sale screen loads that member. */
    private static final int INPUT_CUSTOMER_UID = 8;
    /** CustomerEvent type 1: the member left the sale. */
    private static final int CUSTOMER_LOGOUT = 1;

    /** The member's number is typed in; the sale screen searches it as it does a scanned member code. */
    public static void openCustomerSearch(BaseActivity activity) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.search_customer).setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String number = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
                        InputEvent event = new InputEvent();
                        event.setType(INPUT_CUSTOMER_UID);
                        event.setData(number);
                        BusProvider.getInstance().post(event);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    public static void openCustomerList(BaseActivity activity) {
        openCustomerSearch(activity);
    }

    /** The member of the sale: name, balance and points; "remove" takes the member off the sale. */
    public static void openCustomerDetail(BaseActivity activity, SdkCustomer customer) {
        if (customer == null) {
            openCustomerSearch(activity);
            return;
        }
        String detail = activity.getString(R.string.name) + ": " + customer.getName() + "\n"
                + activity.getString(R.string.main_customer_balance, NumberUtil2.formatNumber(customer.getMoney())) + "\n"
                + activity.getString(R.string.main_customer_point, NumberUtil2.formatNumber(customer.getPoint()));
        new AlertDialog.Builder(activity).setTitle(customer.getNumber()).setMessage(detail)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.remove_customer, (dialog, which) -> {
                    AppState.sellingManager.state.customer = null;
                    CustomerEvent event = new CustomerEvent();
                    event.setType(CUSTOMER_LOGOUT);
                    BusProvider.getInstance().post(event);
                }).show();
    }

    public static void selectCustomer(BaseActivity activity, SdkCustomer customer) {
        openCustomerDetail(activity, customer);
    }

    /** After a member is added at the table, the member's cards are shown. */
    public static void selectWithCustomer(BaseActivity activity, SdkCustomer customer) {
        openCustomerDetail(activity, customer);
    }

    public static void selectDefault(BaseActivity activity) {
        openCustomerSearch(activity);
    }

    /** The member's coupons: the one picked is used in the sale, which is worked out again. */
    public static void openCoupon(BaseActivity activity, int type, Object listener, String cardNo) {
        if (AppState.sellingManager.state.customer == null) {
            openCustomerSearch(activity);
            return;
        }
        List<CustomerPromotionCoupon> coupons = new ArrayList<>(AppState.sellingManager.state.coupons);
        if (coupons.isEmpty()) {
            activity.showToast(R.string.no_coupon);
            return;
        }
        String[] names = new String[coupons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = coupons.get(i).getPromotionCoupon() == null ? "" : coupons.get(i).getPromotionCoupon().getName();
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            AppState.sellingManager.state.customerCoupon = coupons.get(which);
            AppState.sellingManager.refreshSale();
        }).show();
    }

    public static void select(BaseActivity activity, int type, Object listener, String cardNo) {
        openCoupon(activity, type, listener, cardNo);
    }
}
