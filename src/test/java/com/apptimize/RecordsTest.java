/*
 * Checks what PreferenceStore records through the runner: queued lines reaching files, run history
 * and listener calls, scoped values and the stored user token. Each test starts from the fresh
 * runner and empty temporary files built by RunnerTestBase.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RecordsTest extends RunnerTestBase {
    @Test
    public void trackedEventsAndRunsAreFlushedOnce() throws Exception {
        runner.trackEvent("click", EventType.CUSTOM, Collections.<String, Object>singletonMap("x", 1));
        runner.runTestByName(new Variants(), "color", "baseline");
        // The second flush finds both queues empty, so each file holds exactly one line.
        runner.flushEvents();
        runner.flushEvents();
        List<String> tracked = Files.readAllLines(eventsFile.toPath());
        assertEquals(Collections.singletonList("click\tCUSTOM\t{x=1}"), tracked);
        List<String> ran = Files.readAllLines(runsFile.toPath());
        assertEquals(1, ran.size());
        // A run line is the name, a tab and the millisecond time, so only the prefix is fixed.
        assertTrue(ran.get(0).startsWith("color\t"));
    }

    @Test
    public void everyRunIsKeptInHistoryAndTold() {
        final List<String> told = new ArrayList<String>();
        runner.setExperimentListener(new Apptimize.OnExperimentRunListener() {
            public void onExperimentRun(String name) {
                told.add(name);
            }
        });
        Variants test = new Variants();
        // Fifty runs may share millisecond keys, so counts are summed over all history entries
        // rather than counting keys.
        for (int i = 0; i < 50; i++) {
            runner.runTestByName(test, "color", "baseline");
        }
        int runs = 0;
        long latest = 0;
        for (Map.Entry<Long, Map<String, Object>> entry : runner.getHistory().entrySet()) {
            runs += (Integer) entry.getValue().get("color");
            latest = Math.max(latest, entry.getKey());
        }
        assertEquals(50, runs);
        assertEquals(50, told.size());
        // The largest history key must be the time kept as the latest run.
        assertEquals(latest, runner.getTestInfos().get("color").getLatestRunTime());
    }

    @Test
    public void scopesKeepValuesApart() {
        runner.setScopedValue(Scope.USER, "a", 1);
        runner.setScopedValues(Scope.SESSION, Collections.<String, Object>singletonMap("a", 2));
        assertEquals(Collections.singletonMap("a", 1), runner.getScopedValues(Scope.USER));
        runner.clearScope(Scope.USER);
        // Clearing USER leaves SESSION untouched, since each scope has its own map.
        assertTrue(runner.getScopedValues(Scope.USER).isEmpty());
        assertEquals(Collections.singletonMap("a", 2), runner.getScopedValues(Scope.SESSION));
    }

    @Test
    public void userTokenIsMadeOnceAndKept() {
        String token = runner.getUserToken();
        assertNotNull(token);
        assertEquals(token, runner.getUserToken());
        // A second store on the same Context reads the token persisted by the first.
        assertEquals(token, new PreferenceStore(context, events, runs).getUserToken());
    }
}
