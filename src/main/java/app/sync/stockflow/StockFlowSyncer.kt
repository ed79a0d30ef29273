/*
 * Downloads stock flow records for a list of sync entries by sending their uids in batches of 100,
 * one request at a time. Each successful batch is appended to a shared list and starts the next
 * request, and after the last batch the callback receives the whole list. The first failure stops
 * the chain and passes the callback only an error message.
 */
package app.sync.stockflow

import app.belrero.ApiClient
import res.StringRes2
import cn.leapad.valririo.sync.entity.SyncStockFlow
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkSync
import com.android.volley.VolleyError

// 库存流水同步相关

private fun fetchChunk(
    chunked: List<List<Long>>,
    i: Int,
    datas: ArrayList<SyncStockFlow>,
    callBack: (ArrayList<SyncStockFlow>?, String?) -> Unit,
) {
    val response = ApiClient.fetchStockFlows(chunked[i], "")
    response.onSuccess { data: ApiRespondData<Array<SyncStockFlow>>? ->
        if (data!!.isSuccess) {
            datas.addAll(data.result)
            if (i < chunked.size - 1) {
                fetchChunk(chunked, i + 1, datas, callBack)

            } else {
                callBack(datas, null)
            }

        } else {
            callBack(null, data.allErrorMessage)

        }
    }.onError { volleyError: VolleyError ->
        callBack(null, ManagerApp.getInstance().getString(StringRes2.net_error_warning))
    }
}

/**
 * 分批拉取库存流水列表
 */
fun syncStockFlows(
    sdkSyncs: List<SdkSync>,
    callBack: (ArrayList<SyncStockFlow>?, String?) -> Unit,
) {
    val ids: List<Long> = sdkSyncs.map { sdkSync: SdkSync ->
        sdkSync.uid
    }

    // For 250 entries this yields chunks of 100, 100 and 50, so three requests run in sequence.
    val chunked = ids.chunked(100)
    val datas = ArrayList<SyncStockFlow>(sdkSyncs.size)
    fetchChunk(chunked, 0, datas = datas, callBack)
}
