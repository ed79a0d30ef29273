/*
 * Plain holder of a cashier shift's totals. Each kind has an int count paired with a BigDecimal
 * amount of the same prefix, and there are also a people count and two overall totals. The fields
 * are public with no initializers, so amounts stay null and counts stay zero until something fills
 * them.
 */
package app.handover;

import java.math.BigDecimal;

/** The shift totals sent with a handover (auth/pad/cashier/handover/ "statistics"). */
public class HandoverStatistics {
    public int backOddNum;
    public BigDecimal backAmount;
    public int delOddNum;
    public BigDecimal delSaleAmount;
    public BigDecimal saleAmount;
    public int oddNum;
    public BigDecimal returnAmount;
    public int returnNum;
    public BigDecimal buyPassProductAmount;
    public int buyPassProductNum;
    public BigDecimal prepaidCardAmount;
    public int prepaidCardNum;
    public BigDecimal buyGiftPackageAmount;
    public int buyGiftPackageNum;
    public BigDecimal privilegeCardAmount;
    public int privilegeCardNum;
    public BigDecimal prepayAmount;
    public int prepayNum;
    public BigDecimal customerUpgradeAmount;
    public int customerUpgradeNum;
    public BigDecimal cashFlowAmount;
    public int cashFlowNum;
    public BigDecimal changeSaveAmount;
    public int changeSaveNum;
    public BigDecimal couponDiscountAmount;
    public int couponDiscountNum;
    public int peopleNum;
    public BigDecimal totalAmount;
    public BigDecimal businessActualTotal;
}
