/*
 * Posts one invoice request to the gateway and returns the INDEX field of its reply. Both send
 * methods follow the same steps: resolve the URL, build the body from the JSON string, and write
 * it with an exact byte length. On HTTP 200 they read and trim the body, re-parse it, and pick
 * INDEX. sendAsync reports through a Callback2, while sendSync returns the string or throws;
 * neither starts a thread. readBody drains a stream and disconnects, so each request uses its own
 * connection and no state is kept between calls.
 */
package app.invoice;

import ef.a_2;
import ef.d_2;

import api.ApiConfig;
import logging.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 電子發票介接的 HTTP client。
 *
 * <p>走 {@link HttpURLConnection} 對 {@code http://xml.iotnet.com.tw} 送 POST，
 * body 是由 JSON 請求轉成的 XML。
 *
 * <p>回應 XML 轉成 JSON 後，再用 {@link org.json.JSONObject#optString} 取 {@code INDEX}：
 * <ul>
 *   <li>{@link #sendAsync(String, Callback2)} — 結果交給回呼</li>
 *   <li>{@link #sendSync(String)} — 直接返回，失敗拋例外</li>
 * </ul>
 */
public class XmlInvoiceClient {

    // 發票閘道（http://xml.iotnet.com.tw）改由設定 invoice.url 指定，未設定時走伺服器替身的 einvoice 路徑
    private static String gatewayUrl() {
        // The URL is read on every call, so setting the invoice.url system property redirects the
        // next request. Without that property the URL comes from ApiConfig.buildUrl.
        return System.getProperty("invoice.url", ApiConfig.buildUrl("einvoice"));
    }

    // 將 JSON 請求轉成 XML
    private static String buildRequestXml(String user) {
        return new a_2.b_2(user)
                .b("/FUNCTIONCODE")
                .b("/SELLERID")
                .b("/POSID")
                .b("/POSSN")
                .b("/SYSTIME")
                .a().toString();
    }

    /**
     * IO errors, non-200 statuses and an unparsable converted reply all reach failed; other
     * runtime exceptions propagate to the caller.
     */
    public void sendAsync(String user, final Callback2 callback) {
        try {
            URL url = new URL(gatewayUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connect and read each allow 30 seconds, so one call can block the thread for roughly
            // a minute.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The body is encoded first so that Content-Length counts UTF-8 bytes, not characters;
            // a Chinese character counts as three bytes.
            byte[] xmlData = buildRequestXml(user).getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(xmlData.length));
            conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(xmlData);
            out.flush();
            // The body must be fully written and closed before getResponseCode, which completes
            // the request and waits for the status.
            out.close();

            // Only status 200 counts as success; any other code, other 2xx codes included, goes to
            // the error branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // readBody also disconnects, so conn is not used again in this branch.
                String responseString = readBody(conn, conn.getInputStream()).trim();
                AppLog.info("robin--->response=" + responseString);
                InputStream inputStream = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
                d_2.b_2 reader = new d_2.b_2(inputStream, "utf-8");
                String json = reader.j().toString();
                AppLog.info("robin--->response json =" + json);
                try {
                    // optString yields an empty string when INDEX is absent, so a reply without it
                    // still arrives as a success with "".
                    callback.success(new JSONObject(json).optString("INDEX"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failed(e);
                }

            } else {

                // getErrorStream can return null, in which case readBody returns an empty message.
                callback.failed(new ConnectException(readBody(conn, conn.getErrorStream())));
            }


        } catch (IOException e) {
            e.printStackTrace();
            callback.failed(e);
        }
    }

    /**
     * Same steps as sendAsync, but each failure, JSONException included, is thrown to the caller.
     */
    public String sendSync(String user) throws Exception {

        URL url = new URL(gatewayUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        byte[] xmlData = buildRequestXml(user).getBytes("UTF-8");
        conn.setRequestProperty("Content-Length", String.valueOf(xmlData.length));
        conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
        conn.connect();
        OutputStream out = conn.getOutputStream();
        out.write(xmlData);
        out.flush();
        out.close();

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String responseString = readBody(conn, conn.getInputStream()).trim();
            AppLog.info("robin--->response=" + responseString);
            InputStream inputStream = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
            d_2.b_2 reader = new d_2.b_2(inputStream, "utf-8");
            String json = reader.j().toString();
            AppLog.info("robin--->response json =" + json);
            return new JSONObject(json).optString("INDEX");

        } else {
            throw new ConnectException(readBody(conn, conn.getErrorStream()));
        }

    }

    /** The whole stream as UTF-8 text (empty when there is none), read before the connection is closed. */
    private static String readBody(HttpURLConnection conn, InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
        }
        // Disconnect runs even when the stream is null, so the connection is released on every
        // path that reaches here.
        conn.disconnect();
        return bos.toString("UTF-8");
    }

    /**
     * Inside this client, success is called only with the INDEX string. InvoiceService's wrappers
     * pass parsed result objects instead, so receivers cast according to which caller they came
     * from.
     */
    public interface Callback2 {
        void success(Object json);

        void failed(Exception e);
    }
}
