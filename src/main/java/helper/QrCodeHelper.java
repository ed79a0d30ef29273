package helper;

import app.db.ProductAttributeManager;
import app.settings.SettingStore;

/**
 * The per-item call-number QR code of a label (#{单品叫号二维码}): one code a label copy, that the
 * customer's order screen reads to call the item when it is made.
 */
public class QrCodeHelper {

    /** The setting that turns the per-item codes on (off by default). */
    public static boolean isEnabled() {
        return SettingStore.get("ItemCallQrCode", "0").equals("1");
    }

    /**
     * The code of one label copy: where the item comes from ("p" a ticket, "w" a web order), the
     * ticket or order, the item and the copy number, e.g. "p-1001-2002-1".
     */
    public static String buildQrCode(String codePrefix, long sdkTicketId, long ticketItemId, int index) {
        if (sdkTicketId <= 0) {
            return "";
        }
        return codePrefix + "-" + sdkTicketId + "-" + ticketItemId + "-" + index;
    }

    /** A product traced by its own codes already carries a QR code on its label. */
    public static boolean hasQr(long productUid) {
        return ProductAttributeManager.getInstance().isTraceCodeEnabled(productUid);
    }
}
