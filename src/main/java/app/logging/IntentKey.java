/*
 * A fixed pair of key constants with no fields or behavior.
 */
package app.logging;

public enum IntentKey {
    BOOK_ID, HINT_REPLY
}
