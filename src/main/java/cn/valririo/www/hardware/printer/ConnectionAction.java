package cn.valririo.www.hardware.printer;

/** What ConnectionPool.withConnection does on a freshly opened printer connection. */
public interface ConnectionAction {
    void run(PrinterConnection connection);
}
