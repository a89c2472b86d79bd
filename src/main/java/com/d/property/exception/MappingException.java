/*
 * Checked base exception whose getMessage returns its own stored text: either the string given or
 * the cause's message. That text stays empty for a null cause and is null when the cause has no
 * message.
 */
package com.d.property.exception;

public class MappingException extends Exception {
    private String message = "";

    Exception cause;

    public MappingException(Exception cause) {
        if (cause != null) {
            this.message = cause.getMessage();
        }
        this.cause = cause;
    }

    public MappingException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
