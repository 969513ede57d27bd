package com.calvenor.core.models;

/**
 * Describes one table column, with its name, its Type and whether it carries a UNIQUE constraint;
 * BaseModelHelper reads these to build SQL and convert values.
 */
public class Column {

    private boolean hasUniqueConstraint;

    public boolean hasUniqueConstraint() {
        return hasUniqueConstraint;
    }

    public enum Type {LONG, STRING, URI, INT, TIME, ID}

    public String name;
    public Type type;

    /**
     * Columns built this way have no UNIQUE constraint.
     */
    public Column(String name, Type type) {
        this(name, type, false);
    }

    public Column(String name, Type type, boolean hasUniqueConstraint) {
        this.name = name;
        this.type = type;
        this.hasUniqueConstraint = hasUniqueConstraint;
    }
}
