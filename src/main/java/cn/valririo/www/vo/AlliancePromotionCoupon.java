/*
 * Serializable record of a promotion coupon: name, company, address, image paths, start and end
 * dates, a code-generation URL, an enable flag, two commission quantities and a commission id.
 * There are only getters; nothing here sets the fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AlliancePromotionCoupon implements Serializable {
    private String name;
    private String company;
    private String address;
    /**
     * BigDecimal keeps the quantities exact, with no binary rounding.
     */
    private BigDecimal commissionQuantity;
    private BigDecimal commissionCreatedQuantity;
    /**
     * Kept as a String, not a boolean; this class does not limit its values.
     */
    private String enable;
    private String defaultImagePath;
    private String companyLogo;
    /**
     * Dates stay as strings and are not parsed here.
     */
    private String startDate;
    private String endDate;
    private String generateCodeUrl;
    /**
     * A primitive long reads 0 when unset, while the object fields read null.
     */
    private long commissionUid;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public BigDecimal getCommissionQuantity() {
        return commissionQuantity;
    }

    public BigDecimal getCommissionCreatedQuantity() {
        return commissionCreatedQuantity;
    }

    public String getEnable() {
        return enable;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getGenerateCodeUrl() {
        return generateCodeUrl;
    }

    public long getCommissionUid() {
        return commissionUid;
    }
}
