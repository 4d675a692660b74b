/*
 * Names the separate value maps PreferenceStore keeps, one per constant.
 */
package com.apptimize;

public enum Scope {
    USER, SESSION
}
