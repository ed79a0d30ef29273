package cn.valririo.www.mo;

import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import java.util.List;

public class CustomerAttachedInfo {
    private List<CustomerPrivilegeCardDto> privilegeCards;
    private List<Object> sdkShoppingCards;
    private List<SyncCustomerPassProduct> passProducts;
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerPets> customerPets;
    private List<CustomerBaby> customerBabies;
    private List<CustomerTagMapping> customerTagMappings;
    private List<Object> consumeStatistics;
    private CustomerDiscountTime customerDiscountTimeDto;
    private List<Object> subsidyAmountStatitis;

    public List<CustomerPrivilegeCardDto> getPrivilegeCards() {
        return privilegeCards;
    }

    public List<Object> getSdkShoppingCards() {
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

    public List<Object> getSubsidyAmountStatitis() {
        return subsidyAmountStatitis;
    }
}
