/*
 * Kinds of tracked event; the constant's name is written into each event line, e.g. CUSTOM.
 */
package com.apptimize;

public enum EventType {
    CUSTOM
}
