// Stand-in for the Getui push SDK client (com.igexin.sdk.PushManager): no push service runs here,
// so the device never gets a client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return null;
    }
}
