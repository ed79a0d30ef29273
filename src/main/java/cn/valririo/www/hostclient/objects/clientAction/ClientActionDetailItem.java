package cn.valririo.www.hostclient.objects.clientAction;

import java.util.List;

/** The customer-display changes of one table for one host action (action code, table, remark, changes). */
public class ClientActionDetailItem {
    private int actionCode;
    private long tableUid;
    private String remark;
    private List<ClientActionItem> actionItems;

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setActionItems(List<ClientActionItem> actionItems) {
        this.actionItems = actionItems;
    }
}
