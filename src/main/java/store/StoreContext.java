/*
 * Reads the store's identity from the logged-in user; with no user the id is 0 and name and
 * address are null.
 */
package store;

import cn.valririo.www.app.AppState;

/** The store the till belongs to (the logged-in account). */
public class StoreContext {

    public static long getStoreId() {
        return AppState.sdkUser == null ? 0 : AppState.sdkUser.getId();
    }

    public static String getStoreName() {
        return AppState.sdkUser == null ? null : AppState.sdkUser.getCompany();
    }

    public static String getStoreAddress() {
        return AppState.sdkUser == null ? null : AppState.sdkUser.getAddress();
    }
}
