package wd;

import com.pospalai.bean.response.BaseAiResponse;

/** The outcome of one AI recognition call: the model's response, or the error message. */
public interface AiResponseCallback {
    void onSuccess(BaseAiResponse baseAiResponse);

    void error(String errorMsg);
}
