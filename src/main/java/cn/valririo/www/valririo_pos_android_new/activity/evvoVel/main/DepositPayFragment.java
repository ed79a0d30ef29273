/*
 * Asks for a deposit number and turns the server's deposit detail into the pay-list entry the
 * listener takes. OK trims the number and calls query. query sends the default parameters plus
 * uid, and a successful answer is converted with DepositConverter.toPayList. An answer that is not
 * a success reaches the listener as null, and cancel closes the dialog without calling it.
 * setOnSelectListener must be called before a reply comes back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.DepositConverter;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.DepositPayListBean;

/** Picks the table deposit that pays the order: by its number, looked up on the server. */
public class DepositPayFragment extends BaseDialogFragment {

    public interface OnSelectListener {
        void onSelect(DepositPayListBean deposit);
    }

    private OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText uidEt = new EditText(requireContext());
        uidEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        return new AlertDialog.Builder(requireContext())
                .setView(uidEt)
                .setPositiveButton(android.R.string.ok, (d, which) -> query(uidEt.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    void query(String uid) {
        // The request uses a copy of the default parameters, so uid is added to this request only.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", uid);
        ApiRequest<DepositDetailsBean> request = new ApiRequest<>(ApiConfig.buildUrl("pcc/down/payment/detail"), params,
                DepositDetailsBean.class, "depositDetail");
        // The conversion happens here, so the listener receives a DepositPayListBean and never the
        // detail bean itself.
        request.setSuccessListener(data -> onSelectListener.onSelect(data.isSuccess() ? DepositConverter.toPayList(data.getResult()) : null));
        ManagerApp.getRequestQueue().add(request);
    }
}
