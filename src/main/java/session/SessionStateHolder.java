/*
 * Holds one shared SessionState, created when the class loads.
 */
package session;

public final class SessionStateHolder {

    public static final SessionState instance = new SessionState();
}
