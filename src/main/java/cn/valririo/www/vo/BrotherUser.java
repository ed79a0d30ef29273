/*
 * Read-only view of a user account: its int id, its account name and a top-level flag held as an
 * int rather than a boolean.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class BrotherUser implements Serializable {
    private int isTopLevelUser;
    private String account;
    private int userId;

    public int getUserId() {
        return userId;
    }

    public int getIsTopLevelUser() {
        return isTopLevelUser;
    }

    public String getAccount() {
        return account;
    }
}
