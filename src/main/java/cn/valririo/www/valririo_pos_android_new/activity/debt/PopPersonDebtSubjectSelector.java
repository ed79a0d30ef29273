/*
 * Looks up a debt subject by the number the cashier types and hands it to OnSelectedListener.
 * onCreateDialog shows a text field, and OK trims the text and calls query. query sends the number
 * with the default parameters to the server and reports the subject, or null when the answer is
 * not a success or the request fails. The listener is called on every path, so it has to be set
 * before the dialog is shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.debt;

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
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.PersonDebtSubject;

/**
 * Picks who an order is put on credit to (a debt subject): the cashier enters the person's
 * number, the server answers with the subject; the listener gets it, or null when cancelled.
 */
public class PopPersonDebtSubjectSelector extends BaseDialogFragment {

    public interface OnSelectedListener {
        void onSelected(PersonDebtSubject subject);
    }

    private OnSelectedListener listener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText numberEt = new EditText(requireContext());
        numberEt.setInputType(InputType.TYPE_CLASS_TEXT);
        return new AlertDialog.Builder(requireContext())
                .setView(numberEt)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> query(numberEt.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onSelected(null))
                .create();
    }

    void query(String number) {
        // The request uses a copy of the defaults, so number is added to this request only.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("number", number);
        ApiRequest<PersonDebtSubject> request = new ApiRequest<>(ApiConfig.buildUrl("pos/v1/personDebt/querySubject"), params,
                PersonDebtSubject.class, "personDebtSubject");
        // These callbacks run after the OK tap has closed the dialog. An empty number is still
        // sent, and the server's answer decides the result.
        request.setSuccessListener(data -> listener.onSelected(data.isSuccess() ? data.getResult() : null));
        request.setErrorListener(error -> listener.onSelected(null));
        ManagerApp.getRequestQueue().add(request);
    }
}
