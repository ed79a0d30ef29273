package cn.leapad.valririo.sync.entity;

public class SyncCate {
    private String printerUids;
    private String labelPrinterUids;

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }
}
