package env;

import cn.valririo.www.vo.SdkCashier;

/** The person operating the till, when it is not the logged-in cashier. */
public class OperatorHolder {
    public static SdkCashier current;
}
