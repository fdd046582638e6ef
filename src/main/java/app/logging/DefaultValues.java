/*
 * Shared mutable strings; bookVersion and bookFile stay null until assigned.
 */
package app.logging;

public final class DefaultValues {
    public static String bookVersion, bookFile, userBookPage = "0", updateAction = "update";
}
