package datepicker;

/** A date picked in a date picker: year, month (1-12) and day. */
public class DateValue {
    private final int[] dateParts;

    public DateValue(int year, int month, int day) {
        dateParts = new int[]{year, month, day};
    }

    /** {year, month, day}, the month counted from 1. */
    public int[] getDateParts() {
        return dateParts.clone();
    }
}
