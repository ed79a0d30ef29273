/*
 * Lists sale guider types; RANDOM is the only constant.
 */
package cn.valririo.www.mo;

public enum SaleGuiderType {
    RANDOM
}
