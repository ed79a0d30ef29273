/*
 * A template element that keeps a placeholder's parsed arguments beneath its parent element and
 * answers whether a named argument has a value.
 */
package cn.valririo.www.hardware.printer.parser.element;

import cn.valririo.www.hardware.printer.parser.TemplateFieldArgs;

/** A #{name} placeholder with its arguments. */
public class FieldElement extends ElementBase {
    private final TemplateFieldArgs args;

    public FieldElement(ElementBase parent, TemplateFieldArgs args) {
        super(parent);
        this.args = args;
    }

    /**
     * A null args object counts as having no value for any name, so callers need no null check.
     */
    public boolean hasArgsValue(String name) {
        return args != null && args.hasValue(name);
    }
}
