package constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Pay methods served by outside pay apps and whether this build can refund through them. */
public class PayConfig {
    /** The pay method codes of the outside pay apps. */
    public static final Set<Integer> thirdPartyPayCodes = new HashSet<>(Arrays.asList(-1169, -1171, -2004, -2008));

    /** The store's pay method of a code. */
    public static SdkCustomerPayMethod payTypeOf(int payMethodCode) {
        return AppState.getCustomerPayMethod(payMethodCode);
    }

    /** A refund goes through the outside app only when the build carries it and the method uses a pay device. */
    public static boolean supportsRefund(boolean hasThirdPartyPay, SdkCustomerPayMethod payType) {
        return AppState.supportsThirdPartyPay(hasThirdPartyPay, payType);
    }
}
