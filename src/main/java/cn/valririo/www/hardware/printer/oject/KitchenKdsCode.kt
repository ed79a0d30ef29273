/*
 * Immutable record whose four fields Gson maps from the JSON keys uid, markNo, itemUid and
 * quantity; only uid has no null default.
 */
package cn.valririo.www.hardware.printer.oject

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

internal data class KitchenKdsCode constructor(
    @SerializedName("uid")
    private val uid: Long,
    @SerializedName("markNo")
    private val markNo: Long? = null,
    @SerializedName("itemUid")
    private val itemUid: Long? = null,
    @SerializedName("quantity")
    private val quantity: BigDecimal? = null
)
