/*
 * Collects error codes in the order they are added; getErrors returns the live list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class SessionState {
    private final List<ErrorCode> errors = new ArrayList<ErrorCode>();

    void addError(ErrorCode code) {
        errors.add(code);
    }

    public List<ErrorCode> getErrors() {
        return errors;
    }
}
