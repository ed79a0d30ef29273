/*
 * Links the scale's socket transfer to product sync. Open sets ScaleTransfer to type 0, reads the
 * port from settings and starts loading with a listener. The listener turns each received JSON
 * string into ToledoPlu records and syncs them, and only logs its other callbacks. Close shuts
 * down the shared ScaleTransfer.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import logging.AppLog;

import cn.valririo.www.util.JsonUtil;

import weighing.ProductSync;
import weighing.ScaleDevice;

import app.voice.SpUtils;

/**
 * socket通信plu上传sdk
 */
public class ToledoSdk extends ScaleDevice {
    private ScaleTransferListener scaleTransferListener = new ScaleTransferListener() {
        @Override
        public void onConnected() {
            AppLog.i("tobin--->" + "scaleTransferListener->onConnected()");
        }

        @Override
        public void onDataReceived(String str) {
            AppLog.i("tobin--->" + "scaleTransferListener->onDataReceived()" + "  data=" + str);

            // Gson returns null for an empty or null JSON input, and a non-array input throws;
            // both cases skip the sync.
            ToledoPlu[] plus = JsonUtil.getGson().fromJson(str, ToledoPlu[].class);
            if (plus == null || plus.length <= 0) {
                return;
            }
            ProductSync.syncToledoPluProducts(plus);
        }

        @Override
        public void onException(String s) {
            AppLog.i("tobin--->" + "scaleTransferListener->onException()" + "  exception=" + s);
        }

        @Override
        public void onIOException(String s) {
            AppLog.i("tobin--->" + "scaleTransferListener->onIOException()" + "  IOException=" + s);
        }

        @Override
        public void onStart(String s) {
            AppLog.i("tobin--->" + "scaleTransferListener->onStart()" + "  data=" + s);
        }
    };

    @Override
    public void Open() {
        try {
            // Set before starting, so every connection handler reads type 0.
            ScaleTransfer.getInstance().setTransferType(0);
            // The port is stored as a string, 3001 by default; a non-numeric value throws, which
            // is caught below, so loading does not start.
            int port = Integer.parseInt(SpUtils.getString2("weighing_host_port", "3001"));
            ScaleTransfer.getInstance().startLoadPluData(scaleTransferListener, port);
        } catch (Exception e) {
            AppLog.i("tobin--->" + "传秤 托利多 socket 开启失败---" + e);
        }
    }

    @Override
    public void Close() {
        ScaleTransfer.getInstance().close();
    }
}
