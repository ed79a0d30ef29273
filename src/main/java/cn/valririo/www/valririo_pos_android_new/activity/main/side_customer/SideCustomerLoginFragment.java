package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCustomer;

/**
 * Page 0 of the sale screen's side member panel: the member's number is typed on the keyboard (the sale screen
 * hands its keys here) and Enter loads that member, as a scanned member code does.
 */
public class SideCustomerLoginFragment extends BaseFragment {

    /** Input of the member's number (type 8 of the scanner input). */
    private static final int INPUT_CUSTOMER_UID = 8;

    private final StringBuilder number = new StringBuilder();
    private TextView numberTv;
    private TextView customerTv;
    /** A member was asked for and has not come yet. */
    private boolean loading;

    public static SideCustomerLoginFragment newInstance() {
        return new SideCustomerLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        numberTv = new TextView(inflater.getContext());
        customerTv = new TextView(inflater.getContext());
        layout.addView(numberTv);
        layout.addView(customerTv);
        rootView = layout;
        refresh();
        return rootView;
    }

    public boolean isLoggedIn() {
        return AppState.sellingManager.state.customer != null;
    }

    public boolean isLoadingShown() {
        return loading;
    }

    /** A key of the sale screen: digits make the number, backspace takes one off, Enter loads the member. 1: taken. */
    public int onKeyInput(char key) {
        if (isLoggedIn() || loading) {
            return 0;
        }
        if (Character.isDigit(key)) {
            number.append(key);
        } else if (key == '\b' && number.length() > 0) {
            number.deleteCharAt(number.length() - 1);
        } else if ((key == '\n' || key == '\r') && number.length() > 0) {
            InputEvent event = new InputEvent();
            event.setType(INPUT_CUSTOMER_UID);
            event.setData(number.toString());
            // the sale screen takes a member number only while no load is shown: posted before loading is set
            BusProvider.getInstance().post(event);
            loading = true;
        } else {
            return 0;
        }
        showNumber();
        return 1;
    }

    /** The member came (or the search ended): the page shows the member, or the number box again. */
    public void refresh() {
        loading = false;
        if (customerTv == null) {
            return;
        }
        SdkCustomer customer = AppState.sellingManager.state.customer;
        customerTv.setText(customer == null ? "" : getString(R.string.name) + ": " + customer.getName());
        showNumber();
    }

    public void showLogin() {
        resetViews();
    }

    public void resetLogin() {
        logout();
    }

    public void resetCustomer() {
        logout();
    }

    /** The member left the sale: the page is back to an empty number box. */
    public void logout() {
        loading = false;
        resetViews();
        if (customerTv != null) {
            customerTv.setText("");
        }
    }

    public void resetViews() {
        number.setLength(0);
        showNumber();
    }

    public void release() {
        loading = false;
        number.setLength(0);
    }

    private void showNumber() {
        if (numberTv != null) {
            numberTv.setText(isLoggedIn() ? "" : number.length() == 0 ? getString(R.string.search_customer) : number);
        }
    }

    /** The soft keyboard goes down (the number is typed on the sale screen's keys). */
    public void hideKeyboard() {
        if (rootView != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    rootView.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}
