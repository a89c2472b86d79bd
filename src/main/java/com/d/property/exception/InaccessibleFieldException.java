/*
 * MappingException that records which entity, property and accessor method could not be reached.
 * It uses one formatted text for both its message and toString, so toString carries no class-name
 * prefix.
 */
package com.d.property.exception;

public final class InaccessibleFieldException extends MappingException{
    private String entity = "";

    private String property = "";

    private String methodName = "";

    public InaccessibleFieldException(String entity, String property, String methodName) {
        super(buildMessage(entity, property, methodName));

        this.entity = entity;
        this.property = property;
        this.methodName = methodName;
    }

    /**
     * Omits the method part when methodName is null or blank. For example, entity Order, property
     * total and no method give "Inaccessible Field on Entity Order and Property total."
     */
    private static String buildMessage(String entity, String property, String methodName) {
        if (methodName == null || methodName.trim().equals(""))
            return String.format("Inaccessible Field on Entity %s and Property %s.", entity, property);
        return String.format("Inaccessible Field on Entity %s and Property %s, Method Name: %s.", entity, property, methodName);
    }

    @Override
    public final String toString() {
        return buildMessage(this.entity, this.property, this.methodName);
    }
}
