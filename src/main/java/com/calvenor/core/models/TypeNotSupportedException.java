/*
 * Thrown when a BaseModelHelper switch meets a Column.Type it has no case for, with the type name
 * in the message.
 */
package com.calvenor.core.models;

public class TypeNotSupportedException extends Exception {

    public TypeNotSupportedException(String unsupportedType) {
        super("Type not supported: " + unsupportedType);
    }

}
