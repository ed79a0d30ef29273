package cn.valririo.www.util;

import android.text.TextUtils;

import cn.valririo.www.vo.SdkCustomer;

/** A member without a password can't pay from stored value where the device asks for one. */
public class CustomerPasswordCheck {

    public static boolean isPasswordMissing(SdkCustomer customer, boolean passwordRequired) {
        return passwordRequired && customer != null && TextUtils.isEmpty(customer.getPassword());
    }
}
