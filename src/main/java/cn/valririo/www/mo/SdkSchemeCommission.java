/*
 * Ties a commission scheme to a guider type and a rule source type, with optional manual
 * commission values held in the nested CommissionForManual. The source type can be set either as
 * the enum itself or by its constant name as text.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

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

    /**
     * Enum.valueOf needs the exact constant name, case included. A name that matches no constant
     * throws IllegalArgumentException, a null throws NullPointerException, and in both cases the
     * field keeps its old value.
     */
    public void setCommissionRuleSourceType(String commissionRuleSourceType) {
        this.commissionRuleSourceType = CommissionRuleSourceType.valueOf(commissionRuleSourceType);
    }

    /**
     * Lets callers check first, since getCommissionForManual returns null when no manual values
     * are held.
     */
    public boolean hasCommissionForManual() {
        return commissionForManual != null;
    }

    /**
     * Manual values: a performance percent and amount and a commission percent and amount, each
     * with a getter and a setter.
     */
    public static class CommissionForManual {
        private BigDecimal performancePercent;
        private BigDecimal performanceAmount;
        private BigDecimal commionPercent;
        private BigDecimal commionAmount;

        public BigDecimal getPerformancePercent() {
            return performancePercent;
        }

        public void setPerformancePercent(BigDecimal performancePercent) {
            this.performancePercent = performancePercent;
        }

        public BigDecimal getPerformanceAmount() {
            return performanceAmount;
        }

        public void setPerformanceAmount(BigDecimal performanceAmount) {
            this.performanceAmount = performanceAmount;
        }

        public BigDecimal getCommionPercent() {
            return commionPercent;
        }

        public void setCommionPercent(BigDecimal commionPercent) {
            this.commionPercent = commionPercent;
        }

        public BigDecimal getCommionAmount() {
            return commionAmount;
        }

        public void setCommionAmount(BigDecimal commionAmount) {
            this.commionAmount = commionAmount;
        }
    }
}
