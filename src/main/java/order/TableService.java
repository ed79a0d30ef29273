package order;

/** The ordering screen's access to its tables. */
public class TableService {
}
