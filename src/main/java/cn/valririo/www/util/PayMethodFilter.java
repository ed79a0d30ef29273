package cn.valririo.www.util;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The table deposit pay method (-1296) is offered only while a deposit may pay the order. */
public class PayMethodFilter {

    static final int DEPOSIT_CODE = -1296;

    public static List<SdkCustomerPayMethod> filter(List<SdkCustomerPayMethod> payMethods, boolean depositAllowed) {
        return depositAllowed ? payMethods : filterDepositOnly(payMethods);
    }

    /** Drops the deposit method. */
    public static List<SdkCustomerPayMethod> filterDepositOnly(List<SdkCustomerPayMethod> payMethods) {
        List<SdkCustomerPayMethod> filtered = new ArrayList<>(payMethods.size());
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (payMethod != null && payMethod.getCode() != DEPOSIT_CODE) {
                filtered.add(payMethod);
            }
        }
        return filtered;
    }
}
