/*
 * Read-only pair: a travel flag and a uid that may be null.
 */
package cn.valririo.www.mo;

public class MutiCodeToCustomer {
    private boolean travel;
    private Long uid;

    public boolean isTravel() {
        return travel;
    }

    public Long getUid() {
        return uid;
    }
}
