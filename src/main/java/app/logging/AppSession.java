package app.logging;

/**
 * Session values shared by every screen. The seven user-id names hold one value, set by setUser.
 */
public final class AppSession {
    public static String userId, phone = "0", userToken, ACTION, walletCode, writerCategory, writerToken;
    public static String token;
    public static int writerId, likeCount, userRole;
    public static String bookCategory = "", categoryTitle = "";
    public static boolean libraryDirty = true, discountPending = true, isDarkMode, isTimedOut,
            isLoggedIn, isMainLoaded, messagesOpened, updateRequired;
    public static String userName, nickName = "", gender = "", email = "", birthDate = "";

    public static void setUser(String phone) {
        userId = phone;
        AppSession.phone = phone;
        userToken = phone;
        ACTION = phone;
        walletCode = phone;
        writerCategory = phone;
        writerToken = phone;
    }
}
