/*
 * A stored variable value with its type string and a keepsDefault flag; VariableTest shows the
 * runner returns the value only when its type matches the variable's and keepsDefault is false.
 */
package com.apptimize;

public class VariableValue {
    private final String type;
    private final boolean keepsDefault;
    private final Object value;

    public VariableValue(String type, boolean keepsDefault, Object value) {
        this.type = type;
        this.keepsDefault = keepsDefault;
        this.value = value;
    }

    String getType() {
        return type;
    }

    boolean keepsDefault() {
        return keepsDefault;
    }

    Object getValue() {
        return value;
    }
}
