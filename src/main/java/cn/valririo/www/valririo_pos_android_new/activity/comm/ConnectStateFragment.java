/*
 * Builds a plain white text view that first shows whether a connected network is active, with the
 * server line still pending. It then requests the base URL on a background thread and replaces the
 * text with the outcome. The view is clickable, so it takes touches itself.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;
import java.net.URL;

import api.ApiConfig;

/** Shows the state of the connection: whether the device has a network, and whether the server answers. */
public class ConnectStateFragment extends Fragment {

    private TextView stateTv;

    public static ConnectStateFragment newInstance() {
        return new ConnectStateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateTv = new TextView(inflater.getContext());
        stateTv.setPadding(32, 32, 32, 32);
        stateTv.setBackgroundColor(0xFFFFFFFF);
        stateTv.setClickable(true);
        ConnectivityManager manager = (ConnectivityManager) inflater.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        String networkState = network != null && network.isConnected() ? "Network: " + network.getTypeName() : "Network: none";
        stateTv.setText(networkState + "\nServer " + ApiConfig.baseUrl + ": ...");
        // The request runs off the main thread because Android forbids network calls there. The
        // result comes back through stateTv.post, so the view is only changed on the UI thread.
        new Thread(() -> {
            String serverState;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(ApiConfig.baseUrl).openConnection();
                // Connect and read each time out after five seconds, so an unreachable server is
                // reported after a bounded wait.
                connection.setConnectTimeout(5_000);
                connection.setReadTimeout(5_000);
                // Any HTTP status counts as an answer, so a 404 shows "answers (404)"; only an
                // exception counts as unreachable.
                serverState = "answers (" + connection.getResponseCode() + ")";
            } catch (Exception e) {
                serverState = "unreachable (" + e.getMessage() + ")";
            } finally {
                if (connection != null) connection.disconnect();
            }
            String text = networkState + "\nServer " + ApiConfig.baseUrl + ": " + serverState;
            stateTv.post(() -> stateTv.setText(text));
        }).start();
        return stateTv;
    }
}
