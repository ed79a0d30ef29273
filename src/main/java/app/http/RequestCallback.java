package app.http;

import cn.valririo.www.http.vo.ApiRespondData;

/** The answer of a request: success when the server accepted it, error when it refused or the request failed. */
public interface RequestCallback<T> {

    void success(ApiRespondData<T> response);

    void error(ApiRespondData<T> response);
}
