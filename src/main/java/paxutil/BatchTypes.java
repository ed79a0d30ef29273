package paxutil;

public class BatchTypes {
    // batch settlement closes the open batch
    public static final String[] transTypes = {"BATCHCLOSE", "FORCEBATCHCLOSE", "BATCHCLEAR"};
}
