/*
 * Lets package code read an ApptimizeVar's fields without public getters; getDefaultString gives
 * null when the default is not a String, e.g. for an Integer default of 3.
 */
package com.apptimize;

class VariableAccessor {
    static <T> T getDefaultValue(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static String getType(ApptimizeVar<?> variable) {
        return variable.type;
    }

    static String getDefaultString(ApptimizeVar<?> variable) {
        return variable.defaultValue instanceof String ? (String) variable.defaultValue : null;
    }
}
