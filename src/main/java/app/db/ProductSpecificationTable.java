/*
 * Defines the productSpecification table, which maps each uid to one or more specification names.
 * The class holds only the table name, a synchronized lazy singleton and the CREATE statement.
 */
package app.db;

public class ProductSpecificationTable extends BaseTable{
    private static ProductSpecificationTable instance;

    private ProductSpecificationTable() {
        tableName = "productSpecification";
    }

    public synchronized static ProductSpecificationTable getInstance()	{
        if(instance==null)	{
            instance = new ProductSpecificationTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // An insert that omits name gets the fixed default text. UNIQUE(uid,name) lets one uid
        // have several names, but each name only once.
        database.execSQL("CREATE TABLE IF NOT EXISTS "+tableName+" (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER unsigned NOT NULL,"
                + "uid bigint(19) NOT NULL,"
                + "name varchar(50) not null default '默认规格',"
                + "createdDateTime datetime not null,"
                + "UNIQUE(uid,name));");

        return true;
    }
}
