/*
 * A person who can buy on credit: a uid, a name, a psw string and the two credit amounts, with
 * deepCopy delegating to CopyUtils.serialCopy.
 */
package cn.valririo.www.vo;

import cn.valririo.www.util.CopyUtils;

import java.io.Serializable;

public class PersonDebtSubject implements Serializable {
    private String psw;
    private long personUid;
    private String name;
    /** What the person may still put on credit. */
    private java.math.BigDecimal accountBalance;
    /** What the person owes. */
    private java.math.BigDecimal amountInArrear;

    public long getPersonUid() {
        return personUid;
    }

    public String getName() {
        return name;
    }

    public java.math.BigDecimal getAccountBalance() {
        return accountBalance;
    }

    public java.math.BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getPsw() {
        return psw;
    }

    /**
     * Returns whatever CopyUtils.serialCopy gives for this object. No field here is transient, so
     * a copy based on serialization carries every field, psw included.
     */
    public PersonDebtSubject deepCopy() {
        return CopyUtils.serialCopy(this);
    }
}
