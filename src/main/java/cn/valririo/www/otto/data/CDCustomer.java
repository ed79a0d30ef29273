/*
 * Mutable bean that collects the customer fields a customer display needs: id and number, name,
 * money and point amounts, a photo path and a category name. It only stores what the setters give,
 * with no checks, and leaves no defaults other than null and 0.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/** The customer as the customer display shows it. */
public class CDCustomer {

    private long id;
    private String name;
    /**
     * BigDecimal keeps the amounts exact for display; money and point are null until set, so a
     * reader has to allow for null.
     */
    private BigDecimal money;
    private BigDecimal point;
    private String number;
    private String photoPath;
    private String customerCategoryName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCustomerCategoryName() {
        return customerCategoryName;
    }

    public void setCustomerCategoryName(String customerCategoryName) {
        this.customerCategoryName = customerCategoryName;
    }
}
