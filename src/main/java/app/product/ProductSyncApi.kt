/*
 * Wraps the product endpoints of the remote point-of-sale service and one local database write.
 * Each request method copies ApiConfig.DefaultParams into a fresh map, adds its own fields, wraps
 * the map in a request type together with a tag, an ApiCallback or a RequestFuture, and queues it.
 * The image update and delete calls first turn the map into JSON with JsonUtil.gson() and sign
 * that JSON with the account password, then pass the signature to ListenerRequest. The methods
 * read the account, password, access token or logged-in cashier from AppState, so that state must
 * be set before they run. persistSyncResults clears local rows linked to each synced entity and
 * then stores the server rows, all inside one transaction.
 */
package app.product

import api.ApiConfig
import api.ApiRequest
import api.ApiRequest2
import api.FileUploadFutureRequest
import api.FileUploadRequest
import callback.ApiCallback
import callback.ListenerRequest
import cn.leapad.valririo.sync.SyncDefinitionItemExecuteResult
import cn.leapad.valririo.sync.SyncService
import cn.leapad.valririo.sync.entity.SyncProduct
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute
import cn.leapad.valririo.sync.entity.SyncProductImage
import cn.leapad.valririo.sync.entity.SyncProductUnitExchange
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.http.vo.SyncData
import cn.valririo.www.mo.ProductAttributeAndMappingAddDto
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.SignUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductSpuImage
import cn.valririo.www.vo.UpdateProductSellPriceItem
import com.android.volley.toolbox.RequestFuture
import com.tencent.wcdb.database.SQLiteConstraintException
import app.db.DatabaseHelper
import app.db.ProductAttributeManager
import app.db.ProductDao2
import app.db.ProductImageManager
import app.db.ProductImageMatchAttemptTable
import app.db.ProductUnitExchangeManager
import logging.AppLog
import net.sourceforge.pinyin4j.PinyinHelper
import cn.valririo.www.app.AppState
import java.util.concurrent.TimeUnit

/**
 * Helpers that each build one product request, add it through ManagerApp.getRequestQueue() and return at once.
 * The exceptions are searchProductByInitSync, which waits for its answer, and persistSyncResults,
 * which writes locally.
 */
object ProductSyncApi {

        /**
         * Sends the full list of product images to the image endpoint, using the same
         * sign-then-queue steps as the other image calls below.
         */
        fun updateProductImages(productImages: ArrayList<SdkProductImage>, listener: ApiCallback) {
            val url: String = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/UpdateProductImages")
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["productImages"] = productImages
            val bodyStr: String = JsonUtil.gson().toJson(params)
            // The signature is taken over the JSON of params as it stands now. Any field added to
            // params after this line would be outside what was signed.
            val tokenStr: String = SignUtil.sign(bodyStr, AppState.valririoAccount.password)
            val request = ListenerRequest<Any?>(url, params, null, null, tokenStr, listener)
            ManagerApp.getRequestQueue().add(request)
        }

        fun updateProductSpuImages(
            productSpuImages: ArrayList<SdkProductSpuImage>,
            listener: ApiCallback
        ) {
            val url: String =
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/UpdateProductSpuImages")
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            // The key is sent as the literal "productSPUImages", spelled differently from the
            // parameter name.
            params["productSPUImages"] = productSpuImages
            val bodyStr: String = JsonUtil.gson().toJson(params)
            val tokenStr: String = SignUtil.sign(bodyStr, AppState.valririoAccount.password)
            val request = ListenerRequest<Any?>(url, params, null, null, tokenStr, listener)
            ManagerApp.getRequestQueue().add(request)
        }

        /**
         * Uses the one-argument buildUrl with a relative auth path, unlike the other methods here,
         * which pass ApiConfig.baseUrl. No listener is attached; the request carries only
         * requestTag.
         */
        fun insertOrUpdateProducts(sdkProducts: ArrayList<SdkProduct>, requestTag: String) {
            val url = ApiConfig.buildUrl("auth/pad/products/insertorupdate/")
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["sdkProducts"] = sdkProducts
            // Reads the logged-in cashier from AppState, so a cashier must be logged in before
            // this is called.
            val cashier = AppState.cashierData.loginCashier
            params["cashierUid"] = cashier.uid
            val request = ApiRequest<Any?>(url, params, null, requestTag)
            ManagerApp.getRequestQueue().add(request)
        }

        /**
         * Returns the queued request so the caller can keep hold of it. The tag is the endpoint
         * path itself, and the null response class is passed on as given.
         */
        fun saveProductAttributeAndMapping(attributeAndMappingAddDto: List<ProductAttributeAndMappingAddDto>): ApiRequest<Any?> {
            val url = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/product/saveProductAttributeAndMapping",
            )
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["attributeAndMappingList"] = attributeAndMappingAddDto
            val request = ApiRequest<Any?>(
                url,
                params,
                null,
                "pos/v1/product/saveProductAttributeAndMapping",
            )
            ManagerApp.getRequestQueue().add(request)
            return request
        }

        fun searchProductByInit(sdkProduct: SdkProduct, listener: ApiCallback) {
            // The attempt is recorded before the request is built or queued. It therefore counts
            // even if the search later fails or never answers.
            ProductImageMatchAttemptTable.getInstance().recordAttempt(sdkProduct.uid)
            val url = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/product/SearchByInit",
            )
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["account"] = AppState.valririoAccount.account
            // The product name is the search keyword and the barcode is sent next to it. Unlike
            // the image calls, this body is not signed.
            params["keyword"] = sdkProduct.name
            params["barcode"] = sdkProduct.barcode
            val request = ListenerRequest<Any?>(url, params, null, null, listener)
            ManagerApp.getRequestQueue().add(request)
        }

        /** Asks the server to match an image to the product: its search by barcode and name, as searchProductByInit. */
        fun matchProductImage(sdkProduct: SdkProduct, listener: ApiCallback) {
            searchProductByInit(sdkProduct, listener)
        }

        /**
         * Sends the same search as searchProductByInit, but through ApiRequest2 with the stored
         * access token and a RequestFuture instead of a callback.
         */
        fun searchProductByInitSync(sdkProduct: SdkProduct): ApiRespondData<Any?>? {
            ProductImageMatchAttemptTable.getInstance().recordAttempt(sdkProduct.getUid())
            val url: String =
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/SearchByInit")
            val params: MutableMap<String, Any?> =
                HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["account"] = AppState.valririoAccount.account
            params["keyword"] = sdkProduct.getName()
            params["barcode"] = sdkProduct.getBarcode()
            val listener: RequestFuture<ApiRespondData<Any?>> =
                RequestFuture.newFuture<ApiRespondData<Any?>>()
            val request =
                ApiRequest2<Any?>(
                    url,
                    params,
                    null,
                    listener,
                    AppState.valririoAccount.valririoTocken.accessToken,
                )
            ManagerApp.getRequestQueue().add(request)
            // Blocks the calling thread for up to 8000 ms. RequestFuture.get throws
            // TimeoutException when the time runs out and ExecutionException when the request
            // fails, and both reach the caller. It must not run on the thread that Volley delivers
            // responses to, or the future can only end by timing out.
            return listener.get(8000, TimeUnit.MILLISECONDS)
        }

        /**
         * Uploads a local image file and answers through listener, parsing the response as
         * EditProductImageResponse.
         */
        fun uploadImage(savePath: String, imagePath: String, listener: ApiCallback) {
            // savePath and the account are joined into the query string exactly as given, with no
            // encoding. The same text, without the URL prefix, is passed below as the request's
            // mark.
            val url: String =
                (ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/uploadimage?path=") + savePath
                        + "&account=" + AppState.valririoAccount.account)
            val bodyParams =
                HashMap<String, Any?>(ApiConfig.DefaultParams)
            val request: FileUploadRequest<Any?> =
                FileUploadRequest<Any?>(
                    url,
                    bodyParams,
                    EditProductImageResponse::class.java,
                    "path=" + savePath + "&account=" + AppState.valririoAccount.account,
                    listener,
                )
            // Every upload uses the same part name, file name and MIME type, whatever the file at
            // imagePath holds.
            request.setFileInfo("uploadImages", "uploadImage.jpg", imagePath, "image/jpg")
            ManagerApp.getRequestQueue().add(request)
        }

        /**
         * JvmStatic lets Java callers call ProductSyncApi.uploadImageSync directly. The method
         * returns the future without waiting, so the caller decides whether to block and for how
         * long.
         */
        @JvmStatic
        fun uploadImageSync(savePath: String, imagePath: String): RequestFuture<ApiRespondData<EditProductImageResponse?>?> {
            val url: String =
                (ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/uploadimage?path=") + savePath
                        + "&account=" + AppState.valririoAccount.account)
            val bodyParams: MutableMap<String, Any?> =
                HashMap<String, Any?>(ApiConfig.DefaultParams)
            // The mark repeats the path and account query part of the URL.
            val mark: String =
                "path=" + savePath + "&account=" + AppState.valririoAccount.account

            val future: RequestFuture<ApiRespondData<EditProductImageResponse?>?> =
                RequestFuture.newFuture<ApiRespondData<EditProductImageResponse?>?>()

            val request: FileUploadFutureRequest<Any?> =
                FileUploadFutureRequest<Any?>(
                    url,
                    bodyParams,
                    EditProductImageResponse::class.java,
                    future,
                    mark,
                )
            request.setFileInfo("uploadImages", "uploadImage.jpg", imagePath, "image/jpg")
            ManagerApp.getRequestQueue().add(request)
            return future
        }

        /**
         * Same signed pattern as updateProductImages. The uids list may hold null entries, and
         * they go into the JSON unchanged.
         */
        fun deleteProductImages(imageUids: ArrayList<Long?>, listener: ApiCallback) {
            val url: String =
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/DeleteProductImages")
            val bodyParams: MutableMap<String?, Any?> =
                HashMap<String?, Any?>(ApiConfig.DefaultParams)
            bodyParams["uids"] = imageUids
            val bodyStr: String = JsonUtil.gson().toJson(bodyParams)
            val tokenStr: String = SignUtil.sign(bodyStr, AppState.valririoAccount.password)
            val request: ListenerRequest<Any?> = ListenerRequest<Any?>(
                url,
                bodyParams,
                null,
                null,
                tokenStr,
                listener
            )
            ManagerApp.getRequestQueue().add(request)
        }

        /**
         * Mirrors deleteProductImages for SPU images, under the same "uids" key but at a different
         * endpoint.
         */
        fun deleteProductSpuImages(spuImageUids: ArrayList<Long?>, listener: ApiCallback) {
            val url: String = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/image/DeleteProductSpuImages"
            )
            val bodyParams: MutableMap<String?, Any?> =
                HashMap<String?, Any?>(ApiConfig.DefaultParams)
            bodyParams["uids"] = spuImageUids
            val bodyStr: String = JsonUtil.gson().toJson(bodyParams)
            val tokenStr: String = SignUtil.sign(bodyStr, AppState.valririoAccount.password)

            val request: ListenerRequest<Any?> = ListenerRequest<Any?>(
                url,
                bodyParams,
                null,
                null,
                tokenStr,
                listener
            )
            ManagerApp.getRequestQueue().add(request)
        }

        fun generateBarcode(requestTag: String): ApiRequest<String?> {
            val url: String = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/BarcodeGenerate/generateBarcode",
            )
            val params: MutableMap<String?, Any?> =
                HashMap<String?, Any?>(ApiConfig.DefaultParams)
            // categoryUid is always sent as 0, and the account comes from AppState. The response
            // is parsed as a String.
            params["categoryUid"] = 0
            params["account"] = AppState.valririoAccount.account
            val request: ApiRequest<String?> =
                ApiRequest<String?>(
                    url,
                    params,
                    String::class.java,
                    requestTag,
                )
            ManagerApp.getRequestQueue().add(request)
            return request
        }

        // Builds the initials of each character's pinyin; characters without pinyin are kept as they are.
        fun toPinyin(nameStr: String): String {
            val nameChar: CharArray = nameStr.toCharArray()
            // Each input character adds exactly one character to the output, so its length equals
            // nameStr.length; an empty name returns "".
            val defaultFormat = StringBuilder(nameStr.length)
            for (c in nameChar) {
                // pinyin4j returns null for characters that are not Chinese, and several readings
                // for a character with more than one. Only the first letter of the first non-blank
                // reading is used. For example, a reading "zhong1" adds 'z', while 'A' or '1' is
                // copied as it is.
                val pinyinArr = PinyinHelper.toHanyuPinyinStringArray(c)
                var append = false
                if (pinyinArr != null && pinyinArr.isNotEmpty()) {
                    for (pinyin in pinyinArr) {
                        if (!StringUtil.isBlank(pinyin)) {
                            defaultFormat.append(pinyin[0])
                            append = true
                            break
                        }
                    }
                }
                if (!append) {
                    defaultFormat.append(c)
                }
            }
            AppLog.i("pinyinEt pinyin = $defaultFormat")
            return defaultFormat.toString()
        }

        /**
         * For each known entity, finds the column that links rows to products or barcodes, clears
         * the matching local data, and then hands the server rows to
         * SyncService.persistSelectResult. Entity names that match none of the four classes skip
         * the clearing step but are still persisted.
         */
        fun persistSyncResults(syncDefinitionItemExecuteResults: List<SyncDefinitionItemExecuteResult>) {
            val globalDb = DatabaseHelper.getDatabase()

            // Everything below runs in one transaction. If an exception escapes the loop,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls back all
            // clearing and inserts.
            globalDb.beginTransaction()
            try {
            for (result in syncDefinitionItemExecuteResults) {
                val entityName = result.entityName
                if (entityName == SyncProduct::class.java.simpleName) {
                    // The column is found by name among the result fields. If it is missing,
                    // indexOfFirst returns -1, no rows are cleared, and the result is still
                    // persisted.
                    val uidIndex = result.result.fields.indexOfFirst { it.name == "uid" }
                    if (uidIndex != -1) {
                        for (rowResult in result.result.rowResults) {
                            // Each value is cast to String and parsed as a Long. A null or
                            // non-numeric value throws here and rolls back the whole batch, as
                            // noted at the transaction start.
                            ProductDao2.getInstance().toggleEnable((rowResult.values[uidIndex] as String).toLong())
                        }
                    }
                } else if (entityName == SyncProductCommonAttribute::class.java.simpleName) {
                    val productUidIndex =
                        result.result.fields.indexOfFirst { it.name == "productUid" }
                    if (productUidIndex != -1) {
                        for (rowResult in result.result.rowResults) {
                            // Attribute rows are removed by product uid, so the attribute set from
                            // the server replaces the local one for those products.
                            ProductAttributeManager.getInstance().removeByProductUid((rowResult.values[productUidIndex] as String).toLong())
                        }
                    }
                } else if (entityName == SyncProductImage::class.java.simpleName) {
                    val barcodeIndex = result.result.fields.indexOfFirst { it.name == "barcode" }
                    if (barcodeIndex != -1) {
                        for (rowResult in result.result.rowResults) {
                            // The barcode is cast as a nullable String, so a null barcode is
                            // passed on to deleteByBarcode instead of throwing.
                            ProductImageManager.getInstance().deleteByBarcode(rowResult.values[barcodeIndex] as String?)
                        }
                    }
                } else if (entityName == SyncProductUnitExchange::class.java.simpleName) {
                    val productUidIndex =
                        result.result.fields.indexOfFirst { it.name == "productUid" }
                    if (productUidIndex != -1) {
                        for (rowResult in result.result.rowResults) {
                            ProductUnitExchangeManager.getInstance().removeByProductUid((rowResult.values[productUidIndex] as String).toLong())
                        }
                    }
                }

                // Only constraint violations are caught. They are printed and the loop goes on to
                // the next entity, so the transaction can still be marked successful. Other
                // exceptions end the loop.
                try {
                    SyncService.persistSelectResult(entityName, result.result)
                } catch (e: SQLiteConstraintException) {
                    e.printStackTrace()
                }
            }
            globalDb.setTransactionSuccessful()
            } finally {
                globalDb.endTransaction()
            }
        }

        /**
         * Asks the sync endpoint for the rows of four tables that belong to the given product
         * uids, and parses the answer as SyncData. The table names are sent exactly as written,
         * including the mixed-case "productUnitExchange".
         */
        fun queryByProductUids(productUids: MutableList<Long>): ApiRequest<SyncData?> {
            val url: String =
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/productSync/queryByProductUids")
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["productUids"] = productUids
            val tables = ArrayList<String>()
            tables.add("product")
            tables.add("productcommonattribute")
            tables.add("productimage")
            tables.add("productUnitExchange")
            params["tables"] = tables
            val request: ApiRequest<SyncData?> = ApiRequest<SyncData?>(
                url,
                params,
                SyncData::class.java,
                null
            )
            ManagerApp.getRequestQueue().add(request)
            return request
        }

        /**
         * Wraps the one product's uid and sellPrice in a single-item list, because the endpoint
         * takes a list of items. The endpoint path is used as the tag.
         */
        fun updateProductSellPrice(sdkProduct: SdkProduct): ApiRequest<Any?> {
            val url: String =
                ApiConfig.buildUrl(
                    ApiConfig.baseUrl,
                    "pos/v1/product/updateProductSellPrice",
                )
            val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
            val cashier = AppState.cashierData.loginCashier
            // As in insertOrUpdateProducts, the logged-in cashier must be set.
            params["cashierUid"] = cashier.uid
            val items = ArrayList<UpdateProductSellPriceItem>(1)
            items.add(UpdateProductSellPriceItem(sdkProduct.uid, sdkProduct.sellPrice))
            params["items"] = items
            val request = ApiRequest<Any?>(
                url,
                params,
                null,
                "pos/v1/product/updateProductSellPrice"
            )
            ManagerApp.getRequestQueue().add(request)
            return request
        }

        /**
         * enable is sent as given with no range check, and an empty uid list is queued unchanged.
         * No listener is attached; only requestTag goes with the request.
         */
        fun updateProductStatus(productUids: MutableList<Long>, enable: Int, requestTag: String) {
            val url: String =
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/updateStatus")
            val params: MutableMap<String, Any?> =
                HashMap<String, Any?>(ApiConfig.DefaultParams)
            params["productUids"] = productUids
            params["enable"] = enable
            val request = ApiRequest<Any?>(
                url,
                params,
                null,
                requestTag
            )
            ManagerApp.getRequestQueue().add(request)
        }
}
