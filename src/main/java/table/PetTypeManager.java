package table;

import java.util.List;

import app.db.RowTable;
import cn.valririo.www.vo.SdkPetType;

/** The pet types the store keeps (type code and the name shown), for members' pets. */
public class PetTypeManager extends RowTable<SdkPetType> {

    private static PetTypeManager instance;

    private PetTypeManager() {
        super("petType", SdkPetType.class, "type TEXT", "showTypeName TEXT", "data TEXT");
    }

    public static synchronized PetTypeManager getInstance() {
        if (instance == null) {
            instance = new PetTypeManager();
        }
        return instance;
    }

    /** The pet type with this code; null when the store has none. */
    public SdkPetType findByType(String type) {
        List<SdkPetType> types = query("type=?", new String[]{type});
        return types.isEmpty() ? null : types.get(0);
    }
}
