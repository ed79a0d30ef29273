/*
 * Opens one scale driver, chosen by the configured protocol, when the host lifecycle starts and
 * closes it on stop. start maps protocol 1, 2 or 3 to a driver and opens it; stop closes the
 * driver last opened.
 */
package weighing;

import android.content.Context;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk.ETLASDK;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ToledoSdk;

import logging.AppLog;

import app.weighing.WeighingSettings;

import common.HostClientLifecycle;

import x4.ScaleDriver;

public class WeighingHost implements HostClientLifecycle {

    private ScaleDevice scale;
    private Context context;

    public WeighingHost(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        AppLog.i("ktx---->WeighingHostFun start() " + WeighingSettings.scaleProtocol);
        // 根据秤协议打开对应的秤
        switch (WeighingSettings.scaleProtocol) {
            case 1:
                scale = new ScaleDriver();
                scale.Open();
                break;
            case 2:
                scale = new ETLASDK();
                scale.Open();
                break;
            case 3:
                scale = new ToledoSdk();
                scale.Open();
                break;

        }
    }

    @Override
    public void stop() {
        AppLog.i("ktx---->WeighingHostFun stop()");
        // scale is null when start never opened a driver.
        if (scale != null) {
            scale.Close();
        }
    }
}
