/*
 * A prepaid card's status and enable flags, balance, rule uid, card number, and the resolved
 * SdkPrepaidCardRule. The rule is the only field with a setter. status and enable are nullable
 * Integers, so compare them with equals rather than unboxing.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PrepaidCard {
    private Integer status;
    private Integer enable;
    private BigDecimal balance;
    private Long ruleUid;
    private SdkPrepaidCardRule sdkPrepaidCardRule;
    private String cardNumber;

    public Integer getStatus() {
        return status;
    }

    public Integer getEnable() {
        return enable;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public Long getRuleUid() {
        return ruleUid;
    }

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public void setSdkPrepaidCardRule(SdkPrepaidCardRule sdkPrepaidCardRule) {
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
