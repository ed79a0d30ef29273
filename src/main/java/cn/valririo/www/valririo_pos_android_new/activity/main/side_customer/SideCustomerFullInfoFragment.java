package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.app.AppState;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCustomer;

/** Page 1 of the sale screen's side member panel: the member of the sale in full (name, number, balance, points). */
public class SideCustomerFullInfoFragment extends BaseFragment {

    private TextView infoTv;
    private boolean loggedIn;
    private SdkCustomer customer;

    public static SideCustomerFullInfoFragment newInstance() {
        return new SideCustomerFullInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        infoTv = new TextView(inflater.getContext());
        rootView = infoTv;
        refresh();
        return rootView;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** No member yet: the page asks for one. */
    public void showLoginHint() {
        if (infoTv != null) {
            infoTv.setText(R.string.search_customer);
        }
    }

    public void updateCustomer(SdkCustomer customer) {
        this.customer = customer;
        show();
    }

    /** The page shows the member the sale has now. */
    public void refresh() {
        customer = AppState.sellingManager.state.customer;
        loggedIn = customer != null;
        show();
    }

    private void show() {
        if (infoTv == null) {
            return;
        }
        if (!loggedIn || customer == null) {
            showLoginHint();
            return;
        }
        infoTv.setText(getString(R.string.name) + ": " + customer.getName() + "\n" + customer.getNumber() + "\n"
                + getString(R.string.main_customer_balance, NumberUtil2.formatNumber(customer.getMoney())) + "\n"
                + getString(R.string.main_customer_point, NumberUtil2.formatNumber(customer.getPoint())));
    }
}
