/*
 * Enum with two constants, one for customer recharge and one for shopping-card recharge.
 */
package cn.valririo.www.mo;

public enum CommissionRuleSourceType {
    CUSTOMER_RECHARGE,
    SHOPPINGCARD_RECHARGE
}
