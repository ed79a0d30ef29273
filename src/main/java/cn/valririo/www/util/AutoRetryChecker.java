package cn.valririo.www.util;

import android.text.TextUtils;

import cn.valririo.www.vo.UserDeposiPayBean;

/** An automatic resend shows the blocking loading dialog only when the failure said why. */
public class AutoRetryChecker {

    public static boolean allowsAutoRetry(UserDeposiPayBean bean, String error) {
        return !TextUtils.isEmpty(error);
    }
}
