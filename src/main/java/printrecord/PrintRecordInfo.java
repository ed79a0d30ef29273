package printrecord;

/** What a finished or canceled print record reports with it. */
public class PrintRecordInfo {
}
