package cn.valririo.www.mo;

import cn.valririo.www.vo.InputHistory;
import java.util.List;

public class SdkProductFlow {
    private List<InputHistory> inputHistories;

    public void setInputHistories(List<InputHistory> inputHistories) {
        this.inputHistories = inputHistories;
    }
}
