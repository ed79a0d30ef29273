package telvarix;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** The study list keeps barcodes URL-encoded in its image ids and the study commands. */
public class RequestLogger {

    /** The barcode as the products table has it; an undecodable one is returned as it is. */
    public static String decodeBarcode(String barcode) {
        if (barcode == null) {
            return "";
        }
        try {
            return URLDecoder.decode(barcode, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return barcode;
        }
    }
}
