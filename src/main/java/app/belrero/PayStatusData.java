package app.belrero;

import cn.valririo.www.vo.SdkOnlinePayResult;

/** The answer of the WaitForUserPaying polls (unified and QR-code payments): an online pay's result, as the pay screen reads it. */
public class PayStatusData extends SdkOnlinePayResult {
}
