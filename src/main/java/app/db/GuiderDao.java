package app.db;

import cn.valririo.www.vo.SdkGuider;

/** The store's sales guides (shop assistants credited on sales), by uid. */
public class GuiderDao extends RowTable<SdkGuider> {

    private static GuiderDao instance;

    private GuiderDao() {
        super("guider", SdkGuider.class, "uid BIGINT(19)", "name TEXT", "jobNumber TEXT", "type INT");
    }

    public static synchronized GuiderDao getInstance() {
        if (instance == null) {
            instance = new GuiderDao();
        }
        return instance;
    }
}
