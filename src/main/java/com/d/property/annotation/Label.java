/*
 * Runtime field annotation whose non-blank value supplies the suffix for both getter and setter,
 * checked ahead of Key.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Label {
    String value() default "";
}
