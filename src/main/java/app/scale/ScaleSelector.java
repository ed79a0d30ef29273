/*
 * Base for scales driven through a device SDK, with create choosing the subclass at runtime and
 * tare and zero reported as supported.
 */
package app.scale;

import android.os.Build;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import app.settings.AppSettings2;
import logger.AppLogger;
import logging.AppLog;

public class ScaleSelector extends ElectronicScale {
    private static ScaleSelector instance;

    public static ScaleSelector create() {
        boolean isOnePlus;
        // OnePlusScale wins when the printer model setting equals the printer_model_opo string;
        // otherwise a brand or model match picks SunmiScale, and anything else yields null. Each
        // call replaces the static instance without closing the old one.
        if (ManagerApp.getContext().getString(R.string.printer_model_opo).equals(AppSettings2.getPrinterModel())) {
            isOnePlus = true;
        } else {
            isOnePlus = false;
        }
        if (isOnePlus) {
            AppLogger.instance().error("壹佳一电子称");
            instance = new OnePlusScale();
        } else if ("SUNMI".equals(Build.BRAND) || Build.MODEL.contains("S2L_CC")) {
            AppLogger.instance().error("商米电子称");
            instance = new SunmiScale();
        } else {
            AppLog.info("abc----->未匹配到电子称");
            instance = null;
        }
        return instance;
    }

    @Override
    public boolean hasTare() {
        return true;
    }


    @Override
    public boolean hasZero() {
        return true;
    }
}
