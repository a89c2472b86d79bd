/*
 * MappingException whose message combines the table, script and message text, and which stores the
 * given cause in the inherited cause field.
 */
package com.d.property.exception;

public final class DataModelException extends MappingException {
    public DataModelException(String table, String script, String message, Exception cause) {
        super(String.format("Error during data model generation. Table: %s, Script: %s, Message: %s", table, script, message));

        this.cause = cause;
    }
}
