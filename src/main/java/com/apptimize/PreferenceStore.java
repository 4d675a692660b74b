/*
 * Keeps runner state in memory: variable values and numbers in one map, per-scope maps, run
 * history and each name's latest run. Runs and events also become tab-separated lines handed to
 * two EventQueues, which write only when flushed. recordRun updates history, test info, the run
 * queue and then the listener, in that order. Only the user token is persisted, in
 * SharedPreferences.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PreferenceStore {
    private static final String userTokenKey = "userToken";

    private final Context context;
    private final EventQueue eventQueue;
    private final EventQueue runQueue;
    /**
     * Holds both VariableValue entries and plain numbers; getValue returns null for anything that
     * is not a VariableValue.
     */
    final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<Scope, Map<String, Object>> scopes = new EnumMap<Scope, Map<String, Object>>(Scope.class);
    private final Map<Long, Map<String, Object>> history = new HashMap<Long, Map<String, Object>>();
    private final Map<String, ApptimizeTestInfo> testInfos = new HashMap<String, ApptimizeTestInfo>();
    /**
     * Only one listener; setting another replaces it and null stops notifications.
     */
    private Apptimize.OnExperimentRunListener listener;

    public PreferenceStore(Context context, EventQueue eventQueue, EventQueue runQueue) {
        this.context = context;
        this.eventQueue = eventQueue;
        this.runQueue = runQueue;
    }

    VariableValue getValue(String key) {
        Object value = values.get(key);
        return value instanceof VariableValue ? (VariableValue) value : null;
    }

    void setValue(String key, Object value) {
        values.put(key, value);
    }

    void removeValue(String key) {
        values.remove(key);
    }

    void setDouble(String key, double value) {
        values.put(key, value);
    }

    void recordDouble(String key, double value) {
        Object current = values.get(key);
        // A missing or non-number entry counts as 0. Example: 1.5 then 2.0 gives 3.5; after
        // setDouble 10.0, adding 1.0 gives 11.0.
        values.put(key, (current instanceof Number ? ((Number) current).doubleValue() : 0) + value);
    }

    // Records a run of a test or variable: history counts runs by name within each millisecond.
    void recordRun(String name) {
        // One timestamp feeds the history key, the test info and the queued line, so they agree.
        long now = System.currentTimeMillis();
        history.computeIfAbsent(now, time -> new HashMap<String, Object>())
                .merge(name, 1, (count, one) -> (Integer) count + 1);
        testInfos.put(name, new ApptimizeTestInfo(name, now));
        runQueue.add(name + "\t" + now);
        if (listener != null) {
            listener.onExperimentRun(name);
        }
    }

    void trackEvent(String event, EventType type, Map<String, Object> info) {
        // info is written by its toString, so a map of x to 1 yields click\tCUSTOM\t{x=1}.
        eventQueue.add(event + "\t" + type + "\t" + info);
    }

    void setScopedValue(Scope scope, String key, Object value) {
        getScopedValues(scope).put(key, value);
    }

    void setScopedValues(Scope scope, Map<String, Object> kvPairs) {
        getScopedValues(scope).putAll(kvPairs);
    }

    void clearScope(Scope scope) {
        scopes.remove(scope);
    }

    Map<String, Object> getScopedValues(Scope scope) {
        // Creates an empty map on first use, so callers never get null; after clearScope the next
        // call starts afresh.
        return scopes.computeIfAbsent(scope, key -> new HashMap<String, Object>());
    }

    Map<String, ApptimizeTestInfo> getTestInfos() {
        return testInfos;
    }

    Map<Long, Map<String, Object>> getHistory() {
        return history;
    }

    // A random token, made once and kept in the app's shared preferences.
    String getUserToken() {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
        String token = preferences.getString(userTokenKey, null);
        // A new store on the same Context finds this token, since the preferences name is fixed by
        // the class.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(userTokenKey, token).apply();
        }
        return token;
    }

    void setExperimentListener(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }
}
