/*
 * Builds a small form in code from the two arguments that newInstance stores: a title, a decimal
 * field and a confirm button. Confirm runs invokeCallback and then asks the activity to go back.
 * invokeCallback parses the trimmed text, and only when it is a number above zero does it store it
 * and tell the host.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import app.settings.AppSettings2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Types the scale's range weight: the field starts with the stored value; confirm stores a valid weight and goes back. */
public class WeightInputFragment extends SettingFragment {
    /**
     * Argument keys: newInstance writes them and onCreateView reads them with requireArguments, so
     * the page must be made through newInstance.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_WEIGHT = "weight";

    /**
     * Kept so invokeCallback can read the text; until the view is made it is null, and the weight
     * then counts as empty.
     */
    private EditText weightEt;

    public static WeightInputFragment newInstance(String title, String weight) {
        WeightInputFragment fragment = new WeightInputFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_WEIGHT, weight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(requireContext());
        titleTv.setText(requireArguments().getString(KEY_TITLE));
        weightEt = new EditText(requireContext());
        weightEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weightEt.setText(requireArguments().getString(KEY_WEIGHT));
        Button confirmBtn = new Button(requireContext());
        confirmBtn.setText(R.string.weighing_confirm);
        confirmBtn.setOnClickListener(v -> {
            invokeCallback();
            requireActivity().onBackPressed();
        });
        layout.addView(titleTv);
        layout.addView(weightEt);
        layout.addView(confirmBtn);
        myRootView = layout;
        onViewInflated();
        return layout;
    }

    @Override
    public void invokeCallback() {
        String weight = weightEt == null ? "" : weightEt.getText().toString().trim();
        try {
            // Empty text throws NumberFormatException like any other non-number. "0" and "-1.5"
            // give a signum of 0 and -1 and are refused, while "2.5" is stored as that text.
            if (new BigDecimal(weight).signum() <= 0) {
                showToast(R.string.input_weight_error);
                return;
            }
            AppSettings2.setRangeWeight(weight);
        } catch (NumberFormatException e) {
            showToast(R.string.input_weight_error);
            return;
        }
        // Reached only after a store, so the host's callback never sees a refused weight.
        super.invokeCallback();
    }
}
