/*
 * Holds the listener interface that is told the name of each recorded experiment run.
 */
package com.apptimize;

public class Apptimize {
    public interface OnExperimentRunListener {
        public void onExperimentRun(String name);
    }
}
