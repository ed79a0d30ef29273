// Stand-in for WCDB's com.tencent.wcdb.SQLException: thrown where android.database.sqlite throws android.database.SQLException.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
