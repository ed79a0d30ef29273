package db;

import java.util.List;

import app.db.AuthTable;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Which cashier may take payment by which pay method. A store pay method is restricted when the
 * store has a permission of the method's uid (a row of the auth table); only cashiers holding that
 * permission (SdkCashier.hasAuth) may then use it. Unrestricted and built-in methods (not among
 * the store's pay methods) are open to every cashier.
 */
public class CashierAuth {
    public static final CashierAuth instance = new CashierAuth();

    public boolean hasPermission(int payMethodCode, SdkCashier cashier) {
        SdkCustomerPayMethod payMethod = AppState.getCustomerPayMethod(payMethodCode);
        if (payMethod == null) {
            return true;
        }
        List<SdkAuth> auths = AuthTable.getInstance().queryAuths("uid=?", new String[]{String.valueOf(payMethod.getUid())});
        return auths.isEmpty() || (cashier != null && cashier.hasAuth(payMethod.getUid()));
    }
}
