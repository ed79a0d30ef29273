package cn.valririo.www.hardware.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.valririo.www.hardware.printer.oject.PrintJob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppConfig2;
import printing.PrinterManager;

/**
 * ESC/POS printer: turns job lines into printer bytes and writes them to the printer's output.
 * A network printer connects by IP (port 9100 unless "host:port" is given).
 */
public abstract class BasePrinter extends AbstractEscPrinter {
    public static final int INIT_DELAY_TIME = 50;
    public static final int NET_PORT = 9100;
    public static final byte[] LF_CMD = {0x0a};
    static final byte[] INIT_CMD = {0x1b, 0x40};
    static final byte[] DRAWER_CMD = {0x1b, 0x70, 0x00, 0x19, (byte) 0xfa};
    static final byte[] CUT_CMD = {0x1d, 0x56, 0x42, 0x00};
    protected static final byte[] CUT_RECEIPT_CMD = {0x1d, 0x56, 0x41, 0x00};
    protected static final byte[] CUT_HALF_RECEIPT_CMD = CUT_CMD;
    /** Feed to the cutting position, then cut. */
    protected static final byte[] CUT_LOCATION_CMD = CUT_CMD;
    static final Charset CHARSET = Charset.forName("GB18030");
    /** #QR{..} and the invoice's #INVOICE{..} print as QR codes; ####ABCD..DCBA#### and a scale barcode SCALE$$..$$SCALE as CODE128. */
    private static final Pattern CODES = Pattern.compile("#(?:QR|INVOICE)\\{(.*?)\\}|####ABCD(.*?)DCBA####|SCALE\\$\\$(.*?)\\$\\$SCALE");

    protected String printerIp = "";
    protected boolean connected;
    protected boolean inited;
    protected Socket socket;

    protected BasePrinter() {
    }

    protected BasePrinter(int type) {
        super(type);
    }

    /** Nothing to set up here: each kind of printer connects in its own initPrinter. */
    @Override
    public boolean initPrinter() {
        return true;
    }

    /** Opens a socket to "host" or "host:port"; sets connected. */
    protected boolean connectByIp(String ip) {
        closePrinter();
        String host = ip;
        int port = NET_PORT;
        int colon = ip.lastIndexOf(':');
        if (colon > 0) {
            host = ip.substring(0, colon);
            port = Integer.parseInt(ip.substring(colon + 1));
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 3000);
            s.setSoTimeout(5000);
            socket = s;
            connected = true;
        } catch (IOException e) {
            PrinterManager.logger.e("connect " + ip + " failed: " + e.getMessage());
            connected = false;
        }
        return connected;
    }

    @Override
    public void closePrinter() {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    @Override
    protected InputStream getPrinterInputStream() {
        try {
            return socket == null ? null : socket.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected OutputStream getPrinterOutputStream() {
        try {
            return socket == null ? null : socket.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    protected void cutPaper() {
        OutputStream out = getPrinterOutputStream();
        if (out != null) {
            try {
                out.write(CUT_CMD);
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void writeLines(PrintJob job, List<String> lines) throws IOException {
        OutputStream out = getPrinterOutputStream();
        if (out == null) {
            throw new IOException("printer " + getName() + " has no output");
        }
        out.write(toEscPos(job, lines));
        out.flush();
    }

    /** The ESC/POS bytes of a job: init, each line (#QR{..} as a QR code, ####ABCD..DCBA#### as a CODE128 barcode), drawer, cut. */
    public byte[] toEscPos(PrintJob job, List<String> lines) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(INIT_CMD, 0, INIT_CMD.length);
        for (String line : lines) {
            if (line == null || line.equals("finish")) {
                continue;
            }
            Matcher m = CODES.matcher(line);
            int from = 0;
            while (m.find()) {
                writeText(buf, line.substring(from, m.start()));
                if (m.group(1) != null) {
                    writeQr(buf, m.group(1));
                } else {
                    writeBarcode(buf, m.group(2) != null ? m.group(2) : m.group(3));
                }
                from = m.end();
            }
            writeText(buf, line.substring(from));
        }
        if (job.isNeedOpenDrawer()) {
            buf.write(DRAWER_CMD, 0, DRAWER_CMD.length);
        }
        if (!lines.isEmpty()) {
            buf.write(CUT_CMD, 0, CUT_CMD.length);
        }
        return buf.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream buf, String text) {
        byte[] b = text.getBytes(CHARSET);
        buf.write(b, 0, b.length);
    }

    /** Draws content as CODE128 bars (zxing) at y with the text below it; the y of the next line. */
    private static float drawBarcode(Canvas canvas, Paint paint, String content, float y) {
        try {
            com.google.zxing.common.BitMatrix bars = new com.google.zxing.oned.Code128Writer()
                    .encode(content, com.google.zxing.BarcodeFormat.CODE_128, 0, 48);
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, 0)) {
                    canvas.drawRect(8 + x * 2, y - 22, 10 + x * 2, y + 26, paint);
                }
            }
        } catch (IllegalArgumentException e) {
            canvas.drawText(content, 8, y, paint);
            return y + 30;
        }
        canvas.drawText(content, 8, y + 52, paint);
        return y + 82;
    }

    /** GS k 73: CODE128 (code set B), 80 dots high, the text printed below it. */
    private static void writeBarcode(ByteArrayOutputStream buf, String content) {
        byte[] data = ("{B" + content).getBytes(CHARSET);
        byte[] setup = {0x1d, 0x68, 80, 0x1d, 0x48, 0x02, 0x1d, 0x6b, 73, (byte) data.length};
        buf.write(setup, 0, setup.length);
        buf.write(data, 0, data.length);
    }

    /** GS ( k: QR model 2, module size 6, store data, print. */
    private static void writeQr(ByteArrayOutputStream buf, String content) {
        byte[] data = content.getBytes(CHARSET);
        int len = data.length + 3;
        byte[][] parts = {
                {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00},
                {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06},
                {0x1d, 0x28, 0x6b, (byte) (len & 0xff), (byte) (len >> 8), 0x31, 0x50, 0x30}};
        for (byte[] p : parts) {
            buf.write(p, 0, p.length);
        }
        buf.write(data, 0, data.length);
        byte[] print = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30, 0x0a};
        buf.write(print, 0, print.length);
    }

    /** Sends a bitmap to a label printer; false where the printer takes no images. */
    protected boolean sendImage(Bitmap bitmap) {
        return false;
    }

    /** The built-in thermal printer among the registered printers, or null. */
    protected ThermalPrinter getThermalPrinter() {
        if (AppConfig2.printerManager == null) {
            return null;
        }
        for (AbstractPrinter printer : AppConfig2.printerManager.getPrinters()) {
            if (printer instanceof ThermalPrinter) {
                return (ThermalPrinter) printer;
            }
        }
        return null;
    }

    /** GS v 0 raster bytes of a bitmap (dark pixels print). */
    public static byte[] toRaster(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bw = (w + 7) / 8;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] head = {0x1d, 0x76, 0x30, 0x00, (byte) (bw & 0xff), (byte) (bw >> 8), (byte) (h & 0xff), (byte) (h >> 8)};
        buf.write(head, 0, head.length);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bw; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < w) {
                        int c = bitmap.getPixel(x, y);
                        int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                        if (Color.alpha(c) > 127 && lum < 128) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                buf.write(b);
            }
        }
        return buf.toByteArray();
    }

    /** Prints a bitmap on the built-in thermal printer. */
    protected void printRaster(Bitmap bitmap) {
        ThermalPrinter thermal = getThermalPrinter();
        if (thermal != null) {
            thermal.writeRaw(toRaster(bitmap));
        }
    }

    /** A blank strip used to feed one label. */
    protected Bitmap getFeedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** Draws a label template line (cells separated by line feeds) onto a white bitmap. */
    public static Bitmap templateToPrintBitmap(String template, int labelWidth, int labelHeight) {
        int w = Math.max(1, labelWidth * 8);
        int h = Math.max(1, labelHeight * 8);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        float y = 28;
        if (template != null) {
            for (String line : template.split("\n")) {
                Matcher scale = CODES.matcher(line);
                if (scale.find() && scale.group(3) != null) {
                    // A scale barcode: CODE128 bars 48 dots high with its digits below.
                    y = drawBarcode(canvas, paint, scale.group(3), y);
                    continue;
                }
                canvas.drawText(line, 8, y, paint);
                y += 30;
            }
        }
        return bitmap;
    }
}
