/*
 * Defines the productSpecificationAttribute table, which holds named entries under a specification
 * uid and a uid. The class holds only the table name, a synchronized lazy singleton and the CREATE
 * statement.
 */
package app.db;

public class ProductSpecificationAttributeTable extends BaseTable{
    private static ProductSpecificationAttributeTable instance;

    private ProductSpecificationAttributeTable() {
        tableName = "productSpecificationAttribute";
    }

    public synchronized static ProductSpecificationAttributeTable getInstance()	{
        if(instance==null)	{
            instance = new ProductSpecificationAttributeTable();
        }
        return instance;
    }


    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(specificationUid,uid,name) rejects an identical triple, but the same name may
        // appear again under another specification or uid. Types such as bigint(19) take integer
        // affinity in SQLite.
        database.execSQL("CREATE TABLE IF NOT EXISTS "+tableName+" (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER unsigned NOT NULL,"
                + "specificationUid bigint(19) NOT NULL,"
                + "uid bigint(19) NOT NULL,"
                + "name varchar(50) not null,"
                + "createdDateTime datetime not null,"
                + "UNIQUE(specificationUid,uid,name));");
        return true;
    }
}
