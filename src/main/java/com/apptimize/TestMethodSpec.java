/*
 * A stored value naming the method of an ApptimizeTest that runTest should call, kept in
 * PreferenceStore under the test's name.
 */
package com.apptimize;

public class TestMethodSpec extends VariableValue {
    private final String methodName;

    public TestMethodSpec(String testName, String methodName, boolean keepsDefault, String type, Object value) {
        super(type, keepsDefault, value);
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }
}
