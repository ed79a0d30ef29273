/*
 * Opens the scale link in transfer mode 1 on the port saved as weighing_host_port. Each frame
 * received is read as a JSON array of Toledo PLUs and passed to ProductSync as a product update.
 * Errors reported by the link, and any failure while opening, are only logged. Close shuts the
 * shared ScaleTransfer.
 */
package x4;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ScaleTransfer;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ScaleTransferListener;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ToledoPlu;
import cn.valririo.www.util.JsonUtil;

import app.voice.SpUtils;
import logging.AppLog;
import weighing.ScaleDevice;
import weighing.ProductSync;

/**
 * Scale protocol 1: the POS answers scale-management software as a barcode scale in the DataPack
 * protocol (BPRO/BCOM/RL00/HH00 frames, parsed by DataPackUtils) on TCP port weighing_host_port,
 * 4001 unless set.
 */
public class ScaleDriver extends ScaleDevice {

    private final ScaleTransferListener listener = new ScaleTransferListener() {
        @Override
        public void onConnected() {
            AppLog.i("ScaleDriver connected");
        }

        @Override
        public void onDataReceived(String str) {
            // The raw frame is written to the sync log before it is parsed.
            ProductSync.writeSyncLog("DataPack: " + str);
            // The frame's PLUs (Plu.getJSONObject, the Toledo PLU fields) are saved as Toledo's are.
            ToledoPlu[] plus = JsonUtil.getGson().fromJson(str, ToledoPlu[].class);
            // A frame that yields no PLUs (null or an empty array) syncs nothing.
            if (plus != null && plus.length > 0) {
                ProductSync.syncToledoPluProducts(plus);
            }
        }

        @Override
        public void onException(String s) {
            AppLog.i("ScaleDriver exception: " + s);
        }

        @Override
        public void onIOException(String s) {
            AppLog.i("ScaleDriver IOException: " + s);
        }

        @Override
        public void onStart(String s) {
            AppLog.i("ScaleDriver " + s);
        }
    };

    @Override
    public void Open() {
        try {
            ScaleTransfer.getInstance().setTransferType(1);
            // A saved port that is not a number throws here and is caught below, so the transfer
            // never starts.
            int port = Integer.parseInt(SpUtils.getString2("weighing_host_port", "4001"));
            ScaleTransfer.getInstance().startLoadPluData(listener, port);
        } catch (Exception e) {
            AppLog.i("ScaleDriver open failed: " + e);
        }
    }

    @Override
    public void Close() {
        ScaleTransfer.getInstance().close();
    }
}
