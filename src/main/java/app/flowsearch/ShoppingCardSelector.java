package app.flowsearch;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.List;

import app.belrero.SalesDataService;
import app.db.PromotionCouponTable;
import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopCustomerPrivilegeCardUseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.ShoppingCardPayFragmentNew;
import cn.valririo.www.valririo_pos_android_new.activity.customer.coupon.BaseCouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionCoupon;

/** The sale screens' member and coupon pickers: find a member, see the member attached to the sale, pick a coupon. */
public class ShoppingCardSelector {

    /** Input of the member's number (type 8 of the scanner input): the sale screen loads that member. */
    private static final int INPUT_CUSTOMER_UID = 8;
    /** CustomerEvent type 1: the member left the sale. */
    private static final int CUSTOMER_LOGOUT = 1;
    /** SaleEvent type 2: a coupon is in use; the sale screens mark it and work the sale out again. */
    private static final int COUPON_USE = 2;

    /**
     * The member's number is typed in and looked up on the server; the member found is loaded by the sale screen as
     * a scanned member code is (by uid).
     */
    public static void openCustomerSearch(BaseActivity activity) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.search_customer).setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String number = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(number)) {
                        SalesDataService.searchCustomer(activity, number, respondData -> {
                            SdkCustomer customer = (SdkCustomer) respondData.getResult();
                            if (customer != null) {
                                InputEvent event = new InputEvent();
                                event.setType(INPUT_CUSTOMER_UID);
                                event.setData(String.valueOf(customer.getUid()));
                                BusProvider.getInstance().post(event);
                            } else {
                                activity.showToast(R.string.search_no_customers);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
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

    /**
     * The member's coupons: the one picked is used in the sale (with its promotion coupon, whose rules the calculation
     * applies); the sale screens hear of it and work the sale out again.
     */
    public static void openCoupon(BaseActivity activity, int type, Object listener, String cardNo) {
        if (AppState.sellingManager.state.customer == null) {
            openCustomerSearch(activity);
            return;
        }
        List<CustomerCoupon> coupons = AppState.sellingManager.state.customerCoupons;
        if (coupons == null || coupons.isEmpty()) {
            activity.showToast(R.string.no_coupon);
            return;
        }
        String[] names = new String[coupons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = coupons.get(i).getCode();
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            AppState.sellingManager.state.usedCoupons.add(coupons.get(which));
            // the sale's calculation uses the store's promotion coupon it was issued from (the full load's)
            for (SdkPromotionCoupon rule : PromotionCouponTable.getInstance().queryCouponsByWhere("uid=?", new String[]{String.valueOf(coupons.get(which).getPromotionCouponUid())})) {
                AppState.sellingManager.addPromotionCoupon(new CustomerPromotionCoupon.Builder(coupons.get(which).getCode(), rule).create());
            }
            SaleEvent event = new SaleEvent();
            event.setType(COUPON_USE);
            BusProvider.getInstance().post(event);
            if (listener instanceof BaseCouponSelectFragment.CouponSelectListener) {
                ((BaseCouponSelectFragment.CouponSelectListener) listener).onAction();
            }
        }).show();
    }

    /** The member's prepaid cards are offered for the amount still to pay. */
    public static void showSelector(BaseActivity activity, PrepaidCardPayFragment.SelectCallback callback, BigDecimal amount, Object selected, boolean checkoutStarted) {
        List<PrepaidCardCost> cards = AppState.sellingManager.state.prepaidCardCosts;
        if (cards == null || cards.isEmpty()) {
            activity.showToast(R.string.no_prepaid_card);
            return;
        }
        activity.showFragment(PrepaidCardPayFragment.newInstance(cards, amount, callback));
    }

    /** The member of the sale again, after it changed on the pay screen (tag of that screen). */
    public static void show(BaseActivity activity, String tag) {
        openCustomerDetail(activity, AppState.sellingManager.state.customer);
    }

    /** The coupon picker; the listener hears when the choice is made. */
    public static void openCouponSelect(BaseActivity activity, int type, BaseCouponSelectFragment.CouponSelectListener listener, String cardNo) {
        openCoupon(activity, type, listener, cardNo);
    }

    /** The member's shopping cards (those already chosen ticked) for the amount to pay. */
    public static void select(BaseActivity activity, List<ShoppingCardCost> cards, List<ShoppingCardCost> selected, BigDecimal amount,
                              ShoppingCardPayFragmentNew.SelectCallback callback) {
        activity.showFragment(ShoppingCardPayFragmentNew.newInstance(cards, selected, amount, callback));
    }

    /** The member's privilege cards to pick the one this order uses. */
    public static void showPrivilegeCardUse(BaseActivity activity, List<CustomerPrivilegeCardDto> cards, CustomerPrivilegeCard current,
                                            PopCustomerPrivilegeCardUseFragment.CardSelectListener listener) {
        activity.showFragment(PopCustomerPrivilegeCardUseFragment.newInstance(cards, listener));
    }

    /** The member's password before a stored-value (1) or shopping-card (2) payment. */
    public static void showCustomerPassword(BaseActivity activity, SdkCustomer customer, int passwordType,
                                            CustomerPasswordDialogFragment.Callback callback) {
        activity.showFragment(CustomerPasswordDialogFragment.newInstance(customer, passwordType, callback));
    }
}
