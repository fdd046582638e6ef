/*
 * Builds AboutUsActivity and checks that its text equals the about_us string resource. It then
 * checks that tapping the site view starts an ACTION_VIEW intent carrying the site's address.
 */
package com.selveno.baghstore.AboutUs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.baghstore.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** About us text and site link. */
public class AboutUsActivityTest extends AppTest {
    @Test
    public void showsTextAndOpensSite() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(a.getString(R.string.about_us), ((TextView) a.findViewById(R.id.textView_about_bagh_store)).getText().toString());
        a.findViewById(R.id.textView_bagh_store_site).performClick();
        // Robolectric records the started intent rather than opening anything, and this reads the
        // recorded intent back.
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://books.example/", site.getDataString());
    }
}
