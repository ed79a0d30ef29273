package cn.valririo.www.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Deep copies through a JSON round trip (every field gson writes) or through Java serialization. */
public class CopyUtils {

    @SuppressWarnings("unchecked")
    public static <T> T copy(T obj) {
        if (obj == null) {
            return null;
        }
        return (T) JsonUtil.getGson().fromJson(JsonUtil.getGson().toJson(obj), obj.getClass());
    }

    /** A deep copy through Java serialization (every non-transient field). */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T serialCopy(T obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
