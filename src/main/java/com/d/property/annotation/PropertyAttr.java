/*
 * Runtime field annotation naming setter and getter suffixes, which PropertyAccessors checks
 * third, after Persistence and ColumnAlias.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyAttr {
    String setterName() default "";
    String getterName() default "";
}
