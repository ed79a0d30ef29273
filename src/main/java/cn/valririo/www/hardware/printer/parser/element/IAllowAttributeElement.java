package cn.valririo.www.hardware.printer.parser.element;

import cn.valririo.www.hardware.printer.parser.TemplateAttributeList;

/** An element that carries attributes. */
public interface IAllowAttributeElement {
    TemplateAttributeList getAttributeList();
}
