package session;

// The analytics session a PageTracker belongs to.
public class SessionState {
}
