/*
 * Drives SplashScreenActivity against the ShopServer that AppTest reseeds, and checks where it
 * routes. A device with no saved session goes to login. A session that the server issued goes to
 * MainActivity. A newer server version shows an update dialog. Both networks down shows an error
 * with a retry. Each test builds the activity through launch() and then polls with waitFor until
 * the activity has started something, because the server's answer arrives through the main looper.
 */
package com.selveno.baghstore.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.example.baghstore.R;
import com.selveno.baghstore.Login.LoginActivity;
import com.selveno.baghstore.Main.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.AppTest;

/** Start and route. */
public class SplashScreenActivityTest extends AppTest {

    private SplashScreenActivity launch() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper's clock by two seconds after setup, so any work the activity
        // posted with a delay of up to two seconds has run before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Writes phone, token and android_id under MySharedPref. It uses commit() so the values are on
     * disk before launch creates the activity that reads them.
     */
    private static void saveSession(String phone, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("token", token).putString("android_id", "device-1").commit();
    }

    @Test
    public void newDeviceReachesLogin() {
        SplashScreenActivity activity = launch();
        // The one-element array lets the lambda keep the class name it read.
        // getNextStartedActivity removes the intent it returns, so calling started() a second time
        // would give null.
        String[] next = new String[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        assertEquals(LoginActivity.class.getName(), next[0]);
    }

    @Test
    public void signedInDeviceReachesMain() {
        // signInUser creates the user and issues a token that the server accepts. ShopServer's
        // splash answer is successful only when the user named by user_id is the bearer token's
        // user and is not blocked.
        saveSession("09120000001", server.signInUser("09120000001"));
        SplashScreenActivity activity = launch();
        String[] next = new String[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0]);
    }

    @Test
    public void oldAppVersionShowsUpdateDialog() {
        // ShopServer compares versions number by number and sets update_app when the app's version
        // is lower than latest_version.
        server.setLatestVersion("3.7");
        SplashScreenActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // While the update dialog is showing, no activity is started.
        assertEquals(null, started(activity));
    }

    @Test
    public void offlineShowsErrorAndRetryRoutesOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connection types report DISCONNECTED, so no network counts as connected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SplashScreenActivity activity = launch();
        View error = activity.findViewById(R.id.txt_error);
        View retry = activity.findViewById(R.id.txt_retry);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A retry while still offline keeps both views visible and starts nothing. idleFor is used
        // because no change comes that a test could wait on.
        retry.performClick();
        idleFor(300);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(started(activity) == null);

        // Connecting only Wi-Fi is enough. The next click hides both views at once, before any
        // looper pass, and then routes to login because no session is saved.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        String[] next = new String[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        assertEquals(LoginActivity.class.getName(), next[0]);
    }
}
