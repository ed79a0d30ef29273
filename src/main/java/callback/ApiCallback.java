package callback;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Answer of a server request: success() has every answer of the server (it tests isSuccess; a refusal carries its
 * error code), error() a request that got no answer.
 */
public interface ApiCallback {

    void success(ApiRespondData apiRespondData);

    default void error(ApiRespondData apiRespondData) {
    }
}
