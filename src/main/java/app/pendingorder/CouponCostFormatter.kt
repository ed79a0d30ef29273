/*
 * Turns a pending order's coupon cost or third-party coupon record into display values: paid
 * amount, cashier name, label, parsed coupon and consume date. Each method takes both records,
 * either possibly null, and picks one. The coupon cost wins for cashier, label and date, while the
 * third-party record wins for the paid amount.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderCouponCost
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponResponseDTO
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkPromotionCoupon
import data.CashierDao
import java.math.BigDecimal

/** 将 PendingOrderCouponCost 或 PendingOrderThirdCouponInfo 转换为展示所需的字段 */
internal class CouponCostFormatter {

    /**
     * Gson with an adapter registered for SdkPromotionCoupon, used by formatCouponLabel and
     * parseCoupon; resolvePaidAmount uses JsonUtil.getGson() instead.
     */
    private val gson = JsonUtil.createGsonBuilder().apply {
        registerTypeAdapter(
            SdkPromotionCoupon::class.java,
            JsonUtil.ClassTypeAdapter(SdkPromotionCoupon::class.java)
        )
    }.create()

    fun resolvePaidAmount(
        pendingOrderCouponCost: PendingOrderCouponCost?,
        pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo?,
    ): BigDecimal? {
        if (pendingOrderThirdCouponInfo != null) {
            // The third-party amount is read from its commonCouponItem JSON as
            // PrepareCouponResponseDTO; the coupon cost's paidAmount is used only when no
            // third-party record is given.
            val dto = JsonUtil.getGson().fromJson(
                pendingOrderThirdCouponInfo.commonCouponItem,
                PrepareCouponResponseDTO::class.java
            )
            return dto.totalAmount
        }
        return pendingOrderCouponCost?.paidAmount
    }

    /** 优先从 coupon cost 取操作员 uid，第三方款券取 cashierUid；通过 CashierDao 反查名称 */
    fun getCashierName(
        pendingOrderCouponCost: PendingOrderCouponCost?,
        pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo?,
    ): String {
        val cashierUid = when {
            pendingOrderCouponCost != null -> pendingOrderCouponCost.cashierUid
            pendingOrderThirdCouponInfo != null -> pendingOrderThirdCouponInfo.cashierUid
            else -> 0L
        }
        // A uid of 0 means neither record was given, so no lookup is made; an unknown uid also
        // ends in an empty name.
        if (cashierUid != 0L) {
            val result = CashierDao.getInstance().query("uid=?", arrayOf(cashierUid.toString()))
            if (!result.isNullOrEmpty()) return result[0].name
        }
        return ""
    }

    /** 格式化优惠券标签：名称(券号) */
    fun formatCouponLabel(
        pendingOrderCouponCost: PendingOrderCouponCost?,
        pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo?,
    ): String {
        return when {
            // Example: a coupon named Lunch with code 123 gives Lunch(123).
            pendingOrderCouponCost != null -> {
                val coupon = gson.fromJson(
                    pendingOrderCouponCost.promotionCouponStr,
                    SdkPromotionCoupon::class.java
                )
                "${coupon.name}(${coupon.code})"
            }
            pendingOrderThirdCouponInfo != null -> {
                "${pendingOrderThirdCouponInfo.caption}(${pendingOrderThirdCouponInfo.code})"
            }
            else -> ""
        }
    }

    fun parseCoupon(pendingOrderCouponCost: PendingOrderCouponCost): SdkPromotionCoupon {
        return gson.fromJson(
            pendingOrderCouponCost.promotionCouponStr,
            SdkPromotionCoupon::class.java
        )
    }

    fun resolveConsumeDate(
        pendingOrderCouponCost: PendingOrderCouponCost?,
        pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo?,
    ): String {
        // Falls through when the coupon cost is absent or its date is null, ending at an empty
        // string.
        return pendingOrderCouponCost?.consumeDate
            ?: pendingOrderThirdCouponInfo?.consumeDate
            ?: ""
    }
}
