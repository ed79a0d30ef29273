package app.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits long value lists into batches small enough for one SQL "IN (?, ...)" clause (SQLite takes
 * at most 999 parameters).
 */
public class BatchPartitioner {

    static final int BATCH_SIZE = 500;

    public static <T> List<List<T>> partition(List<T> values) {
        List<List<T>> batches = new ArrayList<>();
        for (int i = 0; i < values.size(); i += BATCH_SIZE) {
            batches.add(new ArrayList<>(values.subList(i, Math.min(values.size(), i + BATCH_SIZE))));
        }
        return batches;
    }
}
