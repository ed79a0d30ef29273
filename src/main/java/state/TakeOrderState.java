package state;

import java.math.BigDecimal;

import cn.valririo.www.hostclient.objects.TableStatus;

/**
 * What the table ordering screen (EvvoVelTakeOrderActivity) is in the middle of: the standard package's amount and
 * whether a package is being edited, the table status being opened, and whether its tables are still being opened
 * (busy: product picks and refreshes wait until opening has finished).
 */
public final class TakeOrderState {
    private static BigDecimal packageAmount;
    private static boolean editingPackage;
    private static TableStatus openTable;
    private static Object openTableExtra;
    private static boolean busy;

    private TakeOrderState() {
    }

    public static BigDecimal getPackageAmount() {
        return packageAmount;
    }

    public static void setPackageAmount(BigDecimal amount) {
        packageAmount = amount;
    }

    public static boolean isEditingPackage() {
        return editingPackage;
    }

    public static void setEditingPackage(boolean editing) {
        editingPackage = editing;
    }

    public static TableStatus getOpenTable() {
        return openTable;
    }

    public static void setOpenTable(TableStatus tableStatus) {
        openTable = tableStatus;
    }

    public static void setOpenTableExtra(Object extra) {
        openTableExtra = extra;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    /** Nothing of an earlier screen is kept. */
    public static void clear() {
        packageAmount = null;
        editingPackage = false;
        openTable = null;
        openTableExtra = null;
        busy = false;
    }
}
