/*
 * Gives each test a runner wired to one PreferenceStore and two EventQueues over files in a
 * temporary folder. The runner and store share the same queue objects, so a flush through the
 * runner writes what the store queued. Variants supplies test methods that record their names or
 * throw.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Builds the runner as an app does. With the string table empty, a test's variant is stored under its name.
@RunWith(RobolectricTestRunner.class)
public abstract class RunnerTestBase {
    /**
     * A fresh folder per test keeps the event and run files empty at start.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context;
    File eventsFile;
    File runsFile;
    EventQueue events;
    EventQueue runs;
    PreferenceStore store;
    ApptimizeRunner runner;

    @Before
    public void buildRunner() {
        context = RuntimeEnvironment.getApplication();
        eventsFile = new File(folder.getRoot(), "events");
        runsFile = new File(folder.getRoot(), "runs");
        events = new EventQueue(eventsFile);
        runs = new EventQueue(runsFile);
        store = new PreferenceStore(context, events, runs);
        runner = new ApptimizeRunner(store, new DataSource(), new SessionHolder(), context, "app-key",
                events, runs, new ApptimizeOptions());
    }

    public static class Variants extends ApptimizeTest {
        /**
         * Names of the methods run, in order, for assertions.
         */
        final List<String> ran = new ArrayList<String>();

        public void baseline() {
            ran.add("baseline");
        }

        public void variant1() {
            ran.add("variant1");
        }

        /**
         * Declares throws Exception; RunTestTest expects this variant to fall back to baseline.
         */
        public void checked() throws Exception {
            ran.add("checked");
        }

        public void failing() {
            throw new IllegalStateException("boom");
        }

        public void erroring() {
            throw new AssertionError("broken");
        }
    }
}
