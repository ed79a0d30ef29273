/*
 * Holds an array of TemplateField annotations on one method or field, kept at runtime so
 * reflection can read them.
 */
package cn.valririo.www.hardware.printer.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Several placeholder names for one getter. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface TemplateFields {
    TemplateField[] value();
}
