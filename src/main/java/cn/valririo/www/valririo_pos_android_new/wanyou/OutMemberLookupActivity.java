package cn.valririo.www.valririo_pos_android_new.wanyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * An outside system's member (or coupon) looked up by the code the customer shows: the code goes
 * to that system through the server; what it answers goes back to the pay screen (RESULT_OK).
 */
abstract class OutMemberLookupActivity<T> extends BaseActivity {

    /** The server path of the outside system's lookup. */
    protected abstract String queryPath();

    protected abstract Class<T> resultClass();

    /** Puts the answer into the result under the names the pay screen reads. */
    protected abstract void putResult(Intent data, T result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText codeEt = new EditText(this);
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> query(codeEt.getText().toString().trim()));
        Button cancelBtn = new Button(this);
        cancelBtn.setText(android.R.string.cancel);
        cancelBtn.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        layout.addView(codeEt);
        layout.addView(okBtn);
        layout.addView(cancelBtn);
        setContentView(layout);
    }

    void query(String code) {
        if (code.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("code", code);
        ApiRequest<T> request = new ApiRequest<>(ApiConfig.buildUrl(queryPath()), params, resultClass(), tagPrefix + "outMember");
        request.setSuccessListener(this::onAnswer);
        request.setErrorListener(error -> showToast(String.valueOf(error.getMessage())));
        ManagerApp.getRequestQueue().add(request);
    }

    void onAnswer(ApiRespondData<T> data) {
        if (!data.isSuccess() || data.getResult() == null) {
            showToast(data.getMessage());
            return;
        }
        Intent result = new Intent();
        putResult(result, data.getResult());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
