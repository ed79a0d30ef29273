package cn.valririo.www.vo.appointment;

import java.io.Serializable;
import java.util.List;

public class BakeAppointmentListColumn implements Serializable {
    private List<BakeAppointmentListColumn> defaultColumns;
    private boolean headerItemCode;

    public List<BakeAppointmentListColumn> getDefaultColumns() {
        return defaultColumns;
    }

    public boolean getHeaderItemCode() {
        return headerItemCode;
    }
}
