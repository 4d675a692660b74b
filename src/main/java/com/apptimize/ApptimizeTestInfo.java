/*
 * Immutable record of a test or variable's name and the millisecond time it last ran, built by
 * PreferenceStore.recordRun.
 */
package com.apptimize;

public class ApptimizeTestInfo {
    private final String name;
    private final long latestRunTime;

    ApptimizeTestInfo(String name, long latestRunTime) {
        this.name = name;
        this.latestRunTime = latestRunTime;
    }

    public String getName() {
        return name;
    }

    public long getLatestRunTime() {
        return latestRunTime;
    }
}
