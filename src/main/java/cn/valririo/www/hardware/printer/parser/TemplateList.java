package cn.valririo.www.hardware.printer.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a getter whose items are printed once each by the template's list element. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface TemplateList {
    /** The class that picks which template elements print for an item. */
    Class<?> elementFilter();
}
