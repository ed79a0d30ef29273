/*
 * Turns the delivery types from the arguments into display names and shows them as a tappable
 * list. A tap sends the chosen type's id to the inherited callback in an Intent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.belrero.HangOrderHelper;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.DeliverGoodsType;

/** Picks how a web order is delivered: by the store itself (type 0) or by one of the set-up logistics platforms; the pick's "type_id" goes to the callback. */
public class DeliverTypeFragment extends BaseDialogFragment {

    private static final String KEY_TYPES = "types";

    public static BaseDialogFragment newInstance(List<DeliverGoodsType> deliverTypes) {
        DeliverTypeFragment fragment = new DeliverTypeFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList, which is Serializable, because the incoming List may not be
        // and the Bundle needs a Serializable value.
        args.putSerializable(KEY_TYPES, new ArrayList<>(deliverTypes));
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<DeliverGoodsType> types = (List<DeliverGoodsType>) requireArguments().getSerializable(KEY_TYPES);
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            // Each name comes from the id. An id of 0 gives the self-delivery label. Otherwise
            // TextUtil maps the id to a platform name, which HangOrderHelper turns into its
            // display name. When TextUtil has no name, the id itself is shown, so an unmapped 7
            // reads "7".
            int typeId = types.get(i).getTypeId();
            String platform = TextUtil.getLogisticsPlatformName(typeId);
            names[i] = typeId == 0 ? getString(R.string.self_delivery)
                    : platform == null ? String.valueOf(typeId) : HangOrderHelper.getPlatformDisplayName(platform);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (dialog, which) -> {
                    Intent data = new Intent();
                    data.putExtra("type_id", types.get(which).getTypeId());
                    if (callback != null) {
                        callback.onConfirm(data);
                    }
                })
                .create();
    }
}
