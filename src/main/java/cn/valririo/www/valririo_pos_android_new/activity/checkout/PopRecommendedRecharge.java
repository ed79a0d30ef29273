/*
 * Shows a recharge rule's required amount, its gift and the order total. OK submits a cash
 * recharge of the required amount for the sale's current member, tagged so its reply can be
 * recognised. The page listens on the Otto bus from onCreateView until onDestroyView. The matching
 * reply either closes the page with RESULT_OK or shows the server's error.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import app.belrero.OnlinePayApi;
import cn.valririo.www.app.AppState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import config.CurrencyConfig;

/**
 * Offers the member the recharge rule that covers this order: pay the rule's amount in cash and get
 * its gift. A recharge the server accepts hands RESULT_OK back to the pay screen and closes.
 */
public class PopRecommendedRecharge extends BaseFragment {
    /** Recharge type of a recharge taken on the pay screen, as the pay screen's own recharge sends it. */
    private static final int RECHARGE_TYPE = 2;
    /**
     * The customer pay method code looked up as cash for the recharge.
     */
    private static final int CASH_PAY_CODE = 1;

    /**
     * Passed in through the constructor and held in final fields, not in the arguments.
     */
    private final ChargeRule rule;
    private final BigDecimal totalAmount;

    public PopRecommendedRecharge(ChargeRule rule, BigDecimal totalAmount) {
        this.rule = rule;
        this.totalAmount = totalAmount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_recommended_recharge, container, false);
        TextView ruleTv = view.findViewById(R.id.rule_tv);
        ruleTv.setText(getString(R.string.recommended_recharge_rule,
                CurrencyConfig.symbol + NumberUtil2.format(rule.getRequireAmount()),
                CurrencyConfig.symbol + NumberUtil2.format(rule.getGiftAmount()),
                CurrencyConfig.symbol + NumberUtil2.format(totalAmount)));
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> close());
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> recharge());
        // Paired with the unregister in onDestroyView, so replies are heard only while the view
        // exists.
        BusProvider.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    private void recharge() {
        SdkCustomerPayMethod cash = AppState.getCustomerPayMethod(CASH_PAY_CODE);
        // With no member or no cash method, nothing is sent and the page stays open.
        if (AppState.sellingManager.state.customer == null || cash == null) {
            showToast(R.string.recharge_fail);
            return;
        }
        // Added to pendingTags, so onHttpRespond acts only on this request's reply.
        String tag = tagPrefix + "recommendedRecharge";
        addPendingTag(tag);
        showLoading(R.string.loading);
        OnlinePayApi.submitCustomerRecharge(null, cash, AppState.sellingManager.state.customer, rule.getRequireAmount(), RECHARGE_TYPE, tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // remove returns false for replies to other requests and for a tag already handled, so
        // each reply is acted on at most once.
        if (!pendingTags.remove(apiRespondData.getTag())) {
            return;
        }
        dismissLoading();
        if (apiRespondData.isSuccess()) {
            // The page is popped first, then RESULT_OK is handed back to the pay screen.
            close();
            setResult(Activity.RESULT_OK, null);
        } else {
            // On failure the page stays open, so the cashier can try again or cancel.
            showWarning(apiRespondData.getAllErrorMessage());
        }
    }

    private void close() {
        getParentFragmentManager().popBackStack();
    }
}
