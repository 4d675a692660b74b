/*
 * Checks the runner's static property helpers against java.util.Properties: values are trimmed,
 * absent values come back null or false, and faults surface as PropertyException. It also checks
 * that the install time is read from PackageInfo.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.PackageInfo;

import java.util.Properties;

import org.junit.Test;

public class PropertiesTest extends RunnerTestBase {
    @Test
    public void goodFileIsTrimmedAndRead() throws Exception {
        Properties properties = new Properties();
        // Surrounding spaces show that each getter trims before returning or parsing.
        properties.setProperty("", " 42 ");
        ApptimizeRunner.validateProperties(properties);
        assertEquals("42", ApptimizeRunner.getPlatformName(properties));
        assertEquals("42", ApptimizeRunner.getEnvironmentName(properties));
        assertEquals("42", ApptimizeRunner.getSdkKey(properties));
        assertEquals("42", ApptimizeRunner.getStringValue(properties));
        assertEquals(Long.valueOf(42), ApptimizeRunner.getLongProperty(properties));
        // A present value that is not true reads as false, not null.
        assertEquals(Boolean.FALSE, ApptimizeRunner.getBooleanProperty(properties));
        properties.setProperty("", "true");
        assertTrue(ApptimizeRunner.isEnabled(properties));

        Properties empty = new Properties();
        // With nothing set, the string, long and boolean getters give null and isEnabled gives
        // false.
        assertNull(ApptimizeRunner.getPlatformName(empty));
        assertNull(ApptimizeRunner.getSdkKey(empty));
        assertNull(ApptimizeRunner.getLongProperty(empty));
        assertNull(ApptimizeRunner.getBooleanProperty(empty));
        assertFalse(ApptimizeRunner.isEnabled(empty));
    }

    @Test
    public void faultsThrowPropertyException() {
        Properties unknownKey = new Properties();
        unknownKey.setProperty("unknown", "1");
        try {
            ApptimizeRunner.validateProperties(unknownKey);
            fail();
        } catch (Exception e) {
            // Any exception other than PropertyException fails this check.
            assertTrue(e instanceof PropertyException);
        }
        Properties notANumber = new Properties();
        notANumber.setProperty("", "many");
        try {
            // A value that does not parse as a number must throw rather than give null.
            ApptimizeRunner.getLongProperty(notANumber);
            fail();
        } catch (PropertyException expected) {
        }
    }

    @Test
    public void installTimeIsThePackagesFirstInstallTime() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Robolectric lets the test set firstInstallTime directly on the returned PackageInfo.
        info.firstInstallTime = 1234L;
        assertEquals(1234L, InstallTimeReader.getInstallTime(info));
    }
}
