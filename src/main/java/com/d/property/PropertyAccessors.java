/*
 * Finds a field's public getter or setter by reflection. Both lookups take an accessor suffix from
 * the first non-blank naming attribute, checked in this order: Persistence, ColumnAlias,
 * PropertyAttr, Label, Key, PropertyAlias. Failing those, the suffix comes from the field name.
 * The suffix is then prefixed with get, is or set. A lookup that finds nothing returns null
 * instead of throwing. isSubclassOf separately checks a type against a class by walking its
 * superclass chain.
 */
package com.d.property;

import com.d.property.annotation.ColumnAlias;
import com.d.property.annotation.Key;
import com.d.property.annotation.Label;
import com.d.property.annotation.Persistence;
import com.d.property.annotation.PropertyAlias;
import com.d.property.annotation.PropertyAttr;
import com.d.property.exception.MappingException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

final class PropertyAccessors {
    public static Method findGetter(Class<?> type, Field field) {
        Method getterMethod = null;
        String name = "";

        if (field != null) {
            Persistence prop = field.getAnnotation(Persistence.class);

            // Each source is trimmed, and a blank value falls through to the next check, so an
            // attribute holding only whitespace behaves as if it were absent.
            if (prop != null && !prop.getterName().trim().equals("")) {
                name = prop.getterName().trim();
            }

            if (name.equals("")) {
                ColumnAlias alias = field.getAnnotation(ColumnAlias.class);

                if (alias != null && !alias.getterName().trim().equals(""))
                    name = alias.getterName().trim();
            }

            if(name.equals("")){
                PropertyAttr attr = field.getAnnotation(PropertyAttr.class);
                if(attr != null && !attr.getterName().trim().equals("")){
                    name = attr.getterName().trim();
                }
            }

            if (name.equals("")) {
                Label label = field.getAnnotation(Label.class);

                if (label != null && !label.value().trim().equals(""))
                    name = label.value().trim();
            }

            if (name.equals("")) {
                Key key = field.getAnnotation(Key.class);

                if (key != null && !key.value().trim().equals(""))
                    name = key.value().trim();
            }

            if (name.equals("")) {
                PropertyAlias fieldAlias = field.getAnnotation(PropertyAlias.class);

                if (fieldAlias != null && !fieldAlias.getterName().trim().equals(""))
                    name = fieldAlias.getterName().trim();
            }

            if (name.equals("")) {
                name = PropertyNames.capitalize(field.getName());
            }

            try {
                // Class.getMethod treats a null parameter array as no parameters and also finds
                // public methods inherited from superclasses; any failure here moves on to the is
                // prefix.
                getterMethod = type.getMethod(String.format("get%s", name), null);
            } catch (Exception ex) {
                // No "get" accessor, fall back to the boolean-style "is" accessor
                try {
                    getterMethod = type.getMethod(String.format("is%s", name), null);
                } catch (Exception ex2) {
                }
            }
        }
        return getterMethod;
    }

    /**
     * Returns true when fType is isSuper itself or isSuper appears on its superclass chain below
     * Object; interfaces are never reached. Integer against Number gives true after one step,
     * while Integer against String reaches Object and gives false. Any class other than Object
     * checked against Object also gives false. A Type that is not a Class fails the cast and
     * surfaces as a MappingException.
     */
    public static boolean isSubclassOf(Type fType, Class<?> isSuper) throws MappingException {
        try {
            Class<?> superClass = isSuper;

            if (((Class<?>) fType) != superClass) {
                Class<?> fieldClass = (Class<?>) fType;
                do {
                    fieldClass = fieldClass.getSuperclass();
                    if (fieldClass == null || fieldClass == Object.class)
                        return false;
                } while (fieldClass != superClass);
            }
        } catch (Exception ex) {
            ex.getMessage();
            throw new MappingException(ex);
        }
        return true;
    }

    /**
     * Uses the same precedence as findGetter but reads setterName where the annotation has one;
     * Label and Key values serve both accessors. Returns null for a null field or when no setter
     * matches.
     */
    public static Method findSetter(Class<?> type, Field field) {
        Method setMethod = null;
        String name = "";

        if (field == null)
            return null;

        Persistence prop = field.getAnnotation(Persistence.class);

        if (prop != null && !prop.setterName().trim().equals("")) {
            name = prop.setterName().trim();
        }

        if (name.equals("")) {
            ColumnAlias alias = field.getAnnotation(ColumnAlias.class);
            if (alias != null && !alias.setterName().trim().equals(""))
                name = alias.setterName().trim();
        }

        if(name.equals("")){
            PropertyAttr attr = field.getAnnotation(PropertyAttr.class);
            if(attr != null && !attr.setterName().trim().equals("")){
                name = attr.setterName().trim();
            }
        }

        if (name.equals("")) {
            Label label = field.getAnnotation(Label.class);
            if (label != null && !label.value().trim().equals(""))
                name = label.value().trim();
        }

        if (name.equals("")) {
            Key key = field.getAnnotation(Key.class);
            if (key != null && !key.value().trim().equals(""))
                name = key.value().trim();
        }

        if (name.equals("")) {
            PropertyAlias fieldAlias = field.getAnnotation(PropertyAlias.class);
            if (fieldAlias != null && !fieldAlias.setterName().trim().equals(""))
                name = fieldAlias.setterName().trim();
        }

        if (name.equals(""))
            name = PropertyNames.capitalize(field.getName());

        Method method = null;
        try {
            // The parameter type must equal the field's declared type exactly, so a setter taking
            // a boxed, wider or parent type is not found.
            method = type.getMethod(String.format("set%s", name), field.getType());
            setMethod = method;
        } catch (Exception ex) { }
        return setMethod;
    }
}
