/*
 * Drives the two-step sign-in screen. launch sets a fixed ANDROID_ID and builds LoginActivity,
 * submitPhone fills in and submits the phone step, and pressCodeOk submits a code on the second
 * step, whose layout codeStepShown detects. The test server issues a code per phone; lastCode
 * reads it, and it is cleared once used. The tests cover sign-in through an SMS Retriever
 * broadcast, the phone and code rules, a device with no mobile network, a blocked phone's message
 * and support link, and the resend countdown.
 */
package com.selveno.baghstore.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import androidx.appcompat.app.AlertDialog;
import app.logging.AppSession;
import com.example.baghstore.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.selveno.baghstore.Main.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.AppTest;

/** Log in by phone and SMS code. */
public class LoginActivityTest extends AppTest {
    private static final String PHONE = "09121234567";

    /**
     * Set by launch. Every helper reads views from it, so launch must run first in each test.
     */
    private LoginActivity activity;

    private LoginActivity launch() {
        // A fixed ANDROID_ID lets the test check the device id that is stored after sign-in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void pressCodeOk(String code) {
        ((EditText) activity.findViewById(R.id.edt_pass)).setText(code);
        activity.findViewById(R.id.btn_ok_pass).performClick();
    }

    private void submitPhone(String phone) {
        ((EditText) activity.findViewById(R.id.edt_phone_number)).setText(phone);
        activity.findViewById(R.id.btn_ok_phone_number).performClick();
    }

    private boolean codeStepShown() {
        return activity.findViewById(R.id.layout_confirm_code).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void smsCodeSignsInAndOpensMain() {
        launch();
        submitPhone(PHONE);
        waitFor(this::codeStepShown);
        assertTrue(text(R.id.textView_text_send_confirm_code).contains(PHONE));
        String code = server.lastCode(PHONE);
        assertNotNull(code);

        // Mimics an SMS Retriever delivery: a SUCCESS status and a message that contains the code,
        // which the activity puts into the code box.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code: " + code + "\nabcdefghijk");
        RuntimeEnvironment.getApplication().sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        SharedPreferences prefs = activity.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // The token reaches MySharedPref only after the code is accepted, so its appearance marks
        // the end of sign-in.
        waitFor(() -> prefs.getString("token", null) != null);
        assertEquals(code, text(R.id.edt_pass));
        // A used code is cleared on the server, so lastCode returns null.
        assertNull(server.lastCode(PHONE));
        assertEquals(PHONE, prefs.getString("phone", null));
        assertEquals("device-1", prefs.getString("android_id", null));
        assertEquals(prefs.getString("token", null), AppSession.token);
        assertEquals(PHONE, AppSession.userId);
        // The device data is sent after sign-in, and its success is visible only through this log
        // line under tag TAG.
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("result send data device : true")));

        // Main opens after a delay. Idling 1500 ms passes it, and by then the login screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneRuleAndWrongCode() {
        launch();
        EditText phone = activity.findViewById(R.id.edt_phone_number);
        submitPhone("");
        assertEquals(activity.getString(R.string.enter_your_phone), phone.getError().toString());
        // Ten digits, and eleven digits not starting with 0, are both refused. The error is
        // cleared first so that each case must set its own.
        for (String bad : new String[]{"0912123456", "19121234567"}) {
            phone.setError(null);
            submitPhone(bad);
            assertEquals(activity.getString(R.string.enter_your_phone_correctly), String.valueOf(phone.getError()));
        }
        // Refused input sends no request: the progress bar stays hidden and the button stays
        // enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_ok_phone_number).isEnabled());

        submitPhone(PHONE);
        waitFor(this::codeStepShown);
        String code = server.lastCode(PHONE);
        EditText pass = activity.findViewById(R.id.edt_pass);
        pressCodeOk("");
        assertEquals(activity.getString(R.string.enter_value), String.valueOf(pass.getError()));
        pass.setError(null);
        // Any value other than the real code will do. 999999 maps to 100000 rather than to the
        // seven-digit 1000000.
        pressCodeOk(code.equals("999999") ? "100000" : String.valueOf(Integer.parseInt(code) + 1));
        waitFor(() -> pass.getError() != null);
        assertEquals(activity.getString(R.string.its_wrong), pass.getError().toString());
        // A wrong code leaves the user id empty, keeps the code on the server for another try,
        // stores no token, and never opens Main.
        assertEquals("", AppSession.userId);
        assertEquals(code, server.lastCode(PHONE));
        assertNull(activity.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).getString("token", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(started(activity));
    }

    @Test
    public void deviceWithoutMobileRadioSignsInOverWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected Wi-Fi network is left, with no mobile network info, and the phone step
        // must still go ahead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        submitPhone(PHONE);
        waitFor(this::codeStepShown);
    }

    @Test
    public void blockedPhoneShowsServerMessage() {
        launch();
        // This phone is blocked on the server. Its message appears in a dialog while the phone
        // step stays shown and usable.
        submitPhone("09120000003");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("حساب کاربری شما مسدود شده است. لطفا با پشتیبانی تماس بگیرید.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_phone).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_ok_phone_number).isEnabled());

        // The positive button opens the support page through ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(server.baseUrl() + "page/support", support.getDataString());
    }

    @Test
    public void resendAppearsAfterCountdownAndSendsNewCode() {
        launch();
        submitPhone(PHONE);
        waitFor(this::codeStepShown);
        String first = server.lastCode(PHONE);
        View resend = activity.findViewById(R.id.textView_resend_code);
        // The countdown starts at 120 and reads 60 after sixty seconds. The resend link is still
        // invisible when the 120 seconds have passed and shows after another 1.5 seconds.
        assertEquals("120", text(R.id.txt_timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("60", text(R.id.txt_timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.INVISIBLE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Resending hides the link again and asks for a new code. Entering that code then signs
        // in, which clears it on the server.
        resend.performClick();
        assertEquals(View.INVISIBLE, resend.getVisibility());
        waitFor(() -> !first.equals(server.lastCode(PHONE)));
        pressCodeOk(server.lastCode(PHONE));
        waitFor(() -> server.lastCode(PHONE) == null);
    }
}
