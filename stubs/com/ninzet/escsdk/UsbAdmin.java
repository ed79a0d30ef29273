// Stand-in for the Ninzet USB label printer SDK (com.ninzet.escsdk.UsbAdmin): no device is
// attached, so each bitmap sent while the port is open is kept in a byte sink as ESC/POS raster.
package com.ninzet.escsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class UsbAdmin {
    private final ByteArrayOutputStream sink = new ByteArrayOutputStream();
    private boolean open;

    public UsbAdmin(Context context) {
    }

    public void openUsb() {
        open = true;
    }

    public void closeUsb() {
        open = false;
    }

    /** Prints a bitmap shifted left by offset dots (GS v 0 raster). */
    public void addModifyLeftAbsPrtBmpOG(Bitmap bitmap, int offset) {
        if (!open || bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bw = (w + 7) / 8;
        sink.write(0x1d);
        sink.write(0x76);
        sink.write(0x30);
        sink.write(0);
        sink.write(bw & 0xff);
        sink.write(bw >> 8);
        sink.write(h & 0xff);
        sink.write(h >> 8);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bw; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit + offset;
                    if (x >= 0 && x < w) {
                        int c = bitmap.getPixel(x, y);
                        if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                sink.write(b);
            }
        }
    }

    public byte[] getPrintedBytes() {
        return sink.toByteArray();
    }
}
