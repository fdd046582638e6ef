/*
 * Drives the profile editor. open signs in and copies the stored profile fields into AppSession as
 * the screen's callers do, then builds EditActivity, which fills its form from them. submit types
 * six values into FIELDS in order and presses OK. One test checks the prefilled form, a save with
 * a changed gender and the result code. The other walks through the form's field rules, a username
 * the server refuses, and a save with empty optional fields.
 */
package com.selveno.baghstore.EditUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;

import com.example.baghstore.R;
import app.logging.AppSession;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** Edit profile, opened with the session filled from the profile as its callers leave it. */
public class EditActivityTest extends AppTest {
    private static final String SARA = "09120000001";
    /**
     * The order of FIELDS fixes the order of values passed to submit and the error index used in
     * the refusal table, so the two must change together.
     */
    private static final int[] FIELDS = {R.id.edt_nick_name, R.id.edt_username, R.id.email, R.id.edt_year, R.id.edt_month, R.id.edt_day};

    private static EditActivity open() {
        signIn(SARA);
        Map<String, String> p = server.profile(SARA);
        AppSession.userName = p.get("user_name");
        AppSession.nickName = p.get("user_nick_name");
        AppSession.gender = p.get("user_gender");
        AppSession.email = p.get("user_email");
        // user_age holds the birth date as year-month-day, as the saved value checked below shows.
        AppSession.birthDate = p.get("user_age");
        return Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    private static TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Types nick, username, email, year, month and day, then presses OK. */
    private static void submit(Activity a, String... values) {
        // values needs at least six entries. Extra entries, such as the index and message columns
        // of the refusal rows, are ignored.
        for (int i = 0; i < FIELDS.length; i++) field(a, FIELDS[i]).setText(values[i]);
        a.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void fillsFormAndSavesProfile() {
        EditActivity a = open();
        StringBuilder form = new StringBuilder();
        for (int id : FIELDS) form.append(field(a, id).getText()).append('|');
        // The stored birth date is split across the year, month and day boxes, with two-digit
        // month and day.
        assertEquals("sara|سارا|sara@example.com|1370|05|12|", form.toString());
        assertTrue(((RadioButton) a.findViewById(R.id.radio_women)).isChecked());

        ((RadioButton) a.findViewById(R.id.radio_men)).setChecked(true);
        // Month 3 and day 9 are saved as 1371-03-09, padded to two digits, and the checked men
        // radio sends the gender shown below.
        submit(a, "سارا احمدی", "sara_a", "s@example.org", "1371", "3", "9");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, String> p = server.profile(SARA);
        assertEquals("sara_a|سارا احمدی|s@example.org|1371-03-09|مرد", p.get("user_name") + "|" + p.get("user_nick_name")
                + "|" + p.get("user_email") + "|" + p.get("user_age") + "|" + p.get("user_gender"));
        // A successful save also updates AppSession.userName.
        assertEquals("sara_a", AppSession.userName);
    }

    @Test
    public void fieldRulesRefuseBeforeSendingAndServerRefusalIsShown() {
        EditActivity a = open();
        String empty = a.getString(R.string.still_empty);
        String[][] refused = {   // the form, the index of the field that must show the error, the error
                {"ab", "sara", "", "", "", "", "0", "نام و نام خانوادگی باید بیشتر از دو حرف باشد!"},
                {"", " ", "", "", "", "", "1", empty},
                {"", "sa ra!", "", "", "", "", "1", a.getString(R.string.use_validate_characters)},
                {"", "sara", "sara@", "", "", "", "2", a.getString(R.string.invalid_email)},
                {"", "sara", "", "1370", "5", "", "5", empty},
                {"", "sara", "", "1370", "5", "32", "5", a.getString(R.string.error_incorrect_day)},
                {"", "sara", "", "1370", "13", "1", "4", a.getString(R.string.error_incorrect_month)},
                {"", "sara", "", "70", "5", "1", "3", a.getString(R.string.error_incorrect_year)}};
        // Each row is refused without a request: the error lands on the named field and OK stays
        // enabled. In the first row the username is empty, yet the error is on the nickname, so
        // the nickname is checked first. A lone space counts as empty, and a two-digit year is
        // refused.
        for (String[] c : refused) {
            submit(a, c);
            // getError can return null, and String.valueOf turns that into the text null, so a
            // missing error fails the comparison instead of throwing.
            assertEquals(c[7], String.valueOf(field(a, FIELDS[Integer.parseInt(c[6])]).getError()));
            assertTrue(a.findViewById(R.id.btn_ok).isEnabled());
        }
        // The pause gives any request that got through time to arrive. The stored username must
        // still be the original one.
        idleFor(200);
        assertEquals("سارا", server.profile(SARA).get("user_name"));

        // The server refuses a username it already holds. OK is enabled again when the answer
        // comes, the message shows in a Snackbar, and the screen stays open.
        submit(a, "", "رضا", "", "", "", "");
        waitFor(() -> a.findViewById(R.id.btn_ok).isEnabled());
        assertEquals("این نام کاربری قبلا انتخاب شده است", field(a, com.google.android.material.R.id.snackbar_text).getText().toString());
        assertFalse(a.isFinishing());

        submit(a, "", "sara", "", "", "", "");
        waitFor(a::isFinishing);
        // The empty year, month and day are saved as 1300-01-01, and the empty email is saved as
        // empty.
        assertEquals("1300-01-01|", server.profile(SARA).get("user_age") + "|" + server.profile(SARA).get("user_email"));
    }
}
