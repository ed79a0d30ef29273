/*
 * Shows the cargo types from the arguments as a tappable list, with a set-as-default checkbox. A
 * tap puts the chosen type's id and the checkbox state in an Intent and hands it to the inherited
 * callback, if one is set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.DeliverGoodsType;

/** Picks the cargo type a logistics platform carries the order as; "type_id" is the pick, "checkDefault" whether to keep it for next time. */
public class DeliverGoodsTypeFragment extends BaseDialogFragment {

    private static final String KEY_TYPES = "cargoTypes";

    public static BaseDialogFragment newInstance(ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypes) {
        DeliverGoodsTypeFragment fragment = new DeliverGoodsTypeFragment();
        Bundle args = new Bundle();
        // The list is stored in the arguments so onCreateDialog can read it back with
        // requireArguments.
        args.putSerializable(KEY_TYPES, cargoTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ArrayList<DeliverGoodsType.CargoTypesBean> types = (ArrayList<DeliverGoodsType.CargoTypesBean>) requireArguments().getSerializable(KEY_TYPES);
        // Names are filled in list order, so the index the dialog reports on a tap is also the
        // index into types.
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = types.get(i).getTypeName();
        }
        CheckBox checkDefault = new CheckBox(requireContext());
        checkDefault.setText(R.string.set_as_default);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_cargo_type)
                .setView(checkDefault)
                .setItems(names, (dialog, which) -> {
                    Intent data = new Intent();
                    data.putExtra("type_id", types.get(which).getTypeId());
                    // The checkbox is read at tap time, so it reports whatever the user ticked
                    // before choosing.
                    data.putExtra("checkDefault", checkDefault.isChecked());
                    // With no callback set, the pick is dropped.
                    if (callback != null) {
                        callback.onConfirm(data);
                    }
                })
                .create();
    }
}
