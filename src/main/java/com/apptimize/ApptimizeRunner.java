/*
 * Runs test methods chosen by a stored override through reflection, reads typed variable values
 * from a preference store, and parses a set of SDK properties. runTest looks up a TestMethodSpec
 * for a test name and passes it to runTestMethod. runTestMethod finds the public method, refuses
 * one that declares non-runtime exception types, records the run and invokes it. On failure it
 * falls back to the test object's baseline() and returns RuntimeExceptions instead of throwing
 * them. Most instance methods forward to the PreferenceStore given to the constructor, while
 * SessionHolder.sessionFlag and Log.flaggedRunners are static state shared by every runner.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeRunner {

    private static final String logTag = ApptimizeRunner.class.getSimpleName();

    // Decoded string table, referenced by index below.
    private static final String[] strings = {decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars("")), decodeChars(xorStringChars("")),
            decodeChars(xorStringChars(""))};

    public static String apiKey = decodeChars(xorStringChars(""));

    /**
     * Keys accepted in the properties file. Any other key is rejected by
     * {@link #validateProperties(Properties)}.
     */
    static final Set<String> reservedKeys;

    static {
        // Duplicate keys collapse in the HashSet, so the final set holds at most eight keys.
        Set<String> tempReservedKeys = new HashSet<String>();

        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));
        tempReservedKeys.add(decodeChars(xorStringChars("")));

        // Wrapping in an unmodifiable view keeps later code from adding keys that
        // validateProperties would then accept.
        reservedKeys = Collections.unmodifiableSet(tempReservedKeys);
    }

    private final PreferenceStore persistence;
    private final DataSource dataSource;
    private final SessionHolder sessionHolder;
    private final Context context;
    private final String appKey;
    private final EventQueue eventQueue;
    private final EventQueue flushQueue;
    private final ApptimizeOptions options;

    public ApptimizeRunner(PreferenceStore persistence, DataSource dataSource,
            SessionHolder sessionHolder, Context context, String appKey, EventQueue eventQueue, EventQueue flushQueue, ApptimizeOptions options) {
        // The shared flag is read before the fields are assigned; when set, this runner is counted
        // in Log.flaggedRunners, and a nonzero count later makes getVariableValue flip the flag.
        boolean sessionFlag = SessionHolder.sessionFlag;
        this.persistence = persistence;
        this.dataSource = dataSource;
        this.sessionHolder = sessionHolder;
        this.context = context;
        this.appKey = appKey;
        this.eventQueue = eventQueue;
        this.flushQueue = flushQueue;
        this.options = options;
        if (sessionFlag) {
            Log.flaggedRunners++;
        }
    }

    /**
     * Translations applied to the value of the platform property.
     */
    static final Map<String, String> platformNames;
    /**
     * Translations applied to the value of the environment property.
     */
    static final Map<String, String> environmentNames;
    static {
        // If two put calls use the same source value, the later translation replaces the earlier
        // one.
        Map<String, String> tempPlatformNames = new HashMap<String, String>();
        tempPlatformNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));
        tempPlatformNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));
        tempPlatformNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));
        tempPlatformNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));

        platformNames = Collections.unmodifiableMap(tempPlatformNames);

        Map<String, String> tempEnvironmentNames = new HashMap<String, String>();
        tempEnvironmentNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));
        tempEnvironmentNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));
        tempEnvironmentNames.put(decodeChars(xorStringChars("")),
                decodeChars(xorStringChars("")));
        tempEnvironmentNames.put(decodeChars(xorStringChars("")), decodeChars(xorStringChars("")));

        environmentNames = Collections.unmodifiableMap(tempEnvironmentNames);
    }

    /**
     * Returns null when the chosen method or the baseline fallback completes, and otherwise
     * returns the RuntimeException instead of throwing it. Errors thrown directly by baseline()
     * are not caught and propagate.
     */
    public static RuntimeException runTestMethod(ApptimizeTest testObject, TestMethodSpec methodSpec,
            String testName, PreferenceStore persistence) {
        boolean sessionFlag = SessionHolder.sessionFlag;
        // Without a spec, the method name comes from table entry 57.
        String methodName = strings[57];

        boolean methodOverridden = false;

        try {
            if (methodSpec != null) {
                methodName = methodSpec.getMethodName();
            }

            Method method;
            try {
                // getMethod finds only public methods, inherited ones included, and only those
                // taking no arguments.
                method = testObject.getClass().getMethod(methodName);

            } catch (NoSuchMethodException e) {
                String originalName = methodName;

                // One retry with a rewritten name is made. In the first branch the warning keeps
                // the name as looked up, while in the second it reports the rewritten name.
                if (methodName.contains(strings[36])) {
                    methodName = methodName.replace(strings[56], strings[33]);
                } else if (methodName.contains(strings[53])) {
                    methodName = methodName.replace(strings[46], strings[50]);
                    originalName = methodName;
                } else  {
                    methodName = null;
                }

                Method fallbackMethod = null;
                if (methodName != null) {
                    try {
                        fallbackMethod = testObject.getClass().getMethod(methodName);
                    } catch (NoSuchMethodException e2) {
                        // fall back to the baseline below
                    }
                }

                if (fallbackMethod != null) {
                    method = fallbackMethod;
                } else {
                    Log.w(logTag, strings[59] + originalName + strings[44] + testName + strings[64]);
                    // methodName is reassigned before baseline() runs, so if baseline throws, the
                    // outer catch logs this entry rather than the failed name.
                    methodName = strings[38];
                    testObject.baseline();
                    return null;
                }
            }

            if (methodSpec != null) {
                methodOverridden = true;
                Log.d(logTag, strings[63] + testName + strings[49] + methodName + strings[40]);
            }
            Class<?>[] exceptionTypes = method.getExceptionTypes();

            // Any declared type outside RuntimeException, Errors included, sends the call to
            // baseline. When sessionFlag is set, only the first declared type is checked.
            for (Class<?> e : exceptionTypes) {
                if (!RuntimeException.class.isAssignableFrom(e)) {
                    Log.w(logTag, strings[39] + methodName + strings[47] + testName + strings[43]);
                    methodName = strings[60];
                    testObject.baseline();
                    return null;
                }
                if (sessionFlag) {
                    break;
                }
            }

            // Only spec-selected runs are recorded, and the record is written before invoke, so it
            // stays even when the method then throws.
            if (methodOverridden && persistence != null) {
                persistence.recordRun(MessageFormatter.join(strings[61], null, testName));
            }
            try {
                method.invoke(testObject);
            } catch (IllegalAccessException e) {
                Log.e(logTag, strings[45] + methodName + strings[52] + testName + strings[54], e);
                methodName = strings[58];
                testObject.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A runtime cause is handed back as is, while a checked exception or Error from
                // the method comes back wrapped in a new RuntimeException.
                if (e.getCause() instanceof RuntimeException) {
                    Log.e(logTag, strings[55] + methodName + strings[35] + testName + strings[42], e);
                    return (RuntimeException)e.getCause();
                } else {
                    Log.e(logTag, strings[62] + methodName + strings[48] + testName + strings[34], e);
                    return new RuntimeException(e.getCause());
                }
            }
        } catch (RuntimeException e) {
            Log.e(logTag, strings[51] + methodName + strings[41] + testName + strings[37], e);
            return e;
        }
        return null;
    }

    /**
     * Any exception while reading the override skips runTestMethod entirely and runs only
     * baseline(). A missing override, or a stored value of another type, leaves methodSpec null so
     * the default method is tried.
     */
    public RuntimeException runTest(String testName, ApptimizeTest testObject) {
        TestMethodSpec methodSpec = null;

        try {
            String testNameOverride = MessageFormatter.join(strings[15], null, testName);
            // The override is keyed by a name built from table entry 15 and the test name.
            VariableValue value = persistence.getValue(testNameOverride);
            if (value == null) {
                Log.v(logTag, strings[18] + testName + strings[17]);
                if (SessionHolder.sessionFlag) {
                    Log.d(logTag, strings[14] + testName + strings[13]);
                }
            } else if (value instanceof TestMethodSpec) {
                methodSpec = (TestMethodSpec) value;
            } else {
                Log.d(logTag, strings[14] + testName + strings[13]);
            }
        } catch (Exception e) {
            Log.w(logTag, strings[16], e);
            try {
                testObject.baseline();
            } catch (RuntimeException e2) {
                return e2;
            }
            return null;
        }

        return runTestMethod(testObject, methodSpec, testName, persistence);
    }

    public PreferenceStore getPersistence() {
        return persistence;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public SessionState getSessionState() {
        return sessionHolder.getSessionState();
    }

    public void removeValue(String key) {
        persistence.removeValue(key);
    }

    public void recordDouble(String key, double value) {
        persistence.recordDouble(key, value);
    }

    public void setDouble(String key, double value) {
        persistence.setDouble(key, value);
    }

    public void trackEvent(String event, EventType type, Map<String, Object> info) {
        // The map is copied, so later changes by the caller do not reach the stored event; a null
        // info map throws NullPointerException here.
        persistence.trackEvent(event, type, new HashMap<String, Object>(info));
    }

    /**
     * Every mismatch returns the variable's own default value, and the three checks run in order:
     * stored value present, same type string, and, for variables with a default string, an equal
     * stored default. Only a value that passes all of them is recorded through recordRun.
     */
    public <T> T getVariableValue(ApptimizeVar<T> variable) {
        boolean sessionFlag = SessionHolder.sessionFlag;
        T baseline = VariableAccessor.getDefaultValue(variable);
        String variableId = VariableAccessor.getName(variable);
        String type = VariableAccessor.getType(variable);
        String defaultValue = VariableAccessor.getDefaultString(variable);

        VariableValue var = persistence.getValue(variableId);

        if (var == null) {
            Log.v(logTag, strings[28] + MessageFormatter.join(variableId) + strings[31]);
            return baseline;
        }

        if (!var.getType().equals(type)) {
            Log.w(logTag, strings[26] + MessageFormatter.join(variableId) + strings[22] + var.getType() + strings[25]);
            // Both the type check and the default-string checks add the same ErrorCode.K to the
            // current session state.
            sessionHolder.getSessionState().addError(ErrorCode.K);
            return baseline;
        }

        if (defaultValue != null) {
            if (!(var instanceof StringVariableValue)) {
                Log.w(logTag, strings[24] + MessageFormatter.join(variableId) + strings[30]);
                sessionHolder.getSessionState().addError(ErrorCode.K);
                return baseline;
            }

            StringVariableValue stringVariable = (StringVariableValue)var;
            String localString = stringVariable.getDefaultValue();

            if (!defaultValue.equals(localString)) {
                Log.w(logTag, strings[21] + MessageFormatter.join(variableId) + strings[23] + localString + strings[27]);
                sessionHolder.getSessionState().addError(ErrorCode.K);
                return baseline;
            }
        }
        persistence.recordRun(variableId);

        // The casts to T are unchecked; the type-string comparison above is what keeps the stored
        // value matching T, otherwise a ClassCastException surfaces where the caller uses the
        // value.
        T value;
        // With keepsDefault, the baseline is returned unless the flag read at method entry was
        // set.
        if (var.keepsDefault()) {
            value = baseline;
            if (sessionFlag) {
                value = (T) var.getValue();
            }
        } else {
            value = (T) var.getValue();
        }

        Log.d(logTag, strings[32] + MessageFormatter.join(variableId) + strings[29] + value);

        // Writes back the inverse of the flag read at entry, so after any constructor has counted
        // a runner, consecutive successful reads alternate the shared flag for all callers.
        if (Log.flaggedRunners != 0) {
            SessionHolder.sessionFlag = !sessionFlag;
        }
        return value;
    }

    public void setValue(String key, Object value) {
        persistence.setValue(key, value);
    }

    public void setScopedValue(Scope scope, String key, Object value) {
        persistence.setScopedValue(scope, key, value);
    }

    public void setScopedValues(Scope scope, Map<String, Object> kvPairs) {
        persistence.setScopedValues(scope, kvPairs);
    }

    public void clearScope(Scope scope) {
        persistence.clearScope(scope);
    }

    public Map<String, Object> getScopedValues(Scope scope) {
        return persistence.getScopedValues(scope);
    }

    public Map<String,ApptimizeTestInfo> getTestInfos() {
        return persistence.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getHistory() {
        return persistence.getHistory();
    }

    public String getUserToken() {
        return persistence.getUserToken();
    }

    public void setExperimentListener(Apptimize.OnExperimentRunListener listener) {
        persistence.setExperimentListener(listener);
    }
    /**
     * Validates the properties: every key must be one of {@link #reservedKeys} and have a value.
     * Values are trimmed in place.
     *
     * @param properties Set of properties to validate.
     * @throws PropertyException
     */
    public static void validateProperties(Properties properties) {
        try {
            boolean sessionFlag = SessionHolder.sessionFlag;
            // Properties.getProperty returns null for a non-String value, so such an entry fails
            // the same way as an unknown key. When sessionFlag is set, the loop stops after the
            // first entry.
            for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
                String property = (String) e.nextElement();
                String value = properties.getProperty(property);
                if (value == null || !reservedKeys.contains(property)) {
                    throw new PropertyException(strings[0] + property);
                }
                // Trim leading and trailing whitespace.
                properties.setProperty(property, value.trim());
                if (sessionFlag) {
                    break;
                }
            }
        } catch (Throwable thrown) {
            // The generic parameter is inferred as RuntimeException here, so PropertyException,
            // checked or not, escapes without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the platform name given directly in the properties, or else the translated value
     * of the platform property.
     *
     * @param sdkProperties Set of properties.
     * @return The platform name. Null if no platform found.
     */
    public static String getPlatformName(Properties sdkProperties) {
        // The presence of entry 8 chooses the direct path, which returns the property under entry
        // 7, or null if that is absent. Otherwise the value under entry 9 is translated.
        if (sdkProperties.containsKey(strings[8])) {
            return sdkProperties.getProperty(strings[7]);
        } else {
            return lookupMappedValue(sdkProperties, strings[9], platformNames);
        }
    }

    /**
     * Returns the environment name given directly in the properties, or else the translated value
     * of the environment property.
     *
     * @param sdkProperties Set of properties.
     * @return The environment name. Null if no environment found.
     */
    public static String getEnvironmentName(Properties sdkProperties) {
        // Same shape as getPlatformName: entry 11 chooses the direct read of entry 12, and
        // otherwise entry 10 is translated through environmentNames.
        if (sdkProperties.containsKey(strings[11])) {
            return sdkProperties.getProperty(strings[12]);
        } else {
            return lookupMappedValue(sdkProperties, strings[10], environmentNames);
        }
    }

    /**
     * @param sdkProperties Set of properties.
     * @return The configured value, or null if its key is not present.
     */
    public static String getSdkKey(Properties sdkProperties) {
        if (sdkProperties.containsKey(strings[1])) {
            return sdkProperties.getProperty(strings[2]);
        }

        return null;
    }


    /**
     * @param sdkProperties Set of properties.
     * @param key           Key in the properties file to look for.
     * @param translations  Mapping of translations for the key in question.
     * @return The translated value of the key. Null if key not found in properties file.
     * @throws PropertyException If the value has no translation.
     */
    private static String lookupMappedValue(Properties sdkProperties, String key,
                                     Map<String, String> translations) {
        try {
            // containsKey ignores a Properties defaults table, while getProperty consults it, so a
            // key present only in defaults yields null here.
            if (sdkProperties.containsKey(key)) {
                String value = sdkProperties.getProperty(key);

                // A value with no entry in the four-entry translation map throws a
                // PropertyException naming the key and the raw value rather than returning null.
                if (!translations.containsKey(value)) {
                    throw new PropertyException(strings[19] + key + strings[20] + value);
                }
                return translations.get(value);
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads a Long value from the properties.
     *
     * @param properties Set of properties.
     * @return The Long value of the key, or null if not found.
     * @throws PropertyException If a value is found, but it's not a valid number.
     */
    public static Long getLongProperty(Properties properties)
            throws PropertyException {
        Long value;
        String property = properties.getProperty(strings[6]);
        if (property != null) {
            try {
                // parseLong does not trim, so " 12" fails unless validateProperties already
                // trimmed it; "12" gives 12 and "1.5" throws.
                value = Long.parseLong(property);
            } catch (NumberFormatException e) {
                throw new PropertyException(strings[5]);
            }
        } else {
            value = null;
        }
        return value;
    }

    public static Boolean getBooleanProperty(Properties sdkProperties) {
        String value = sdkProperties.getProperty(strings[4]);

        // Boolean.valueOf is true only for "true" in any letter case; any other text gives false,
        // and an absent key gives null.
        return value != null ? Boolean.valueOf(value) : null;
    }

    public static String getStringValue(Properties sdkProperties) {
        return sdkProperties.getProperty(strings[3]);
    }

    public static boolean isEnabled(Properties sdkProperties) {
        String value = sdkProperties.getProperty(strings[65]);

        // Unlike getBooleanProperty, an absent key gives false rather than null.
        return value != null ? Boolean.valueOf(value) : false;
    }


    public void flushEvents() {
        // The event queue is flushed before the flush queue, and each queue's Flushable is fetched
        // again on every call.
        eventQueue.getFlushable().flush();
        flushQueue.getFlushable().flush();
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public RuntimeException runTestByName(ApptimizeTest handler, String testName, String methodName) {

        // Passing a spec marks the run as overridden, so runTestMethod logs it and records the run
        // before invoking.
        TestMethodSpec methodSpec = new TestMethodSpec(testName, methodName, false, null, null);

        return runTestMethod(handler, methodSpec, testName, persistence);
    }

    // A single char gets XORed; any other input, empty included, passes unchanged.
    private static char[] xorStringChars(String string) {
        // Only a one-char input is XORed with 0x24; for any other length the do-while returns on
        // its first check.
        char[] chars = string.toCharArray();
        do {
            if (chars.length != 1) {
                return chars;
            }
        } while (chars.length == 0);
        chars[0] ^= 0x24;
        return chars;
    }

    // XORs every char with a repeating five-value key and interns the result.
    private static String decodeChars(char[] chars) {
        // Char i uses keys[i % 5]; for example, index 6 uses keys[1], which is 50. A single char
        // from xorStringChars therefore ends up XORed with 0x24 and then 7.
        char[] keys = {7, 50, 26, 36, '$'};
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (keys[i % 5] ^ chars[i]);
            i++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
