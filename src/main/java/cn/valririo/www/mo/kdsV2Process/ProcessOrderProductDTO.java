package cn.valririo.www.mo.kdsV2Process;

public class ProcessOrderProductDTO {
    private String productName;

    public String getProductName() {
        return productName;
    }
}
