package app.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static final NetworkUtils INSTANCE = new NetworkUtils();
    public static final Companion Companion = new Companion();

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Companion {
        public boolean isNetworkAvailable(Context context) { return isConnected(context); }
    }

    public static final class Connectivity {
        public static boolean isOnline(Context context) { return isConnected(context); }
    }
}
