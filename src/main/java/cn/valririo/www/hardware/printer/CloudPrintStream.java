/*
 * Collects every byte written to it in memory and sends them only on flush, as one HTTP POST of a
 * JSON body holding the printer's sn and the collected bytes read as UTF-8 text. Writes never
 * touch the network, and a flush with nothing written sends nothing.
 */
package cn.valririo.www.hardware.printer;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import api.ApiConfig;
import cn.valririo.www.mo.SdkCloudPrinter;

/** What a cloud printer is sent: kept until flush, then posted to the cloud print service with the printer's sn. */
public class CloudPrintStream extends OutputStream {
    static final String PRINT_PATH = "pos/v1/cloudPrinter/print";
    private final SdkCloudPrinter printer;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public CloudPrintStream(SdkCloudPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void write(int b) {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        buffer.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        // An empty buffer returns before any connection is opened, so repeated flushes post
        // nothing extra.
        if (buffer.size() == 0) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("sn", printer.getSn());
        body.addProperty("content", buffer.toString("UTF-8"));
        // Cleared before the request is made, so the next flush carries only bytes written after
        // this point.
        buffer.reset();
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.buildUrl(PRINT_PATH)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 reaches the caller of flush as an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("cloud print failed: " + connection.getResponseCode());
            }
        } finally {
            // Runs whether the post succeeded or threw.
            connection.disconnect();
        }
    }
}
