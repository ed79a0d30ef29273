/*
 * Builds a multipart/form-data body by hand. It writes one text part per non-null param, then one
 * file part read whole from disk when a file path was set, then the closing delimiter. Call
 * setFileInfo before the queue asks for the body, or no file part is sent. getHeaders returns only
 * what addHeaders gathered. A read failure is logged under mark and rethrown unchecked.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import callback.ApiCallback;
import cn.valririo.www.util.JsonUtil;
import logging.AppLog;

/**
 * Uploads one file with the params as form fields (multipart/form-data); the answer is parsed as
 * ApiRequest's. mark names the upload (the query the URL carries) in the log.
 */
public class FileUploadRequest<T> extends ApiRequest<T> {

    /**
     * The same string must appear in the Content-Type and in every part delimiter written by
     * getBody.
     */
    private static final String BOUNDARY = "valririoUploadBoundary";

    /**
     * Kept here because getBody builds the form parts from it.
     */
    private final Map<String, ?> params;
    private final String mark;
    /**
     * Starts empty. getHeaders hands out this live map, so headers added later are still sent if
     * added before the body goes out.
     */
    private final Map<String, String> headers = new HashMap<>();
    private String fileField;
    private String fileName;
    private String filePath;
    private String mimeType;

    @SuppressWarnings("unchecked")
    public FileUploadRequest(String url, Map<String, ?> params, Class<?> resultClass, String tag, String mark) {
        super(url, params, (Class<T>) resultClass, tag);
        this.params = params;
        this.mark = mark;
    }

    /** The answer goes to listener: success when the server accepts, error otherwise. */
    public FileUploadRequest(String url, Map<String, ?> params, Class<?> resultClass, String mark, ApiCallback listener) {
        this(url, params, resultClass, url, mark);
        // Here an answer is routed by isSuccess: a refusal goes to error(), not to success() as in
        // ApiRequestHelper.
        setSuccessListener(data -> {
            if (data.isSuccess()) {
                listener.success(data);
            } else {
                listener.error(data);
            }
        });
    }

    /** The file part: its form field, the file name the server sees, where it is read from, and its type. */
    public void setFileInfo(String fileField, String fileName, String filePath, String mimeType) {
        this.fileField = fileField;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    public void addHeaders(Map<String, String> headers) {
        // A key already present is replaced by the new value.
        this.headers.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Null values are skipped, so no empty part is written for them.
                if (param.getValue() == null) {
                    continue;
                }
                // Non-strings are sent as JSON: 5 becomes "5" and a list of 1 and 2 becomes
                // "[1,2]".
                String value = param.getValue() instanceof String ? (String) param.getValue() : JsonUtil.getGson().toJson(param.getValue());
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + value + "\r\n");
            }
            // The file part is written only when filePath is set; field, file name and type go in
            // exactly as given.
            if (filePath != null) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
                        + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");
                // The whole file is read into memory before the body is returned.
                out.write(Files.readAllBytes(Paths.get(filePath)));
                write(out, "\r\n");
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            AppLog.i("upload " + mark + ": " + e.getMessage());
            // getBody cannot throw IOException, so the failure is wrapped in an unchecked
            // exception carrying mark.
            throw new RuntimeException("upload " + mark + ": file could not be read", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
