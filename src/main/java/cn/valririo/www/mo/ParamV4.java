package cn.valririo.www.mo;

public class ParamV4 {
    private String modeltype;
    private String url;
    private String barcode;

    public String getModeltype() {
        return modeltype;
    }

    public String getUrl() {
        return url;
    }

    public String getBarcode() {
        return barcode;
    }
}
