package cn.valririo.www.mo;

import java.util.List;

public class SdkProductFlow {
    private List<Object> inputHistories;

    public void setInputHistories(List<Object> inputHistories) {
        this.inputHistories = inputHistories;
    }
}
