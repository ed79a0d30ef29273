package cn.valririo.www.hardware.printer.parser.element;

/** An element of a parsed print template; elements nest. */
public abstract class ElementBase {
    private final ElementBase parent;

    protected ElementBase(ElementBase parent) {
        this.parent = parent;
    }

    public ElementBase getParent() {
        return parent;
    }
}
