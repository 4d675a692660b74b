package com.apptimize;

class VariableAccessor {
    static <T> T a(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    static String f(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static String c(ApptimizeVar<?> variable) {
        return variable.type;
    }

    static String e(ApptimizeVar<?> variable) {
        return variable.defaultValue instanceof String ? (String) variable.defaultValue : null;
    }
}
