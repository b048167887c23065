package app.license;

/** Outcome of the last licence request: 1 once the licence server granted one, else 0. */
public final class ActivationState {

    public static int result;
}
