/*
 * Decides whether a shopping card may be used outside its own store and, when it may not, shows a
 * toast naming the store user the card belongs to. It also saves a per-user config value on the
 * server and then locally. shouldBlockCardUse returns its answer at once, but the toast may appear
 * later, after ensureBrotherUsersAndShowError fetches the store user list and keeps it in
 * cachedUsers. saveUserConfig writes to the local table and to the in-memory config only after the
 * server reports success.
 */
package app.belrero

import app.db.ShoppingCardRuleTable
import app.db.UserConfigTable
import api.ApiConfig
import api.ApiRequest
import app.http.RequestCallback
import callback.ApiCallback
import api.ApiRequestHelper
import callback.DataSyncCallback
import res.StringRes
import cn.leapad.valririo.sync.entity.SyncUserConfig
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.CollectionUtils
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.vo.BrotherUser

object BrotherUserCache {
    /**
     * Set by the first successful fetch and never cleared in this object, so later blocked cards
     * show the toast without another request. Null means the list has not been loaded yet.
     */
    private var cachedUsers: Array<BrotherUser>? = null

    @JvmStatic
    fun shouldBlockCardUse(
        shoppingCardRuleUid: Long,
        shoppingCardRuleUserId: Int,
        shoppingCardUserId: Int
    ): Boolean {
        // Returns true only when the switch is on, a rule with this uid exists, that rule forbids
        // other-store use, and the card's user differs from the current SDK user. For example,
        // card user 12 with SDK user id 7 gives true. An empty rule query falls through to false.
        if (FeatureSwitch.isShoppingCardStoreLimitEnabled()) {
            val ruleList = ShoppingCardRuleTable.getInstance().query("uid=?", arrayOf(shoppingCardRuleUid.toString()))
            if (CollectionUtils.isNotEmpty(ruleList) && !ruleList[0].allowDiffStoreUse && shoppingCardUserId.toLong() != AppState.sdkUser.id) {
                ensureBrotherUsersAndShowError(shoppingCardUserId)
                return true
            }
        }
        return false
    }

    private fun showOtherStoreError(shoppingCardUserId: Int) {
        // Runs only after cachedUsers has been set. An unknown userId or a null account falls back
        // to the generic message without a name.
        val brotherUser = cachedUsers!!.find { it.userId == shoppingCardUserId }
        val userName = brotherUser?.account
        if (userName != null) {
            ManagerApp.getInstance().showToast(
                ManagerApp.getInstance().getString(StringRes.shopping_card_cannot_use_in_other_stores_full, userName)
            )
        } else {
            ManagerApp.getInstance().showToast(StringRes.shopping_card_cannot_use_in_other_stores)
        }
    }

    fun fetchBrotherUsers(tag: String?, listener: RequestCallback<Array<BrotherUser>>) {
        // The request tag is the caller's prefix, or an empty string, followed by a fixed suffix,
        // so a null tag gives just the suffix.
        val request = ApiRequest(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryAllBrotherUsers"),
            ApiConfig.DefaultParams,
            Array<BrotherUser>::class.java,
            (tag ?: "") + "queryBrotherUsers",
            listener,
        ).apply {
            setRetryPolicy(ApiRequest.defaultRetryPolicy())
        }
        ManagerApp.getRequestQueue().add(request)
    }

    fun ensureBrotherUsersAndShowError(shoppingCardUserId: Int) {
        // Calls made before the first response arrives each start their own fetch, and each
        // success overwrites cachedUsers.
        if (cachedUsers != null) {
            showOtherStoreError(shoppingCardUserId)
        } else {
            fetchBrotherUsers(null, object : RequestCallback<Array<BrotherUser>> {
                override fun error(response: ApiRespondData<Array<BrotherUser>>) {
                    // On failure the cache stays null, so the next blocked card tries the fetch
                    // again.
                    ManagerApp.getInstance().showToast(StringRes.shopping_card_cannot_use_in_other_stores)
                }

                override fun success(response: ApiRespondData<Array<BrotherUser>>) {
                    cachedUsers = response.result
                    showOtherStoreError(shoppingCardUserId)
                }
            })
        }
    }

    fun saveUserConfig(
        configTypeNumber: Int,
        configValue: String,
        listener: DataSyncCallback,
    ) {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/userConfig/save")
        // The default params are copied into a new map, so adding the two keys leaves the shared
        // defaults unchanged.
        val params = HashMap<String, Any>(ApiConfig.DefaultParams).apply {
            put("configTypeNumber", configTypeNumber)
            put("configValue", configValue)
        }

        ApiRequestHelper.request<Any>(url, ManagerApp.getInstance(), params, null, null, object : ApiCallback {

            override fun success(respondData: ApiRespondData<*>) {
                // A delivered response can still report a business failure. Only isSuccess
                // triggers the local writes; otherwise the combined error message goes to the
                // listener.
                if (respondData.isSuccess) {
                    // 1. Update local database
                    val userConfig = SyncUserConfig().apply {
                        // The record is stored against the logged-in account's userId.
                        userId = AppState.valririoAccount.userId
                        this.configTypeNumber = configTypeNumber
                        this.configValue = configValue
                    }
                    UserConfigTable.getInstance().saveOrUpdate(userConfig)
                    // 2. Update in-memory config
                    AppConfig.applyUserConfig(userConfig)
                    // 3. Report success
                    listener.success()
                } else {
                    listener.error(respondData.allErrorMessage)
                }
            }

            override fun error(respondData: ApiRespondData<*>) {
                listener.error(respondData.allErrorMessage)
            }
        })
    }
}
