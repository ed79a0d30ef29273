/*
 * A list of strings that is pre-filled with empty strings, then read, overwritten or widened by
 * index.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OcrTableColumn implements Serializable {
    private List<String> data;

    public OcrTableColumn(int size) {
        data = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            data.add("");
        }
    }

    public String getData(int index) {
        return data.get(index);
    }

    public void update(int index, String value) {
        data.set(index, value);
    }

    public void addColumn(int index) {
        // Shifts the entry at index and every entry after it up by one; index may equal the size,
        // which appends.
        data.add(index, "");
    }
}
