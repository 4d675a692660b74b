/*
 * Walks through an app's use of the runner: wiring its store and queues, running a test variant,
 * reading a variable, tracking an event and flushing. Output is printed rather than asserted.
 */
package example;

import android.content.Context;

import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeRunner;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.DataSource;
import com.apptimize.EventQueue;
import com.apptimize.EventType;
import com.apptimize.PreferenceStore;
import com.apptimize.SessionHolder;
import com.apptimize.StringVariableValue;
import com.apptimize.TestMethodSpec;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// An app's use of the runner, hosted by Robolectric: mvn test -Dtest=ExampleApp
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    public static class ButtonColor extends ApptimizeTest {
        public void baseline() {
            System.out.println("showing the blue button");
        }

        public void green() {
            System.out.println("showing the green button");
        }

        public void red() {
            System.out.println("showing the red button");
        }
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Both logs sit in the app's files directory; the runner and store must share these same
        // queue objects.
        EventQueue events = new EventQueue(new File(context.getFilesDir(), "events.log"));
        EventQueue runs = new EventQueue(new File(context.getFilesDir(), "runs.log"));
        ApptimizeRunner runner = new ApptimizeRunner(new PreferenceStore(context, events, runs), new DataSource(),
                new SessionHolder(), context, "example-app-key", events, runs, new ApptimizeOptions());

        // Chooses green for buttonColor, so runTest calls green and returns null when it does not
        // throw.
        runner.setValue("buttonColor", new TestMethodSpec("buttonColor", "green", false, null, null));
        System.out.println("runTest returned " + runner.runTest("buttonColor", new ButtonColor()));

        // The stored default Hello matches the variable's default below, so getVariableValue gives
        // Hello again.
        runner.setValue("greeting", new StringVariableValue("string", false, "Hello again", "Hello"));
        ApptimizeVar<String> greeting = new ApptimizeVar<String>("greeting", "string", "Hello");
        System.out.println("getVariableValue returned " + runner.getVariableValue(greeting));

        runner.trackEvent("purchase", EventType.CUSTOM, Collections.<String, Object>singletonMap("price", 9.99));
        // Appends the purchase line to events.log and the recorded runs to runs.log.
        runner.flushEvents();
        // History maps each millisecond to run counts by name, here for buttonColor and greeting.
        System.out.println("history: " + runner.getHistory());
        System.out.println("user token: " + runner.getUserToken());
    }
}
