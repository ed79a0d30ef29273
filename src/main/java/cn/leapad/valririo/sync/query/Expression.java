/*
 * Pairs a Field with a parameter held in three forms: the raw Object, a final Object and a
 * serialized String. Each setter stores its own value alone, so nothing here keeps the three forms
 * in step.
 */
package cn.leapad.valririo.sync.query;

public class Expression {
    private Field field;
    /**
     * Typed Object, so any value or null is accepted without checks.
     */
    private Object parameter;
    private Object finalParameter;
    private String serializedParameter;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public Object getFinalParameter() {
        return finalParameter;
    }

    public void setFinalParameter(Object finalParameter) {
        this.finalParameter = finalParameter;
    }

    public String getSerializedParameter() {
        return serializedParameter;
    }

    public void setSerializedParameter(String serializedParameter) {
        this.serializedParameter = serializedParameter;
    }
}
