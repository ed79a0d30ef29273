/*
 * Static holder of the weighing screen settings. The defaults in the declarations apply until
 * loadSettings runs. loadSettings sets the app mode codes to 7 and 3, then reloads each field from
 * SpUtils, AppSettings2 or WeighingPreferences, and it reuses the same defaults for the keys it
 * reads directly. isScalePrinter recognises one USB thermal printer by its vendor and product id.
 */
package app.weighing;

import app.settings.AppSettings2;

import app.voice.SpUtils;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.ThermalPrinter;

import cn.valririo.www.app.AppConfig;

import logger.AppLogger;

public class WeighingSettings {

    public static String logTag = "aiWeighingScaleLog";
    public static int scaleProtocol;
    public static int scaleUnit;
    /**
     * Overwritten by AppSettings2.getThresholdValue when loadSettings runs.
     */
    public static float weighingLimit = 50f;
    public static boolean scanGunOutput;
    public static boolean detectShowOne;
    public static boolean editSellPrice;
    public static boolean printEscPicture;
    public static boolean voiceBroadcastGoods = true;
    public static int voiceFields = 1;
    public static boolean weighingKeyboardClickSound = true;
    public static boolean autoConfirm = true;
    public static boolean weighingShowTotalAmount = true;
    public static int printOffsetDistance = 4;

    public static String scaleCommand = "1f1b1a04050180000000";

    public static void loadSettings() {
        AppConfig.appModeCode = 7;
        AppConfig.appSubModeCode = 3;
        detectShowOne = WeighingPreferences.isDetectShowOne();
        editSellPrice = SpUtils.getBoolean2("edit_sellprice", false);
        printEscPicture = SpUtils.getBoolean2("print_esc_picture", false);
        voiceBroadcastGoods = SpUtils.getBoolean2("voice_broadcast_goods", true);
        voiceFields = AppSettings2.getWeighingVoiceFields();
        weighingKeyboardClickSound = SpUtils.getBoolean2("weighing_keyboard_click_sound", true);
        weighingShowTotalAmount = SpUtils.getBoolean2("weighing_show_total_amount", true);
        weighingLimit = AppSettings2.getThresholdValue();
        scaleProtocol = SpUtils.getInt2("weighing_scale_protocol", 0);
        scaleUnit = SpUtils.getInt2("weighing_scale_unit", 0);
        scanGunOutput = SpUtils.getBoolean2("scan_gun_output", false);
        // A stored value replaces the default of 4, and the result is logged so the setting in use
        // can be checked.
        printOffsetDistance = SpUtils.getInt2("print_offset_distance", 4);
        AppLogger.getInstance().info("printOffsetDistance = " + printOffsetDistance);
        // autoConfirm takes the value of AppSettings2.isShowAiNotice, not a key of its own.
        autoConfirm = AppSettings2.isShowAiNotice();
    }

    /**
     * Returns false for printers that are not ThermalPrinter and for thermal printers with no USB
     * device. It returns true only when both ids match.
     */
    public static boolean isScalePrinter(BasePrinter printer) {
        if (printer instanceof ThermalPrinter) {
            ThermalPrinter thermalPrinter = (ThermalPrinter) printer;
            if (thermalPrinter.getUsbDevice() != null
                    && 4070 == thermalPrinter.getUsbDevice().getVendorId()
                    && 33054 == thermalPrinter.getUsbDevice().getProductId()) {
                return true;
            }
        }
        return false;
    }


}
