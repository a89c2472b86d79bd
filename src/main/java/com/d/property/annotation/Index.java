/*
 * Runtime field annotation with a required name and an order that defaults to 0.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
    String name();

    int order() default 0;
}
