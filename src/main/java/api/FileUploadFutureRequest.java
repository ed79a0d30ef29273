package api;

import com.android.volley.toolbox.RequestFuture;

import java.util.Map;

/** A file upload whose answer (or error) completes a future, for callers that wait on it. */
public class FileUploadFutureRequest<T> extends FileUploadRequest<T> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public FileUploadFutureRequest(String url, Map<String, ?> params, Class<?> resultClass, RequestFuture future, String mark) {
        super(url, params, resultClass, url, mark);
        setSuccessListener(future);
        setErrorListener(future);
        future.setRequest(this);
    }
}
