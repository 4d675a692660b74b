/*
 * Checks getVariableValue: a stored value is returned only if its type matches and it does not
 * keep the default; otherwise the variable's default is returned. Mismatches add an error to the
 * session, and only returned stored values are recorded as runs.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VariableTest extends RunnerTestBase {
    private final ApptimizeVar<Integer> count = new ApptimizeVar<Integer>("count", "int", 3);
    private final ApptimizeVar<String> label = new ApptimizeVar<String>("label", "string", "hi");

    @Test
    public void nothingStoredGivesDefault() {
        // No stored entry for count, so its default 3 comes back.
        assertEquals(Integer.valueOf(3), runner.getVariableValue(count));
    }

    @Test
    public void storedValueIsGivenAndRecorded() {
        runner.setValue("count", new VariableValue("int", false, 7));
        assertEquals(Integer.valueOf(7), runner.getVariableValue(count));
        runner.setValue("label", new StringVariableValue("string", false, "yo", "hi"));
        assertEquals("yo", runner.getVariableValue(label));
        assertTrue(runner.getTestInfos().keySet().containsAll(Arrays.asList("count", "label")));
    }

    @Test
    public void mismatchGivesDefaultAndRecordsError() {
        // Type double against the variable's int makes a mismatch.
        runner.setValue("count", new VariableValue("double", false, 7.0));
        assertEquals(Integer.valueOf(3), runner.getVariableValue(count));
        // The value's own default other differs from the variable's hi, so hi is returned.
        runner.setValue("label", new StringVariableValue("string", false, "yo", "other"));
        assertEquals("hi", runner.getVariableValue(label));
        // A plain VariableValue for a string variable also counts as a mismatch here.
        runner.setValue("label", new VariableValue("string", false, "yo"));
        assertEquals("hi", runner.getVariableValue(label));
        assertEquals(Arrays.asList(ErrorCode.K, ErrorCode.K, ErrorCode.K), runner.getSessionState().getErrors());
        assertTrue(runner.getTestInfos().isEmpty());
    }

    @Test
    public void valueThatKeepsDefaultGivesDefault() {
        runner.setValue("count", new VariableValue("int", true, 7));
        assertEquals(Integer.valueOf(3), runner.getVariableValue(count));
    }

    @Test
    public void removeValueAndNumbers() {
        runner.setValue("count", new VariableValue("int", false, 7));
        runner.removeValue("count");
        assertEquals(Integer.valueOf(3), runner.getVariableValue(count));

        runner.recordDouble("total", 1.5);
        runner.recordDouble("total", 2.0);
        // recordDouble adds to the current number: 1.5 plus 2.0 gives 3.5.
        assertEquals(3.5, store.values.get("total"));
        runner.setDouble("total", 10.0);
        // setDouble replaces the total, so 10.0 plus 1.0 gives 11.0.
        runner.recordDouble("total", 1.0);
        assertEquals(11.0, store.values.get("total"));
    }
}
