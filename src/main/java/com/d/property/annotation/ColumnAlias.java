/*
 * Runtime field annotation naming setter and getter suffixes, which PropertyAccessors checks
 * second, after Persistence.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnAlias {
    String setterName() default "";

    String getterName() default "";
}
