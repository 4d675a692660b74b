/*
 * Owns one SessionState for the runner's session, created with the holder.
 */
package com.apptimize;

public class SessionHolder {
    static boolean sessionFlag = false;

    private final SessionState state = new SessionState();

    SessionState getSessionState() {
        return state;
    }
}
