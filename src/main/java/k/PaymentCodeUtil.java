package k;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

/** Pay method codes and the terminal that takes them. */
public class PaymentCodeUtil {

    /** A code the till's Landi terminal takes: one of the account's pay codes, on a "landiERP" terminal. */
    public static boolean isLandiPayCode(Integer code) {
        return code != null && AppState.payCodes.contains(code) && "landiERP".equals(AppConfig.terminalType);
    }

    /** Forgets the payment terminal in use (its serial number changed): the next payment connects to the one stored. */
    public static void resetTerminal() {
        AppConfig.adyenTerminalSn = null;
    }
}
