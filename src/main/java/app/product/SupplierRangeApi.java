package app.product;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkProductSupplierRangeSearch;

/** The server's supplier ranges of a product (which suppliers deliver it, at what buy price). */
public class SupplierRangeApi {

    public static final SupplierRangeApi INSTANCE = new SupplierRangeApi();

    /** Asks for one page of the product's supplier ranges of the source type; the caller adds its listeners. */
    public ApiRequest<SdkProductSupplierRangeSearch> search(long productUid, int sourceType, int pageIndex, String postBackParameter) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("productUid", productUid);
        params.put("sourceType", sourceType);
        params.put("pageIndex", pageIndex);
        params.put("postBackParameter", postBackParameter);
        ApiRequest<SdkProductSupplierRangeSearch> request = new ApiRequest<>(
                ApiConfig.buildUrl("pos/v1/productSupplierRange/search"), params, SdkProductSupplierRangeSearch.class,
                "supplierRangeSearch" + productUid);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
