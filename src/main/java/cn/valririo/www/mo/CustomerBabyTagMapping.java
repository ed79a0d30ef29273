/*
 * Holds one nullable baby tag uid, readable only through its getter.
 */
package cn.valririo.www.mo;

public class CustomerBabyTagMapping {
    private Long customerBabyTagUid;

    public Long getCustomerBabyTagUid() {
        return customerBabyTagUid;
    }
}
