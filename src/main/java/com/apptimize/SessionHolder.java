package com.apptimize;

public class SessionHolder {
    static boolean c = false;

    private final SessionState state = new SessionState();

    SessionState c() {
        return state;
    }

    SessionState b() {
        return state;
    }
}
