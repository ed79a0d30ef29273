/*
 * Models bake appointment list columns by a string code, checks codes against a fixed list and
 * builds the default column set in that list's order.
 */
package cn.valririo.www.vo.appointment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A column of the bake appointment list, by the appointment field it shows. */
public class BakeAppointmentListColumn implements Serializable {
    /**
     * The order here is the default column order; a code missing from this array fails
     * isSupportCode and never appears among the defaults.
     */
    private static final String[] SUPPORTED_CODES = {"appointmentNo", "customerName", "customerTel", "beginDateTime",
            "pickupType", "appointAmount", "prepayAount", "restAmount", "status", "remarks"};

    private String headerItemCode;

    public BakeAppointmentListColumn(String headerItemCode) {
        this.headerItemCode = headerItemCode;
    }

    public String getHeaderItemCode() {
        return headerItemCode;
    }

    public static List<BakeAppointmentListColumn> getDefaultColumns() {
        List<BakeAppointmentListColumn> columns = new ArrayList<>();
        for (String code : SUPPORTED_CODES) {
            columns.add(new BakeAppointmentListColumn(code));
        }
        return columns;
    }

    /**
     * Scans with supported.equals(code), so a null code returns false instead of throwing.
     */
    public static boolean isSupportCode(String code) {
        for (String supported : SUPPORTED_CODES) {
            if (supported.equals(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Columns are equal by code alone, so List.contains or a HashSet treats two columns with
        // the same code as one.
        return o instanceof BakeAppointmentListColumn && Objects.equals(((BakeAppointmentListColumn) o).headerItemCode, headerItemCode);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null code, which stays consistent with equals, where two
        // null-coded columns compare equal.
        return Objects.hashCode(headerItemCode);
    }
}
