/*
 * Serializable, cloneable member record: identity and contact details, category and discount,
 * balances such as money, points, credit and subsidy, card status fields, and a map of extra
 * archive fields. Most fields are only read here; money, created date, shopping card equivalent,
 * subsidy balance and the archive map are the ones with setters. clone gives a shallow copy, so a
 * copy shares the archive map and category object with the original.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class SdkCustomer implements Serializable, Cloneable {
    private long uid;
    /**
     * Declared as HashMap, not Map, so callers must pass a HashMap; the getter returns this same
     * map, so changes made through it change the customer.
     */
    private HashMap<String, String> customerArchives;
    /**
     * Kept apart from customerCategoryUid; neither is updated when the other changes.
     */
    private SdkCustomerCategory sdkCustomerCategory;
    /**
     * The BigDecimal amounts are null when unset, so callers must check before doing arithmetic on
     * them.
     */
    private BigDecimal discount;
    private String name;
    private String number;
    private BigDecimal point;
    private BigDecimal money;
    private String birthday;
    private String qq;
    private String email;
    private String createdDate;
    private String remarks;
    private BigDecimal credit;
    private BigDecimal creditLimit;
    private String active;
    private String account;
    private String password;
    private long customerCategoryUid;
    private String address;
    private String tel;
    private BigDecimal equivalentShoppingCardMoney;
    private BigDecimal amountInArrear;
    private String photoPath;
    private int enable;
    private String expiryDate;
    private int isLoss;
    private BigDecimal subsidyBalance;

    public SdkCustomer() {
    }

    /**
     * Builds a customer known only by uid; every other field starts null or 0.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public HashMap<String, String> getCustomerArchives() {
        return customerArchives;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public BigDecimal getCredit() {
        return credit;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public String getActive() {
        return active;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public BigDecimal getEquivalentShoppingCardMoney() {
        return equivalentShoppingCardMoney;
    }

    public void setEquivalentShoppingCardMoney(BigDecimal equivalentShoppingCardMoney) {
        this.equivalentShoppingCardMoney = equivalentShoppingCardMoney;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getEnable() {
        return enable;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /** 1 when the member's card is reported lost. */
    public int getIsLoss() {
        return isLoss;
    }

    public BigDecimal getSubsidyBalance() {
        return subsidyBalance;
    }

    /** A shallow copy, so the pay screen can edit it without touching the sale's own. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Fields are copied by reference, so editing the copy's archive map or category object
        // also changes the original's, while assigning a new value to a field of the copy does
        // not; since the class implements Cloneable, super.clone does not throw here despite the
        // declared exception.
        return super.clone();
    }

    public void setSubsidyBalance(BigDecimal subsidyBalance) {
        this.subsidyBalance = subsidyBalance;
    }
    public void setCustomerArchives(HashMap<String, String> customerArchives) {
        this.customerArchives = customerArchives;
    }
}
