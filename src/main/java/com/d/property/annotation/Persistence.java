/*
 * Runtime field annotation holding per-field settings with defaults, such as a precision of 7 and
 * a PNG compress format. PropertyAccessors reads its getterName and setterName first, ahead of
 * every other naming annotation.
 */
package com.d.property.annotation;

import android.graphics.Bitmap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistence {
    public String description() default "";

    @Deprecated
    public boolean legacy() default false;

    public boolean required() default false;

    /**
     * A blank or whitespace-only name here defers to ColumnAlias and the later sources.
     */
    public String setterName() default "";
    public String getterName() default "";

    public int precision() default 7;

    public int offset() default  0;

    public boolean lazy() default false;

    public boolean cached() default  false;

    /**
     * Bitmap compress format, PNG by default
     *
     */
    public Bitmap.CompressFormat format() default Bitmap.CompressFormat.PNG;

    public boolean ignoreNull() default false;
}
