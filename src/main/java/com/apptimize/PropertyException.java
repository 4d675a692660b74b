/*
 * Checked exception for bad properties, such as an unknown key or a non-numeric long value.
 */
package com.apptimize;

public class PropertyException extends Exception {
    public PropertyException(String message) {
        super(message);
    }
}
