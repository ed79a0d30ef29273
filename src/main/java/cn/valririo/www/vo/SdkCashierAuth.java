/*
 * One permission granted to a cashier, plus a lookup of permission names.
 */
package cn.valririo.www.vo;

import app.db.AuthTable;

import java.io.Serializable;
import java.util.List;

public class SdkCashierAuth implements Serializable {

    private long authUid;

    public long getAuthUid() {
        return authUid;
    }

    /**
     * Returns the first matching row's name from AuthTable, or an empty string when no row
     * matches.
     */
    public static String getAuthDescription(long authUid) {
        List<SdkAuth> auths = AuthTable.getInstance().queryAuths("uid=?", new String[]{String.valueOf(authUid)});
        return auths.isEmpty() ? "" : auths.get(0).getName();
    }
}
