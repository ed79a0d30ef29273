/*
 * Serializable holder for the ordering screen: the kind of join, the joined tables and their join
 * config, all set in the constructor and only read afterwards.
 */
package takeorder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hostclient.objects.LianTaiConfig;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The joined tables a table order is taken for (extra "combinedTableOrderContext" of the ordering screen). */
public class CombinedTableOrderContext implements Serializable {

    public enum Type {
        EXISTING_COMBINED_TABLE
    }

    private Type type;
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private LianTaiConfig config;

    public CombinedTableOrderContext(Type type, List<SdkRestaurantTable> tables, LianTaiConfig config) {
        this.type = type;
        // The given list replaces the empty default, so passing null makes getTables return null.
        this.tables = tables;
        this.config = config;
    }

    public Type getType() {
        return type;
    }

    public List<SdkRestaurantTable> getTables() {
        return tables;
    }

    public LianTaiConfig getConfig() {
        return config;
    }
}
