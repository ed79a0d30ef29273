package cn.valririo.www.hardware.printer.parser;

/** The attributes of a template element: the prefix before its attribute lines and its field args. */
public class TemplateAttributeList {
    private final String prefix;
    private final TemplateFieldArgs fieldArgs;

    public TemplateAttributeList(String prefix, TemplateFieldArgs fieldArgs) {
        this.prefix = prefix;
        this.fieldArgs = fieldArgs;
    }

    public String getPrefix() {
        return prefix;
    }

    public TemplateFieldArgs getFieldArgs() {
        return fieldArgs;
    }
}
