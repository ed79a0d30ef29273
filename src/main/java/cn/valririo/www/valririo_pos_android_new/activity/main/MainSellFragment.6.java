package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.AuthCodeToCustomerResultEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowInSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;

import delegate.SaleDelegate;
import delegate.FlowSaleDelegate;
import java.util.List;

import navigation.ActivityNavigator;

import session.SessionStore;

import app.flowsearch.ScaleStatusHolder;
import app.db.PrintHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import logging.AppLog;

import com.squareup.otto.Subscribe;

public class MainSellFragment extends BaseFragment {
    // 称重模块界面
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;

    @BindView(R.id.amount_tv)
    TextView amountTv;

    @BindView(R.id.num_fun)
    Button fun1Btn;

    @BindView(R.id.label_print_gb_ll)
    LinearLayout labelPrintGbLl;

    @BindView(R.id.label_print_selected_tv)
    TextView labelPrintSelectedTv;

    @BindView(R.id.label_print_unselect_tv)
    TextView labelPrintUnselectTv;

    @BindView(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;

    @BindView(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;

    @BindView(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;

    /**
     * 开单的列表
     */
    @BindView(R.id.sale_ls)
    public ListView saleLs;

    private List<Fragment> fragments;

    /**
     * 通过电子秤来称量果蔬商品
     */
    private WeightSearchFragment weightSearchFragment;

    private int labelPrintNum;

    public List<CheckedPassProduct> checkedPassProducts;

    private List<PassProduct> passProducts;

    private SaleDelegate currentMode;

    AiMultiCollectView aiMultiCollectView;

    ScaleStatusHolder scaleStatusHolder;

    LabelPrintProductAdapter labelPrintProductAdapter;

    PrintHelper printHelper;

    /**
     * Returns -1 when the list is missing or empty. Otherwise returns the ListView position, which
     * may also be -1 when nothing is selected.
     */
    public int getSaleLsSelectedPosition() {
        if (saleLs != null && saleLs.getCount() > 0) {
            return saleLs.getSelectedItemPosition();
        }
        return -1;
    }

    public void resetWeightAndRefresh() {
        // The weight is reset only in weighing mode, but the view is always refreshed.
        if (AppConfig.isWeighingMode()) {
            weightModuleLayout.resetWeight();
        }
        refreshView();
    }

    /**
     * Back is consumed only in sell mode 9 with the switch on. It is consumed even when the
     * fragment has no activity to navigate from.
     */
    public boolean interceptBack() {
        if (AppState.sellingManager.sellMode == 9) {
            if (FeatureSwitch.isFlowRequestBackEnabled()) {
                if (getActivity() != null) {
                    ActivityNavigator.navigateBack(getActivity());
                }
                return true;
            }
        }
        return false;
    }

    public void openFlowInSetting() {
        SettingFragment settingFragment = new FlowInSettingFragment();
        settingFragment.setCallback(new SettingFragment.StateCallback() {
            @Override
            public void onStateChanged() {
            }
        });
        ((BaseActivity) getActivity()).showFragment(settingFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //流程请求下单后收到返回值
        if (requestCode == 12350) {
            if (resultCode == 9870) {
                BaseDialogFragment dialogFragment = new PopFlowRequestModeSelectDialog();
                dialogFragment.attachTo(MainSellFragment.this);
                dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegative() {
                        switchMode2(5);
                    }

                    @Override
                    public void onPositive(@Nullable Intent intent) {
                        showLoading();
                        // The same tag string is passed to the token request and then registered
                        // with addRequestTag.
                        String requestTag = tag + "template-flow-request-oauth-token";
                        SessionStore.requestFlowRequestOauthToken(requestTag);
                        addPendingTag(requestTag);
                    }
                });
            } else if (resultCode == 9871) {
                // 批量加入商品
                switchMode2(5);
                // Move the pending items into the basket before clearing them; swapping these two
                // lines would lose the items. The subtotal below then counts the basket after the
                // move.
                AppState.sellingManager.basket.addAll(AppState.sellingManager.state.items);
                AppState.sellingManager.state.items.clear();
                amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), NumberUtil2.format(AppState.sellingManager.getTotalQuantity())));
                // The button text changes only when the basket holds something; an empty basket
                // leaves the current label as it is.
                if (!AppState.sellingManager.basket.isEmpty()) {
                    fun1Btn.setText(R.string.clear);
                }
            } else {
                // Any other result code for request 12350 ends the host activity in flow-request,
                // embedded or external-launch mode, and otherwise stays on this screen.
                if (AppConfig.isFlowRequestMode()) {
                    getActivity().finish();
                }
                if (AppConfig.isEmbeddedMode() || AppConfig.isExternalLaunchMode()) {
                    getActivity().finish();
                }
            }
            // Return here so result handling for request 12350 never falls through to the later
            // request-code checks.
            return;
        }
        if (requestCode == 1130 && resultCode == -1) {
            AppLog.log("sellfragment....PopupLabelPrintAccordingTimeActivity");
            //如果有开单才改变显示
            if (AppState.sellingManager.basket.size() > 0) {
                fun1Btn.setText(R.string.clear);
            }
            String chooseTime = data.getStringExtra("date");
            // The placeholder text means no time was picked, so the filter is shown as inactive.
            // The match ignores case.
            if (getString(R.string.label_print_choose_time).equalsIgnoreCase(chooseTime)) {
                timeFilterGbLl.setActivated(false);
                timeFilterUnselectTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setVisibility(View.GONE);
            } else {
                timeFilterGbLl.setActivated(true);
                timeFilterUnselectTv.setVisibility(View.GONE);
                timeFilterSelectedTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setText(chooseTime + "\n" + getString(R.string.label_print_add_print_list));

            }
        }
        if (requestCode == 4399 && resultCode == -1) {
            // A missing "num" extra defaults to -1, which shows the generic flow-in text instead
            // of a count.
            int num = data.getIntExtra("num", -1);
            labelPrintGbLl.setActivated(true);
            labelPrintUnselectTv.setVisibility(View.GONE);
            labelPrintSelectedTv.setVisibility(View.VISIBLE);
            if (num != -1) {
                labelPrintSelectedTv.setText(getString(R.string.label_print_num_show, num));
            } else {
                labelPrintSelectedTv.setText(getString(R.string.label_print_flow_in_num));
            }
        }
        //SettingActivity returns
        if (requestCode == 12349) {
            AppLog.log("requestCode.......SettingActivity.REQUEST");
            // Only a flow sale delegate is told that settings changed; other modes ignore this
            // result.
            if (currentMode instanceof FlowSaleDelegate) {
                ((FlowSaleDelegate) currentMode).onSettingChanged();
            }
        }
    }


    @Subscribe
    public void onAppointmentEvent(AppointmentEvent event) {
        if (event.getType() == 0) {
            AppLog.logWithTag("robin", "mainSellFragment--->预定单创建成功，清空购物车");
            // After an appointment is created, the sale view is cleared and mode 1 is restored. A
            // type 5 sale event is then handled directly here, not posted to the bus.
            refreshSaleView(false, true, tag + " AppointmentEvent.ADD_APPOINTMENT");
            switchMode2(1);
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            onSaleEvent(saleEvent);
        }
    }

    @Subscribe
    public void onAuthCodeToCustomerResult(AuthCodeToCustomerResultEvent event) {
        switch (event.type) {
            // Types -1 and 0 share one path; every other result type is ignored.
            case -1:
            case 0: {
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(9);
                onCustomerEvent(customerEvent);
            }
        }
    }
}
