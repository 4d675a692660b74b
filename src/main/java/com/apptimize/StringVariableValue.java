/*
 * A stored string value plus the default it expects; if that differs from the variable's default,
 * the runner returns the variable's default.
 */
package com.apptimize;

public class StringVariableValue extends VariableValue {
    private final String defaultValue;

    public StringVariableValue(String type, boolean keepsDefault, String value, String defaultValue) {
        super(type, keepsDefault, value);
        this.defaultValue = defaultValue;
    }

    String getDefaultValue() {
        return defaultValue;
    }
}
