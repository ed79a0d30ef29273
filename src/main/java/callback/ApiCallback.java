package callback;

import cn.valririo.www.http.vo.ApiRespondData;

/** Answer of a server request: success when the server says so, error otherwise (network errors included). */
public interface ApiCallback {

    void success(ApiRespondData apiRespondData);

    default void error(ApiRespondData apiRespondData) {
    }
}
