package app.logging;

/**
 * Accepts any message, null included, and has no side effects.
 */
public final class Logger {
    // Does nothing; messages are discarded.
    public static final void log(String message) {
    }
}
