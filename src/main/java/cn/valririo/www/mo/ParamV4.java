/*
 * Holds a model type, a URL and a barcode, all read-only. toString lists all three, and null
 * strings appear as the text null.
 */
package cn.valririo.www.mo;

public class ParamV4 {
    private int modeltype;
    private String url;
    private String barcode;

    public int getModeltype() {
        return modeltype;
    }

    public String getUrl() {
        return url;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "ParamV4{modeltype=" + modeltype + ", url=" + url + ", barcode=" + barcode + "}";
    }
}
