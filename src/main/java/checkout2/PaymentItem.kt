/*
 * Serializable holder of a pay method, an amount and a display position. Equality and hash use
 * only the pay method, so two items with the same method but different money count as equal in
 * sets and list lookups.
 */
package checkout2

import cn.valririo.www.vo.SdkCustomerPayMethod
import java.io.Serializable
import java.math.BigDecimal

class PaymentItem(
    var payMethod: SdkCustomerPayMethod,
    var money: BigDecimal,
    var showPosition: Int
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = -104L
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || PaymentItem::class.java != other.javaClass) return false
        val that = other as PaymentItem
        return payMethod == that.payMethod
    }

    override fun hashCode(): Int {
        return payMethod.hashCode()
    }
}
