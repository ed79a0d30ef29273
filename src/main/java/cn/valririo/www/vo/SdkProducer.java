/*
 * Serializable holder exposing one string, name, through a getter only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProducer implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
