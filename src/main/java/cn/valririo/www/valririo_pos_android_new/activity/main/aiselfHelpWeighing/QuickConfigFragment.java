/*
 * Runs a three-step setup wizard inside one fragment. The Last and Next buttons move currentStep,
 * and showStep then restyles the three step labels, sets up the buttons and passes a new settings
 * page for that step to replaceFragment. Before each move, saveCurrentSettings runs invokeCallback
 * on currentFragment, so the step being left gets its callback before the page changes. Finish is
 * detected from the Next button's label, which only step 3 sets, and it ends the wizard with
 * RESULT_OK. onCreateView must bind the views before the first showStep(1), because showStep
 * writes to them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.ClickGuard;

public class QuickConfigFragment extends SettingFragment {
    @BindView(R.id.step_one)
    TextView step_one;
    @BindView(R.id.step_two)
    TextView step_two;
    @BindView(R.id.step_three)
    TextView step_three;
    @BindView(R.id.last_btn)
    Button last_btn;
    @BindView(R.id.next_btn)
    Button next_btn;
    private boolean configLoaded = false;

    /**
     * Step index starting at 1. The buttons keep it within 1..3: Last is hidden on step 1, and
     * Next on step 3 finishes instead of incrementing.
     */
    private int currentStep = 1;

    @OnClick({R.id.last_btn, R.id.next_btn})
    public void onClick(View v) {
        // 添加单击频率限制
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.last_btn:
                // 返回上一步
                saveCurrentSettings();
                showStep(--currentStep);
                break;
            case R.id.next_btn:
                saveCurrentSettings();
                // 进入下一步
                if (getString(R.string.step_finish).equals(next_btn.getText().toString())) {
                    showToast(R.string.config_complete);
                    setResult(Activity.RESULT_OK, null);
                    getActivity().onBackPressed();
                } else {
                    // For example, from step 2, ++currentStep gives 3, which relabels Next to
                    // finish for the following click.
                    showStep(++currentStep);
                }
                break;
        }
    }

    private void showStep(int step) {
        // Stored again here because onCreateView calls showStep(1) directly without touching
        // currentStep.
        currentStep = step;


        if (step == 1) {
            // 步骤一：电子秤
            applyStepStyle(step_one, R.drawable.ai_fresh_study_step_checked);
            applyStepStyle(step_two, R.drawable.ai_fresh_study_step_unchecked);
            applyStepStyle(step_three, R.drawable.ai_fresh_study_step_unchecked);
            last_btn.setVisibility(View.GONE);
            next_btn.setText(getString(R.string.step_next));

            replaceFragment(new WeighingDevices());
        } else if (step == 2) {
            // 步骤二：小票标签机
            applyStepStyle(step_one, R.drawable.ai_fresh_study_step_complete);

            applyStepStyle(step_two, R.drawable.ai_fresh_study_step_checked);
            applyStepStyle(step_three, R.drawable.ai_fresh_study_step_unchecked);
            last_btn.setVisibility(View.VISIBLE);
            next_btn.setText(getString(R.string.step_next));

            replaceFragment(new WeighingLabelPrinter());
        } else if (step == 3) {
            // 步骤3：模型配置
            applyStepStyle(step_one, R.drawable.ai_fresh_study_step_complete);
            applyStepStyle(step_two, R.drawable.ai_fresh_study_step_complete);
            applyStepStyle(step_three, R.drawable.ai_fresh_study_step_checked);
            last_btn.setVisibility(View.VISIBLE);
            next_btn.setText(getString(R.string.step_finish));

            replaceFragment(new WeighingAI());
        } else {
            // Any other step value leaves the labels, buttons and page unchanged and only shows a
            // toast.
            showToast("不支持的步骤");
        }
    }

    @Override
    public void invokeCallback() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_config, container, false);
        ButterKnife.bind(this, rootView);
        getActivity().setTitle(R.string.quick_config);
        
        // Sets the initial labels, hides Last and loads the first page. It must follow
        // ButterKnife.bind because showStep uses the bound views.
        showStep(1);
        
        return rootView;
    }

    /** The step's settings page stores what it shows before the wizard moves on. */
    private void saveCurrentSettings() {
        if (currentFragment instanceof SettingFragment) {
            ((SettingFragment) currentFragment).invokeCallback();
        }
    }

    /**
     * The current step gets the checked background and later steps the unchecked one, both with
     * white text. Finished steps get the complete background with transparent text. An id outside
     * these three leaves the view unchanged.
     */
    private void applyStepStyle(TextView tv, int id) {
        switch (id) {
            case R.drawable.ai_fresh_study_step_checked:
                tv.setBackground(getResources().getDrawable(id));
                tv.setTextColor(getResources().getColor(com.alipay.iot.openapi.flat.R.color.white));
                break;
            case R.drawable.ai_fresh_study_step_unchecked:
                tv.setBackground(getResources().getDrawable(id));
                tv.setTextColor(getResources().getColor(com.alipay.iot.openapi.flat.R.color.white));
                break;
            case R.drawable.ai_fresh_study_step_complete:
                tv.setBackground(getResources().getDrawable(id));
                tv.setTextColor(getResources().getColor(R.color.transparent));
                break;
        }
    }

}
