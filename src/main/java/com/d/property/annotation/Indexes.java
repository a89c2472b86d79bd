/*
 * Runtime field annotation that groups several Index annotations on one field, since Index is not
 * declared repeatable.
 */
package com.d.property.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Indexes {
    Index[] value();
}
