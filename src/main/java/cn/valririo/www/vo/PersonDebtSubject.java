package cn.valririo.www.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

    public PersonDebtSubject deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (PersonDebtSubject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
