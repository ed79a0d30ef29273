package cn.valririo.www.vo.appointment;

import java.io.Serializable;
import java.util.List;

public class BakeAppointmentListColumn implements Serializable {
    private List<BakeAppointmentListColumn> defaultColumns;
    private String headerItemCode;

    public List<BakeAppointmentListColumn> getDefaultColumns() {
        return defaultColumns;
    }

    public String getHeaderItemCode() {
        return headerItemCode;
    }
}
