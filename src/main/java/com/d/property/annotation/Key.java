/*
 * Runtime field annotation whose non-blank value PropertyAccessors uses as both getter and setter
 * suffix, checked after Label.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    String value() default "";
}
