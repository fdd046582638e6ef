/*
 * Process-wide mutable statics without synchronization, set back to their initial values only when
 * the process restarts. libraryDirty and discountPending start true; the other strings start empty
 * or null.
 */
package app.logging;

/**
 * Session values shared by every screen. userId is the signed-in phone number, sent as the user id;
 * "0" when signed out.
 */
public final class AppSession {
    public static String userId = "0";
    public static String token;
    public static int writerId, likeCount, messageGroupId;
    public static String bookCategory = "", categoryTitle = "";
    public static boolean libraryDirty = true, discountPending = true, isDarkMode, isTimedOut,
            isLoggedIn, isMainLoaded, messagesOpened, updateRequired;
    public static String userName, nickName = "", gender = "", email = "", birthDate = "";
}
