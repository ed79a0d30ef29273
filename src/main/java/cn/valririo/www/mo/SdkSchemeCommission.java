package cn.valririo.www.mo;

import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;

public class SdkSchemeCommission {
    private CommissionForManual commissionForManual;
    private String guiderType;
    private CommissionRuleSourceType commissionRuleSourceType;

    public CommissionForManual getCommissionForManual() {
        return commissionForManual;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public void setCommissionRuleSourceType(CommissionRuleSourceType commissionRuleSourceType) {
        this.commissionRuleSourceType = commissionRuleSourceType;
    }
}
