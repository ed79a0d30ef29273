/*
 * A Serializable value pairing an optional GroupProduct with an int type. Equality and hashing use
 * both fields, so two items match only when the products are equal and the types agree. A null
 * product contributes 0 to the hash.
 */
package pos.evvovel

import cn.valririo.www.mo.GroupProduct
import java.io.Serializable

class EvvoVelEditCurrentPriceItem(val groupProduct: GroupProduct?, val type: Int) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EvvoVelEditCurrentPriceItem) return false

        if (groupProduct != other.groupProduct) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupProduct?.hashCode() ?: 0
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "EvvoVelEditCurrentPriceItem(groupProduct=$groupProduct, type=$type)"
    }

    companion object {
        private const val serialVersionUID = 8120552475582720571L
    }

}
