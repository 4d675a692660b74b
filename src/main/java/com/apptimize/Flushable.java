/*
 * Two-step lifecycle contract, open then flush, which the runner's event queues expose for
 * flushing.
 */
package com.apptimize;

public interface Flushable {
    public void open();
    public void flush();
}
