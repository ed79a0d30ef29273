package callback;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Answer of a server request: through ApiRequestHelper success() has every answer of the server (it tests isSuccess;
 * a refusal carries its error code), error() a request that got no answer; ApiRequest, ListenerRequest and
 * FileUploadRequest hand success() an answer the server accepts and error() a refusal or a failed request.
 */
public interface ApiCallback {

    void success(ApiRespondData apiRespondData);

    default void error(ApiRespondData apiRespondData) {
    }
}
