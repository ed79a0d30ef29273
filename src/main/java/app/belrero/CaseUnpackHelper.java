/*
 * Refills stock for checkout lines whose stock check failed by unpacking cases on the server, and
 * also queues manual pack and unpack requests. checkAndUnpack picks candidate products from the
 * stock-update list, then unpackFrom sends one unPackByNeedStock request per candidate, starting
 * the next request only from the previous one's success callback. Stock returned by the server is
 * saved through ProductDao2.updateCaseStock and copied onto the Product objects in both
 * finallyResult and finallySaling, so both caller lists are changed in place. calculateUnpack
 * computes the same kind of stock result locally, records pending requests in
 * CaseProductRequestDao and returns a success response without any network call.
 */
package app.belrero;

import android.text.TextUtils;

import app.db.CaseProductDao;
import app.db.CaseProductRequestDao;
import app.db.ProductDao2;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.ToUnpackItems;
import cn.valririo.www.mo.UnPackDto;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import api.ApiConfig;
import api.ApiRequest;
import logger.AppLogger;
import logging.AppLog;
import callback.ApiCallback;
import api.ApiRequestHelper;
import callback.DataSyncCallback;

public class CaseUnpackHelper {

    /**
     * 格式化拆包返回库存结果，便于日志排查更新库存是否正确。
     */
    private static String describeResponses(List<SdkCaseProductResponse> responses) {
        // An empty list logs as "[]", and a null entry prints "null" instead of stopping the loop,
        // so a partly bad response can still be logged.
        if (CollectionUtil.isEmpty(responses)) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder(256);
        builder.append("[");
        for (int i = 0; i < responses.size(); i++) {
            SdkCaseProductResponse response = responses.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            if (response == null) {
                builder.append("null");
                continue;
            }
            builder.append("{productUid=")
                    .append(response.getProductUid())
                    .append(", stock=")
                    .append(response.getStock())
                    .append(", buyPrice=")
                    .append(response.getBuyPrice())
                    .append("}");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 格式化单个购物车商品，用于日志输出。
     */
    private static String describeProduct(Product product) {
        // A product without an SdkProduct prints "null", so any cart line can be logged without a
        // check by the caller.
        if (product == null || product.getSdkProduct() == null) {
            return "null";
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        return "{uid=" + sdkProduct.getUid()
                + ", name=" + sdkProduct.getName()
                + ", barcode=" + sdkProduct.getBarcode()
                + ", qty=" + product.getQty()
                + ", stock=" + sdkProduct.getStock() + "}";
    }

    /**
     * 格式化购物车列表，供补库存入口打印可拆包判断上下文。
     */
    private static String describeProducts(List<Product> products) {
        if (CollectionUtil.isEmpty(products)) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder(256);
        builder.append("[");
        for (int i = 0; i < products.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(describeProduct(products.get(i)));
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 按需库存调用拆包接口。
     */
    public static void requestUnpackByStock(SdkCaseProductRequest sdkCaseProductRequest, Integer tag, ApiCallback callback) {
        // The HashMap copies ApiConfig.DefaultParams, so the per-call fields never go into the
        // shared defaults. The result is parsed as SdkCaseProductResponse[], and that is why the
        // callbacks cast getResult() to this array type.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/product/unPackByNeedStock");
        HashMap<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("unPackUid", sdkCaseProductRequest.getUnPackUid());
        params.put("caseItemProductUid", sdkCaseProductRequest.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", sdkCaseProductRequest.getAtLeastNeedCaseItemProductStock());
        params.put("createTime", sdkCaseProductRequest.getCreateTime());
        params.put("caseProductItemRuleUId", sdkCaseProductRequest.getCaseProductItemRuleUId());
        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, SdkCaseProductResponse[].class, tag, callback);
    }

    /**
     * 异步拆包请求入队。
     */
    public static void enqueueUnpackByStock(SdkCaseProductRequest sdkCaseProductRequest, String processTag) {
        // Sends the same fields as requestUnpackByStock plus syncVersion and operateType, but
        // takes no callback. The request is added to ManagerApp's request queue under processTag,
        // and this method returns before it is sent.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/product/unPackByNeedStock");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("unPackUid", sdkCaseProductRequest.getUnPackUid());
        params.put("caseItemProductUid", sdkCaseProductRequest.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", sdkCaseProductRequest.getAtLeastNeedCaseItemProductStock());
        params.put("createTime", sdkCaseProductRequest.getCreateTime());
        params.put("caseProductItemRuleUId", sdkCaseProductRequest.getCaseProductItemRuleUId());
        params.put("syncVersion", "USE_SYSTEM_NOTIFYCATION_SYNC");
        params.put("operateType", sdkCaseProductRequest.getOperateType());
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkCaseProductResponse[].class, processTag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    private static List<Product> filterUnpackCandidates(String sdkProductName, List<Product> products) {
        final List<Product> result = new ArrayList<>();
        // When unpacking is disabled or the list is empty, the result is an empty list, and
        // checkAndUnpack then returns false without calling its callback.
        if (!AppConfig.caseUnpackEnabled || CollectionUtil.isEmpty(products)) {
            return result;
        }

        CaseProductDao caseProductDao = CaseProductDao.getInstance();
        // Holds the uids already accepted, so each product uid is unpacked at most once even if
        // the list has several lines for it. sumQtyByUid later adds up all of those lines.
        Set<Long> addedProductIds = new HashSet<>();
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }

            long productUid = product.getSdkProduct().getUid();
            if (addedProductIds.contains(productUid)) {
                continue;
            }

            // A product stays a candidate only if CaseProductDao reports a case item rule for it
            // and reports no big product for its SdkProduct. Products that fail this are logged
            // and skipped.
            boolean hasCaseProductItemForRetail = caseProductDao.hasCaseProductItem(product);
            boolean hasBigProduct = caseProductDao.hasBigProduct(product.getSdkProduct());
            if (!hasCaseProductItemForRetail || hasBigProduct) {
                AppLogger.getInstance().info("checkout补拆包：商品未进入补拆包候选" +
                        "，product=", describeProduct(product),
                        ", hasCaseProductItemForRetail=", hasCaseProductItemForRetail,
                        ", hasBigProduct=", hasBigProduct);
                continue;
            }

            // 提示中未包含该商品名称时，再按库存校验结果决定是否跳过。
            boolean promptContainsUnpackMasterProductName = !TextUtils.isEmpty(sdkProductName)
                    && !TextUtils.isEmpty(product.getSdkProduct().getName())
                    && sdkProductName.contains(product.getSdkProduct().getName());
            // A product whose name appears in the error message is kept whatever the stock check
            // says. Other products are dropped when isStockShort reports false for zero extra
            // quantity.
            if (!promptContainsUnpackMasterProductName
                    && !AppState.stockChecker.isStockShort(product.getSdkProduct(), BigDecimal.ZERO)) {
                continue;
            }

            // The uid is recorded only after acceptance, so a later line with the same uid is
            // checked again if an earlier one was rejected.
            result.add(product);
            addedProductIds.add(productUid);
        }

        return result;
    }

    private static String errorMessageOf(ApiRespondData apiRespondData) {
        // A null response gives "", so the callbacks below can pass the message on without their
        // own null check.
        return apiRespondData == null ? "" : apiRespondData.getAllErrorMessage();
    }

    private static BigDecimal requiredStockQty(Product finallyResultResultProduct, BigDecimal finallyResultResultProductPlusQty, BigDecimal finallySalingCtrlProductPlusQty) {
        // Uses the larger of the two summed quantities and falls back to the line's own qty when
        // that is zero or less. Example: result list 3 and cart 5 gives 5; both 0 with line qty 2
        // gives 2; a null line qty keeps the non-positive value.
        BigDecimal qty = finallyResultResultProductPlusQty.max(finallySalingCtrlProductPlusQty);
        if (qty.compareTo(BigDecimal.ZERO) <= 0
                && finallyResultResultProduct.getQty() != null) {
            return finallyResultResultProduct.getQty();
        } else {
            return qty;
        }
    }

    private static BigDecimal sumQtyByUid(List<Product> productList, long uid) {
        // Adds the qty of every line with this uid and skips null products and null quantities; an
        // empty list sums to zero.
        BigDecimal qty = BigDecimal.ZERO;
        if (CollectionUtil.isEmpty(productList)) {
            return qty;
        }

        for (Product product : productList) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            if (product.getSdkProduct().getUid() == uid && product.getQty() != null) {
                qty = qty.add(product.getQty());
            }
        }

        return qty;
    }

    private static void handleUnpackFailure(Product product, ApiRespondData apiRespondData, List<Product> finallyResult, List<Product> finallySaling) {
        // With a null response nothing is applied and no rule is deleted; the caller still reports
        // the error.
        if (apiRespondData == null) {
            return;
        }
        if (apiRespondData.getResult() != null) {
            // A failed call can still carry stock results. These are saved and copied into both
            // lists before the failure is reported, so local stock matches what the server
            // returned.
            List<SdkCaseProductResponse> responses = new ArrayList<>(Arrays.asList((SdkCaseProductResponse[]) apiRespondData.getResult()));
            if (CollectionUtil.isNotEmpty(responses)) {
                AppLogger.getInstance().info("checkout补拆包：失败响应包含库存结果，product=",
                        describeProduct(product),
                        ", responses=", describeResponses(responses));
                logUnpackResults(responses);
                applyResponseStock(responses, finallyResult, finallySaling);
            }
        }

        Integer errorCode = apiRespondData.getErrorCode();
        // Error code 5014 is logged as a missing unpack rule, and the local case rules of this
        // loose product (caseItemProductUid, as the candidates are matched) are deleted.
        if (errorCode != null && errorCode == 5014) {
            AppLogger.getInstance().info("checkout补拆包：拆包规则不存在，删除本地规则，caseItemProductUid=",
                    product.getSdkProduct().getUid(),
                    ", product=", describeProduct(product));
            // The filter binds the uid as a string. This removes every local case rule row for
            // this loose product, so filterUnpackCandidates may not pick it on a later check.
            CaseProductDao.getInstance().delete("caseItemProductUid=?", new String[]{"" + product.getSdkProduct().getUid()});
        }
    }

    public static ApiRespondData<List<SdkCaseProductResponse>> calculateUnpack(
            SdkProduct retailCaseProductResultProduct,
            SdkProduct finallySalingCtrlProduct,
            Product finallyResultResultProduct,
            BigDecimal finallyResultResultProductPlusQty,
            SdkCaseProductItemForRetail retailCaseProductItem,
            SdkCaseProductItemForRetail salingCaseProductItem) {

        // The number of cases to open is the ceiling of (needed qty − loose stock) / units per
        // case. Example: needed 25, loose stock 3, 10 per case: 22 divideAndRemainder 10 gives [2,
        // 2]. The remainder is above zero, so mid becomes 3. A case quantity of zero makes
        // divideAndRemainder throw ArithmeticException.
        BigDecimal caseItemProductQuantity = retailCaseProductItem.getCaseItemProductQuantity();
        BigDecimal sonStock = finallyResultResultProduct.getSdkProduct().getStock();
        BigDecimal fatherStock = finallySalingCtrlProduct.getStock();

        BigDecimal[] results = finallyResultResultProductPlusQty.subtract(sonStock).divideAndRemainder(caseItemProductQuantity);
        AppLog.debug("chl", "mid商 === " + results[0]);
        AppLog.debug("chl", "mid余数 === " + results[1]);
        BigDecimal mid = results[0];
        if (results[1].compareTo(BigDecimal.ZERO) > 0) {
            mid = mid.add(BigDecimal.ONE);
        }
        AppLog.debug("chl", "mid拆箱数 === " + mid);

        // Changes the passed objects directly. With the example above, the case stock drops by 3
        // and the loose stock rises by 30 to 33.
        finallySalingCtrlProduct.setStock(fatherStock.subtract(mid));
        finallyResultResultProduct.getSdkProduct().setStock(sonStock.add(mid.multiply(caseItemProductQuantity)));

        // The response order is loose product, then case product, then the optional retail
        // product, whose stock is reported unchanged.
        List<SdkCaseProductResponse> finallyResult = new ArrayList<>(2);
        SdkCaseProductResponse response = new SdkCaseProductResponse();
        response.setProductUid(finallyResultResultProduct.getSdkProduct().getUid());
        response.setStock(finallyResultResultProduct.getSdkProduct().getStock());
        response.setBuyPrice(finallyResultResultProduct.getSdkProduct().getBuyPrice());
        finallyResult.add(response);

        response = new SdkCaseProductResponse();
        response.setProductUid(finallySalingCtrlProduct.getUid());
        response.setStock(finallySalingCtrlProduct.getStock());
        response.setBuyPrice(finallySalingCtrlProduct.getBuyPrice());
        finallyResult.add(response);

        if (retailCaseProductResultProduct != null) {
            response = new SdkCaseProductResponse();
            response.setProductUid(retailCaseProductResultProduct.getUid());
            response.setStock(retailCaseProductResultProduct.getStock());
            response.setBuyPrice(retailCaseProductResultProduct.getBuyPrice());
            finallyResult.add(response);
        }

        // Stores the unpack locally with a new uid, a zero minimum stock and the current time. A
        // second record is stored for the case product only when salingCaseProductItem is given.
        SdkCaseProductRequest retailRequest = new SdkCaseProductRequest();
        retailRequest.setUnPackUid(NumberUtil2.generateUid());
        retailRequest.setCaseItemProductUid(finallyResultResultProduct.getSdkProduct().getUid());
        retailRequest.setCaseProductItemRuleUId(retailCaseProductItem.getUid());
        retailRequest.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
        retailRequest.setCreateTime(DateUtil.getDateTimeStr());
        CaseProductRequestDao.getInstance().insert(retailRequest);

        if (salingCaseProductItem != null) {
            SdkCaseProductRequest salingRequest = new SdkCaseProductRequest();
            salingRequest.setUnPackUid(NumberUtil2.generateUid());
            salingRequest.setCaseItemProductUid(finallySalingCtrlProduct.getUid());
            salingRequest.setCaseProductItemRuleUId(salingCaseProductItem.getUid());
            salingRequest.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            salingRequest.setCreateTime(DateUtil.getDateTimeStr());
            CaseProductRequestDao.getInstance().insert(salingRequest);
        }

        // The success response is built in memory. Nothing in this method contacts the server.
        ApiRespondData<List<SdkCaseProductResponse>> result = new ApiRespondData<>();
        result.setSuccess(Boolean.TRUE);
        result.setStatus("success");
        result.setResult(finallyResult);
        return result;
    }

    public static void packProduct(long packToCaseProductUid, BigDecimal packToCaseProductQuantity, String processTag) {
        // Sends a new packUid with the target case uid and quantity. No response class is passed,
        // and the request is queued under processTag.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/packProduct");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("packUid", NumberUtil2.generateUid());
        params.put("packToCaseProductUid", packToCaseProductUid);
        params.put("packToCaseProductQuantity", packToCaseProductQuantity);
        params.put("syncVersion", "USE_SYSTEM_NOTIFYCATION_SYNC");
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, processTag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }


    /**
     * 手动拆包请求入队。
     */
    public static void unpackManually(long packToCaseProductUid, BigDecimal packToCaseProductQuantity, String processTag) {
        // Wraps the single case uid and quantity in an UnPackDto with a new unPackUid and sends it
        // under the key unpackDto.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/unpackManually");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        UnPackDto unPackDto = new UnPackDto();
        unPackDto.setUnPackUid(NumberUtil2.generateUid());
        List<ToUnpackItems> lists = new ArrayList<>(1);
        lists.add(new ToUnpackItems(packToCaseProductUid, packToCaseProductQuantity));
        unPackDto.setToUnpackItems(lists);
        params.put("unpackDto", unPackDto);
        params.put("syncVersion", "USE_SYSTEM_NOTIFYCATION_SYNC");
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, processTag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    private static void unpackOneProduct(Product product, List<Product> finallyResult, List<Product> finallySaling, DataSyncCallback dataSyncCallback) {
        SdkCaseProductRequest request = new SdkCaseProductRequest();
        long unPackUid = NumberUtil2.generateUid();
        long productUid = product.getSdkProduct().getUid();
        // The needed stock is summed over every line of this uid in both lists. Only unPackUid,
        // caseItemProductUid and the minimum stock are set on this request, so the rest of the
        // fields go out as the request object holds them.
        BigDecimal finallyResultResultProductPlusQty = sumQtyByUid(finallyResult, productUid);
        BigDecimal finallySalingCtrlProductPlusQty = sumQtyByUid(finallySaling, productUid);
        BigDecimal atLeastNeedCaseItemProductStock = requiredStockQty(product, finallyResultResultProductPlusQty, finallySalingCtrlProductPlusQty);
        request.setUnPackUid(unPackUid);
        request.setCaseItemProductUid(product.getSdkProduct().getUid());
        request.setAtLeastNeedCaseItemProductStock(atLeastNeedCaseItemProductStock);
        AppLogger.getInstance().info("checkout补拆包：请求拆分接口，unPackUid=", unPackUid,
                ", product=", describeProduct(product),
                ", atLeastNeedCaseItemProductStock=", atLeastNeedCaseItemProductStock,
                ", resultPlusQty=", finallyResultResultProductPlusQty,
                ", salingPlusQty=", finallySalingCtrlProductPlusQty);

        requestUnpackByStock(request, 9, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                AppLogger.getInstance().info("checkout补拆包：拆分接口success回调，unPackUid=", unPackUid,
                        ", isSuccess=", apiRespondData != null && apiRespondData.isSuccess(),
                        ", errorCode=", apiRespondData == null ? null : apiRespondData.getErrorCode(),
                        ", msg=", errorMessageOf(apiRespondData),
                        ", raw=", apiRespondData == null ? null : apiRespondData.getRaw());
                // Treated as success only when the flag is set and the result array is non-empty.
                // Then the stock is saved, copied into both lists, and success() moves unpackFrom
                // on to the next product. A success flag with an empty result goes to the failure
                // path below.
                if (apiRespondData != null && apiRespondData.isSuccess() && apiRespondData.getResult() != null) {
                    List<SdkCaseProductResponse> list = new ArrayList<>(Arrays.asList((SdkCaseProductResponse[]) apiRespondData.getResult()));
                    if (CollectionUtil.isNotEmpty(list)) {
                        AppLogger.getInstance().info("checkout补拆包：拆分接口返回库存，unPackUid=", unPackUid,
                                ", responseCount=", list.size(),
                                ", responses=", describeResponses(list));
                        logUnpackResults(list);
                        applyResponseStock(list, finallyResult, finallySaling);
                        dataSyncCallback.success();
                        return;
                    }
                }

                // 根据错误码判定拆包规则是否不存在
                AppLogger.getInstance().info("checkout补拆包：拆分接口业务失败，unPackUid=", unPackUid,
                        ", product=", describeProduct(product),
                        ", errorCode=", apiRespondData == null ? null : apiRespondData.getErrorCode(),
                        ", msg=", errorMessageOf(apiRespondData),
                        ", raw=", apiRespondData == null ? null : apiRespondData.getRaw());
                // Failure handling runs before error() so that returned stock and rule deletion
                // are already in place when the caller reacts.
                handleUnpackFailure(product, apiRespondData, finallyResult, finallySaling);
                dataSyncCallback.error(errorMessageOf(apiRespondData));
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                AppLogger.getInstance().info("checkout补拆包：拆分接口error回调，unPackUid=", unPackUid,
                        ", product=", describeProduct(product),
                        ", errorCode=", apiRespondData == null ? null : apiRespondData.getErrorCode(),
                        ", msg=", errorMessageOf(apiRespondData),
                        ", raw=", apiRespondData == null ? null : apiRespondData.getRaw());
                // This error path only reports the message. It applies no returned stock and
                // deletes no rules.
                dataSyncCallback.error(errorMessageOf(apiRespondData));
            }
        });
    }

    private static void unpackFrom(List<Product> products, final int index, final List<Product> finallyResult, final List<Product> finallySaling, final DataSyncCallback dataSyncCallback) {
        // Runs as a chain through callbacks: each product is requested only after the previous one
        // succeeds, the first error ends the chain and passes its message on, and passing the last
        // index reports overall success once.
        if (index >= products.size()) {
            AppLogger.getInstance().info("checkout补拆包：全部拆包请求完成，总数=", products.size());
            dataSyncCallback.success();
            return;
        }

        AppLogger.getInstance().info("checkout补拆包：开始拆包第", index + 1, "/", products.size(),
                ", product=", describeProduct(products.get(index)));
        unpackOneProduct(products.get(index), finallyResult, finallySaling, new DataSyncCallback() {
            @Override
            public void success() {
                AppLogger.getInstance().info("checkout补拆包：拆包第", index + 1, "/", products.size(), "成功");
                unpackFrom(products, index + 1, finallyResult, finallySaling, dataSyncCallback);
            }

            @Override
            public void error(String msg) {
                AppLogger.getInstance().info("checkout补拆包：拆包第", index + 1, "/", products.size(),
                        "失败，msg=", msg);
                dataSyncCallback.error(msg);
            }
        });
    }

    /**
     * 从库存更新列表中筛选可拆包的商品，有则依次触发拆包，否则不处理
     *
     * @param errMsg           库存更新错误信息
     * @param finallyResult      库存更新过来的 list
     * @param finallySaling    缓存的购物车
     * @param dataSyncCallback 回调
     * @return 是否可以提供拆包，如果可以，返回 true，否则返回 false
     */
    public static boolean checkAndUnpack(String errMsg, final List<Product> finallyResult, final List<Product> finallySaling, final DataSyncCallback dataSyncCallback) {
        // The error message serves as a name filter. A product whose name appears in it is
        // unpacked even if the stock checker reports no shortage.
        List<Product> toUnpackProducts = filterUnpackCandidates(errMsg, finallyResult);

        AppLogger.getInstance().info("checkout补拆包：库存校验失败，msg=", errMsg,
                ", 命中可拆包小件数=", toUnpackProducts.size(),
                ", products=", describeProducts(toUnpackProducts));
        if (CollectionUtil.isEmpty(toUnpackProducts)) {
            return false;
        }

        // After true is returned, dataSyncCallback is called later, exactly once, by the end of
        // the unpack chain. When false is returned it is never called.
        unpackFrom(toUnpackProducts, 0, finallyResult, finallySaling, dataSyncCallback);
        return true;
    }

    private static void applyResponseStock(List<SdkCaseProductResponse> responses, List<Product> finallyResult, List<Product> finallySaling) {
        // Each response is applied to the cart list first and then to the result list, so every
        // matching Product object in either list gets the server values.
        if (CollectionUtil.isEmpty(responses)) {
            return;
        }
        for (SdkCaseProductResponse response : responses) {
            updateCartStock(response, finallySaling);
            updateCartStock(response, finallyResult);
        }
    }

    private static void updateCartStock(SdkCaseProductResponse response, List<Product> products) {
        if (CollectionUtil.isEmpty(products)) {
            return;
        }
        for (Product product : products) {
            // Every line with a matching uid is updated, not just the first. Stock and buy price
            // are both overwritten with the response values, even if those are null.
            if (response != null && product != null && product.getSdkProduct() != null
                    && response.getProductUid() == product.getSdkProduct().getUid()) {
                AppLogger.getInstance().info("checkout补拆包：更新购物车内存库存，product=",
                        describeProduct(product),
                        ", newStock=", response.getStock(),
                        ", buyPrice=", response.getBuyPrice());
                product.getSdkProduct().setStock(response.getStock());
                product.getSdkProduct().setBuyPrice(response.getBuyPrice());
            }
        }
    }

    public static void logUnpackResults(List<SdkCaseProductResponse> finallyResultResults) {
        // Saves each response through ProductDao2.updateCaseStock and logs whether any row changed
        // (a count above zero).
        for (SdkCaseProductResponse responses : finallyResultResults) {
            AppLog.info("chl", "case result = " + (ProductDao2.getInstance().updateCaseStock(responses) > 0));
        }
    }

}
