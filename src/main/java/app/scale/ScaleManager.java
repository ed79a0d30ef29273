/*
 * Chooses and restarts the app's scale driver. createScale maps a numeric scale type to a driver
 * instance, and createDefaultScale applies it to AppConfig.scaleType. switchScale closes or
 * creates AppState.currentScale and then starts it, inline for the longFly device model and on
 * ThreadPool otherwise.
 */
package app.scale;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import scaledriver.Type17Scale;
import scaledriver.Type24Scale;
import scalekit.Type16Scale;
import thread.ThreadPool;

public class ScaleManager {

    private static SimulatedScale cachedScale;

    public static ElectronicScale createScale(int scaleType) {
        // Several codes share one driver, e.g. 2, 4, 20 and 28 all give a new Type2Scale, and 18
        // and 19 give SerialScale. Each call builds a new instance, except type 11 when
        // cachedScale is set and unknown codes, which return AppState.currentScale as is, possibly
        // null.
        switch (scaleType) {
            case 1:
                return new Type1Scale();
            case 2:
            case 4:
            case 20:
            case 28:
                return new Type2Scale();
            case 3:
                return new Type3Scale();
            case 5:
                return new Type5Scale();
            case 6:
                return new ThybScale();
            case 7:
                return new Type7Scale();
            case 8:
                return new HuiminScale();
            case 9:
                return new RongTaScale();
            case 10:
                return new Type10Scale();
            case 11:
                if (cachedScale == null) {
                    return new SimulatedScale(false);
                } else {
                    return cachedScale;
                }
            case 12:
                return new Type12Scale();
            case 13:
                return new SimulatedScale(true);
            case 14:
                return new Type14Scale();
            case 15:
                return new Type15Scale();
            case 16:
                return new Type16Scale();
            case 17:
                return new Type17Scale();
            case 18:
            case 19:
                return new SerialScale();
            case 21:
                return new Type21Scale();
            case 22:
                return new Type22Scale();
            case 23:
                return new Type23Scale();
            case 24:
                return new Type24Scale();
            case 25:
                return new Type25Scale();
            case 26:
                return new Type26Scale();
            case 27:
                return new Type27Scale();
            case 29:
                return new Type29Scale();
            default:
                return AppState.currentScale;
        }
    }

    public static void switchScale() {
        if ("longFly".equals(AppConfig.deviceModel)) {
            // An existing scale is closed and started again as the same instance, so a changed
            // AppConfig.scaleType takes effect only when currentScale is null. The null check
            // before start covers createScale returning null.
            if (AppState.currentScale == null) {
                AppState.currentScale = ScaleManager.createDefaultScale();
            } else {
                AppState.currentScale.close();
            }

            if (AppState.currentScale != null) {
                AppState.currentScale.start();
            }
            return;
        }

        // Here the caller returns before the port is opened.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (AppState.currentScale == null) {
                    AppState.currentScale = ScaleManager.createDefaultScale();
                } else {
                    AppState.currentScale.close();
                }

                if (AppState.currentScale != null) {
                    AppState.currentScale.start();
                }
            }
        });
    }

    public static ElectronicScale createDefaultScale() {
        return createScale(AppConfig.scaleType);
    }
}
