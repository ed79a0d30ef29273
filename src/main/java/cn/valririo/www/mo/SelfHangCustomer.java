/*
 * Carries one customer's record: number, points, discount, balance, birthday, contact details,
 * creation dates, remarks, credit and its limit, an active flag as text, account and password,
 * category uid and object, address, uid, name and phone. Every field has a setter and none has a
 * getter, so the class itself gives no way to read them back.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomerCategory;
import java.math.BigDecimal;
import java.util.List;

public class SelfHangCustomer {
    private String number;
    /**
     * point, discount, money, credit and creditLimit are BigDecimal, so the amounts keep their
     * exact decimal digits.
     */
    private BigDecimal point;
    private BigDecimal discount;
    private BigDecimal money;
    private String birthday;
    private String qq;
    private String email;
    /**
     * createdDate and createdDatetime are separate strings with their own setters, and setting one
     * does not fill the other.
     */
    private String createdDate;
    private String remarks;
    private BigDecimal credit;
    private BigDecimal creditLimit;
    private String active;
    private String account;
    private String password;
    /**
     * customerCategoryUId and sdkCustomerCategory are set independently, and nothing here keeps
     * the uid equal to the category object's uid.
     */
    private long customerCategoryUId;
    private SdkCustomerCategory sdkCustomerCategory;
    private String address;
    /**
     * A primitive long, so an unset uid reads as 0 rather than null.
     */
    private long uId;
    private String name;
    private String tel;
    private String createdDatetime;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCredit(BigDecimal credit) {
        this.credit = credit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCustomerCategoryUId(long customerCategoryUId) {
        this.customerCategoryUId = customerCategoryUId;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
