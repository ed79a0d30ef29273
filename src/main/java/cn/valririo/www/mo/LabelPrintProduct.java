/*
 * Read-only data for printing product labels: the Product, a uid, how many labels to print, and
 * the creation time, shelf life, effective time and producer name as strings. No field is set
 * anywhere in this class, so every value must come from outside it.
 */
package cn.valririo.www.mo;

public class LabelPrintProduct {
    private Product product;
    private long uid;
    private int printNum;
    private String createdDatetime;
    private String shelfLife;
    private String effectiveTime;
    private String producerName;

    public Product getProduct() {
        return product;
    }

    public long getUid() {
        return uid;
    }

    public int getPrintNum() {
        return printNum;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getProducerName() {
        return producerName;
    }
}
