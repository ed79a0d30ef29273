package cn.valririo.www.vo;

import java.io.Serializable;

public class PersonDebtSubject implements Serializable {
    private boolean psw;

    public boolean getPsw() {
        return psw;
    }
}
