/*
 * Reads a packaged asset completely into one String.
 */
package cn.valririo.www.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetUtil {

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the stream on both the normal path and the IOException path.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded once after all bytes are in, so a multibyte character split across two
            // 4096-byte reads is not broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
