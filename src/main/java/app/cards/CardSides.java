package app.cards;

/** Maps VerifyMethodHandler's state to the card_side extra of the card detection screen. */
public final class CardSides {

    /** State 2 asks for the portrait side (1), any other state for the emblem side (2). */
    public static int sideFor(int state) {
        return state == 2 ? 1 : 2;
    }
}
