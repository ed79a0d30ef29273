/*
 * Builds a form in code with a package count, an optional weight and a platform-packing checkbox,
 * filled from values given to the setters before it is shown. OK parses both fields with
 * NumberUtil2 and hands the count, weight and checkbox state to the listener, if one is set. It
 * then pops the parent fragment manager's back stack.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.web_order.Productorder;

/** Asks how a delivery is packed: package count (the order's quantity to start with), weight, and whether the platform packs it (FengNiao platforms only). */
public class PopDeliverPackageFragment extends BaseDialogFragment {

    /**
     * Static holder, so callers create the dialog as
     * PopDeliverPackageFragment.Companion.newInstance(); it makes a plain instance with no
     * arguments.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public PopDeliverPackageFragment newInstance() {
            return new PopDeliverPackageFragment();
        }
    }

    public interface OnConfirmListener {
        /**
         * Weight is null when its field was left empty. isNeedPackage is false whenever the
         * checkbox stayed hidden, because the checkbox starts unticked.
         */
        void onConfirm(BigDecimal quantity, @Nullable BigDecimal weight, boolean isNeedPackage);
    }

    /**
     * cargoNum and deliverPlatform are read once in onCreateView, so they must be set before the
     * view is made; the listener is read at each OK tap.
     */
    private BigDecimal cargoNum;
    private Productorder.LogisticsPlatform deliverPlatform;
    private OnConfirmListener onConfirmListener;

    public void setCargoNum(BigDecimal cargoNum) {
        this.cargoNum = cargoNum;
    }

    public void setDeliverPlatform(Productorder.LogisticsPlatform deliverPlatform) {
        this.deliverPlatform = deliverPlatform;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText numEt = new EditText(inflater.getContext());
        numEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        numEt.setText(cargoNum == null ? "" : NumberUtil2.format(cargoNum));
        EditText weightEt = new EditText(inflater.getContext());
        weightEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weightEt.setHint(R.string.deliver_package_weight);
        CheckBox packageCb = new CheckBox(inflater.getContext());
        packageCb.setText(R.string.deliver_platform_package);
        // Shown only for a platform whose enum name starts with FengNiao; with no platform set it
        // stays hidden.
        packageCb.setVisibility(deliverPlatform != null && deliverPlatform.name().startsWith("FengNiao") ? View.VISIBLE : View.GONE);
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(v -> {
            BigDecimal weight = weightEt.getText().length() == 0 ? null : NumberUtil2.toBigDecimal(weightEt.getText().toString());
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(NumberUtil2.toBigDecimal(numEt.getText().toString()), weight, packageCb.isChecked());
            }
            // The pop runs whether or not a listener was set.
            getParentFragmentManager().popBackStack();
        });
        layout.addView(numEt);
        layout.addView(weightEt);
        layout.addView(packageCb);
        layout.addView(okBtn);
        return layout;
    }
}
