package app;

import cn.valririo.www.app.AppState;

/** Rules about the store's pay methods. */
public class PayMethodHelper {

    /** Money paid by online, device or card methods can't be handed back as a goods return at the till. */
    public static boolean isNonReturnablePayMethod(Integer payMethodCode) {
        return AppState.isNonReversibleMethod(payMethodCode);
    }
}
