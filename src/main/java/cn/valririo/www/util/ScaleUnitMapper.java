package cn.valririo.www.util;

/**
 * Maps the stored scale unit (an index into scale_units) to a row of the unit list the settings
 * show and back. The list shows the units in stored order; a stored index outside it shows as
 * the first row.
 */
public class ScaleUnitMapper {
    private final int unitIndex;
    private int unitCount = -1;

    public ScaleUnitMapper(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public String[] getDisplayUnits(String[] scaleUnits) {
        unitCount = scaleUnits.length;
        return scaleUnits.clone();
    }

    public int toDisplayIndex(int index) {
        return index < 0 || (unitCount >= 0 && index >= unitCount) ? 0 : index;
    }

    public int toUnitIndex(int displayIndex) {
        return displayIndex < 0 ? unitIndex : displayIndex;
    }
}
