/*
 * Keeps customer baby tags in the customerbabytag table, one row per uid, and maps its rows to
 * SyncCustomerBabyTag objects. queryTags does the raw read for any where clause.
 * filterTagsByMappings builds on it to turn a list of tag mappings into the enabled tags of one
 * group. The instance is created on the first getInstance call, and createTable refreshes its
 * database handle from DatabaseHelper.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCustomerBabyTag;
import cn.valririo.www.mo.CustomerBabyTagMapping;
import cn.valririo.www.util.CollectionUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CustomerBabyTagDao {
    private static CustomerBabyTagDao instance = null;

    /**
     * Taken from DatabaseHelper when the instance is built, and taken again in createTable.
     */
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private CustomerBabyTagDao() {
    }

    public static CustomerBabyTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerBabyTagDao();
        }

        return instance;
    }

    /**
     * 建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per tag uid. id is only the local row key and is skipped when
        // rows are read.
        final String sql = "CREATE TABLE IF NOT EXISTS customerbabytag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "groupUid INTEGER,"
                + "name TEXT,"
                + "orderIndex INTEGER,"
                + "createdUserId INTEGER,"
                + "enable INTEGER,"
                + "createDateTime TEXT,"
                + "updateDateTime TEXT,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * Loads the group's enabled tags once, then for each mapping, in order, appends the first tag
     * whose uid matches. Mappings with no enabled match are dropped, and a repeated mapping
     * repeats its tag. For example, mappings for uids 5, 9 and 5 against enabled tags 5 and 7 give
     * [tag 5, tag 5]. Null or empty mappings give an empty list.
     */
    public ArrayList<SyncCustomerBabyTag> filterTagsByMappings(List<CustomerBabyTagMapping> mappings, int groupUid) {
        ArrayList<SyncCustomerBabyTag> tags = new ArrayList<>();

        // Only rows whose enable column equals 1 and whose groupUid equals the argument count as
        // candidates.
        List<SyncCustomerBabyTag> enables = queryTags("enable=? and groupUid=?", new String[]{"1", groupUid + ""});

        if (CollectionUtil.isNotEmpty(mappings)) {
            for (CustomerBabyTagMapping mapping : mappings) {
                for (SyncCustomerBabyTag tag : enables) {
                    if (mapping.getCustomerBabyTagUid() == tag.getUid()) {
                        tags.add(tag);
                        break;
                    }
                }

            }
        }
        return tags;
    }

    /**
     * 查询
     */
    public ArrayList<SyncCustomerBabyTag> queryTags(String wh, String[] pa) {
        ArrayList<SyncCustomerBabyTag> tags = new ArrayList<>();

        Cursor cursor = database.query("customerbabytag", null, wh, pa, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // column 0 is the id
                    int i = 1;

                    long uid = cursor.getLong(i++);
                    int userId = cursor.getInt(i++);
                    long groupUid = cursor.getLong(i++);
                    String name = cursor.getString(i++);
                    short order_index = cursor.getShort(i++);
                    int createdUserId = cursor.getInt(i++);
                    int enable = cursor.getInt(i++);
                    String createDate = cursor.getString(i++);
                    String updateDate = cursor.getString(i++);

                    SyncCustomerBabyTag tag = new SyncCustomerBabyTag();
                    tag.setUid(uid);
                    tag.setUserId(userId);
                    tag.setGroupUid(groupUid);
                    tag.setName(name);
                    tag.setOrderIndex(order_index);
                    tag.setCreatedUserId(createdUserId);
                    tag.setEnable(enable);
                    tag.setCreateDateTime(createDate);
                    tag.setUpdateDateTime(updateDate);

                    tags.add(tag);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tags;
    }
}
