package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductStockCheckResult implements Serializable {
    private boolean result;
    private boolean arg0;

    public ProductStockCheckResult() {
    }

    public ProductStockCheckResult(boolean arg0) {
        this.arg0 = arg0;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
