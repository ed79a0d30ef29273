package cn.valririo.www.util;

import android.graphics.Bitmap;

import logger.AppLogger;

/** Records what the AI scale recognized, with the picture it was recognized from (if any). */
public class AiResultUtil {

    public static void notifyRecognized(Bitmap image, String productName) {
        AppLogger.getInstance().logInfo("AI recognized", productName, image == null ? "" : image.getWidth() + "x" + image.getHeight());
    }
}
