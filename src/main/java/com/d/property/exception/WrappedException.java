/*
 * MappingException built only from a wrapped cause, whose message it adopts.
 */
package com.d.property.exception;

public final class WrappedException extends MappingException {
    public WrappedException(Exception cause){
        super(cause);
    }
}
