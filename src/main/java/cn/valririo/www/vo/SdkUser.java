/*
 * Holds a user's id, account, company, address, phone, industry and creation time, with the time
 * kept as text. Only account, company and creation time can be changed after construction.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUser implements Serializable {
    private long id;
    private String account;
    private String company;
    private String address;
    private String tel;
    private String industry;
    private String createdDatetime;

    /**
     * Leaves the id at 0. Only the one-argument constructor sets an id, because the class has no
     * setter for it.
     */
    public SdkUser() {
    }

    public SdkUser(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Read-only here, like address and industry.
     */
    public String getTel() {
        return tel;
    }

    public String getIndustry() {
        return industry;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
