package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;
import java.util.List;

/** The logged-in customer changed; type says how, sdkCustomer and sdkShoppingCards carry the customer and cards. */
public class CustomerEvent {

    private int type;
    private SdkCustomer sdkCustomer;
    private List<SdkShoppingCard> sdkShoppingCards;
    private boolean autoPay;
    /** The member logged in right after being added at the till. */
    private boolean loginByCustomerAdd;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public boolean getAutoPay() {
        return autoPay;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public boolean isLoginByCustomerAdd() {
        return loginByCustomerAdd;
    }

    public void setLoginByCustomerAdd(boolean loginByCustomerAdd) {
        this.loginByCustomerAdd = loginByCustomerAdd;
    }
}
