package cn.valririo.www.hardware.printer.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a getter of a print model as the value of the template placeholder #{name}. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface TemplateField {
    String name();

    /** What the placeholder prints when the value is null. */
    String nullText() default "";
}
