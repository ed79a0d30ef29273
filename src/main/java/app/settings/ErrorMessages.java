/*
 * Answers whether the device has a connected network, through the Android connectivity service.
 */
package app.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valririo.www.app.ManagerApp;

/**
 * Network checks made before online work (handover, online pay, server pulls).
 */
public class ErrorMessages {

    /**
     * False when the connectivity service is unavailable or no network is active; otherwise the
     * active network's connected flag decides.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ManagerApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
