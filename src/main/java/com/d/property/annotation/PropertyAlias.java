/*
 * Runtime field annotation naming setter and getter suffixes, which PropertyAccessors consults
 * last, just before falling back to the field name.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyAlias {
    String setterName() default "";

    String getterName() default "";
}
