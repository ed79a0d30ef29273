/*
 * Serializable holder exposing one string, showTypeName, through a getter only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPetType implements Serializable {
    private String showTypeName;

    public String getShowTypeName() {
        return showTypeName;
    }
}
