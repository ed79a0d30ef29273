// Stand-in for WCDB's SQLiteConstraintException: thrown where android.database.sqlite throws its SQLiteConstraintException.
package com.tencent.wcdb.database;

import com.tencent.wcdb.SQLException;

public class SQLiteConstraintException extends SQLException {
    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
