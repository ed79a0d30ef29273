/*
 * Bundles what is attached to one customer, from privilege cards, shopping cards, pass products
 * and coupons to pets, babies, tags, subsidy balances and archive fields. Each private field has a
 * getter and no setter or initializer, so values arrive only through reflection and any list or
 * object not supplied stays null.
 */
package cn.valririo.www.mo;

import java.util.Map;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import java.math.BigDecimal;
import java.util.List;

public class CustomerAttachedInfo {
    private List<CustomerPrivilegeCardDto> privilegeCards;
    private List<SdkShoppingCard> sdkShoppingCards;
    private List<SyncCustomerPassProduct> passProducts;
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerPets> customerPets;
    private List<CustomerBaby> customerBabies;
    private List<CustomerTagMapping> customerTagMappings;
    /**
     * Elements are typed as Object, so callers must check and cast each entry before use.
     */
    private List<Object> consumeStatistics;
    private CustomerDiscountTime customerDiscountTimeDto;
    private SubsidyAmountStatitis subsidyAmountStatitis;

    public List<CustomerPrivilegeCardDto> getPrivilegeCards() {
        return privilegeCards;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public List<CustomerPets> getCustomerPets() {
        return customerPets;
    }

    public List<CustomerBaby> getCustomerBabies() {
        return customerBabies;
    }

    public List<CustomerTagMapping> getCustomerTagMappings() {
        return customerTagMappings;
    }

    public List<Object> getConsumeStatistics() {
        return consumeStatistics;
    }

    public CustomerDiscountTime getCustomerDiscountTimeDto() {
        return customerDiscountTimeDto;
    }

    public SubsidyAmountStatitis getSubsidyAmountStatitis() {
        return subsidyAmountStatitis;
    }

    /**
     * Unlike the outer class, its fields are public and can be set directly; the list field shares
     * the class's own name.
     */
    public static class SubsidyAmountStatitis {
        public List<SubsidyAmountStatistics> subsidyAmountStatitis;
        /** When the member's subsidy amounts were worked out. */
        public String subsidyDateTime;

        public static class SubsidyAmountStatistics {
            public Long subsidyRuleUid;
            public Integer subsidyRuleType;
            public String subsidyRuleUserId;
            /**
             * Two remaining amounts per subsidy rule are kept side by side; nothing here relates
             * or totals them.
             */
            public BigDecimal remainsSubsidyAmount;
            public BigDecimal totalRemainsSubsidyAmount;
        }
    }
    /** The customer's archive fields (attribute1 … and others) by key. */
    private Map<String, Object> customerArchives;

    /**
     * Returns the stored map itself, or null when none was supplied; values are Objects, so each
     * read needs a cast.
     */
    public Map<String, Object> getCustomerArchives() {
        return customerArchives;
    }
}
