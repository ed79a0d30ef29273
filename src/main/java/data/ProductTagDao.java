package data;

import java.util.ArrayList;
import java.util.List;

import app.db.RowTable;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;

/** The product tags (kept by the sync layer), each in a tag group. */
public class ProductTagDao extends RowTable<SdkProductTag> {

    private static ProductTagDao instance;

    private ProductTagDao() {
        super("producttag", SdkProductTag.class, "uid BIGINT(19)", "name TEXT", "groupUid BIGINT(19)");
    }

    public static synchronized ProductTagDao getInstance() {
        if (instance == null) {
            instance = new ProductTagDao();
        }
        return instance;
    }

    /** The tags of the group with this name. */
    public List<SdkProductTag> queryByGroupName(String groupName) {
        return query("groupUid IN (SELECT uid FROM producttaggroup WHERE name=?)", new String[]{groupName});
    }

    /** The tags of the given groups, in stored order. */
    public List<SdkProductTag> queryByGroups(List<SdkProductTagGroup> groups) {
        List<SdkProductTag> tags = new ArrayList<>();
        if (groups == null) {
            return tags;
        }
        for (SdkProductTagGroup group : groups) {
            tags.addAll(query("groupUid=?", new String[]{String.valueOf(group.getUid())}));
        }
        return tags;
    }
}
