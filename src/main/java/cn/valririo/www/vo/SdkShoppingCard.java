package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkShoppingCard implements Serializable {
    private long shoppingCardRuleUid;

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }
}
