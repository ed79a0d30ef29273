/*
 * Static holder of the engine's DataProvider; null until setDataProvider is called.
 */
package cn.leapad.valririo.checkout.data;

public class DataProviderManager {
    private static DataProvider dataProvider;

    public static DataProvider getDataProvider() {
        return dataProvider;
    }

    public static void setDataProvider(DataProvider provider) {
        dataProvider = provider;
    }
}
