/*
 * Checks how runTest picks a method: the TestMethodSpec stored under the test's name chooses the
 * variant, otherwise baseline runs, and a variant's failure is returned, not thrown.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RunTestTest extends RunnerTestBase {
    private final Variants test = new Variants();

    private void choose(String method) {
        // Stores a spec naming the method, with null type and value, under the test name color.
        runner.setValue("color", new TestMethodSpec("color", method, false, null, null));
    }

    @Test
    public void nothingStoredRunsBaseline() {
        assertNull(runner.runTest("color", test));
        assertEquals(Collections.singletonList("baseline"), test.ran);
        // Running baseline because nothing was stored records no run.
        assertTrue(runner.getTestInfos().isEmpty());
    }

    @Test
    public void storedVariantRunsAndIsRecorded() {
        choose("variant1");
        assertNull(runner.runTest("color", test));
        assertEquals(Collections.singletonList("variant1"), test.ran);
        assertTrue(runner.getTestInfos().containsKey("color"));
    }

    @Test
    public void missingOrCheckedVariantFallsBackToBaseline() {
        choose("missing");
        assertNull(runner.runTest("color", test));
        choose("checked");
        assertNull(runner.runTest("color", test));
        // Only baseline appears in ran, so the body of checked never executes.
        assertEquals(Arrays.asList("baseline", "baseline"), test.ran);
    }

    @Test
    public void failureIsReturned() {
        choose("failing");
        RuntimeException thrown = runner.runTest("color", test);
        assertTrue(thrown instanceof IllegalStateException);
        assertEquals("boom", thrown.getMessage());
        choose("erroring");
        // An AssertionError comes back wrapped, with the error as the returned exception's cause.
        assertTrue(runner.runTest("color", test).getCause() instanceof AssertionError);
    }

    @Test
    public void runTestByNameRunsTheNamedMethod() {
        // runTestByName calls the named method directly, with nothing stored.
        assertNull(runner.runTestByName(test, "color", "variant1"));
        assertEquals(Collections.singletonList("variant1"), test.ran);
    }
}
