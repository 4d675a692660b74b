/*
 * Error codes collected in SessionState; VariableTest expects one for each mismatched variable
 * value.
 */
package com.apptimize;

public enum ErrorCode {
    K
}
