package app.db;

/**
 * The order settings object that KitchenOrderDao takes once, when it is first created.
 */
public class OrderSettings {

    private static OrderSettings instance;

    public static synchronized OrderSettings getInstance() {
        if (instance == null) {
            instance = new OrderSettings();
        }
        return instance;
    }
}
